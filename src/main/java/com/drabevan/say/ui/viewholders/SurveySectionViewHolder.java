/*
 * Holds the views of a survey list section header: the card, its inner layout and the header text.
 * The views are looked up once when the holder is created, and the getters return them unchanged.
 * Nothing here sets text, color or visibility; that is left to the code that binds the holder.
 */
package com.drabevan.say.ui.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevan.say.ui.R;

public class SurveySectionViewHolder extends RecyclerView.ViewHolder{

    private final CardView sectionHeaderCard;
    private final LinearLayout surveySectionHeaderLayout;
    private final TextView sectionHeaderText;

    public SurveySectionViewHolder(View itemView) {
        super(itemView);

        this.sectionHeaderCard = itemView.findViewById(R.id.section_header_card);
        this.surveySectionHeaderLayout = itemView.findViewById(R.id.survey_section_header);
        this.sectionHeaderText = itemView.findViewById(R.id.survey_section_header_text);

    }

    public CardView getSectionHeaderCard() {
        return sectionHeaderCard;
    }

    public LinearLayout getSurveySectionHeaderLayout() {
        return surveySectionHeaderLayout;
    }

    public TextView getSectionHeaderText() {
        return sectionHeaderText;
    }
}

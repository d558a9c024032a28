/*
 * Holds the views of the placeholder row shown when there are no activities: the message text and
 * an arrow image. Both are found once in the constructor and exposed through getters, so the code
 * that binds the row fills and styles them.
 */
package com.drabevan.say.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabevan.say.ui.R;

public class NoActivitiesViewHolder extends RecyclerView.ViewHolder {

    private final TextView noActivitiesTextView;
    private final ImageView noActivitiesArrow;

    public NoActivitiesViewHolder(View itemView) {
        super(itemView);

        //initialize views
        noActivitiesTextView = itemView.findViewById(R.id.no_activity_text);
        noActivitiesArrow = itemView.findViewById(R.id.no_activity_arrow);
    }

    public TextView getNoActivitiesTextView() {
        return noActivitiesTextView;
    }

    public ImageView getNoActivitiesArrow() {
        return noActivitiesArrow;
    }
}

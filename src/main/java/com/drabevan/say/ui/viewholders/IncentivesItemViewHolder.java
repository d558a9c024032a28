/*
 * Fills one row of a points history list from a JSON record. The title is the formatted
 * transaction date, panel name and point type are optional subtitles, and the allocated points
 * appear on the right. Each text is colored from the model's identifiers. Missing keys read as
 * empty strings through optString.
 */
package com.drabevan.say.ui.viewholders;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUIIncentivesInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class IncentivesItemViewHolder extends RecyclerView.ViewHolder {

    private final LinearLayout container;
    private final TextView title;
    private final TextView subtitle;
    private final TextView subtitle2;
    private final TextView points;

    private final SayUIIncentivesInterface model;

    public IncentivesItemViewHolder(View itemView, SayUIIncentivesInterface model) {
        super(itemView);
        container = itemView.findViewById(R.id.incentives_item_container);
        title = itemView.findViewById(R.id.incentives_item_title);
        subtitle = itemView.findViewById(R.id.incentives_item_description);
        subtitle2 = itemView.findViewById(R.id.incentives_item_description2);
        points = itemView.findViewById(R.id.incentives_item_points);
        this.model = model;
    }

    public void bind(JSONObject data) {
        container.setBackgroundColor(model.getColorForIdentifier("C5"));

        title.setText(getFormattedDate(data.optString("transactionDate")));
        title.setTextColor(model.getColorForIdentifier("C3"));
        subtitle.setText(data.optString("panelName"));
        subtitle.setTextColor(model.getColorForIdentifier("C4"));
        // Empty subtitles are hidden, and the visible case is set explicitly because a recycled
        // row may still be hidden from an earlier item.
        if (data.optString("panelName").isEmpty()) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setVisibility(View.VISIBLE);
        }

        subtitle2.setText(data.optString("pointType"));
        subtitle2.setTextColor(model.getColorForIdentifier("C4"));
        if (data.optString("pointType").isEmpty()) {
            subtitle2.setVisibility(View.GONE);
        } else {
            subtitle2.setVisibility(View.VISIBLE);
        }

        // Points are shown as the raw string value, with no number formatting.
        points.setText(data.optString("pointsAllocated"));
        points.setTextColor(model.getColorForIdentifier("C3"));
    }

    /**
     * Parses the timestamp in the default locale and reformats it with the context's medium date
     * format. parse reads from the start and ignores trailing text, so extra fractional seconds
     * still parse. An empty or unreadable value gives an empty title.
     */
    private String getFormattedDate(String date) {
        SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        String formatted = "";
        try {
            Date d = formatIn.parse(date);
            formatted = DateFormat.getMediumDateFormat(container.getContext()).format(d);

        } catch (ParseException e) {
            formatted = "";
        }
        return formatted;
    }
}

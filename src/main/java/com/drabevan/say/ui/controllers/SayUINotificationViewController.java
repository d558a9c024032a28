package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUINotificationInterface;

/**
 * One notification: its title, its body with working links, and a button to the survey it
 * announces while that survey is in the list.
 */
public class SayUINotificationViewController extends SayUIViewController {

    private final SayUINotificationInterface notificationModel;

    public SayUINotificationViewController(Context context, SayUINotificationInterface notificationModel) {
        super(context);
        this.notificationModel = notificationModel;
        initViews(context);
    }

    @Override
    public SayUIInterface getModel() {
        return notificationModel;
    }

    private void initViews(Context context) {
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.say_ui_notification_layout, null);
        rootView.setBackgroundColor(notificationModel.getColorForIdentifier("C5"));

        ((LinearLayout) rootView.findViewById(R.id.top_toolbar_container))
                .addView(getTopTitleBar(context, notificationModel.getTitleText(context), null));

        TextView titleView = rootView.findViewById(R.id.notification_title);
        titleView.setText(notificationModel.getTitle());
        titleView.setTextColor(notificationModel.getColorForIdentifier("C3"));
        setCustomFontForView(context, titleView);

        TextView bodyView = rootView.findViewById(R.id.notification_body);
        bodyView.setTextColor(notificationModel.getColorForIdentifier("C9"));
        setTextViewHTML(bodyView, notificationModel.getBody(), notificationModel.getColorForIdentifier("C7"));
        setCustomFontForView(context, bodyView);

        Button surveyButton = rootView.findViewById(R.id.notification_survey_button);
        if (notificationModel.isSurveyAvailable()) {
            surveyButton.setText(notificationModel.getStyleString("sayui-notification-open-survey-txt", "Open survey"));
            surveyButton.setTextColor(notificationModel.getColorForIdentifier("C5"));
            surveyButton.setBackgroundColor(notificationModel.getColorForIdentifier("C7"));
            surveyButton.setOnClickListener(v -> notificationModel.invokeSurvey());
        } else {
            surveyButton.setVisibility(View.GONE);
        }
    }
}

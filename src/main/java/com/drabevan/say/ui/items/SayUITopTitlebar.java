package com.drabevan.say.ui.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.interfaces.SayUIInterface;

/**
 * Title bar of the menu screens (profile, settings, notification centre, incentives, ...): a back
 * button, the title, and a custom button that the screen shows when it has something to confirm.
 * The notification centre shows its archive switch in place of the title.
 */
public class SayUITopTitlebar extends FrameLayout {

    private final Button customButton;

    public SayUITopTitlebar(Context context, final SayUIInterface model, final SayUIViewController viewController, String title, View.OnClickListener onClickListener) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.say_ui_top_title_bar, this, true);
        setBackgroundColor(model.getColorForIdentifier("C5"));

        ImageButton backButton = findViewById(R.id.top_title_bar_back);
        backButton.setColorFilter(model.getColorForIdentifier("C8"));
        // As the device's back: only when the screen accepts it and back is not disabled.
        backButton.setOnClickListener(v -> {
            if (viewController.backSelected() && !viewController.isBackDisabled()) {
                model.getReactorSection().invokeTarget("__back");
            }
        });

        TextView titleView = findViewById(R.id.top_title_bar_title);
        titleView.setTextColor(model.getColorForIdentifier("C3"));
        if (title != null) {
            titleView.setText(title);
        }

        customButton = findViewById(R.id.top_title_bar_custom_button);
        customButton.setText(model.getStyleString("cmd-ok-txt", "OK"));
        customButton.setTextColor(model.getColorForIdentifier("C8"));
        customButton.setOnClickListener(onClickListener);
        customButton.setVisibility(View.GONE);

        findViewById(R.id.top_title_bar_divider).setBackgroundColor(model.getColorForIdentifier("C6"));

        viewController.applyEdgeToEdgeOnTopView(this);
    }

    public void setCustomButtonVisibility(boolean visible) {
        customButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

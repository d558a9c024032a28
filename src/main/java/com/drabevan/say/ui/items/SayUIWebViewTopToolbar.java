package com.drabevan.say.ui.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUIWebViewReactorModel;
import com.drabevan.say.ui.controllers.SayUIWebViewController;
import com.dorvovik.content.DisplayableObject;

/**
 * Title bar above the web page: a close button that leaves the page, the page's title, and a
 * spinner while a page loads.
 */
public class SayUIWebViewTopToolbar extends LinearLayout {

    private final ProgressBar progressBar;

    public SayUIWebViewTopToolbar(Context context, final SayUIWebViewReactorModel webViewSayUIModel, final SayUIWebViewController sayUIWebViewControl) {
        super(context);
        setId(R.id.web_view_top_toolbar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setLayoutParams(params);

        LayoutInflater.from(context).inflate(R.layout.say_ui_web_view_top_toolbar, this, true);
        setBackgroundColor(webViewSayUIModel.getColorForIdentifier("C6"));

        ImageButton closeButton = findViewById(R.id.web_view_close_button);
        closeButton.setColorFilter(webViewSayUIModel.getColorForIdentifier("C8"));
        // Closing is the device's back: the controller accepts it first, then the section goes back.
        closeButton.setOnClickListener(v -> {
            if (sayUIWebViewControl.backSelected()) {
                webViewSayUIModel.reactorSection.invokeTarget("__back");
            }
        });

        TextView title = findViewById(R.id.web_view_title);
        title.setTextColor(webViewSayUIModel.getColorForIdentifier("C3"));
        if (webViewSayUIModel.contentObject instanceof DisplayableObject) {
            title.setText(webViewSayUIModel.getCompiledText(((DisplayableObject) webViewSayUIModel.contentObject).getTitle()));
        }

        progressBar = findViewById(R.id.web_view_progress);
        progressBar.setVisibility(View.GONE);

        sayUIWebViewControl.applyEdgeToEdgeOnTopView(this);
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}

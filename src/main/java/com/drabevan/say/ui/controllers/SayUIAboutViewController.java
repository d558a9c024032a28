package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUITextBoxInterface;

/**
 * About screen: the logo, the app's version and the about text under a title bar.
 */
public class SayUIAboutViewController extends SayUIViewController {

    /**
     * Property of the about object naming the logo resource, for example "__globalres(logo)";
     * the logo may arrive after the screen shows, then updateAboutLogo runs again.
     */
    private static final String PROPERTY_ABOUT_LOGO = "about-logo";

    private final SayUITextBoxInterface aboutModel;
    private final Drawable logoImage;
    private ImageView logoView;

    public SayUIAboutViewController(Context context, SayUITextBoxInterface model, Drawable logoImage) {
        super(context);
        aboutModel = model;
        this.logoImage = logoImage;
        initViews(context);
    }

    @Override
    public SayUIInterface getModel() {
        return aboutModel;
    }

    private void initViews(Context context) {
        rootView = new RelativeLayout(context);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundColor(aboutModel.getColorForIdentifier("C5"));
        LayoutInflater.from(context).inflate(R.layout.say_ui_about_layout, rootView);

        LinearLayout topToolbarContainer = rootView.findViewById(R.id.top_toolbar_container);
        topToolbarContainer.addView(getTopTitleBar(context, null, null));

        logoView = rootView.findViewById(R.id.about_logo);
        updateAboutLogo();

        TextView versionView = rootView.findViewById(R.id.about_version);
        versionView.setTextColor(aboutModel.getColorForIdentifier("C3"));
        try {
            versionView.setText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            versionView.setText("");
        }
        setCustomFontForView(context, versionView);

        TextView textView = rootView.findViewById(R.id.about_text);
        textView.setTextColor(aboutModel.getColorForIdentifier("C2"));
        textView.setText(aboutModel.getText());
        setCustomFontForView(context, textView);
    }

    /**
     * The server's logo when it is loaded, otherwise the app's own.
     */
    public void updateAboutLogo() {
        Drawable logo = null;
        String logoResource = aboutModel.getContentObject().getProperty(PROPERTY_ABOUT_LOGO);
        if (logoResource != null) {
            logo = aboutModel.getReactorSection().getDrawable(logoResource);
        }
        if (logo == null) {
            logo = logoImage;
        }
        logoView.setImageDrawable(scaleLogoImage(logo, rootView.getContext()));
    }
}

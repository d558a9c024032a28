/*
 * Builds a login screen inside a scrolling root and lets the login model supply its colours,
 * texts, visibility flags and click callbacks. initViews creates the ScrollView, inflates the
 * layout into it and keeps references to the fields, logo, table and button; the focus listeners,
 * the click listener and the lifecycle methods all read those references later. When either text
 * field gains focus, a delayed task uses willLogoAndLoginbtnFit and isViewCompletelyVisible to
 * pick a scroll position. viewWillDisappear hides the keyboard, and viewDidAppear may start a
 * dynamic-server login and then fires a hook.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUILoginInterface;
import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;

import java.util.HashMap;
import java.util.Locale;

/**
 * Login screen built in code around a ScrollView root. The login model is supplied only by the
 * three-argument constructor; every other constructor reaches initViews with loginModel null, so
 * initViews returns without building the view tree.
 */
public class SayUILoginViewController extends SayUIViewController {

    /**
     * Holds the source of every palette colour, text and content flag on this screen, and receives
     * the login, link, demo and forgot-password callbacks.
     */
    public SayUILoginInterface loginModel;
    private Drawable logoImage;
    private EditText username;
    private EditText password;
    private Button btnLogin;
    private View divider;
    private ImageView imgLogo;
    private TableLayout tableLayout;

    /**
     * Both fields are assigned before initViews runs because initViews reads the model and the
     * logo. With the order reversed, initViews would see a null model and return without building
     * anything.
     */
    public SayUILoginViewController(Context context, SayUILoginInterface loginModel, Drawable logoImage){
        super(context);
        this.loginModel = loginModel;
        this.logoImage = logoImage;
        initViews(context, null);
    }
    public SayUILoginViewController(Context context) {
        super(context);
        initViews(context, null);
    }

    public SayUILoginViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public SayUILoginViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
        initViews(context, attrs);
    }

    /**
     * Returns null when the controller was built by a constructor that supplies no model.
     */
    @Override
    public SayUIInterface getModel() {
        return loginModel;
    }

    private void initViews(final Context context, AttributeSet attrs){
        if (loginModel == null) {
            return;
        }
        // rootView is inherited and is replaced here. fillViewport stretches the inflated content
        // to the viewport's height when it is shorter, so short forms still fill the screen.
        rootView = new ScrollView(context);
        rootView.setBackgroundColor(loginModel.getColorForIdentifier("C10"));
        rootView.setVerticalFadingEdgeEnabled(false);
        ((ScrollView)rootView).setFillViewport(true);
        final  FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        rootView.setPadding(0,0,0,0);

        // Passing rootView as the parent attaches the inflated tree to the ScrollView, which
        // accepts only one direct child. Every findViewById below searches this tree.
        LayoutInflater.from(context).inflate(R.layout.say_ui_login_layout, rootView);

        RelativeLayout loginContainer = (RelativeLayout) rootView.findViewById(R.id.login_container);
        // The left padding uses the horizontal margin, while the top, right and bottom padding all
        // use the vertical margin.
        loginContainer.setPadding(
                (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) context.getResources().getDimension(R.dimen.activity_vertical_margin),
                (int) context.getResources().getDimension(R.dimen.activity_vertical_margin),
                (int) context.getResources().getDimension(R.dimen.activity_vertical_margin)
        );

        tableLayout = (TableLayout) rootView.findViewById(R.id.table_user);
        this.setGradientColorsWithStroke(tableLayout,1,BLACK_COLOR,WHITE_COLOR);

        imgLogo = (ImageView) rootView.findViewById(R.id.logo_image);
        imgLogo.setImageDrawable(this.scaleLogoImage(logoImage,context));

        username = (EditText) rootView.findViewById(R.id.username);
        password = (EditText) rootView.findViewById(R.id.password);

        this.setCustomFontForView(context,username);
        this.setCustomFontForView(context,password);

        // The "C…" strings are keys into the model's colour palette, and the "login.…" strings
        // used below are keys into its texts.
        username.setHintTextColor(loginModel.getColorForIdentifier("C3"));
        password.setHintTextColor(loginModel.getColorForIdentifier("C3"));

        username.setTextColor(BLACK_COLOR);
        password.setTextColor(BLACK_COLOR);

        username.setHint(loginModel.getTextForIdentifier("login.userid"));
        password.setHint(loginModel.getTextForIdentifier("login.password"));

        // The delayed task tries three cases in turn. If the span from the logo top to the button
        // bottom fits in the scroll view, it scrolls to the logo. Otherwise it does nothing when
        // the button and the table are both fully visible, and scrolls to the table top when they
        // are not. For example, with an 800px viewport, logo top 40, button top 700 and height 60,
        // the span is 720, which is less than 800, so it scrolls to 40.
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                     // Delay the scroll so the soft keyboard has time to show
                     rootView.postDelayed(new Runnable() {
                         @Override
                         public void run() {
                             if(willLogoAndLoginbtnFit()){
                                 rootView.scrollTo(0,imgLogo.getTop());
                             }else{
                                 if(isViewCompletelyVisible(btnLogin) && isViewCompletelyVisible(tableLayout)){
                                     return;
                                 }
                                 rootView.scrollTo(0,tableLayout.getTop());
                             }
                         }
                     },750);
                }
            }
        });

        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(willLogoAndLoginbtnFit()){
                                rootView.scrollTo(0,imgLogo.getTop());
                            }else{
                                if(isViewCompletelyVisible(btnLogin) && isViewCompletelyVisible(tableLayout)){
                                    return;
                                }
                                // password.getBottom() is measured in the coordinates of its own
                                // parent, so this scroll goes past the table top by the field's
                                // bottom edge. This puts the password lower than the username case
                                // would.
                                rootView.scrollTo(0,tableLayout.getTop()+password.getBottom());
                            }
                        }
                    },750);
                }
            }
        });


        this.setCursorColor(username,loginModel.getColorForIdentifier("C8"));
        this.setCursorColor(password,loginModel.getColorForIdentifier("C8"));

        divider = rootView.findViewById(R.id.divider);
        divider.setBackgroundColor(BLACK_COLOR);

        TextView termsAndPrivacy = (TextView) rootView.findViewById(R.id.terms_and_privacy);
        termsAndPrivacy.setTextColor(loginModel.getColorForIdentifier("C3"));

        this.setCustomFontForView(context,termsAndPrivacy);
        this.setTextViewHTML(termsAndPrivacy,loginModel.getTextForIdentifierWithHtml("login.accept_terms_privacy"),loginModel.getColorForIdentifier("C3"));

        btnLogin = (Button) rootView.findViewById(R.id.login_btn);
        btnLogin.setText(loginModel.getTextForIdentifier("login.button"));
        btnLogin.setTextColor(loginModel.getColorForIdentifier("C6"));
        // onButtonClickListener is a field initializer, so it runs before any constructor body and
        // is already set when initViews reaches this line.
        btnLogin.setOnClickListener(onButtonClickListener);

        this.setCustomFontForView(context,btnLogin);
        this.setGradientColorsWithShadow(btnLogin,loginModel.getColorForIdentifier("C1"),loginModel.getColorForIdentifier("C1"));

        TextView customLink = (TextView) rootView.findViewById(R.id.custom_link);
        customLink.setTextColor(loginModel.getColorForIdentifier("C3"));
        this.setCustomFontForView(context,customLink);

        String customLinkText = loginModel.getTextForIdentifier("login.custom_link");
        SpannableString customLinkContent = new SpannableString(customLinkText);
        // Underlines the whole text. An empty text gives a zero-length span and an empty link.
        customLinkContent.setSpan(new UnderlineSpan(), 0, customLinkText.length(), 0);

        customLink.setText(customLinkContent);


        customLink.setOnClickListener(v -> loginModel.customLink());

        // The default is true, so each custom link stays hidden unless the content object sets its
        // hide flag to false.
        if(loginModel.getContentObject().getBooleanProperty("hide-custom-link",true)){
            customLink.setVisibility(View.GONE);
        }

        TextView customLink2 = (TextView) rootView.findViewById(R.id.custom_link2);
        customLink2.setTextColor(loginModel.getColorForIdentifier("C3"));
        this.setCustomFontForView(context,customLink2);

        String customLink2Text = loginModel.getTextForIdentifier("login.custom_link2");
        SpannableString customLink2Content = new SpannableString(customLink2Text);
        customLink2Content.setSpan(new UnderlineSpan(), 0, customLink2Text.length(), 0);

        customLink2.setText(customLink2Content);
        customLink2.setOnClickListener(v -> loginModel.customLink2());

        if(loginModel.getContentObject().getBooleanProperty("hide-custom-link2",true)){
            customLink2.setVisibility(View.GONE);
        }

        TextView customLink3 = (TextView) rootView.findViewById(R.id.custom_link3);
        customLink3.setTextColor(loginModel.getColorForIdentifier("C3"));
        this.setCustomFontForView(context,customLink3);

        String customLink3Text = loginModel.getTextForIdentifier("login.custom_link3");
        SpannableString customLink3Content = new SpannableString(customLink3Text);
        customLink3Content.setSpan(new UnderlineSpan(), 0, customLink3Text.length(), 0);

        customLink3.setText(customLink3Content);
        customLink3.setOnClickListener(v -> loginModel.customLink3());

        if(loginModel.getContentObject().getBooleanProperty("hide-custom-link3",true)){
            customLink3.setVisibility(View.GONE);
        }


        TextView forgotPwL = (TextView) rootView.findViewById(R.id.forgot_pwd);
        forgotPwL.setTextColor(loginModel.getColorForIdentifier("C3"));
        this.setCustomFontForView(context,forgotPwL);

        String forgotPwLText = loginModel.getTextForIdentifier("login.link_help_centre");
        SpannableString  forgotPwContent = new SpannableString(forgotPwLText);
        forgotPwContent.setSpan(new UnderlineSpan(), 0, forgotPwLText.length(), 0);

        forgotPwL.setText(forgotPwContent);
        forgotPwL.setOnClickListener(v -> loginModel.forgotPassword());

        // The forgot-password link shows only when its text is non-empty. The hide flag is checked
        // afterwards so that it overrides a visible link.
        if(forgotPwLText.equals("")){
            forgotPwL.setVisibility(View.GONE);
        }else{
            forgotPwL.setVisibility(View.VISIBLE);
        }

        // This default is false, unlike the custom links, so the link shows unless the content
        // asks to hide it.
        if(loginModel.getContentObject().getBooleanProperty("hide-forgot-password",false)){
            forgotPwL.setVisibility(View.GONE);
        }

        TextView demoLink = (TextView) rootView.findViewById(R.id.demo);
        demoLink.setTextColor(loginModel.getColorForIdentifier("C3"));
        this.setCustomFontForView(context,demoLink);
        String demoLinkText = loginModel.getTextForIdentifier("login.button_demo_survey");
        SpannableString  demoLinkContent = new SpannableString(demoLinkText);
        demoLinkContent.setSpan(new UnderlineSpan(), 0, demoLinkText.length(), 0);
        demoLink.setText(demoLinkContent);

        demoLink.setOnClickListener(v -> loginModel.openDemoSurvey());

        // Panel apps never show the demo link. The hide flag below is applied last and can hide
        // the link in any case.
        if(demoLinkText.equals("") || loginModel.isPanelApp()){
            demoLink.setVisibility(View.GONE);
        }else{
            demoLink.setVisibility(View.VISIBLE);
        }

        if(loginModel.getContentObject().getBooleanProperty("hide-demo-link", false)) {
            demoLink.setVisibility(View.GONE);
        }

        // Build details come from the manifest meta-data and appear only when SHOW_BUILD is true.
        // If the app declares no meta-data, metaData is null and the getBoolean call throws. The
        // catch then logs the failure and the screen still builds, just without build info.
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo appInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;

            boolean showBuild = metaData.getBoolean("SHOW_BUILD", false);
            if (showBuild) {

                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                String versionName = info.versionName;
                // These defaults apply when the manifest omits the keys, giving "N/A" for the
                // branch and "0" for the build number.
                String branchName = metaData.getString("UI_BRANCH", "N/A");
                String buildNumber = metaData.getString("UI_BUILD_NUMBER", "0");
                showBuild(versionName,branchName,buildNumber,context,loginContainer);
                Console.println("YAY");

            }
        } catch (Exception e) {
            Console.println("NAY");
        }
    }

    /**
     * The username is lowercased with Locale.ENGLISH so that locale-specific case rules do not
     * change the letters, then trimmed; " John " becomes "john". The password is passed on exactly
     * as typed.
     */
    private View.OnClickListener onButtonClickListener = new View.OnClickListener(){
        public void onClick(View v){
            if(v.getId() == R.id.login_btn){
                loginModel.login(username.getText().toString().toLowerCase(Locale.ENGLISH).trim() ,password.getText().toString());
            }
        }
    };


    /**
     * At most one field can hold focus. That field loses focus, and the keyboard is hidden through
     * its window token, which is why each branch uses its own field's token.
     */
    @Override
    public void viewWillDisappear() {
        super.viewWillDisappear();
        if (username.hasFocus()) {
            username.clearFocus();
            InputMethodManager imm = (InputMethodManager) this.loginModel.getCurrentApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(username.getWindowToken(), 0);
        } else if (password.hasFocus()) {
            password.clearFocus();
            InputMethodManager imm = (InputMethodManager) this.loginModel.getCurrentApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
        }
    }

    @Override
    public void viewDidAppear() {
        // After a login on the dynamic-server screen the stored credentials are sent at once. The
        // model blanks them once sent: a screen shown again leaves the login to the respondent.
        if (!TextUtils.isEmpty(Re4ctorApplication.currentApp.getStorageManager().getPersistentProperty("dynamic_server_username"))) {
            loginModel.dynamicServerLogin();
        }
        // The hook receives an empty map, so listeners get only the event name
        // "sayUILoginViewDidAppear".
        HashMap<String, Object> data = new HashMap<String, Object>();
        ReactorController.reactorController.getHookManager().throwHook("sayUILoginViewDidAppear",data);
    }

    /**
     * getHitRect gives the scroll view's bounds in its parent's coordinates, so bottom minus top
     * is its visible height. totalHeight runs from the logo top to the button bottom, and the
     * method returns true only when that span is strictly smaller than the height. An equal span
     * returns false.
     */
    public boolean willLogoAndLoginbtnFit(){
        Rect scrollBounds = new Rect();
        rootView.getHitRect(scrollBounds);
        float updatedY = imgLogo.getTop();
        int totalHeight = (int) (btnLogin.getTop() + btnLogin.getHeight() - updatedY);
        if(totalHeight < (scrollBounds.bottom - scrollBounds.top)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * The visible window is the hit rect shifted by the current scroll offset, and the view counts
     * as visible only when both its top and its bottom lie inside that window. For example, with
     * bounds 0–800 and scrollY 200, the window is 200–1000. A view at y 300 with height 100 spans
     * 300–400, so the method returns true.
     */
    public boolean isViewCompletelyVisible(View v){
        Rect scrollBounds = new Rect();
        rootView.getHitRect(scrollBounds);
        float viewY = v.getY();
        float viewBottom = viewY+v.getHeight();
        if ((scrollBounds.top+rootView.getScrollY()) <= viewY && (scrollBounds.bottom+rootView.getScrollY()) >= viewBottom){
            return true;
        }else{
            return false;
        }
    }

}

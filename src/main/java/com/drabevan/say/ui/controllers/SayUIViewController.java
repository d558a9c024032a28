/*
 * Supplies the base for screens that a subclass backs with a model through getModel(): it builds
 * styled text, padding, image, title bar and navigation views, and provides drawing,
 * unit-conversion, cursor-colour and system-bar helpers. Navigation runs from the navigation
 * container or the custom-button dialog into invokeNextButton, which hands the model the
 * subclass's getAnswer() result together with actionAnswer, the id picked in that dialog. The
 * navigation container and top title bar are created lazily once and then reused.
 * invokeCustomButton and fabOverlapCheck dereference navigationContainer, so
 * getNavigationContainer must have run before either of them. Pause, resume and disappear events
 * are forwarded as hooks carrying the banner view whenever one is set.
 */
package com.drabevan.say.ui.controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUIQuestionInterface;
import com.drabevan.say.ui.items.SayUIActionButton;
import com.drabevan.say.ui.items.SayUIImageViewLayout;
import com.drabevan.say.ui.items.SayUINavigationContainer;
import com.drabevan.say.ui.items.SayUITopTitlebar;
import com.dorvovik.Console;
import com.dorvovik.ReactorController;
import com.dorvovik.util.HtmlHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Abstract class to display a view controller
 *
 */
public abstract class SayUIViewController {

    public static final int BLACK_COLOR = Color.parseColor("#000000");
    public static final int WHITE_COLOR = Color.parseColor("#FFFFFF");

    /**
     * Counter behind generateViewId; it starts at 1 so the first generated id is 1, and the atomic
     * type lets concurrent callers each receive a distinct value.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    private Typeface MuliTypeface;


    public ViewGroup rootView;
    public SayUINavigationContainer navigationContainer;
    public SayUIActionButton actionButton;
    /**
     * Id of the action chosen in the custom-button dialog, stored as a string and passed to the
     * model on the next invokeNextButton; it stays null until a dialog row sets it.
     */
    String actionAnswer;
    public String actionButtonText;
    /**
     * When true, invokePreviousButton does nothing.
     */
    public boolean disablePreviousButton = false;
    /**
     * When true, invokeNextButton does nothing, including the call made after a dialog choice.
     */
    public boolean disableNextButton = false;
    View bannerView;
    private SayUIImageViewLayout imageView;
    private SayUITopTitlebar topTitleBar;

    /**
     * Reads the default display's size in pixels into a new Point. If getSize throws anything, the
     * deprecated width and height getters fill the point instead.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        try {
            display.getSize(size);
        } catch (Throwable e) {
            //noinspection deprecation
            size.x = display.getWidth();
            //noinspection deprecation
            size.y = display.getHeight();
        }
        return size;
    }

    /**
     * Modify the padding of the view to not overlap with the statusbar
     */
    public void applyEdgeToEdgeOnTopView(View edgedView) {
        applyEdgeToEdgeOnView(edgedView, EdgeToEdgeType.Top);
    }

    /**
     * Modify the padding of the view to not overlap with the navigationBar area at the bottom
     */
    public void applyEdgeToEdgeOnBottomView(View edgedView) {
        applyEdgeToEdgeOnView(edgedView, EdgeToEdgeType.Bottom);
    }

    private enum EdgeToEdgeType {
        Top, Bottom
    }

    private void applyEdgeToEdgeOnView(View edgedView, EdgeToEdgeType edgeToEdgeType) {

        // Set the padding of the view to avoid overlapping with system bars (status and navigation bar)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // The listener runs on each insets dispatch and overwrites any padding already on the
            // view. Returning the insets unconsumed lets child views receive them too.
            ViewCompat.setOnApplyWindowInsetsListener(edgedView, (view, windowInsets) -> {
                if (edgeToEdgeType == EdgeToEdgeType.Top) {
                    // Top views take system bar and display cutout insets on the left, top and
                    // right, with no bottom padding.
                    Insets systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).toPlatformInsets();
                    edgedView.setPadding(0 + systemBarsInsets.left, 0 + systemBarsInsets.top, 0 + systemBarsInsets.right, 0);
                } else {
                    Insets systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).toPlatformInsets();
                    // Bottom views take only navigation bar insets plus a fixed 8 px on left,
                    // right and bottom. For example, a 48 px bottom bar yields 56 px of bottom
                    // padding.
                    edgedView.setPadding(8 + systemBarsInsets.left, 0, 8 + systemBarsInsets.right, 0 + systemBarsInsets.bottom + 8);

                }

                return windowInsets;
            });

            // Insets are dispatched only to attached views, so a request is queued for each
            // attach. Without it, a view attached later would keep its old padding.
            edgedView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    ViewCompat.requestApplyInsets(edgedView);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });

            // A view that is already attached gets no further attach event, so insets are
            // requested immediately.
            if (edgedView.isAttachedToWindow()) {
                ViewCompat.requestApplyInsets(edgedView);
            }
        }
    }

    /**
     * Method to update the appearance of the system bar handles to be color black or white.
     */
    public void updateStatusBarIconColor(Window appWindow, boolean darkIcons) {
        // Below API 30 this method changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController insetsController = appWindow.getInsetsController();

            if (insetsController != null) {
                if (darkIcons) {
                    // Set status bar icons to dark (for light background, e.g., white or beige)
                    insetsController.setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                } else {
                    // Set status bar icons to light (for dark background, e.g., black)
                    // and force the dark mode
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    // Clearing the light-status-bar flag draws light icons; this branch has also
                    // already switched the app's default night mode to always-on.
                    insetsController.setSystemBarsAppearance(
                            0,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                }
            }
        }
    }

    /**
     * Rec. 709 luma weights the channels, with green counting most. Examples: white scores 255,
     * which is light; pure green scores about 182.4, which is light; pure red scores about 54.2,
     * which is dark.
     */
    public boolean isColorLight(int backgroundColor) {
        // Calculate the luminance
        double luminance = (0.2126 * Color.red(backgroundColor) +
                0.7152 * Color.green(backgroundColor) +
                0.0722 * Color.blue(backgroundColor));

        // Use the luminance to determine if the color is light or dark
        // A value greater than 127.5 (mid-point) is considered light
        return luminance > 127.5;
    }


    /**
     * Builds a full-width question label. The dimension resource is already converted to pixels,
     * so the size is applied in px to avoid scaling it twice; 20 dp of padding sits above and
     * below.
     */
    public TextView getQuestionTextView(Context context, CharSequence msg, int textColor) {
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(tvLayoutParams);
        tv.setText(msg);
        tv.setTextColor(textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_large));

        int paddingTop_bottomPx = getDpInPx(context, 20);

        tv.setPadding(0, paddingTop_bottomPx, 0, paddingTop_bottomPx);
        setCustomFontForView(context, tv);
        return tv;
    }

    /**
     * Builds a full-width subtitle in the small text size, with 5 dp of padding above and 20 dp
     * below so it sits close to the text before it.
     */
    public TextView getSubtitleTextView(Context context, String msg, int textColor) {
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(tvLayoutParams);
        tv.setText(msg);
        tv.setTextColor(textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_small));

        int paddingTopPx = getDpInPx(context, 5);
        int paddingBottomPx = getDpInPx(context, 20);

        tv.setPadding(0, paddingTopPx, 0, paddingBottomPx);
        setCustomFontForView(context, tv);
        return tv;
    }

    /**
     * Builds an empty full-width spacer. The padding value is its height in raw pixels, not dp.
     */
    public View getPaddingView(Context context, int padding) {

        View paddingView = new View(context);
        LinearLayout.LayoutParams paddingViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding);
        paddingView.setLayoutParams(paddingViewParams);
        return paddingView;
    }

    /**
     * Turns HTML into styled text and swaps every URLSpan for one that opens through the model.
     * LinkMovementMethod is required, or taps on the spans are never dispatched.
     */
    protected void setTextViewHTML(TextView text, String html, int linkColor) {
        CharSequence scharSequence = HtmlHelper.fromHtml(html, true);

        SpannableStringBuilder textWithoutAnchor = new SpannableStringBuilder(scharSequence);
        URLSpan[] urls = textWithoutAnchor.getSpans(0, scharSequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinksClickable(textWithoutAnchor, span);
        }

        text.setText(textWithoutAnchor);
        text.setLinkTextColor(linkColor);
        text.setLinksClickable(true);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    protected void setMaxLengthForField(EditText edt, int maxLength) {
        //set the max length of the field
        InputFilter[] fArray = edt.getFilters();
        // The existing filters are kept and the length filter is appended. A second call adds
        // another LengthFilter rather than replacing the first, so the smaller limit governs.
        InputFilter[] fArrayCpy = Arrays.copyOf(fArray, fArray.length + 1);
        fArrayCpy[fArray.length] = new InputFilter.LengthFilter(maxLength);
        edt.setFilters(fArrayCpy);

    }

    /**
     * Replaces one span with a subclass whose click goes to getModel().openUrl. It copies the
     * start, end and flags first, because they can no longer be read once the span is removed.
     */
    protected void makeLinksClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);

        URLSpan clickable = new URLSpan(span.getURL()) {
            @Override
            public void onClick(View view) {
                getModel().openUrl(getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    public void setGradientColorsWithStroke(View v, int strokeWidth, int strokeColor, int fillColor) {
        // Delegates with a fixed corner radius of 8 px.
        setGradientColorsWithStroke(v, strokeWidth, 8, strokeColor, fillColor);
    }


    public static void setCursorColor(EditText editText, int color) {

        // From API 29 the cursor drawable is public and gets tinted directly. If it is null,
        // nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            if (editText.getTextCursorDrawable() != null) {
                editText.getTextCursorDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

            }

        } else {
            setCursorDrawableColor(color, editText);
        }
    }

    /**
     * Reflects into private TextView and editor fields to swap in a tinted copy of the cursor
     * drawable, placing it in both array slots. Any failure is printed and ignored, so the cursor
     * keeps its old colour.
     */
    public static void setCursorDrawableColor(int color, EditText editText) {
        try {
            Field fCursorDrawableRes =
                    TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);

            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);

            Drawable[] drawables = new Drawable[2];
            Context context = editText.getContext();
            Drawable cursorDrawable = ContextCompat.getDrawable(context, mCursorDrawableRes);
            drawables[0] = cursorDrawable;
            drawables[1] = cursorDrawable;
            cursorDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            Field fCursorDrawable = editor.getClass().getDeclaredField(
                    "mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            fCursorDrawable.set(editor, drawables);
        } catch (final Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public void setInputTextLayoutColor(int color, TextInputLayout layout) {
        try {
            Field fFocusedTextColor =
                    layout.getClass().getDeclaredField("focusedTextColor");
            fFocusedTextColor.setAccessible(true);

            // A single empty state set matches every view state, so this list yields the one
            // colour whether or not the field is focused.
            int[][] states = new int[][]{new int[]{}};
            int[] colors = new int[]{color};
            ColorStateList myList = new ColorStateList(states, colors);
            fFocusedTextColor.set(layout, myList);

            Field fDefaultTextColor = TextInputLayout.class.getDeclaredField("defaultHintTextColor");
            fDefaultTextColor.setAccessible(true);

            fDefaultTextColor.set(layout, myList);

            // Calling the private updateLabelState(true) makes the layout redraw its label with
            // the colours just injected.
            Method method = layout.getClass().getDeclaredMethod("updateLabelState", boolean.class);
            method.setAccessible(true);
            Object[] args = {Boolean.valueOf(true)};
            method.invoke(layout, args);

        } catch (final Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public void setGradientColorsWithStroke(View v, int strokeWidth, float cornerRadius, int strokeColor, int fillColor) {
        // Passing the same colour twice gives a flat fill rather than a visible gradient.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{fillColor, fillColor});
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(cornerRadius);

        gd.setStroke(strokeWidth, strokeColor);

        v.setBackgroundDrawable(gd);
    }

    /**
     * Like setGradientColorsWithStroke but rounds only the top corners. setCornerRadii takes an
     * x,y pair per corner, so the four leading values round top-left and top-right, and this call
     * overrides the uniform radius set just before.
     */
    public void setGradientColorsWithStrokeTopCorners(View v, int strokeWidth, float cornerRadius, int strokeColor, int fillColor) {
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{fillColor, fillColor});
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(cornerRadius);
        float r = cornerRadius;
        // top-left, top-right, bottom-right, bottom-left
        gd.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        gd.setStroke(strokeWidth, strokeColor);

        v.setBackgroundDrawable(gd);
    }

    /**
     * Same as the top-corners version with the pairs reversed, so only bottom-right and
     * bottom-left are rounded.
     */
    public void setGradientColorsWithStrokeBottomCorners(View v, int strokeWidth, float cornerRadius, int strokeColor, int fillColor) {
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{fillColor, fillColor});
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(cornerRadius);
        float r = cornerRadius;
        // top-left, top-right, bottom-right, bottom-left
        gd.setCornerRadii(new float[]{0, 0, 0, 0, r, r, r, r});
        gd.setStroke(strokeWidth, strokeColor);

        v.setBackgroundDrawable(gd);
    }

    public void setGradientColorsWithShadow(View v, int colorStart, int colorEnd) {
        // The gray layer is drawn first, underneath the gradient.
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.GRAY, Color.GRAY});
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(8);

        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{colorStart, colorEnd});
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(8);

        Drawable[] drawables = {bg, gd};
        LayerDrawable ld = new LayerDrawable(drawables);

        // The gray layer is inset 3 px on its left and top and the gradient 3 px on its right and
        // bottom. This leaves a 3 px gray strip along the right and bottom edges that looks like a
        // shadow.
        ld.setLayerInset(0, 3, 3, 0, 0);
        ld.setLayerInset(1, 0, 0, 3, 3);

        v.setBackgroundDrawable(ld);
    }

    /**
     * Supplies the model that every navigation, styling and URL call here goes through.
     */
    public abstract SayUIInterface getModel();

    /**
     * The model must implement SayUIQuestionInterface or the cast throws. Each call builds a new
     * image layout and replaces the stored one.
     */
    public View getImageView(Context context) {
       imageView = new SayUIImageViewLayout(context, (SayUIQuestionInterface) getModel(), this);
        return imageView;
    }

    public View getImageView(Context context, TextView tv) {
        imageView = new SayUIImageViewLayout(context, (SayUIQuestionInterface) getModel(), this, tv);
        return imageView;    }

    /**
     * The action button is re-read from the model on every call, but the container is built only
     * once. Later calls ignore their context and return the first instance.
     */
    public SayUINavigationContainer getNavigationContainer(Context context) {
        this.actionButton = getModel().getActionButton();

        if (navigationContainer == null)
            navigationContainer = new SayUINavigationContainer(context, getModel(), this);

        return navigationContainer;

    }

    /**
     * Built only on the first call. The title and click listener passed on later calls are
     * ignored.
     */
    public SayUITopTitlebar getTopTitleBar(Context context, String title, View.OnClickListener onclickListener) {

        if (topTitleBar == null)
            topTitleBar = new SayUITopTitlebar(context, getModel(), this, title, onclickListener);
        return topTitleBar;
    }


    /**
     * Rounds to the nearest pixel. Example: 20 dp at density 2.75 is 55 + 0.5 = 55.5, which
     * truncates to 55 px.
     */
    public int getDpInPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        int px = (int) (dp * scale + 0.5f);

        return px;
    }

    /**
     * Inverse of getDpInPx with the same rounding. Example: 100 px at density 3 is 33.33 + 0.5,
     * which truncates to 33 dp.
     */
    public int getPxInDp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((px / density) + 0.5f);
    }

    public SayUIViewController(Context context, AttributeSet attrs, int defStyleAttr) {

    }

    public SayUIViewController(Context context) {

    }

    public SayUIViewController(Context context, AttributeSet attrs) {

    }


    /**
     * Api to check whether back is selected.
     */
    public boolean backSelected() {

        // Default answer when back is selected; subclasses can override it.
        return true;
    }

    /**
     * @return true if back key disabled and show a toast message
     */
    public boolean isBackDisabled() {

        // The toast uses rootView's context, so rootView must be set whenever back is disabled.
        // The model is asked a second time for the returned value.
        if (getModel().isBackButtonDisabled()) {
            Toast.makeText(rootView.getContext(), "Back button is disabled in this survey", Toast.LENGTH_SHORT).show();
        }

        return getModel().isBackButtonDisabled();
    }

    public void viewWillAppear() {

    }

    public void viewDidAppear() {

    }

    public void viewWillDisappear() {
        // Hooks fire only when a banner view is set. The view travels in the map under the key
        // shown so the hook's handler can act on it.
        if (bannerView != null) {
            HashMap<String, Object> m = new HashMap<String, Object>();
            //include the banner view so it can be managed from the banner view controller. (e.g. destroy the view later...)
            m.put("admob_view", bannerView);
            ReactorController.reactorController.getHookManager().throwHook("destroyAdMobView", m);
        }
    }

    public void onActivityPause() {
        if (bannerView != null) {
            HashMap<String, Object> m = new HashMap<String, Object>();
            m.put("admob_view", bannerView);
            // Same hook pattern as viewWillDisappear, sent when the activity pauses.
            ReactorController.reactorController.getHookManager().throwHook("pauseAdMobView", m);
        }
    }

    public void onActivityResume() {
        if (bannerView != null) {
            HashMap<String, Object> m = new HashMap<String, Object>();
            m.put("admob_view", bannerView);
            // Same hook pattern, sent when the activity resumes.
            ReactorController.reactorController.getHookManager().throwHook("resumeAdMobView", m);
        }
    }

    protected View getBannerView() {
        // Default is no banner view.
        return null;
    }

    public void invokePreviousButton() {

        // Ignored while disabled or when the model is not a question model.
        if (!disablePreviousButton && getModel() instanceof SayUIQuestionInterface) {
            ((SayUIQuestionInterface) getModel()).invokePreviousButton();
        }

    }

    public void invokeNextButton() {
        // Sends the subclass's answer, null by default, along with any action id chosen in the
        // custom-button dialog.
        if (!disableNextButton && getModel() instanceof SayUIQuestionInterface) {
            ((SayUIQuestionInterface) getModel()).invokeNextButton(getAnswer(), actionAnswer);
        }
    }

    public void invokeCustomButton() {

        // The dialog opens only when the action button has at least one entry.
        if (actionButton!= null && actionButton.getActionButtons().size() > 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getModel().getRootActivity());

            if (actionButton.getLabel() != null && !actionButton.getLabel().isEmpty()){
                builder.setTitle(actionButton.getLabel());
            }

            List<String> buttonLablels = new ArrayList<>();
            final List<Integer> buttonIndexes = new ArrayList<>();

            // A Next or Skip row is put first only when the current navigation state is that state
            // and no separate action button is used.
            if (navigationContainer.getCurrentNavigationState() == SayUINavigationContainer.NavigationState.StateNext && !navigationContainer.useSeparateActionButton()) {
                buttonLablels.add(getModel().getStyleString("cmd-next-txt", "Next"));
            } else if (navigationContainer.getCurrentNavigationState() == SayUINavigationContainer.NavigationState.StateSkip && !navigationContainer.useSeparateActionButton()) {
                buttonLablels.add(getModel().getStyleString("cmd-skip-txt", "Skip"));
            }

            // Buttons with an empty or missing label are left out of the list. The row-to-button
            // mapping in onClick uses the indexes of the buttons that were kept.
            for (int i = 0; i < actionButton.getActionButtons().size(); i++) {
                if (!actionButton.getActionButtons().get(i).optString("label").equals("")) {
                    buttonLablels.add(actionButton.getActionButtons().get(i).optString("label"));
                    buttonIndexes.add(i);
                }
            }

            // Example: entries labelled A, empty and C, state Next, no separate button. The rows
            // are Next, A, C and buttonIndexes holds 0 and 2. Tapping C gives which 2, which
            // becomes 1, mapping to entry 2, whose id becomes actionAnswer.
            builder.setItems(buttonLablels.toArray(new CharSequence[buttonLablels.size()]), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                        // Tapping the leading Next or Skip row skips the id lookup, so the next
                        // call keeps whatever actionAnswer was already set.
                        if (which != 0 || navigationContainer.useSeparateActionButton()) {

                        // the first item is the next/skip entry when no separate action button is used
                        if (!navigationContainer.useSeparateActionButton())
                            which--;

                        int id = actionButton.getActionButtons().get(buttonIndexes.get(which)).optInt("id");
                        actionAnswer = String.valueOf(id);
                    }

                    // Every row, including Next or Skip, ends by moving forward through
                    // invokeNextButton, which still honours disableNextButton.
                    invokeNextButton();

                }
            });

            // Cancelling closes the dialog without changing actionAnswer or navigating.
            builder.setNegativeButton(getModel().getStyleString("cmd-close-txt", "Cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.create().show();

        }

    }

    /**
     * Default answer passed on by invokeNextButton; subclasses can override it.
     */
    public Object getAnswer() {

        return null;
    }

    public Typeface getTypeFace(Context context) {

        // The font is loaded once and cached. If loading failed, the field stays null and the next
        // call tries again.
        if (MuliTypeface == null) {
            MuliTypeface = getFontFromResource(context, R.raw.arsenalregular);
        }
        return MuliTypeface;
    }

    // Subclasses can override this to apply a custom font
    public void setCustomFontForView(Context context, View v) {
    }

    /**
     * Typeface.createFromFile needs a file path, so the raw resource is copied to a file in the
     * cache directory, loaded, and the file is deleted. An IOException logs a message and returns
     * null.
     */
    private Typeface getFontFromResource(Context context, int resID) {
        Typeface tf;
        InputStream is = null;
        BufferedOutputStream bos = null;
        try {
            is = context.getResources().openRawResource(resID);

            String outPath = context.getCacheDir() + "/tmp.raw";

            // The copy buffer is sized from available() and refilled by the loop until read
            // returns no more bytes.
            byte[] buffer = new byte[is.available()];

            bos = new BufferedOutputStream(new FileOutputStream(outPath));
            int l = 0;
            while ((l = is.read(buffer)) > 0)
                bos.write(buffer, 0, l);

            bos.close();

            tf = Typeface.createFromFile(outPath);

            // clean up
            new File(outPath).delete();

        } catch (IOException e) {
            Console.println("Could not load font");

            return null;
        }
        return tf;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * A compare-and-set loop gives each caller a distinct id; a lost race simply re-reads and
     * retries. Example: when the counter holds 0x00FFFFFF (16777215), that value is returned and
     * the counter wraps to 1.
     */
    public static int generateViewId() {

        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Converts the height in pixels to dp by dividing by density. Example: 2400 px at density 3 is
     * 800 dp.
     */
    protected float getScreenHeightInDP(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        display.getMetrics(metrics);

        float yInches = metrics.heightPixels / metrics.density;

        return yInches;
    }

    /**
     * Same conversion for width. Example: 1080 px at density 2.625 is about 411.4 dp.
     */
    protected float getScreenWidthInDP(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        display.getMetrics(metrics);

        float xInches = metrics.widthPixels / metrics.density;

        return xInches;
    }

    /**
     * Uses the platform dp conversion with rounding. Example: 50 dp at density 2.625 is 131.25,
     * which rounds to 131 px.
     */
    protected int getDPInPixels(int dp, Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        display.getMetrics(metrics);

        // get the actual pixels for the device
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    /**
     * Exactly 400 dp still counts as small and exactly 720 dp as medium. Example: a screen 800 dp
     * tall gets a 90 dp banner.
     */
    protected int getAdHeightInDP(Context context) {

        float maxScreenHeight = getScreenHeightInDP(context);

        // pick the ad banner height depending on the screen height
        if (maxScreenHeight <= 400.f) {
            // small banner
            return 32;
        } else if (maxScreenHeight > 400.f && maxScreenHeight <= 720.f) {
            // medium banner
            return 50;
        } else {
            // large banner
            return 90;
        }
    }

    /**
     * Non-bitmap drawables are returned as they are. Bitmaps are scaled to 70% of the screen width
     * less the margins, then capped so their height stays within 30% of that width.
     */
    public Drawable scaleLogoImage(Drawable d, Context context) {

        if (!(d instanceof BitmapDrawable)) {
            return d;
        }
        Bitmap bitmapOriginal = ((BitmapDrawable) d).getBitmap();
        int height = bitmapOriginal.getHeight();
        int width = bitmapOriginal.getWidth();

        int targetWidth;
        int targetHeight;

        final double maxWidthPercentage = 0.7;
        final double maxHeightPercetage = 0.3;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        display.getMetrics(metrics);

        int screenWidth = metrics.widthPixels;

        int paddingleft = (int) context.getResources().getDimension(R.dimen.activity_vertical_margin);
        int paddingright = (int) context.getResources().getDimension(R.dimen.activity_vertical_margin);

        screenWidth -= (paddingleft + paddingright);

        // we want to make the width never more than x percent of the screen width.
        double scaleFactor = (maxWidthPercentage * screenWidth) / bitmapOriginal.getWidth();
        double scaledHeight = bitmapOriginal.getHeight() * scaleFactor;

        // check if we couldn't require too much height, in that case cap the height. so the banner only takes up x percentage of the screen.
        double maxHeightForBanner = screenWidth * maxHeightPercetage;

        // Example: margins totalling 96 px on a 1080 px screen leave 984 px. A 500 x 500 bitmap
        // first scales by 1.3776 to a height of 688.8, which exceeds the cap of 295.2, so the
        // factor becomes 0.5904 and the result is 295 x 295.
        if (scaledHeight >= maxHeightForBanner) {
            scaleFactor = maxHeightForBanner / bitmapOriginal.getHeight();
        }
        targetWidth = (int) (bitmapOriginal.getWidth() * scaleFactor);
        targetHeight = (int) (bitmapOriginal.getHeight() * scaleFactor);

        Bitmap ResizedBitmap = Bitmap.createScaledBitmap(bitmapOriginal, targetWidth, targetHeight, true);

        Drawable resizedDrawable = new BitmapDrawable(context.getResources(), ResizedBitmap);
        return resizedDrawable;

    }

    /**
     * Modifies the alpha value of a color while keeping the RGB values the same.
     */
    public int adjustAlpha(int originalColor, float factor) {
        // Only alpha is scaled and the RGB channels are unchanged. Example: alpha 255 with factor
        // 0.5 rounds 127.5 up to 128.
        int alpha = Math.round(Color.alpha(originalColor) * factor);
        int red = Color.red(originalColor);
        int green = Color.green(originalColor);
        int blue = Color.blue(originalColor);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Show the version, branch, and build number on the top right corner
     *
     * @param version
     * @param branch
     * @param build
     * @param context
     * @param parent
     */
    public void showBuild(String version, String branch, String build, Context context, RelativeLayout parent) {
        // Inflate the top right build number and version in the top right corner.

        TextView versionInfo = new TextView(context);
        versionInfo.setText("Version: " + version + "\nBuildNr: " + build + "\nBranch: " + branch);
        // A plain float size is read as sp.
        versionInfo.setTextSize(10);
        versionInfo.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        versionInfo.setGravity(Gravity.END);
        // The view is added first so the parent gives it RelativeLayout params. The cast below
        // depends on that, and the rules then pin it to the top right.
        parent.addView(versionInfo);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) versionInfo.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        versionInfo.setLayoutParams(params);
    }

    // Adds bottom padding when the layout reaches below the fab container.
    public void fabOverlapCheck(Context context, final LinearLayout linear_layout) {
        // Runs once, after the next layout pass, when heights and positions are known.
        linear_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so it does not fire again on later layouts.
                linear_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] locBottomLayout = new int[2];
                navigationContainer.fabContainerRef().getLocationInWindow(locBottomLayout);
                int bottomLayoutY = locBottomLayout[1];
                // The layout's height is compared with the fab container's top edge in window
                // coordinates. If it reaches below that edge, a spacer as tall as the fab
                // container is appended, and navigationContainer must already exist.
                if (linear_layout.getHeight()> bottomLayoutY) {
                    linear_layout.addView(getPaddingView(context, navigationContainer.fabContainerHeight()));
                }
            }
        });
    }


}

/*
 * Builds the survey screen's navigation chrome: a top toolbar with back and pause buttons, and a
 * bottom container with a round next button, a text next button, a separate action button and a
 * tooltip label. The constructor reads a section property that turns the separate action button on
 * or off, then inflates the layout, tints every part from the model's colour identifiers and sets
 * the first visibility of the next buttons. Callers then drive it through updateNextButton, which
 * stores a tooltip and a NavigationState. The shared next click listener branches on that state to
 * advance, run the custom action or show the tooltip. Boolean flags, set by the show and hide
 * methods and the animation listeners, keep tooltip animations from restarting or stacking.
 */
package com.drabevan.say.ui.items;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUIChoiceInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIMultitypeBarcodeInputReactorModel;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.survey.SurveyInstance;

/*
    This is a wrapper for navigation components which are reused
 */
public class SayUINavigationContainer extends FrameLayout {

    /**
     * Section property whose value "1" turns on the separate action button; any other value, or
     * none, leaves it off.
     */
    private static final String PROPERTY_USE_SEPARATE_ACTION_BUTTON = "use-separate-action-button";
    /**
     * Style-string key for the action button label, read with "MORE" as the fallback argument.
     */
    private static final String SAY_UI_SEPARATE_ACTION_BUTTON_TEXT = "sayui-separate-action-button-text";
    private final SayUIInterface sayUIModel;
    private final SayUIViewController sayUIViewControl;
    /**
     * Plays the show and the hide in one run; its listener clears isExtendedFabShowing when the
     * run ends, so the next info tap can start it again.
     */
    private Animation showAndHideExtendedFab;
    private Animation showExtendedFab;
    private Animation hideExtendedFab;
    /**
     * Tooltip label rather than a button; it shows the current tooltip on a grey background set in
     * initNavigationContainer.
     */
    private TextView extendedFab;
    /**
     * Text next button used in place of fabNextButton when the model is a multitype barcode input;
     * it shares the next click listener.
     */
    private ExtendedFloatingActionButton extendedTextFab;
    private FloatingActionButton fabNextButton;
    /**
     * Shown only when useSeparateActionButton is on and the controller has an actionButton.
     */
    private ExtendedFloatingActionButton actionButtonFab;
    private LinearLayout fabContainer;
    private View navigationToolbarView;
    /**
     * Last tooltip passed to updateNextButton; in StateInfo a next tap does nothing while it is
     * null.
     */
    private String tooltip;
    private Animation shakeAnimation;
    /**
     * With the timestamp below, records the last click that isButtonAlreadyClicked accepted; the
     * start values -1 and 0 leave the guard empty, so the first click on a button found by id
     * passes.
     */
    private int buttonClicked = -1;
    private long buttonClickedTimestamp = 0;

    /**
     * Window in milliseconds in which a second click on the same button is ignored, except in
     * StateJumpInsideQuestion.
     */
    private static final int NR_OF_MILLIS_TO_WAIT = 2000;
    /**
     * True while the show-and-hide, hide or shake animation runs; tap handling checks it so an
     * animation is not restarted midway.
     */
    private boolean isAnimatingExtendedFab = false;
    /**
     * True while showStaticExtendedFab has the tooltip up; a next tap in StateInfo then shakes the
     * label instead of running show-and-hide.
     */
    private boolean isStaticExtendedFabShowing = false;
    /**
     * Set once in the constructor; when on, the custom action moves from the next button to
     * actionButtonFab.
     */
    private boolean useSeparateActionButton = false;
    /**
     * Tracks a tooltip shown through showExtendedFab or showAndHideExtendedFab, so those methods
     * don't show or hide it twice.
     */
    private boolean isExtendedFabShowing = false;
    /**
     * Clears both flags when the show-and-hide run ends, letting the next info tap start it again.
     */
    private final Animation.AnimationListener showAndHideextendedFabAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            isAnimatingExtendedFab = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isAnimatingExtendedFab = false;
            isExtendedFabShowing = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    };

    /**
     * hideExtendedFab has already cleared isExtendedFabShowing; hideStaticExtendedFab uses the
     * same animation, so its end also resets that flag.
     */
    private final Animation.AnimationListener hideExtendedFabAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            isAnimatingExtendedFab = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isAnimatingExtendedFab = false;
            isExtendedFabShowing = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    };

    /**
     * Shake only marks an animation as running and leaves isExtendedFabShowing as it is.
     */
    private final Animation.AnimationListener shakeAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            isAnimatingExtendedFab = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isAnimatingExtendedFab = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    };
    /**
     * Starts as StateInfo, so until updateNextButton or setCurrentNavigationState changes it, a
     * next tap does nothing because tooltip is still null.
     */
    private NavigationState currentNavigationState = NavigationState.StateInfo;

    /**
     * The flag is read before inflating because configureSeparateActionButton, run inside
     * initNavigationContainer, depends on it.
     */
    public SayUINavigationContainer(Context context, SayUIInterface suii, SayUIViewController suiv) {
        super(context);
        sayUIModel = suii;
        sayUIViewControl = suiv;

        String propertyValue = ReactorController.reactorController.getCurrentSection().getPropertyValue(PROPERTY_USE_SEPARATE_ACTION_BUTTON);

        if ("1".equals(propertyValue)) {
            useSeparateActionButton = true;
        }

        initNavigationContainer(context);
    }

    public View fabContainerRef() {
        return fabContainer;
    }

    /**
     * Returns 0 until the container has been laid out.
     */
    public int fabContainerHeight() {
        return fabContainer.getHeight();
    }

    /**
     * Inflates into this view with the root activity as the inflater's context, wires the
     * listeners and applies colour C5 to the background and C8 as the accent. It then sets the
     * first button visibility and loads the animations. With a null model nothing is inflated and
     * every view field stays null.
     */
    private void initNavigationContainer(Context context) {

        if (sayUIModel == null) {
            return;
        }

        LayoutInflater.from(ReactorController.reactorController.getRootActivity()).inflate(R.layout.say_ui_navigation_container, this, true);

        navigationToolbarView = findViewById(R.id.navigation_top_toolbar_layout);
        ImageButton backButton = findViewById(R.id.top_back_button);

        // Edge-to-edge handling is handed to the controller for the top toolbar here and for the
        // FAB container below.
        sayUIViewControl.applyEdgeToEdgeOnTopView(navigationToolbarView);

        ImageButton pauseButton = findViewById(R.id.top_pause_button);
        View navigationDividerView = findViewById(R.id.navigation_bar_divider);
        fabContainer = findViewById(R.id.fab_container);
        sayUIViewControl.applyEdgeToEdgeOnBottomView(fabContainer);

        fabNextButton = findViewById(R.id.fab);
        extendedTextFab = findViewById(R.id.text_fab);
        extendedFab = findViewById(R.id.extended_fab);
        actionButtonFab = findViewById(R.id.separate_action_button_fab);

        backButton.setOnClickListener(onBackButtonClickListener);
        pauseButton.setOnClickListener(onPauseButtonClickListener);
        fabNextButton.setOnClickListener(onFabNextButtonClickListener);
        actionButtonFab.setOnClickListener(onActionButtonClickListener);
        // Both next buttons share one listener, so they pass through the same guard and state
        // logic.
        extendedTextFab.setOnClickListener(onFabNextButtonClickListener);


        setBackgroundColor(sayUIModel.getColorForIdentifier("C5"));
        navigationToolbarView.setBackgroundColor(sayUIModel.getColorForIdentifier("C5"));

        // Status bar icons follow the lightness of the C5 background; any exception is rethrown
        // unchecked, so construction fails instead of going on.
        try {
            boolean isBackgroundLight = MaterialColors.isColorLight(sayUIModel.getColorForIdentifier("C5"));

            sayUIViewControl.updateStatusBarIconColor(ReactorController.reactorController.getRootActivity().getWindow(), isBackgroundLight);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        backButton.setColorFilter(sayUIModel.getColorForIdentifier("C8"));
        pauseButton.setColorFilter(sayUIModel.getColorForIdentifier("C8"));

        fabNextButton.setBackgroundTintList(ColorStateList.valueOf(sayUIModel.getColorForIdentifier("C8")));
        actionButtonFab.setBackgroundTintList(ColorStateList.valueOf(sayUIModel.getColorForIdentifier("C8")));
        extendedTextFab.setBackgroundTintList(ColorStateList.valueOf((sayUIModel.getColorForIdentifier("C8"))));
        extendedTextFab.setTextColor(getResources().getColor(R.color.white));

        navigationDividerView.setBackgroundColor(sayUIModel.getColorForIdentifier("C8"));

        ((GradientDrawable) extendedFab.getBackground()).setColor(getResources().getColor(R.color.grey));
        extendedFab.setTextColor(getResources().getColor(R.color.white));

        actionButtonFab.setTextColor(getResources().getColor(R.color.white));
        actionButtonFab.setIconTint(ColorStateList.valueOf(getResources().getColor(R.color.white)));

        actionButtonFab.setText(sayUIModel.getStyleString(SAY_UI_SEPARATE_ACTION_BUTTON_TEXT, "MORE"));

        // Visibility setup runs after all tinting, and the animations load last; nothing before
        // this point starts an animation.
        configureNextButton(context);
        configureSeparateActionButton();
        configureBackButton(backButton);

        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
        showAndHideExtendedFab = AnimationUtils.loadAnimation(context, R.anim.extended_fab);
        showExtendedFab = AnimationUtils.loadAnimation(context, R.anim.extended_fab_show);
        hideExtendedFab = AnimationUtils.loadAnimation(context, R.anim.extended_fab_hide);
        // showExtendedFab gets no listener, so showing through showExtendedFab never sets
        // isAnimatingExtendedFab.
        showAndHideExtendedFab.setAnimationListener(showAndHideextendedFabAnimationListener);
        shakeAnimation.setAnimationListener(shakeAnimationListener);
        hideExtendedFab.setAnimationListener(hideExtendedFabAnimationListener);

    }

    private void configureBackButton(ImageButton backButton) {

        // INVISIBLE keeps the button's space in the toolbar; the click listener checks the same
        // flag again.
        if (sayUIModel.isBackButtonDisabled()) {
            backButton.setVisibility(INVISIBLE);
        }

    }

    private void configureSeparateActionButton() {

        // The button is GONE when the property is off or the controller has no action to run.
        if (!useSeparateActionButton || sayUIViewControl.actionButton == null) {
            actionButtonFab.setVisibility(GONE);

            return;
        }

        actionButtonFab.setVisibility(VISIBLE);
    }

    /**
     * Sets the first visibility of the next buttons. An answered question shows a button at once.
     * Otherwise getNextButtonOptions decides: MIN_VALUE means pick a default, -1 may hide the
     * button for auto-advance, 0 changes only barcode input, and a positive N hides the button and
     * fades it in after N seconds.
     */
    private void configureNextButton(Context context) {
        SurveyInstance survey = sayUIModel.getSurveyInstance();

        if (survey != null) {
            // The answer count is compared as a string, so any value other than "0" counts as
            // answered.
            String qAlias = survey.getCurrentlyShowingQuestion().getSurveyItem().alias;

            // question already answered: show the next button right away
            if (!survey.getAnswerCount(qAlias).equals("0")) {
                // Barcode input swaps the round button for the text button.
                if (sayUIModel instanceof SayUIMultitypeBarcodeInputReactorModel) {

                    fabNextButton.setVisibility(GONE);
                    extendedTextFab.setVisibility(VISIBLE);

                } else {
                    fabNextButton.setVisibility(VISIBLE);
                }

                return;
            }
        }

        int nextOptions = sayUIModel.getNextButtonOptions();

        // MIN_VALUE marks no configured option: an auto-advancing choice input defaults to -1, and
        // every other case defaults to 0.
        if (nextOptions == Integer.MIN_VALUE) {
            if (sayUIModel instanceof SayUIChoiceInputReactorModel &&
                    ((SayUIChoiceInputReactorModel) sayUIModel).getChoiceInput() != null &&
                    sayUIModel.isAutoAdvance()) {

                nextOptions = -1;

            } else {
                nextOptions = 0;
            }
        }

        // Hides next only if the choice input is also not optional; an optional auto-advance
        // choice, or any other model, keeps the layout's default.
        if (nextOptions == -1) {
            if (sayUIModel instanceof SayUIChoiceInputReactorModel &&
                    ((SayUIChoiceInputReactorModel) sayUIModel).getChoiceInput() != null &&
                    sayUIModel.isAutoAdvance() && !((SayUIChoiceInputReactorModel) sayUIModel).isOptionalResponse()) {

                fabNextButton.setVisibility(GONE);  //Auto Advance for choice input mode
                return;
            }
        } else if (nextOptions == 0) {

            if (sayUIModel instanceof SayUIMultitypeBarcodeInputReactorModel) {

                fabNextButton.setVisibility(GONE);
                extendedTextFab.setVisibility(VISIBLE);
            }
        } else if (nextOptions > 0) { //fade in after the configured number of seconds
            // INVISIBLE rather than GONE keeps the slot reserved until the fade-in.
            if (sayUIModel instanceof SayUIMultitypeBarcodeInputReactorModel) {

                fabNextButton.setVisibility(GONE);
                extendedTextFab.setVisibility(INVISIBLE);

            } else {
                fabNextButton.setVisibility(INVISIBLE);
            }

            // Example: an option of 3 runs the fade-in on the main looper after 3 × 1000 = 3000
            // ms.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation a = AnimationUtils.loadAnimation(context, R.anim.button_fade_in);

                    if (sayUIModel instanceof SayUIMultitypeBarcodeInputReactorModel) {

                        extendedTextFab.startAnimation(a);
                        extendedTextFab.setVisibility(VISIBLE);

                    } else {
                        fabNextButton.startAnimation(a);
                        fabNextButton.setVisibility(VISIBLE);
                    }

                }
            }, sayUIModel.getNextButtonOptions() * 1000);
        }

    }

    /**
     * StateNext and StateSkip both advance, StateInfo only shows the tooltip, and
     * StateJumpInsideQuestion shows it and advances with the double-click guard off.
     */
    public enum NavigationState {
        StateNext, StateSkip, StateInfo, StateJumpInsideQuestion
    }


    private final OnClickListener onBackButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // The guard runs before the disabled check, so a click on a disabled back button is
            // still recorded as the last click.
            if (!isButtonAlreadyClicked(System.currentTimeMillis(), v.getId())) {
                if (!sayUIModel.isBackButtonDisabled()) {
                    sayUIViewControl.invokePreviousButton();
                }
            }
        }
    };

    private final OnClickListener onPauseButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isButtonAlreadyClicked(System.currentTimeMillis(), v.getId())) {
                return;
            }

            ReactorSection currentSection = ReactorController.reactorController.getCurrentSection();
            // Hands the pause message target to the section together with the UI it is showing
            // now.
            currentSection.invokeTarget("compass_pause_msg_txt", currentSection.getCurrentUI());
        }
    };

    private final OnClickListener onActionButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Unlike the other buttons this skips isButtonAlreadyClicked, so each tap reaches the
            // controller.
            sayUIViewControl.invokeCustomButton();

        }
    };

    private final View.OnClickListener onFabNextButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (isButtonAlreadyClicked(System.currentTimeMillis(), v.getId())) {
                return;
            }

            // Branch order matters: with an actionButton and no separate button, a next tap in
            // StateNext or StateSkip runs the custom action instead of advancing.
            if (sayUIViewControl.actionButton != null && currentNavigationState != NavigationState.StateJumpInsideQuestion
                    && currentNavigationState != NavigationState.StateInfo && !useSeparateActionButton) {  //If separate button is not used

                sayUIViewControl.invokeCustomButton();

            } else if (currentNavigationState == NavigationState.StateJumpInsideQuestion) {
                // Shows the tooltip unless a static one is up or an animation runs, and still
                // advances on the same tap.
                extendedFab.setText(tooltip);
                if (!isStaticExtendedFabShowing && !isAnimatingExtendedFab) {
                    showExtendedFab();
                }
                sayUIViewControl.invokeNextButton();

            } else if (currentNavigationState == NavigationState.StateNext || currentNavigationState == NavigationState.StateSkip) {
                sayUIViewControl.invokeNextButton();

            } else if (currentNavigationState == NavigationState.StateInfo && tooltip != null) {
                // First tap runs show-and-hide; while the static tooltip is up or an animation
                // runs, the tap asks for a shake, which plays only if isExtendedFabShowing is
                // true.
                extendedFab.setText(tooltip);
                if (!isStaticExtendedFabShowing && !isAnimatingExtendedFab) {
                    showAndHideExtendedFab();
                } else {
                    startExtendedFabShakeAnimation();
                }
            }

        }
    };

    /**
     * Returns true for a repeat click on the same button within NR_OF_MILLIS_TO_WAIT, or else
     * records this click. Example: button A at t=1000 and again at 2500 gives 1500 < 2000, so it
     * is ignored and the stored time stays 1000; A at 3100 gives 2100 and passes. A click on
     * another button replaces the record, and in StateJumpInsideQuestion every click passes and
     * nothing is recorded.
     */
    private boolean isButtonAlreadyClicked(long clickTimestamp, int buttonId) {

        if (currentNavigationState == NavigationState.StateJumpInsideQuestion) {
            return false;
        }

        if (buttonClicked == buttonId && (clickTimestamp - buttonClickedTimestamp) < NR_OF_MILLIS_TO_WAIT) {
            return true;
        } else {
            buttonClicked = buttonId;
            buttonClickedTimestamp = clickTimestamp;
        }

        return false;
    }

    /**
     * Stores the tooltip, which also goes on the barcode text button, then sets the next button's
     * tint and the action button's visibility for the new state. If nothing was inflated because
     * the model was null, only the tooltip is stored.
     */
    public void updateNextButton(String tooltip, NavigationState navigationState) {

        this.tooltip = tooltip;

        if (sayUIModel instanceof SayUIMultitypeBarcodeInputReactorModel) {
            extendedTextFab.setText(tooltip);

        }

        if (fabNextButton != null) {
            this.currentNavigationState = navigationState;

            if (currentNavigationState == NavigationState.StateNext || currentNavigationState == NavigationState.StateSkip) {

                //Change color of Next Button to the accent color
                fabNextButton.setBackgroundTintList(ColorStateList.valueOf(sayUIModel.getColorForIdentifier("C8")));

                //separate action button
                if (sayUIViewControl.actionButton != null && useSeparateActionButton) {
                    actionButtonFab.setVisibility(VISIBLE);
                }

                // Hides a tooltip shown by showExtendedFab; a static tooltip has its own flag and
                // stays.
                hideExtendedFab();

            } else if (currentNavigationState == NavigationState.StateInfo) {
                //Change color of Next Button to grey

                //separate action button
                actionButtonFab.setVisibility(GONE);

                fabNextButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey)));
            } else if (currentNavigationState == NavigationState.StateJumpInsideQuestion) {
                //Change color of Next Button to the accent color

                if (sayUIViewControl.actionButton != null && useSeparateActionButton) {
                    actionButtonFab.setVisibility(GONE);
                }

                fabNextButton.setBackgroundTintList(ColorStateList.valueOf(sayUIModel.getColorForIdentifier("C8")));
            }

        }
    }

    public NavigationState getCurrentNavigationState() {
        return currentNavigationState;
    }

    /**
     * Changes the state without the recolouring or visibility changes that updateNextButton makes.
     */
    public void setCurrentNavigationState(NavigationState currentNavigationState) {
        this.currentNavigationState = currentNavigationState;
    }

    public FloatingActionButton getFabNextButton() {
        return fabNextButton;
    }

    public LinearLayout getFabContainer() {
        return fabContainer;
    }

    public TextView getExtendedFab() {
        return extendedFab;
    }

    public View getNavigationToolbarView() {
        return navigationToolbarView;
    }


    /**
     * The text always updates, but an empty tooltip never starts the show, and a call while
     * already shown only swaps the text.
     */
    public void showStaticExtendedFab(String tooltip) {
        extendedFab.setText(tooltip);

        if (!isStaticExtendedFabShowing && !"".equals(tooltip)) {
            isStaticExtendedFabShowing = true;
            extendedFab.startAnimation(showExtendedFab);
            extendedFab.setVisibility(VISIBLE);
        }

    }


    /**
     * The hide animation's end listener also clears isExtendedFabShowing.
     */
    public void hideStaticExtendedFab() {
        if (isStaticExtendedFabShowing) {
            isStaticExtendedFabShowing = false;
            extendedFab.startAnimation(hideExtendedFab);
            extendedFab.setVisibility(INVISIBLE);
        }
    }

    public boolean useSeparateActionButton() {
        return useSeparateActionButton;
    }

    /**
     * Does nothing while already shown, so repeated calls don't restart the show animation.
     */
    public void showExtendedFab() {

        if (!isExtendedFabShowing) {
            isExtendedFabShowing = true;
            extendedFab.startAnimation(showExtendedFab);
            extendedFab.setVisibility(VISIBLE);
        }
    }

    public void hideExtendedFab() {

        if (isExtendedFabShowing) {
            isExtendedFabShowing = false;
            extendedFab.startAnimation(hideExtendedFab);
            extendedFab.setVisibility(INVISIBLE);
        }
    }

    /**
     * Marks the label as showing without changing its visibility; the animation's end listener
     * clears the flag again.
     */
    public void showAndHideExtendedFab() {

        if (!isExtendedFabShowing) {
            isExtendedFabShowing = true;
            extendedFab.startAnimation(showAndHideExtendedFab);
        }
    }

    /**
     * Shakes only a label marked as showing by showExtendedFab or showAndHideExtendedFab.
     */
    public void startExtendedFabShakeAnimation() {
        if (isExtendedFabShowing) {
            extendedFab.startAnimation(shakeAnimation);
        }

    }
}

/*
 * Hosts a web page screen. It builds its root layout from the given model, pads that layout clear
 * of the system bars, and forwards back, forward and reload requests to the layout's web view.
 * Constructing it lets the sensor choose the orientation, and backSelected switches the root
 * activity back to portrait. The layout reads the model through getModel while it is being built,
 * so the model must be stored before initViews runs.
 */
package com.drabevan.say.ui.controllers;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.drabevan.say.ui.contentmodels.SayUIWebViewReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.dorvovik.Console;
import com.dorvovik.ReactorController;

@SuppressWarnings("unused")
public class SayUIWebViewController extends SayUIViewController {
    @NonNull
    public SayUIWebViewLayout sayUIRootView;
    /**
     * This flag is static, so all instances share it. goBack and goForward act only while it is
     * true, and they lock on the object it holds.
     */
    @NonNull
    static Boolean webViewButtonsActive = true;
    @NonNull
    private SayUIWebViewReactorModel webviewModel;

    public SayUIWebViewController(@NonNull final Context context, @NonNull SayUIWebViewReactorModel webviewModel) {
        super(context);
        // This must come before initViews, because the layout constructor calls getModel and casts
        // the result.
        this.webviewModel = webviewModel;

        initViews(context);

        // Let the sensor decide the orientation while the web view is shown
        ReactorController.reactorController.getRootActivity().setRequestedOrientation(SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public SayUIInterface getModel() {
        return webviewModel;
    }

    private void initViews(@NonNull Context context) {
        // The layout constructor creates both toolbars, and its initViews then inflates the page
        // and configures the web view. rootView is also kept under a typed field so callers can
        // reach the layout directly.
        rootView = new SayUIWebViewLayout(context, this);
        ((SayUIWebViewLayout) rootView).initViews();
        sayUIRootView = (SayUIWebViewLayout) rootView;

        // System bar insets are applied as top and bottom padding and then consumed
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets1) -> {
            Insets systemBars = insets1.getInsets(WindowInsetsCompat.Type.systemBars());
            // Right and left stay at zero so the width is not affected.
            view.setPadding(0, systemBars.top, 0, systemBars.bottom);

            // Consuming the insets keeps them from reaching child views, so those views are not
            // padded a second time.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    public void goBack() {
        synchronized (webViewButtonsActive) {
            // While the flag is false, the request is dropped without logging.
            if (webViewButtonsActive) {
                if (((SayUIWebViewLayout) rootView).getWebView().canGoBack()) {
                    ((SayUIWebViewLayout) rootView).getWebView().goBack();
                } else {
                    Console.println("No back history item, can't go back!");
                }
            }
        }
    }

    public void goForward() {
        synchronized (webViewButtonsActive) {
            if (webViewButtonsActive) {
                if (((SayUIWebViewLayout) rootView).getWebView().canGoForward()) {
                    ((SayUIWebViewLayout) rootView).getWebView().goForward();
                } else {
                    Console.println("No forward history item, can't go forward!");
                }
            }
        }
    }

    /**
     * Unlike goBack and goForward, reload is not gated by webViewButtonsActive.
     */
    public void reload() {
        ((SayUIWebViewLayout) rootView).getWebView().reload();
    }

    @Override
    public boolean backSelected() {
        ReactorController.reactorController.getRootActivity().setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);

        return true; // accepted
    }
}

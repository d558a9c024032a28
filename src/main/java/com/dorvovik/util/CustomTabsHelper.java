/*
 * Opens a URL in a Custom Tab bound to a given browser package, with a chosen toolbar colour and
 * sharing turned off, and looks up a package that can serve Custom Tabs.
 */
package com.dorvovik.util;

import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

import java.util.Collections;

public class CustomTabsHelper {
      /**
       * colourSchemeParams is a packed colour int used as the toolbar colour.
       */
      public static void launchCustomTabsUrl(Context context, String packageName, String url, int colourSchemeParams) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(colourSchemeParams).build())
                .setShareState(CustomTabsIntent.SHARE_STATE_OFF).build();

        // Open the URL directly in the given browser package.
        customTabsIntent.intent.setPackage(packageName);

        customTabsIntent.launchUrl(context, Uri.parse(url));
    }

    public static String getPackageNameToUse(Context context) {
        // With an empty candidate list only the default browser is checked, and the result can be
        // null. Passing null as the package to launchCustomTabsUrl lifts the package restriction
        // on the intent.
        return CustomTabsClient.getPackageName(context, Collections.<String>emptyList());
    }
}

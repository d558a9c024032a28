package com.drabevan.kwpsmartpanel;

import android.os.Bundle;

import com.privanix.dynamicserver.DynamicServerLoginActivity;

/**
 * Launcher activity: the dynamic-server login with this app's logo and bundled login
 * configuration (used when LOGIN_CONFIG_URL cannot be loaded).
 */
public class KWPSmartPanelActivity extends DynamicServerLoginActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both ids are read during super.onCreate, so they are set first.
        setLogoId(R.drawable.logo_image);
        setLoginConfigurationId(R.raw.login_config);
        super.onCreate(savedInstanceState);
    }
}

/*
 * Configures the framework for this app: one static Re4ctorConfig is built with plain http and
 * socket addresses, then each construction runs the instance initializer, which sets display and
 * connection flags and switches domain, entrance and gateway to https and ssl addresses. The
 * framework gets that config through getRe4ctorConfig. initRe4ctor sets the login activity, runs
 * the base initialisation, then registers the plugins and the notification icon.
 */
package com.drabevan.kwpsmartpanel;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.privanix.gpm.GPMPlugin;
import com.privanix.kwp.KwpPlugin;
import com.privanix.zxingbarcodelib.AugaZXingBarcodeScannerPlugin;
import com.drabevan.admob.AdMobPlugin;
import com.drabevan.compass.dbcache.LSDBCachePlugin;
import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.lclib.reminders.LocalNotificationHelper;
import com.drabevan.say.ui.SayUILibPlugin;
import com.drabevan.belritra.BelritraPlugin;
import com.evbevia.reactor.clientloglib.ClientLogLibPlugin;
import com.evbevia.reactor.googleanalyticslib.GoogleAnalyticsLibPlugin;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.Re4ctorConfig;

public class KWPSmartPanelApplication extends Re4ctorApplication {

    public static final String ENTRY_SECTION = "2";

    public static final String DOMAIN = "lumi_say";
    public static final String SERVER_ADDRESS = "entry.example";
    public static final String SERVER_ADDRESS_PORT = "443";
    public static final String SSL_SERVER_ADDRESS = "secure-gateway.example";
    public static final String NONSSL_SERVER_ADDRESS = "gateway.example";

    /**
     * Static, so it is built once when the class loads and every instance shares and mutates the
     * same object.
     */
    static public Re4ctorConfig kwpSmartPanelConfig = new Re4ctorConfig(
            DOMAIN,
            "http://"+SERVER_ADDRESS+"/reactor3-entrance/",
            "socket://"+NONSSL_SERVER_ADDRESS+":"+SERVER_ADDRESS_PORT);

    {
        // Runs on every construction, before any constructor body, so the setters below replace
        // the entrance and gateway given at build time with their https and ssl forms.
        kwpSmartPanelConfig.statusBarEnabled = true;
        kwpSmartPanelConfig.useCompactCheckboxes = true;
        kwpSmartPanelConfig.entrySection = ENTRY_SECTION;
        kwpSmartPanelConfig.setSocketConnectTimeout(5000);
        kwpSmartPanelConfig.disconnectIfConnectionLost = true;
        kwpSmartPanelConfig.enableCompassControlMenu();
        kwpSmartPanelConfig.cleanResourceCacheOnAppUpdate = true;


        kwpSmartPanelConfig.setDomain(DOMAIN);
        kwpSmartPanelConfig.setEntranceURL("https://"+SERVER_ADDRESS+"/reactor3-entrance/");
        kwpSmartPanelConfig.setGatewayURL("ssl://"+SSL_SERVER_ADDRESS+":"+SERVER_ADDRESS_PORT);
        kwpSmartPanelConfig.setDynamicServer(true);
    }


    @Override
    public Re4ctorConfig getRe4ctorConfig() {
        return kwpSmartPanelConfig;
    }

    @Override
    public void onCreate(){
        // Set before startup continues, since other code reads Re4ctorApplication.currentApp, for
        // example to get private directories.
        currentApp = this;
        super.superOnCreate();
    }

    @Override
    public void initRe4ctor(){
        // Set before the base initialisation runs, so that step can already see it.
        setLoginActivity(KWPSmartPanelActivity.class);
        super.initRe4ctor();

        registerPlugin(new SayUILibPlugin(getResources().getDrawable(R.drawable.logo_image)));
        registerPlugin(new LumiCompassLibPlugin(R.drawable.app_icon));
        registerPlugin(new LSDBCachePlugin());
        registerPlugin(new ClientLogLibPlugin());
        registerPlugin(new GoogleAnalyticsLibPlugin());
        registerPlugin(new BelritraPlugin());
        registerPlugin(new AdMobPlugin());
        registerPlugin(new AugaZXingBarcodeScannerPlugin());
        registerPlugin(new KwpPlugin());
        registerPlugin(new GPMPlugin());

        LocalNotificationHelper.setNotificationIcon(R.drawable.notification_icon, "92d400");
    }

    @Override
    protected void attachBaseContext(Context paramContext) {
        super.attachBaseContext(paramContext);
        // MultiDex.install needs the base context, so it must follow super.attachBaseContext.
        MultiDex.install(this);
    }
}

package com.dorvovik.c2dm;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.net.PropertyPacket;
import com.dorvovik.plugin.Re4ctorPlugin;

/**
 * Registers the app for Firebase Cloud Messaging and hands the registration token to the server.
 * The token reaches the server as a client info property on every connect, and at once as a
 * property packet when it arrives while connected.
 */
public class C2DMPlugin extends Re4ctorPlugin {

    /** Name of the property that carries the registration token to the server. */
    public static final String PROPERTY_REGISTRATION_ID = "c2dm.registrationId";

    /**
     * Asks Firebase for the current token. Without Firebase settings in the app's resources
     * (google_app_id and the rest) there is no default FirebaseApp and push registration is
     * skipped; a failed token request (no network, no Google Play services) is only logged.
     */
    @Override
    public void initPlugin(Re4ctorApplication app) {
        if (FirebaseApp.initializeApp(app) == null) {
            Console.println("Firebase is not configured, push registration skipped");
            return;
        }
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                registrationSuccess(task.getResult());
            } else {
                Console.println("Could not get Firebase registration token", task.getException());
            }
        });
    }

    /**
     * Called with each token Firebase issues, from initPlugin and from
     * ReactorFirebaseMessagingService.onNewToken.
     */
    public static void registrationSuccess(String registrationId) {
        Console.println("Firebase registration token received");
        Re4ctorApplication.currentApp.setClientInfoProperty(PROPERTY_REGISTRATION_ID, registrationId);
        ReactorController controller = Re4ctorApplication.currentApp.getController();
        // Firebase may hand a token over before the engine is set up, at the first start.
        if (controller != null && controller.isConnected()) {
            controller.sendPacket(new PropertyPacket(PROPERTY_REGISTRATION_ID, registrationId));
        }
    }
}

/*
 * Drives the set-password screen. setPassword stores the entered username and password, shows
 * loading and starts a timeout. It then either sends the answer packet at once or asks the
 * controller to connect, passing __sayuisetpassword as the success target. The packet is one
 * AnswerPacket for the content object holding two sub-answers, the user id and the password. The
 * password rules come from content properties with fixed defaults. backToLogin either logs out of
 * a dynamic server or follows the back_cmd command target.
 */
package com.drabevan.say.ui.contentmodels;

import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.drabevan.say.ui.interfaces.SayUISetPasswordInterface;
import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;

import java.util.ArrayList;
import java.util.List;

public class SayUISetPasswordReactorModel extends SayUIReactorModel implements SayUISetPasswordInterface, SayUIReactorInterface {
    /**
     * Kept in fields because the packet may be built after a connection completes, not inside
     * setPassword itself.
     */
    private String setPasswordUsername;
    private String setPasswordPassword;

    @Override
    public String getModelObjectId() {
        return contentObject.objectId;
    }

    /**
     * commandIds and commandTargets are parallel arrays, and the first matching id wins. Null
     * comes back when no id matches or the content is not a DisplayableObject.
     */
    public String findCommandTarget(String command) {
        if (contentObject instanceof DisplayableObject) {
            DisplayableObject theItem = (DisplayableObject) this.contentObject;
            // select the target
            for (int i = 0; i < theItem.commandIds.length; i++) {
                if (theItem.commandIds[i].equals(command)) {
                    return theItem.commandTargets[i];
                }
            }
        }
        return null;
    }

    @Override
    public void setPassword(String username, String password) {
        this.setPasswordUsername = username;
        this.setPasswordPassword = password;

        // Show loading dialog
        reactorSection.invokeTarget("__load");

        // Start set_password timeout
        reactorSection.invokeTarget("__starttimeout(start_set_password,no_connection_set_password_txt,15000)");

        // The loading and timeout targets run before this branch, so they cover both the direct
        // send and the connect path.
        if (reactorSection.getReactorController().isConnectedOrConnecting()) {
            // If already connected (or connecting), just send the set password packet
            sendSetPasswordPacket();
        } else {
            // Connect and send the set password packet when connection is established
            reactorSection.getReactorController().tryConnectWithSuccessTarget(reactorSection, "__sayuisetpassword", "no_connection_stop_set_password_timeout", "__null");
        }
    }

    /**
     * Reads the credentials stored by setPassword, so setPassword must run before it.
     */
    public void sendSetPasswordPacket() {
        reactorSection.getReactorController().sendPacket(getAnswerPacket());
    }

    private ReactorPacket getAnswerPacket() {
        // Each packet refers to the section id. The outer packet is keyed by the content object id
        // and wraps the two named sub-answers.
        String contentObjectIdRef = reactorSection.getId();
        List<ReactorPacket> subPackets = new ArrayList<>();

        AnswerPacket responseUserIdPacket = new AnswerPacket(contentObjectIdRef, "set_password.userid", setPasswordUsername);
        subPackets.add(responseUserIdPacket);

        AnswerPacket responsePasswordIdPacket = new AnswerPacket(contentObjectIdRef, "set_password.password", setPasswordPassword);
        subPackets.add(responsePasswordIdPacket);

        return new AnswerPacket(contentObjectIdRef, contentObject.objectId,
                subPackets.toArray(new AnswerPacket[]{}));
    }

    @Override
    public void backToLogin() {
        // If dynamic server, log out of it
        if (Re4ctorApplication.currentApp.getRe4ctorConfig().isDynamicServer()) {
            reactorSection.getReactorController().dynamicServerLogout();
        }
        // Else, just go back
        else {
            reactorSection.invokeTarget(findCommandTarget("back_cmd"));
        }
    }

    @Override
    public int getMinPasswordLength() {
        // Falls back to 6 when the property is missing or not an integer. For example, "abc" is
        // logged and 6 is kept.
        int retval = 6;
        String passLen = getPropertyValue("min-pass-len");
        if (passLen != null) {
            try {
                retval = Integer.parseInt(passLen);
            } catch (NumberFormatException e) {
                Console.println("Could not parse min-pass-len property " + passLen, e);
            }
        }
        return retval;
    }

    @Override
    public int getRecommendedPasswordLength() {
        // Same rule as the minimum, with 12 as the fallback.
        int retval = 12;
        String passLen = getPropertyValue("rec-pass-len");
        if (passLen != null) {
            try {
                retval = Integer.parseInt(passLen);
            } catch (NumberFormatException e) {
                Console.println("Could not parse rec-pass-len property " + passLen, e);
            }
        }
        return retval;
    }

    @Override
    public String getMinPasswordRegex() {
        // There is no default pattern: a missing property or content object gives null.
        return getPropertyValue("min-pass-regex");
    }

    @Override
    public String getRecommendedPasswordRegex() {
        return getPropertyValue("rec-pass-regex");
    }

    private String getPropertyValue(String propertyName) {
        String value = null;
        // A missing content object is treated like a missing property and yields null.
        if (contentObject != null) {
            value = contentObject.getProperty(propertyName);
        }
        return value;
    }
}

/*
 * Drives a forgot-password screen. resetPassword stores the username, starts a loading state and a
 * 15-second timeout target, then sends the reset packet at once if the controller is connected or
 * connecting. Otherwise it asks the controller to connect with "__sayuiforgotpassword" as the
 * success target and unloads. Command ids resolve to targets through parallel arrays on the
 * displayable object.
 */
package com.drabevan.say.ui.contentmodels;

import com.drabevan.say.ui.interfaces.SayUIForgotPasswordInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;

import java.util.ArrayList;

public class SayUIForgotPasswordReactorModel extends SayUIReactorModel implements SayUIForgotPasswordInterface, SayUIReactorInterface {
private String resetPasswordUsername;
	
	public String getModelObjectId() {
		return contentObject.objectId;
	}

	/**
	 * commandIds[i] pairs with commandTargets[i]; returns null when the id is absent or the object
	 * is not displayable.
	 */
	public String findCommandTarget(String cmdId) {
		if (contentObject instanceof DisplayableObject) {
			DisplayableObject disp = (DisplayableObject)contentObject;
			
			for (int i = 0; i < disp.commandIds.length; i++) {
				if (disp.commandIds[i].equals(cmdId)) {
					return disp.commandTargets[i];
				}
			}
		}
		
		return null;
	}
	
	public void resetPassword(String username) {
		
		this.resetPasswordUsername = username;
		reactorSection.invokeTarget("__load");
		reactorSection.invokeTarget("__starttimeout(start_reset_password,no_connection,15000)");
		
		if (reactorSection.getReactorController().isConnectedOrConnecting()) {
			sendResetPacket();
		} else {
			reactorSection.getReactorController().tryConnectWithSuccessTarget(reactorSection, "__sayuiforgotpassword", "no_connection_stop_reset_password_timeout", "__null");
			
			reactorSection.invokeTarget("__unload");
		}
	}
	
	// This one sends the reset password packet off
	public void sendResetPacket() {
		
		reactorSection.getReactorController().sendPacket(getAnswerPacket());
		
	}
	
	/**
	 * Uses the username stored by resetPassword, so that call must come first.
	 */
	private ReactorPacket getAnswerPacket() {
		String sectionId = reactorSection.getId();
		ArrayList<AnswerPacket> apl = new ArrayList<AnswerPacket>();
		apl.add(new AnswerPacket(sectionId, "forgot_password.userid", this.resetPasswordUsername));
		
		// Create the composite answer packet
		return new AnswerPacket(sectionId, contentObject.objectId, apl.toArray(
			new AnswerPacket[apl.size()]));
	}
	
	
	public void backToLogin() {
		reactorSection.invokeTarget(findCommandTarget("back_cmd"));
	}

}

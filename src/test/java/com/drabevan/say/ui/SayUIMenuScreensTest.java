package com.drabevan.say.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.SayUISession.type;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabevan.say.ui.controllers.SayUIProfileMenuViewController;
import com.drabevan.say.ui.controllers.SayUISetPasswordViewController;
import com.drabevan.say.ui.controllers.SayUISettingsMenuViewController;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.survey.RespondentSamples;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import testsupport.SayUISession;
import testsupport.StandIn;

/**
 * The profile and settings menus of the side menu, and the set-password screen the settings open,
 * which sets the password on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SayUIMenuScreensTest {

	private StandInServer server;
	private ListView sideMenu;

	@Before
	public void logIn() throws Exception {
		server = StandIn.start();
		SayUISession.logIn();
		sideMenu = SayUISession.screen().rootView.findViewById(R.id.menuList);
	}

	@After
	public void stop() {
		SayUISession.stop();
	}

	@Test
	public void profileListsTheRespondentsSamples() {
		RespondentSamples samples = (RespondentSamples) Re4ctorApplication.currentApp.getController().getRegisteredPlugin(RespondentSamples.class);
		StandIn.waitFor("the samples", () -> samples.getRespondentData("respondent_id").equals("anna"));
		SayUISession.clickRow(sideMenu, "MY PROFILE");
		SayUIProfileMenuViewController profile = SayUISession.waitForScreen(SayUIProfileMenuViewController.class);
		assertEquals("My profile", ((TextView) profile.rootView.findViewById(R.id.top_title_bar_title)).getText().toString());
		assertEquals("Username / anna\nE-mail / anna@example.org\nHome town / Turku\n",
				SayUISession.rows(profile.rootView.findViewById(R.id.menu_list_view)));
	}

	@Test
	public void settingsSwitchASettingAndSetANewPassword() throws Exception {
		SayUISession.clickRow(sideMenu, "SETTINGS");
		SayUISettingsMenuViewController settings = SayUISession.waitForScreen(SayUISettingsMenuViewController.class);
		ListView rows = settings.rootView.findViewById(R.id.menu_list_view);
		assertEquals("Change password / Choose a new password\nWi-Fi only / Send answers over Wi-Fi only\nLanguage / Choose the language of the surveys\n", SayUISession.rows(rows));
		SayUISession.clickRow(rows, "Wi-Fi only");
		assertEquals("1", Re4ctorApplication.currentApp.getStorageManager().getPersistentProperty("wifi-only"));
		SayUISession.clickRow(rows, "Wi-Fi only");
		assertEquals("0", Re4ctorApplication.currentApp.getStorageManager().getPersistentProperty("wifi-only"));

		SayUISession.clickRow(rows, "Change password");
		SayUISetPasswordViewController setPassword = SayUISession.waitForScreen(SayUISetPasswordViewController.class);
		EditText password = setPassword.rootView.findViewById(R.id.password);
		EditText confirm = setPassword.rootView.findViewById(R.id.confirmpassword);
		TextView strength = setPassword.rootView.findViewById(R.id.validation_text);
		assertEquals("Choose a new password.", ((TextView) setPassword.rootView.findViewById(R.id.set_password_subtitle)).getText().toString());
		type(password, "autumn");
		assertEquals("Too weak", strength.getText().toString());
		assertFalse(confirm.isEnabled());
		type(password, "Autumn#2025xy");
		assertEquals("Strong", strength.getText().toString());
		type(confirm, "Autumn#2025");
		assertEquals(View.VISIBLE, setPassword.rootView.findViewById(R.id.set_password_error_text).getVisibility());
		type(confirm, "Autumn#2025xy");
		assertTrue(setPassword.rootView.findViewById(R.id.set_password_btn).isEnabled());
		setPassword.rootView.findViewById(R.id.set_password_btn).performClick();

		assertTrue(SayUISession.waitForScreen(SayUISettingsMenuViewController.class) == settings);
		StandIn.waitFor("the server's answer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Your new password is set.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		String log = StandIn.log(server);
		assertTrue(log, log.contains("TEXTANSWER sec=home, obj=set_password.userid, ans=anna"));
		assertTrue(log, log.contains("password of anna changed"));
	}

	@Test
	public void erasingAConfirmedPasswordDisablesTheSetButton() {
		SayUISession.clickRow(sideMenu, "SETTINGS");
		SayUISettingsMenuViewController settings = SayUISession.waitForScreen(SayUISettingsMenuViewController.class);
		SayUISession.clickRow(settings.rootView.findViewById(R.id.menu_list_view), "Change password");
		SayUISetPasswordViewController setPassword = SayUISession.waitForScreen(SayUISetPasswordViewController.class);
		type(setPassword.rootView.findViewById(R.id.password), "Autumn#2025xy");
		type(setPassword.rootView.findViewById(R.id.confirmpassword), "Autumn#2025xy");
		assertTrue(setPassword.rootView.findViewById(R.id.set_password_btn).isEnabled());

		// Erasing the password clears the confirmation too: both are empty and equal.
		type(setPassword.rootView.findViewById(R.id.password), "");
		assertFalse(setPassword.rootView.findViewById(R.id.set_password_btn).isEnabled());
	}
}

package com.privanix.dynamicserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.SayUISession.click;
import static testsupport.SayUISession.type;
import static testsupport.SayUISession.waitForAlert;
import static testsupport.SayUISession.waitForView;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.drabevan.say.ui.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;
import testsupport.SayUISession;
import testsupport.StandIn;

/**
 * The four steps of the forgotten password (user id, contact information, passcode, new
 * password) against the stand-in's respondent API.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicServerForgotPasswordTest {

	private StandInServer server;
	private ActivityController<KWPSmartPanelActivity> activity;

	@Before
	public void startApp() throws Exception {
		server = StandIn.start();
		activity = SayUISession.start();
		click(activity.get().findViewById(R.id.forgot_pwd));
	}

	@After
	public void stop() {
		SayUISession.stop();
	}

	private String text(int id) {
		return ((TextView) activity.get().findViewById(id)).getText().toString();
	}

	/**
	 * Types into the field and submits the step.
	 */
	private void submit(int field, String text, int button) {
		type(waitForView(activity, field), text);
		assertTrue(activity.get().findViewById(button).isEnabled());
		click(activity.get().findViewById(button));
	}

	private String passcode() throws Exception {
		StandIn.waitFor("the passcode", () -> StandIn.log(server).contains("passcode "));
		Matcher matcher = Pattern.compile("passcode (\\d+) for").matcher(StandIn.log(server));
		assertTrue(matcher.find());
		return matcher.group(1);
	}

	@Test
	public void fourStepsSetANewPassword() throws Exception {
		submit(R.id.forgot_password_username_field, "Anna ", R.id.forgot_password_username_button);

		waitForView(activity, R.id.forgot_password_contact_info_field);
		assertEquals("Enter the e-mail address of your account (a***@example.org). We will send you a passcode.",
				text(R.id.forgot_password_contact_info_subtitle));
		submit(R.id.forgot_password_contact_info_field, "Anna@Example.org", R.id.forgot_password_contact_info_button);

		submit(R.id.forgot_password_passcode_field, passcode(), R.id.forgot_password_passcode_button);

		EditText password = waitForView(activity, R.id.forgot_password_set_password_password);
		EditText confirm = activity.get().findViewById(R.id.forgot_password_set_password_confirmpassword);
		type(password, "short1");
		assertEquals("Too weak", text(R.id.forgot_password_set_password_validation_text));
		assertFalse(confirm.isEnabled());
		type(password, "Spring2025");
		assertEquals("Good", text(R.id.forgot_password_set_password_validation_text));
		type(confirm, "Spring2026");
		assertEquals(View.VISIBLE, activity.get().findViewById(R.id.forgot_password_set_password_error_text).getVisibility());
		assertFalse(activity.get().findViewById(R.id.forgot_password_set_password_button).isEnabled());
		type(confirm, "Spring2025");
		click(activity.get().findViewById(R.id.forgot_password_set_password_button));

		assertEquals("Your new password is set.", waitForAlert(activity));
		SayUISession.answerAlert(activity, DialogInterface.BUTTON_POSITIVE);
		waitForView(activity, R.id.login_btn);
		String log = StandIn.log(server);
		assertTrue(log, log.contains("api respondent_forgotpass_set_password anna: 200"));
		assertTrue(log, log.contains("password of anna changed"));
	}

	@Test
	public void aPhoneNumberIsConfirmedByItsLastFourDigits() throws Exception {
		submit(R.id.forgot_password_username_field, "ben", R.id.forgot_password_username_button);

		EditText contact = waitForView(activity, R.id.forgot_password_contact_info_field);
		assertEquals("Enter the phone number of your account (+35840123****). We will send you a passcode.",
				text(R.id.forgot_password_contact_info_subtitle));
		type(contact, "456");
		assertFalse(activity.get().findViewById(R.id.forgot_password_contact_info_button).isEnabled());
		submit(R.id.forgot_password_contact_info_field, "4567", R.id.forgot_password_contact_info_button);

		waitForView(activity, R.id.forgot_password_passcode_field);
		assertTrue(StandIn.log(server).contains("passcode " + passcode() + " for ben sent to +358401234567"));
	}

	@Test
	public void eachStepShowsItsErrorForAWrongAnswer() throws Exception {
		submit(R.id.forgot_password_username_field, "nobody", R.id.forgot_password_username_button);
		assertEquals("This user ID was not found.", waitForAlert(activity));
		SayUISession.answerAlert(activity, DialogInterface.BUTTON_POSITIVE);

		submit(R.id.forgot_password_username_field, "anna", R.id.forgot_password_username_button);
		submit(R.id.forgot_password_contact_info_field, "someone@example.org", R.id.forgot_password_contact_info_button);
		assertEquals("This contact information does not match your account.", waitForAlert(activity));
		SayUISession.answerAlert(activity, DialogInterface.BUTTON_POSITIVE);

		submit(R.id.forgot_password_contact_info_field, "anna@example.org", R.id.forgot_password_contact_info_button);
		String passcode = passcode();
		submit(R.id.forgot_password_passcode_field, passcode.equals("000000") ? "111111" : "000000", R.id.forgot_password_passcode_button);
		assertEquals("The passcode is not correct.", waitForAlert(activity));
		assertTrue(activity.get().findViewById(R.id.forgot_password_passcode_field).isShown());
	}

	@Test
	public void erasingAConfirmedPasswordDisablesTheSetButton() throws Exception {
		submit(R.id.forgot_password_username_field, "anna", R.id.forgot_password_username_button);
		submit(R.id.forgot_password_contact_info_field, "anna@example.org", R.id.forgot_password_contact_info_button);
		submit(R.id.forgot_password_passcode_field, passcode(), R.id.forgot_password_passcode_button);
		EditText password = waitForView(activity, R.id.forgot_password_set_password_password);
		type(password, "Spring2025");
		type(activity.get().findViewById(R.id.forgot_password_set_password_confirmpassword), "Spring2025");
		assertTrue(activity.get().findViewById(R.id.forgot_password_set_password_button).isEnabled());

		// Erasing the password clears the confirmation too: both are empty and equal.
		type(password, "");
		assertFalse(activity.get().findViewById(R.id.forgot_password_set_password_button).isEnabled());
	}
}

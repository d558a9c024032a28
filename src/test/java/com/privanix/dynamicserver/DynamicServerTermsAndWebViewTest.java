package com.privanix.dynamicserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.SayUISession.click;
import static testsupport.SayUISession.waitForAlert;
import static testsupport.SayUISession.waitForView;

import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUILandingPageViewController;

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
 * The login activity's other screens: the terms a respondent of the "cn" servers accepts before
 * each login, and the web pages its links open.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicServerTermsAndWebViewTest {

	private StandInServer server;
	private ActivityController<KWPSmartPanelActivity> activity;

	@Before
	public void startApp() throws Exception {
		server = StandIn.start();
		activity = SayUISession.start();
	}

	@After
	public void stop() {
		SayUISession.stop();
	}

	private String text(int id) {
		return ((TextView) activity.get().findViewById(id)).getText().toString();
	}

	private String page(int id) {
		return shadowOf((WebView) activity.get().findViewById(id)).getLastLoadedUrl();
	}

	private String standIn(String path) {
		return "http://127.0.0.2:" + server.getHttpPort() + path;
	}

	@Test
	public void termsAgreedAfterReadingAgainLogIn() throws Exception {
		SayUISession.logIn(activity, "cnwei", "Spring2024");

		waitForView(activity, R.id.terms_agree_button);
		assertEquals("Terms and conditions", text(R.id.terms_title));
		assertEquals(standIn("/terms.html"), page(R.id.terms_web_view));
		click(activity.get().findViewById(R.id.terms_disagree_button));
		assertEquals("You need to accept the terms and conditions to use the app.", waitForAlert(activity));
		SayUISession.answerAlert(activity, DialogInterface.BUTTON_POSITIVE);
		click(activity.get().findViewById(R.id.terms_agree_button));

		SayUISession.waitForScreen(SayUILandingPageViewController.class);
		String log = StandIn.log(server);
		assertTrue(log, log.contains("api respondent_auth cnwei: 200"));
		assertTrue(log, log.contains("login cnwei"));
	}

	@Test
	public void termsDisagreedCloseTheApp() throws Exception {
		SayUISession.logIn(activity, "cnwei", "Spring2024");

		click(waitForView(activity, R.id.terms_disagree_button));
		waitForAlert(activity);
		SayUISession.answerAlert(activity, DialogInterface.BUTTON_NEGATIVE);

		assertTrue(activity.get().isFinishing());
		assertFalse(StandIn.log(server).contains("api respondent_auth"));
	}

	@Test
	public void linksOpenTheirPagesInTheWebViewScreen() throws Exception {
		click(activity.get().findViewById(R.id.custom_link));
		waitForView(activity, R.id.web_close_button);
		assertEquals(standIn("/help.html"), page(R.id.web_view));
		assertEquals(standIn("/help.html"), text(R.id.web_title));
		click(activity.get().findViewById(R.id.web_close_button));

		TextView terms = waitForView(activity, R.id.terms_and_privacy);
		Spanned text = (Spanned) terms.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
		waitForView(activity, R.id.web_close_button);
		assertEquals(standIn("/terms.html"), page(R.id.web_view));
		activity.get().onBackPressed();
		waitForView(activity, R.id.login_btn);
	}
}

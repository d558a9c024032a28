package com.drabevan.say.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.drabevan.say.ui.controllers.SayUILandingPageViewController;
import com.drabevan.say.ui.controllers.SayUITermsAndConditionsViewController;
import com.privanix.dynamicserver.R;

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
 * The terms the landing page asks a respondent to accept again when they changed after the
 * respondent's last answer (the survey list's terms_and_conditions_date against the respondent's
 * samples, which come with the survey list).
 */
@RunWith(RobolectricTestRunner.class)
public class SayUITermsAndConditionsTest {

	private StandInServer server;
	private ActivityController<KWPSmartPanelActivity> activity;
	private SayUITermsAndConditionsViewController terms;

	@Before
	public void logIn() throws Exception {
		server = StandIn.start();
		activity = SayUISession.start();
		SayUISession.logIn(activity, "anna", "Summer2024");
		SayUISession.refreshSurveyList(server, "{\"surveys\": [], \"terms_and_conditions_date\": \"" + (System.currentTimeMillis() + 86400000L) + "\"}");
		terms = SayUISession.waitForScreen(SayUITermsAndConditionsViewController.class);
	}

	@After
	public void stop() {
		SayUISession.stop();
	}

	private void waitForLog(String line) {
		StandIn.waitFor(line, () -> StandIn.log(server).contains(line));
	}

	@Test
	public void agreeingReturnsToTheLandingPage() {
		assertEquals("Our terms have changed", ((TextView) terms.rootView.findViewById(com.drabevan.say.ui.R.id.terms_title)).getText().toString());
		assertEquals("http://127.0.0.2:" + server.getHttpPort() + "/terms.html",
				shadowOf((WebView) terms.rootView.findViewById(com.drabevan.say.ui.R.id.terms_web_view)).getLastLoadedUrl());
		terms.rootView.findViewById(com.drabevan.say.ui.R.id.terms_agree_button).performClick();

		SayUISession.waitForScreen(SayUILandingPageViewController.class);
		waitForLog("binary compassSetRespondentSample {\"alias\":\"terms_and_conditions_accepted\",\"value\":\"Yes\"}");
	}

	@Test
	public void disagreeingLogsOut() {
		terms.rootView.findViewById(com.drabevan.say.ui.R.id.terms_disagree_button).performClick();
		assertTrue(SayUISession.waitForAlert(activity).startsWith("We attach great importance"));
		SayUISession.answerAlert(activity, DialogInterface.BUTTON_NEGATIVE);

		waitForLog("binary compassSetRespondentSample {\"alias\":\"terms_and_conditions_accepted\",\"value\":\"No\"}");
		SayUISession.waitForView(activity, R.id.login_btn);
		assertTrue(activity.get().findViewById(R.id.login_btn).isShown());
	}
}

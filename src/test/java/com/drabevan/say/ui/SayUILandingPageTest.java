package com.drabevan.say.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.drabevan.say.ui.controllers.SayUIAboutViewController;
import com.drabevan.say.ui.controllers.SayUILandingPageViewController;
import com.drabevan.say.ui.controllers.SayUIWebViewController;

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
 * The landing page the engine's entry section shows after a login: the survey list, the side
 * menu, and the screens the side menu opens through the SayUI factory.
 */
@RunWith(RobolectricTestRunner.class)
public class SayUILandingPageTest {

	private StandInServer server;
	private ActivityController<KWPSmartPanelActivity> activity;
	private SayUILandingPageViewController landing;
	private ListView sideMenu;

	@Before
	public void logIn() throws Exception {
		server = StandIn.start();
		activity = SayUISession.logIn();
		landing = SayUISession.waitForScreen(SayUILandingPageViewController.class);
		sideMenu = landing.rootView.findViewById(R.id.menuList);
	}

	@After
	public void stop() {
		SayUISession.stop();
	}

	@Test
	public void listsTheSurveysAndItsSideMenuOpensTheAboutScreen() {
		RecyclerView surveys = landing.rootView.findViewById(R.id.recyclerSurveyList);
		StandIn.waitFor("the downloaded survey in the list",
				() -> SayUISession.texts(surveys).equals("YOU HAVE A NEW ACTIVITY / Everyday life / Panel home"));
		assertEquals("MY RESULTS\nQUIZ\nMY PROFILE\nMY POINTS\nSETTINGS\nHELP\nABOUT\nLOG OUT\n", SayUISession.rows(sideMenu));

		SayUISession.clickRow(sideMenu, "ABOUT");
		SayUIAboutViewController about = SayUISession.waitForScreen(SayUIAboutViewController.class);
		assertEquals("1.0", ((TextView) about.rootView.findViewById(R.id.about_version)).getText().toString());
		assertEquals("Everyday life panel, a survey app.", ((TextView) about.rootView.findViewById(R.id.about_text)).getText().toString());
		about.rootView.findViewById(R.id.top_title_bar_back).performClick();
		assertTrue(SayUISession.waitForScreen(SayUILandingPageViewController.class) == landing);
	}

	@Test
	public void helpOpensItsPageWhichClosesAtItsDoneLink() {
		SayUISession.clickRow(sideMenu, "HELP");
		SayUIWebViewController help = SayUISession.waitForScreen(SayUIWebViewController.class);
		WebView page = help.rootView.findViewById(R.id.web_view);
		String url = "http://127.0.0.2:" + server.getHttpPort() + "/help.html";
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		assertEquals("Help", ((TextView) help.rootView.findViewById(R.id.web_view_title)).getText().toString());

		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		assertTrue(SayUISession.screen() == help);
		shadowOf(page).getWebViewClient().onPageFinished(page, url + "#done");
		SayUISession.waitForScreen(SayUILandingPageViewController.class);
	}

	@Test
	public void logOutReturnsToTheLoginScreen() {
		SayUISession.clickRow(sideMenu, "LOG OUT");

		SayUISession.waitForView(activity, com.privanix.dynamicserver.R.id.login_btn);
		assertFalse(activity.get().getSharedPreferences("dynamic_server_preferences", 0).getBoolean("dynamic_server_started", true));
	}

	@Test
	public void opensAFolderAndShowsTwoColumnsAndAnEmptyList() throws Exception {
		RecyclerView surveys = landing.rootView.findViewById(R.id.recyclerSurveyList);
		SayUISession.refreshSurveyList(server, "{\"surveys\": [{\"id\": \"42\", \"obj_id\": \"s42\", \"name\": \"Everyday life\", \"folderid\": 1}],"
				+ " \"folders\": [{\"folderid\": \"1\", \"foldername\": \"Daily\", \"folderparentid\": 0, \"type\": \"folder\"}], \"columns\": 1}");
		StandIn.waitFor("the folder", () -> SayUISession.texts(surveys).equals("FOLDERS / Daily"));
		surveys.getChildAt(1).performClick();
		StandIn.waitFor("the folder's surveys", () -> SayUISession.texts(surveys).endsWith("Everyday life"));
		assertEquals("> / Daily", SayUISession.texts(landing.rootView.findViewById(R.id.folder_navigation)));
		assertFalse(landing.backSelected());
		StandIn.waitFor("the folders", () -> SayUISession.texts(surveys).equals("FOLDERS / Daily"));
		assertEquals(View.GONE, landing.rootView.findViewById(R.id.folder_navigation).getVisibility());

		SayUISession.refreshSurveyList(server, "{\"surveys\": [{\"id\": \"42\", \"obj_id\": \"s42\", \"name\": \"Everyday life\"}], \"folders\": [], \"columns\": 2}");
		StandIn.waitFor("a grid without section headers", () -> SayUISession.texts(surveys).equals("Everyday life"));

		SayUISession.refreshSurveyList(server, "{\"surveys\": [], \"folders\": [], \"columns\": 1}");
		StandIn.waitFor("no activities", () -> SayUISession.texts(surveys).equals("No activities available\nPull down to refresh"));
	}
}

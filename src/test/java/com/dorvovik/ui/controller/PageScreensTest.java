package com.dorvovik.ui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.net.ResourcePacket;
import com.dorvovik.ui.view.NewTitleView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.ClassicScreens;
import testsupport.ClassicScreens.Rec;

/** Screens that show a page rather than ask: a text box, a web page, a zoomable image and a score board. */
@RunWith(RobolectricTestRunner.class)
public class PageScreensTest {

	private static final Rec CLOSE = new Rec(3, "close").utf("Close").b(2).b(1).utf("").pairs();

	@Rule
	public final ClassicScreens screens = new ClassicScreens();

	@Test
	public void textBoxShowsItsTextAndRunsItsCommand() throws Exception {
		ReactorSection section = screens.section("s1", CLOSE,
				new Rec(2, "thanks").utf("Thank you", "Your answers were saved.").pairs("close", "__msg(thanks-read)").utf("", "").pairs());
		Re4ctorViewController screen = screens.show(section, "thanks");

		TextView text = (TextView) ((ViewGroup) screen.getContentView()).getChildAt(0);
		assertEquals("Your answers were saved.", text.getText().toString());
		screens.tap(screen, "close");
		assertEquals("__msg(thanks-read)", screens.nextMessage());
	}

	@Test
	public void titleBarShowsTheTitleInTheTextColour() throws Exception {
		ReactorSection section = screens.section("s1", new Rec(2, "about").utf("About you", "").pairs().utf("", "").pairs());
		Re4ctorViewController screen = screens.show(section, "about");

		NewTitleView title = (NewTitleView) ((ViewGroup) screen.getView()).getChildAt(0);
		TextView text = (TextView) title.getTextIconLayout().getChildAt(1);
		assertEquals("About you", text.getText().toString());
		assertEquals(Color.BLACK, text.getCurrentTextColor());
	}

	@Test
	public void webPageRunsItsFinishTargetOnceAFinishingUrlLoads() throws Exception {
		ReactorSection section = screens.section("s1", new Rec(2, "page").utf("Terms", "").pairs().utf("", "")
				.pairs("content-web-url", "http://127.0.0.2:9/terms", "content-web-finish-criteria", "accepted,declined",
						"content-web-on-finish", "__msg(web-done)"));
		WebViewController screen = screens.show(section, "page");

		WebView web = screen.webView;
		assertEquals("http://127.0.0.2:9/terms", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.2:9/terms?step=2");
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.2:9/declined");
		assertEquals("__msg(web-done)", screens.nextMessage());
	}

	@Test
	public void zoomableImageShowsItsCommands() throws Exception {
		ReactorSection section = screens.section("s1", CLOSE, new Rec(38, "map")
				.utf("<map title=\"Floor plan\"><image id=\"plan.png\" minzoommode=\"2\"/><cmd id=\"close\" target=\"__msg(map-closed)\"/></map>"));
		ZoomableImageViewController screen = screens.show(section, "map");

		screens.tap(screen, "close");
		assertEquals("__msg(map-closed)", screens.nextMessage());
	}

	@Test
	public void zoomableImageThatDoesNotParseIsLaidOut() throws Exception {
		ReactorSection section = screens.section("s1", new Rec(38, "map").utf("<map title=\"Floor plan\"><image id=\"plan.png\""));
		ZoomableImageViewController screen = screens.show(section, "map");

		assertTrue(screen.getContentView().getWidth() > 0);
	}

	@Test
	public void scoreBoardSplitsScoreLinesIntoRankNameAndScore() throws Exception {
		Rec board = new Rec(9, "board").utf("Top players").pairs("close", "__msg(board-closed)").s(2);
		board.utf("head", "").i(0).b(0).pairs().utf("");
		board.utf("ann", "").i(0).b(0).pairs().utf("");
		board.utf("", "").pairs();
		ReactorSection section = screens.section("s1", CLOSE, board,
				new Rec(25, "head").utf("", "This week", "").pairs(),
				new Rec(25, "ann").utf("", "1 Ann Lee 420", "").pairs("scoreboard_user_score", "1"));
		ScoreBoardViewController screen = screens.show(section, "board");

		TableLayout table = (TableLayout) ((ViewGroup) screen.getContentView()).getChildAt(0);
		TableRow head = (TableRow) table.getChildAt(0);
		assertEquals("This week", ((TextView) head.getChildAt(0)).getText().toString());
		TableRow ann = (TableRow) table.getChildAt(1);
		// An image cell, then rank, name and score.
		assertEquals(4, ann.getChildCount());
		assertEquals("1", ((TextView) ann.getChildAt(1)).getText().toString());
		assertEquals("Ann Lee", ((TextView) ann.getChildAt(2)).getText().toString());
		assertEquals("420", ((TextView) ann.getChildAt(3)).getText().toString());

		screens.tap(screen, "close");
		assertEquals("__msg(board-closed)", screens.nextMessage());
	}

	@Test
	public void scoreBoardPushedButNotYetShownTakesAPreloadedResource() throws Exception {
		Rec board = new Rec(9, "board").utf("Top players").pairs().s(1);
		board.utf("ann", "").i(0).b(0).pairs().utf("");
		board.utf("", "").pairs();
		ReactorSection section = screens.section("s1", board, new Rec(2, "home").utf("Home", "").pairs().utf("", "").pairs(),
				new Rec(25, "ann").utf("", "1 Ann Lee 420", "").pairs("scoreboard_user_score", "1", "scoreboard_user_img", "ann.png"));
		screens.show(section, "home");
		ScoreBoardViewController screen = (ScoreBoardViewController) section.getReactorController().uiController
				.getDefaultUIFactory().createUserInterface((DisplayableObject) section.getObject("board"), section);
		// The resource arrives before the queued swap to the board builds its views.
		section.pushScreen(screen);
		section.getReactorController().resourceArrived(new ResourcePacket("ann.png", new byte[] {1, 2, 3}, 1));
		ClassicScreens.idle();

		TableLayout table = (TableLayout) ((ViewGroup) screen.getContentView()).getChildAt(0);
		assertEquals("Ann Lee", ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(2)).getText().toString());
	}

	@Test
	public void hidingTheBackgroundWithOneScreenKeepsTheAppRunning() throws Exception {
		ReactorSection section = screens.section("s1", CLOSE,
				new Rec(2, "only").utf("Only", "").pairs("close", "__hidebkg").utf("", "").pairs());
		Re4ctorViewController screen = screens.show(section, "only");

		screens.tap(screen, "close");
		assertFalse(section.getReactorController().getRootActivity().isFinishing());
		assertEquals(screen, section.getReactorController().uiController.getCurrentViewController());
	}
}

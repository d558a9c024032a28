package com.drabevan.say.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.drabevan.say.ui.controllers.SayUIIncentivesViewController;
import com.drabevan.say.ui.controllers.SayUILandingPageViewController;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.net.BinaryPacket;
import com.privanix.gpm.GPMPlugin;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.SayUISession;
import testsupport.StandIn;

/**
 * The incentives screen of the side menu with the transactions the GPM plugin got from the
 * server: their total, of decimal points and points that are no number, and rows without a date,
 * panel or point type.
 */
@RunWith(RobolectricTestRunner.class)
public class SayUIIncentivesTest {

	private ActivityController<KWPSmartPanelActivity> activity;

	@Before
	public void startApp() throws Exception {
		StandIn.start();
		activity = SayUISession.start();
	}

	@After
	public void stop() {
		SayUISession.stop();
	}

	@Test
	public void totalsTheDecimalPointsAndHidesWhatATransactionLacks() {
		SayUISession.logIn(activity, "anna", "Summer2024");
		SayUILandingPageViewController landing = SayUISession.waitForScreen(SayUILandingPageViewController.class);
		// These take the place of the transactions the stand-in sends after the login.
		GPMPlugin gpm = (GPMPlugin) Re4ctorApplication.currentApp.getController().getRegisteredPlugin(GPMPlugin.class);
		StandIn.waitFor("the stand-in's transactions", () -> gpm.getGpmIncentives().length() > 0);
		Re4ctorApplication.currentApp.getController().packetArrived(new BinaryPacket("gpm-incentives", ("["
				+ "{\"transactionDate\": \"2025-03-04T10:15:30\", \"panelName\": \"Everyday life\", \"pointType\": \"Survey\", \"pointsAllocated\": \"12.50\"},"
				+ "{\"transactionDate\": \"2025-03-05T08:00:00\", \"panelName\": \"\", \"pointType\": \"Bonus\", \"pointsAllocated\": \"7.5\"},"
				+ "{\"transactionDate\": \"\", \"panelName\": \"Correction\", \"pointType\": \"\", \"pointsAllocated\": \"n/a\"}]")
				.getBytes(StandardCharsets.UTF_8)));

		SayUISession.clickRow(landing.rootView.findViewById(R.id.menuList), "MY POINTS");
		SayUIIncentivesViewController incentives = SayUISession.waitForScreen(SayUIIncentivesViewController.class);
		assertEquals("Incentive total: 20", ((TextView) incentives.rootView.findViewById(R.id.incentive_total_card_title)).getText().toString());
		RecyclerView list = incentives.rootView.findViewById(R.id.incentives_list);
		assertEquals(3, list.getAdapter().getItemCount());
		assertEquals("Mar 4, 2025 / Everyday life / Survey / 12.50", row(list, 0));
		assertEquals("Mar 5, 2025 / Bonus / 7.5", row(list, 1));
		assertEquals("Correction / n/a", row(list, 2));
	}

	@SuppressWarnings("unchecked")
	private static String row(RecyclerView list, int position) {
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
		adapter.onBindViewHolder(holder, position);
		return SayUISession.texts(holder.itemView);
	}
}

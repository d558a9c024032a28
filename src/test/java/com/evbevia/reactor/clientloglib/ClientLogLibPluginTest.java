package com.evbevia.reactor.clientloglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.StandIn.waitFor;

import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.net.BinaryPacket;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;
import testsupport.LoopbackServer;
import testsupport.SayUISession;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ClientLogLibPluginTest {

    private static final String TAG = "ClientLogLibPluginTest";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * The rows of this test's tag, as the server gets them.
     */
    private static List<String> linesOf(BinaryPacket answer) throws Exception {
        JSONArray rows = new JSONArray(new String(answer.getBinaryData(), StandardCharsets.UTF_8));
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (TAG.equals(row.getString("log_tag"))) {
                lines.add(row.getInt("log_level") + " " + row.getString("log_message"));
            }
        }
        return lines;
    }

    private static int count(ClientLogDataSource db, String message) {
        int n = 0;
        for (ClientLogMessage line : db.getAllClientLogMessages()) {
            if (message.equals(line.getLogMessage())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void serverGetsTheStoredLinesUpToTheAskedLevelAndTheyAreDeleted() throws Exception {
        Re4ctorApplication app = (Re4ctorApplication) RuntimeEnvironment.getApplication();
        app.initRe4ctor();
        ClientLog.warn(TAG, "warned");
        ClientLog.details(TAG, "detailed");
        ClientLog.debug(TAG, "debugged");
        ClientLogDataSource db = new ClientLogDataSource(app);
        db.open();
        waitFor("the lines stored", () -> count(db, "detailed") == 1);

        try (LoopbackServer gateway = new LoopbackServer()) {
            gateway.connect(app.getController());
            gateway.send(new BinaryPacket("clientlog-request", "{\"log_level\": 1}".getBytes(StandardCharsets.UTF_8)));
            assertEquals(List.of("1 warned"), linesOf(gateway.nextBinary("clientlog-messages")));

            gateway.send(new BinaryPacket("clientlog-request", new byte[0]));
            // Debug lines stay in logcat only; sent lines were deleted.
            assertEquals(List.of("3 detailed"), linesOf(gateway.nextBinary("clientlog-messages")));
        }
        assertEquals(0, count(db, "detailed"));
    }

    @Test
    public void theStandInAsksForTheLogAfterALoginAndGetsTheStoredLines() throws Exception {
        StandInServer server = StandIn.start();
        try {
            ActivityController<KWPSmartPanelActivity> activity = SayUISession.start();
            SayUISession.logIn(activity, "anna", "Summer2024");
            // A line of the engine that the login starts, before its connection.
            waitFor("the engine", () -> Re4ctorApplication.currentApp.getController() != null);
            ClientLog.details(TAG, "before the login");
            waitFor("the client log", () -> StandIn.log(server).contains("client log of anna"));
            assertTrue(StandIn.log(server), StandIn.log(server).contains("\n  3 " + TAG + ": before the login\n"));
        } finally {
            SayUISession.stop();
        }
    }

    @Test
    public void startDeletesLinesOlderThanAWeekAndLinesOfOneIdAreAllKept() {
        Re4ctorApplication app = (Re4ctorApplication) RuntimeEnvironment.getApplication();
        ClientLogDataSource db = new ClientLogDataSource(app);
        db.open();
        long now = System.currentTimeMillis();
        db.insertClientLogMessage(new ClientLogMessage("1", ClientLog.LEVEL_WARN, TAG, "old", now - 8 * DAY));
        db.insertClientLogMessage(new ClientLogMessage("2", ClientLog.LEVEL_WARN, TAG, "recent", now - 6 * DAY));
        db.insertClientLogMessage(new ClientLogMessage("2", ClientLog.LEVEL_WARN, TAG, "recent", now - 6 * DAY));
        waitFor("the lines stored", () -> count(db, "recent") == 2);

        app.initRe4ctor();
        assertEquals(0, count(db, "old"));
        assertEquals(2, count(db, "recent"));
    }
}

package com.evbevia.reactor.locationservicelib;

import static org.junit.Assert.assertEquals;
import static testsupport.StandIn.waitFor;

import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.net.BinaryPacket;
import com.evbevia.reactor.locationservicelib.locationdb.TrackedLocationsDataSource;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.LoopbackServer;
import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class TrackedLocationsStoreTest {

    private static JSONObject location(double latitude) throws Exception {
        return new JSONObject().put("location-latitude", latitude).put("location-longitude", 24.94)
                .put("location-time", System.currentTimeMillis()).put("location-provider", "fused");
    }

    /**
     * The batch the app sends that holds the location at that latitude.
     */
    private static JSONObject sentBatchWith(LoopbackServer gateway, double latitude) throws Exception {
        while (true) {
            BinaryPacket packet = gateway.nextBinary("locationservice-locations-batch");
            JSONObject batch = new JSONObject(new String(packet.getBinaryData(), StandardCharsets.UTF_8));
            JSONArray locations = batch.optJSONArray("tracked_locations");
            for (int i = 0; locations != null && i < locations.length(); i++) {
                if (locations.getJSONObject(i).getDouble("location-latitude") == latitude) {
                    return batch;
                }
            }
        }
    }

    @Test
    public void theCurrentBatchOutlivesTheLimitAndADeletedPeriodTakesNoMore() throws Exception {
        TestApp.start();
        TrackedLocationsStore store = TrackedLocationsStore.getInstance();
        store.deleteStoreFile();
        while (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 0 && Calendar.getInstance().get(Calendar.MINUTE) == 0) {
            Thread.sleep(1000);
        }
        store.addTrackingPeriod(new JSONObject().put("start", "00:00").put("end", "24:00").put("interval", 60).put("survey_id", "41"));
        store.setStoredLocationsLimit(1);
        try {
            for (int i = 1; i <= 4; i++) {
                store.addTrackedLocation(location(61 + i / 10.0));
            }
            assertEquals(4, store.getDataSource().getTrackedLocationsCount("0"));

            store.deleteTrackingPeriod("41");
            store.addTrackedLocation(location(61.5));
            assertEquals(4, store.getDataSource().getTrackedLocationsCount("0"));
        } finally {
            store.setStoredLocationsLimit(20000);
            store.deleteStoreFile();
        }
    }

    @Test
    public void sentBatchIsKeptUntilTheServerAcknowledgesIt() throws Exception {
        ReactorController controller = TestApp.start();
        // The receipts reach the store through the plugin, which the app itself does not register.
        Re4ctorApplication.currentApp.registerPlugin(new LocationServiceLibPlugin());
        TrackedLocationsStore store = TrackedLocationsStore.getInstance();
        TrackedLocationsDataSource rows = store.getDataSource();
        // A period covers the times strictly after its start: none starts before 00:00.
        while (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 0 && Calendar.getInstance().get(Calendar.MINUTE) == 0) {
            Thread.sleep(1000);
        }
        store.addTrackingPeriod(new JSONObject().put("start", "00:00").put("end", "24:00").put("interval", 60).put("survey_id", "41"));
        store.addTrackedLocation(location(60.5));

        try (LoopbackServer gateway = new LoopbackServer()) {
            gateway.connect(controller);
            store.sendUnsentTrackedLocationBatches();
            String batchId = String.valueOf(sentBatchWith(gateway, 60.5).getInt("batch_id"));
            assertEquals(1, rows.getTrackedLocationsCount(batchId));

            // A sent batch takes no more locations.
            store.addTrackedLocation(location(60.6));
            String nextBatchId = String.valueOf(Integer.parseInt(batchId) + 1);
            assertEquals(1, rows.getTrackedLocationsCount(nextBatchId));

            gateway.send(new BinaryPacket("locationservice-locations-batch-receipt",
                    ("{\"batch_type\": \"tracked_locations\", \"batch_id\": " + batchId + "}").getBytes(StandardCharsets.UTF_8)));
            waitFor("the receipt", () -> rows.getTrackedLocationsCount(batchId) == 0);
            assertEquals(1, rows.getTrackedLocationsCount(nextBatchId));
        }
    }
}

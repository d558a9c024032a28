package com.dorvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandIn.waitFor;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.dorvovik.net.AnswerPacket;
import com.dorvovik.plugin.SectionListener;
import com.dorvovik.ui.UserInterface;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestApp;

/**
 * The GPS macros of a section: startgps asks for fused fixes, getlocationoffline waits for a live
 * fix accurate enough and runs its success or, on timeout, its fail target; the best fix is kept
 * as the one "gpslocation" form.
 */
@RunWith(RobolectricTestRunner.class)
public class Re4ctorLocationManagerTest {

    private final List<String> targets = Collections.synchronizedList(new ArrayList<String>());
    private ReactorSection section;
    private LocationManager locationManager;

    @Before
    public void openSection() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled("fused", true);
        ReactorController controller = TestApp.start();
        section = TestApp.openSection(controller, "gps");
        controller.registerSectionListener(new SectionListener() {
            public boolean invokeTarget(ReactorSection s, UserInterface ui, String target) {
                if (target.startsWith("fix")) {
                    targets.add(target);
                    return true;
                }
                return false;
            }

            public void settingSectionProperty(ReactorSection s, String property, String value) {
            }

            public String getTextVariable(String variable, ReactorSection s) {
                return null;
            }
        });
    }

    private static Location fix(double latitude, float accuracy) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(24.94);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static String storedLocationText() {
        List<String> texts = new ArrayList<>();
        for (File file : FormFileStore.listFormFiles()) {
            AnswerPacket form = FormFileStore.loadForm(file);
            if (form != null && "gpslocation".equals(form.answerId)) {
                texts.add(((AnswerPacket) form.ansPackets[1]).asString());
            }
        }
        assertEquals(1, texts.size());
        return texts.get(0);
    }

    @Test
    public void liveFixAccurateEnoughAnswersTheRequestAndIsStored() {
        section.invokeTarget("__startgps");
        section.invokeTarget("__getlocationoffline(30,fixfailed,fixfound,,50)");

        shadowOf(locationManager).simulateLocation(fix(60.1, 80));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), targets);
        assertTrue(storedLocationText().startsWith("Latitude=\"60.1\";"));

        // Fixes are asked for once a minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        shadowOf(locationManager).simulateLocation(fix(60.2, 20));
        waitFor("a target", () -> !targets.isEmpty());
        assertEquals(List.of("fixfound"), targets);
        String text = storedLocationText();
        assertTrue(text, text.startsWith("Latitude=\"60.2\";Longitude=\"24.94\";") && text.contains("HorizontalAccuracy=\"20.0\";"));
    }

    @Test
    public void requestWithoutAFixRunsItsFailTargetAfterTheTimeout() {
        section.invokeTarget("__startgps");
        section.invokeTarget("__getlocationoffline(1,fixfailed,fixfound)");
        waitFor("a target", () -> !targets.isEmpty());
        assertEquals(List.of("fixfailed"), targets);
    }
}

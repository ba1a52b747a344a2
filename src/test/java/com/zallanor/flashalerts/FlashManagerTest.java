/*
 * Tests FlashManager on its own with shadow cameras: counted runs on the test thread, an endless
 * run on its own thread stopped through getInstance(Context), camera choice by the manager_flash
 * key, and a change to the on length while running.
 */
package com.zallanor.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.CameraCharacteristics;

import com.zallanor.flashalerts.listener.FlashManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class FlashManagerTest extends AppTest {

    @Test
    public void flashesTheGivenTimesAndEndsOff() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
        // run() is called on the test thread and returns after three cycles; subList(0, 6)
        // compares those cycles and leaves aside whatever the closing light(false) in run's
        // finally adds.
        FlashManager.getInstance(app, 5, 5, 3, false).run();
        assertEquals(Arrays.asList("0:on", "0:off", "0:on", "0:off", "0:on", "0:off"), torchEvents.subList(0, 6));
        assertFalse(torchOn("0"));
    }

    @Test
    public void timesZeroRunsUntilStopAndGetInstanceStopsIt() throws Exception {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
        FlashManager flasher = FlashManager.getInstance(app, 5, 5, 0, false);
        Thread thread = new Thread(flasher);
        thread.start();
        waitFor(() -> torchEvents.size() > 20);
        assertTrue(flasher.isRunning());
        // getInstance(Context) returns the flasher the five-argument call stored. After stop,
        // light returns before touching the torch, so the event count must not grow while the
        // thread ends.
        FlashManager.getInstance(app).stop();
        int stoppedAt = torchEvents.size();
        thread.join(2000);
        assertEquals("no torch change after stop", stoppedAt, torchEvents.size());
        assertFalse(flasher.isRunning());
        assertFalse(torchOn("0"));
    }

    @Test
    public void flashChoicePicksCameras() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, true);
        addCamera("2", CameraCharacteristics.LENS_FACING_BACK, false);
        // On-events for each choice: 0 gives both cameras with a flash, 1 only the front one, 2
        // only back camera 0; camera 2 has no flash and never appears.
        String[][] expected = {{"0:on", "1:on"}, {"1:on"}, {"0:on"}};
        for (int choice = 0; choice < 3; choice++) {
            prefs().edit().putInt("manager_flash", choice).commit();
            torchEvents.clear();
            FlashManager.getInstance(app, 1, 1, 1, false).run();
            torchEvents.removeIf(event -> event.endsWith("off"));
            Collections.sort(torchEvents);
            assertEquals("choice " + choice, Arrays.asList(expected[choice]), torchEvents);
        }
    }

    @Test
    public void setTimeOnChangesARunningFlasher() throws Exception {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
        FlashManager flasher = FlashManager.getInstance(app, 5, 5, 0, false);
        new Thread(flasher).start();
        waitFor(() -> torchEvents.size() > 4);
        // run reads the volatile timeOn at each sleep, so the next on lasts 5 seconds and the
        // torch is still on 300 ms later.
        flasher.setTime_on(5000);
        int seen = torchEvents.size();
        waitFor(() -> torchEvents.subList(seen, torchEvents.size()).contains("0:on"));
        Thread.sleep(300);
        assertTrue(torchOn("0"));
        flasher.stop();
        assertFalse(torchOn("0"));
    }

    @Test
    public void flasherFromGetInstanceBeforeAnyCanBeStopped() {
        // With no earlier flasher and no cameras, getInstance builds one with zero timings; stop
        // turns off an empty camera list, and isRunning stays false since run never ran.
        FlashManager flasher = FlashManager.getInstance(app);
        flasher.stop();
        assertFalse(flasher.isRunning());
    }
}

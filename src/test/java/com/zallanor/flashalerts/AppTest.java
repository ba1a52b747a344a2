/*
 * Base for the Robolectric tests. Before each test it takes the runtime application, nulls the
 * app's static singletons by reflection, and records every torch change into torchEvents through a
 * CameraManager callback. Subclasses then add cameras, write the "data_app" preferences and send
 * broadcasts. They poll with waitFor and read torchEvents through ons and turnsOnWithin while
 * flasher threads may still be adding to it.
 */
package com.zallanor.flashalerts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.zallanor.flashalerts.listener.FlashManager;
import com.zallanor.flashalerts.services.NotificationService;
import com.zallanor.flashalerts.ui.activities.MainActivity;
import com.zallanor.flashalerts.ultis.SharePreferenceUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the tests share: a fresh app state each test, stored settings, cameras and services. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    /** Torch changes, as "id:on" or "id:off", in order. */
    protected final List<String> torchEvents = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void resetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app keeps these in statics, which would outlive one test's application.
        clear(SharePreferenceUtils.class, "instance");
        clear(FlashManager.class, "instance");
        clear(NotificationService.class, "pre");
        clear(MainActivity.class, "callEvent");
        NotificationService.appList = null;
        // torchEvents is a synchronized list because torch changes come from flasher threads as
        // well as from the test thread.
        cameras().registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torchEvents.add(cameraId + (enabled ? ":on" : ":off"));
            }
        }, null);
    }

    /**
     * Sets a static field to null by name; getDeclaredField throws when the class has no such
     * field, so the test fails at setup.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected SharedPreferences prefs() {
        // The keys the tests write count only if this file name is the one the app reads its
        // settings from.
        return app.getSharedPreferences("data_app", Context.MODE_PRIVATE);
    }

    protected CameraManager cameras() {
        return (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * FlashManager reads the camera list only in its constructor, so cameras must be added before
     * a flasher is made.
     */
    protected void addCamera(String id, int facing, boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(cameras()).addCamera(id, characteristics);
    }

    /** How many times the torch was switched on. */
    protected long ons() {
        synchronized (torchEvents) { // flasher threads add while this counts
            // Every event ends in ":on" or ":off", and only the first ends with "on".
            return torchEvents.stream().filter(event -> event.endsWith("on")).count();
        }
    }

    /** True when the torch is switched on within the time given. */
    protected boolean turnsOnWithin(int millis) throws InterruptedException {
        // Only events after this index count, so earlier flashes cannot make the result true; only
        // camera "0" is looked for.
        int seen = torchEvents.size();
        Thread.sleep(millis);
        synchronized (torchEvents) { // a sublist throws if a flasher thread adds while it is read
            return torchEvents.subList(seen, torchEvents.size()).contains("0:on");
        }
    }

    protected void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to registered receivers before the
        // caller's next assertion.
        ShadowLooper.idleMainLooper();
    }

    protected Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected boolean torchOn(String id) {
        return shadowOf(cameras()).getTorchMode(id);
    }

    /** Makes ActivityManager list the service as running. */
    protected void setRunning(Class<?> service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, service);
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        list.add(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        waitFor(5000, condition);
    }

    protected static void waitFor(int millis, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms and returns quietly on timeout, so callers must check the condition
        // again; 5000 ms gives 500 polls.
        for (int i = 0; i < millis / 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }
}

/*
 * Exercises the background side through Robolectric: CallService reacting to call states,
 * NotificationService deciding whether a posted notification flashes, the boot and
 * package-replaced receivers, and the keep-alive alarm. Each test starts with one back camera "0"
 * with a flash and the phone-state permission. Flash timings are set to 10 ms on, 10 ms off, twice
 * per alert, so flashes end quickly and can be counted through torchEvents.
 */
package com.zallanor.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.zallanor.flashalerts.listener.CallService;
import com.zallanor.flashalerts.services.NotificationService;
import com.zallanor.flashalerts.services.Serviceloop.AlarmRepeatReceiver;
import com.zallanor.flashalerts.ultis.SharePreferenceUtils;
import com.zallanor.flashalerts.model.ApplicationInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class BackgroundTest extends AppTest {

    @Before
    public void camera() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // commit writes at once, so the values are in place before the code under test reads them.
        prefs().edit().putInt("sms_on", 10).putInt("sms_off", 10).putInt("times", 2).commit();
    }

    private void setCallState(int state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
    }

    /** A new CallService hears a ringing call; true when the torch flashed. */
    private boolean ringFlashes() throws InterruptedException {
        // The service is only created; the ringing state is then set on the shadow
        // TelephonyManager, and that change is what has to start the flash.
        ServiceController<CallService> service = Robolectric.buildService(CallService.class).create();
        setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitFor(1000, () -> ons() > 0);
        boolean flashed = ons() > 0;
        // Ending the call and destroying the service before clearing torchEvents keeps one call's
        // flashes out of the next ringFlashes count.
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE)); // heard by the service's own receiver
        service.destroy();
        torchEvents.clear();
        return flashed;
    }

    /** HHMM of now moved by the minutes given. */
    private static int now(int minutes) {
        // Uses the device clock; near midnight the hour wraps, so at 23:45 now(60) gives 0*100 +
        // 45 = 45.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        return time.get(Calendar.HOUR_OF_DAY) * 100 + time.get(Calendar.MINUTE);
    }

    @Test
    public void ringingCallFlashesUntilAnsweredEndedOrScreenOff() throws Exception {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CallService.class.getName(), start.getComponent().getClassName());
        // The started intent is replayed into a real service instance so its foreground
        // notification can be checked.
        CallService service = Robolectric.buildService(CallService.class, start).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // -1 is not a call state; the loop uses it to pick the screen-off broadcast as the way to
        // end the ringing.
        int[] ends = {TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE, -1};
        for (int end : ends) {
            setCallState(TelephonyManager.CALL_STATE_RINGING);
            // waitFor only waits, and this count is not asserted; the checks that follow are what
            // the loop requires.
            waitFor(() -> ons() > 3);
            if (end == TelephonyManager.CALL_STATE_IDLE) {
                broadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
            } else if (end == -1) {
                broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            } else {
                setCallState(end);
            }
            // The 50 ms pause lets a flasher that was mid-cycle reach its stop before the 100 ms
            // watch for new torch-ons begins.
            Thread.sleep(50);
            assertFalse("end " + end, turnsOnWithin(100));
            assertFalse(torchOn("0"));
            setCallState(TelephonyManager.CALL_STATE_IDLE);
        }
    }

    @Test
    public void callRulesStopTheFlash() throws Exception {
        // The baseline ring must flash, so the false results that follow come from the switches.
        assertTrue(ringFlashes());
        String[] switches = {"call", "flash_alert", "nomal"};
        for (String key : switches) {
            // Each switch is set false, checked, then removed, so the next key is tried alone with
            // the others at their defaults.
            prefs().edit().putBoolean(key, false).commit();
            assertFalse(key, ringFlashes());
            prefs().edit().remove(key).commit();
        }
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        String[] modes = {"vibrate", "silent"};
        int[] ringer = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT};
        for (int i = 0; i < modes.length; i++) {
            // Each ringer mode flashes while its key is unset and stops once the key is false;
            // vibrate stays false afterwards, which has no bearing once the ringer is silent.
            audio.setRingerMode(ringer[i]);
            assertTrue(modes[i], ringFlashes());
            prefs().edit().putBoolean(modes[i], false).commit();
            assertFalse(modes[i], ringFlashes());
        }
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        // The message reads the level as 50 before any battery broadcast, and at threshold 50 that
        // must not flash; a sticky level of 51 out of 100 must.
        prefs().edit().putInt("battery", 50).commit();
        assertFalse("battery 50 at threshold 50", ringFlashes());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 51).putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertTrue("battery 51", ringFlashes());

        // Windows are HHMM: the first holds now, so no flash; the second starts after it ends,
        // wraps past midnight and holds now, so no flash; the third lies ahead, so the ring
        // flashes. At 10:00 these are 0930-1030, 1100-1030 and 1030-1100.
        int[][] windows = {{now(-30), now(30)}, {now(60), now(30)}, {now(30), now(60)}};
        boolean[] flashes = {false, false, true};
        prefs().edit().putBoolean("dnd", true).commit();
        for (int i = 0; i < windows.length; i++) {
            prefs().edit().putInt("dnd_start", windows[i][0]).putInt("dnd_stop", windows[i][1]).commit();
            assertEquals("window " + Arrays.toString(windows[i]), flashes[i], ringFlashes());
        }
    }

    /**
     * Calls onBind directly before any notification is posted to the listener.
     */
    private NotificationService boundListener() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onBind(new Intent());
        return service;
    }

    private boolean notificationFlashes(NotificationService service, String packageName) throws InterruptedException {
        torchEvents.clear();
        // The notification's package and opPkg are both packageName, with id 1, no tag, and the
        // test process's user.
        service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                new Notification(), Process.myUserHandle(), null, 0));
        // Waits for two torch-ons, the stored times value, then 50 ms more so a flash that should
        // not happen has time to appear; any on counts as a flash.
        waitFor(1000, () -> ons() >= 2);
        Thread.sleep(50);
        return ons() > 0;
    }

    @Test
    public void notificationsFlashForSmsAndChosenApps() throws Exception {
        SharePreferenceUtils.getInstance(app).setAppList(new ArrayList<>(Arrays.asList(new ApplicationInfo("com.chat"))));
        prefs().edit().putBoolean("sms", true).putBoolean("notification", true).commit();
        NotificationService service = boundListener();
        assertTrue("no SMS app", notificationFlashes(service, "com.chat"));
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.sms");

        assertTrue(notificationFlashes(service, "com.sms"));
        // Exactly two torch-ons: one SMS notification flashes the stored two times and no more.
        assertEquals(2, ons());
        assertTrue(notificationFlashes(service, "com.chat"));
        assertFalse("not chosen", notificationFlashes(service, "com.mail"));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // With the ringer silent and normal and vibrate switched off, only the silent key decides.
        prefs().edit().putBoolean("nomal", false).putBoolean("vibrate", false).commit();
        assertTrue("silent allowed", notificationFlashes(service, "com.chat"));
        prefs().edit().putBoolean("silent", false).commit();
        assertFalse("silent not allowed", notificationFlashes(service, "com.chat"));
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        prefs().edit().putBoolean("nomal", true).commit();

        // With DisableScreenOn true, neither SMS nor app notifications flash while the device is
        // interactive; once it is not interactive they flash again.
        prefs().edit().putBoolean("DisableScreenOn", true).commit();
        assertFalse("screen on", notificationFlashes(service, "com.sms"));
        assertFalse("screen on", notificationFlashes(service, "com.chat"));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        assertTrue("screen off", notificationFlashes(service, "com.chat"));

        prefs().edit().putBoolean("sms", false).commit();
        assertFalse("sms off", notificationFlashes(service, "com.sms"));
        prefs().edit().putBoolean("flash_alert", false).commit();
        assertFalse("alerts off", notificationFlashes(service, "com.chat"));
        prefs().edit().putBoolean("flash_alert", true).putInt("battery", 50).commit();
        assertFalse("battery", notificationFlashes(service, "com.chat"));
        // Battery 0 lifts the earlier threshold of 50, so only do-not-disturb can block; the
        // window from now+60 to now+30 wraps and holds now.
        prefs().edit().putInt("battery", 0).putBoolean("dnd", true).putInt("dnd_start", now(60)).putInt("dnd_stop", now(30)).commit();
        assertFalse("do not disturb", notificationFlashes(service, "com.chat"));
    }

    @Test
    public void endedCallStopsItsFlashAfterANotificationFlash() throws Exception {
        SharePreferenceUtils.getInstance(app).setAppList(new ArrayList<>(Arrays.asList(new ApplicationInfo("com.chat"))));
        prefs().edit().putBoolean("notification", true).commit();
        // The notification flash makes a new FlashManager instance while the call's flash runs;
        // ending the call afterwards must still leave no torch-on in the next 100 ms.
        ServiceController<CallService> call = Robolectric.buildService(CallService.class).create();
        setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitFor(() -> ons() > 0);
        assertTrue(notificationFlashes(boundListener(), "com.chat"));
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        call.destroy();
        Thread.sleep(50);
        assertFalse(turnsOnWithin(100));
    }

    private void allowListener() {
        // Writes this app's listener component into the secure setting Android uses to record
        // notification access, then turns on flash_alert and sms.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
        prefs().edit().putBoolean("flash_alert", true).putBoolean("sms", true).commit();
    }

    private int listenerState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, NotificationService.class));
    }

    @Test
    public void bootPostsStatusRegistersCallsAndReconnectsTheListener() {
        // With flash_alert false and no listener access, boot posts the Disabled status as id 100
        // on channel fa_ch_1 and makes no rebind request.
        prefs().edit().putBoolean("flash_alert", false).commit();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification status = shadowOf(notifications).getNotification(100);
        assertEquals("Flash Alerts is Disabled", status.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("fa_ch_1", status.getChannelId());
        assertNotNull(notifications.getNotificationChannel("fa_ch_1"));
        assertEquals(0, ShadowNotificationListenerService.getRebindRequestCount());
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Once access is granted, a second boot shows Enabled, requests one rebind and enables the
        // listener component.
        allowListener();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("Flash Alerts is Enabled", shadowOf(notifications).getNotification(100).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, ShadowNotificationListenerService.getRebindRequestCount());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, listenerState());
    }

    @Test
    public void keepAliveReconnectsTheListenerOnlyWhenAllowedAndNotRunning() {
        allowListener();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Destroying the listener must lead to a rebind by way of the restart broadcast and leave
        // an alarm aimed at AlarmRepeatReceiver.
        Robolectric.buildService(NotificationService.class).create().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals("restart broadcast reached SensorReceiver", 1, ShadowNotificationListenerService.getRebindRequestCount());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmRepeatReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Each trigger adds one rebind: the alarm brings the count to 2, package replaced to 3.
        shadowOf(alarms).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        assertEquals(2, ShadowNotificationListenerService.getRebindRequestCount());
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(3, ShadowNotificationListenerService.getRebindRequestCount());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, listenerState());

        // Once ActivityManager lists the service as running, neither the restart broadcast nor
        // package replaced asks for another rebind.
        setRunning(NotificationService.class);
        broadcast(new Intent("haymen.restart.service"));
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(3, ShadowNotificationListenerService.getRebindRequestCount());

        // The service is no longer listed, but alerts are off, so calling the receiver directly
        // with the alarm's intent must still not rebind.
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(new ArrayList<>());
        prefs().edit().putBoolean("flash_alert", false).commit();
        new AlarmRepeatReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        assertEquals(3, ShadowNotificationListenerService.getRebindRequestCount());
    }
}

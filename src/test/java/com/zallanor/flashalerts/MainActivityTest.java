/*
 * Drives MainActivity through Robolectric and checks what the user sees and what lands in the
 * "data_app" preferences. It covers the first-run rationale, enabling with the camera and
 * phone-state permissions, the timing seek bars and test flash, the mode toggles and
 * notification-access rows, and the battery, language, do-not-disturb and flash-choice dialogs. It
 * also covers the guide card, drawer links and call registration. launchShown marks the first run
 * done and launchEnabled also sets flash_alert, so most tests skip the rationale.
 */
package com.zallanor.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.navigation.NavigationView;
import com.zallanor.flashalerts.listener.CallService;
import com.zallanor.flashalerts.listener.FlashManager;
import com.zallanor.flashalerts.services.NotificationService;
import com.zallanor.flashalerts.ui.activities.GuideActivity;
import com.zallanor.flashalerts.ui.activities.MainActivity;
import com.zallanor.flashalerts.ui.activities.ManagerAppsActivity;
import com.zallanor.flashalerts.ui.dialogs.LanguageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class MainActivityTest extends AppTest {
    /**
     * The requested array is compared in this exact order, and permission results are passed back
     * in the same order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

    private MainActivity launch() {
        return launch(new Intent(app, MainActivity.class));
    }

    private MainActivity launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        // setup takes the activity from create through resume, so views and dialogs made in
        // onCreate and onResume exist when this returns.
        return controller.setup().visible().get();
    }

    private MainActivity launchShown() {
        // FristInstall false skips the first-run rationale dialog, which would otherwise be open
        // over the screen.
        prefs().edit().putBoolean("FristInstall", false).commit();
        return launch();
    }

    private MainActivity launchEnabled() {
        prefs().edit().putBoolean("flash_alert", true).commit();
        return launchShown();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, such as dialogs or toasts, before
        // the test reads them.
        ShadowLooper.idleMainLooper();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunRationaleLeadsToTheEnableFlow() throws Exception {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
        // With FristInstall unset, launch shows the rationale, and its policy link opens the
        // policy address.
        MainActivity activity = launch();
        Dialog rationale = dialog();
        assertTrue(rationale.isShowing());
        rationale.findViewById(R.id.tvPolicy).performClick();
        assertEquals(activity.getString(R.string.link_policy), nextStarted(activity).getDataString());

        rationale.findViewById(R.id.dlg_one_button_btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(rationale.isShowing());
        // OK closes the rationale and attaches a TapTargetView. The test finds it by walking the
        // view tree, then calls its listener field through reflection as a tap on the target.
        TapTargetView target = find((ViewGroup) activity.getWindow().getDecorView(), TapTargetView.class);
        assertNotNull(target);
        Field listener = TapTargetView.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((TapTargetView.Listener) listener.get(target)).onTargetClick(target);
        // The tap requests two permissions and records the first run as done.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertFalse(prefs().getBoolean("FristInstall", true));

        // A second launch must show no new dialog now that FristInstall is false.
        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rationaleExitClosesTheApp() {
        MainActivity activity = launch();
        dialog().findViewById(R.id.dlg_one_button_btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search that returns the first view of the type, checking a child before its
     * descendants; returns null when none is found.
     */
    private static <T> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            T found = child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void enableAsksForPermissionsAndDemoFlashesWhenGranted() throws Exception {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
        // With 50 ms on and off and no times key stored, the demo flash is expected to end after
        // exactly three torch-ons.
        prefs().edit().putInt("sms_on", 50).putInt("sms_off", 50).commit();
        MainActivity activity = launchShown();
        assertEquals(View.GONE, activity.findViewById(R.id.lr1).getVisibility());
        click(activity, R.id.ivEnableAll);
        assertEquals(java.util.Arrays.asList(PERMISSIONS),
                java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        int granted = PackageManager.PERMISSION_GRANTED;
        // With request code 10 and both results granted, the button reads Disable, the flash
        // effect animates, lr1 shows and flash_alert is saved true.
        activity.onRequestPermissionsResult(10, PERMISSIONS, new int[] {granted, granted});
        assertEquals(activity.getString(R.string.btnDisable), text(activity, R.id.ivEnableAll));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ic_flash_effect2).getVisibility());
        assertNotNull(activity.findViewById(R.id.ic_flash_effect2).getAnimation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lr1).getVisibility());
        assertTrue(prefs().getBoolean("flash_alert", false));
        waitFor(() -> ons() >= 3 && !FlashManager.getInstance(app).isRunning());
        assertEquals(3, ons());
        assertFalse(torchOn("0"));

        // A second click disables: the button reads Enable, lr1 hides, the disabled toast shows
        // and flash_alert is saved false.
        click(activity, R.id.ivEnableAll);
        assertEquals(activity.getString(R.string.btnEnable), text(activity, R.id.ivEnableAll));
        assertEquals(View.GONE, activity.findViewById(R.id.lr1).getVisibility());
        assertEquals(activity.getString(R.string.disabledes), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("flash_alert", true));
    }

    @Test
    public void enableStaysOffWhenAPermissionIsDeniedAndIsAtOnceWhenHeld() {
        MainActivity activity = launchShown();
        click(activity, R.id.ivEnableAll);
        // One denied result keeps alerts off and shows the deny toast.
        activity.onRequestPermissionsResult(10, PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_deny), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.btnEnable), text(activity, R.id.ivEnableAll));
        assertFalse(prefs().getBoolean("flash_alert", false));

        // When both permissions are already held, the click enables at once, with no request, and
        // shows the enabled toast and lr3.
        shadowOf(app).grantPermissions(PERMISSIONS);
        click(activity, R.id.ivEnableAll);
        assertEquals(activity.getString(R.string.btnDisable), text(activity, R.id.ivEnableAll));
        assertEquals(activity.getString(R.string.enabledes), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lr3).getVisibility());
    }

    @Test
    public void seekBarsSaveTimingAndRetuneTheTestFlash() throws Exception {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
        MainActivity activity = launchEnabled();
        ((SeekBar) activity.findViewById(R.id.sbOnLength)).setProgress(0);
        ((SeekBar) activity.findViewById(R.id.sbOffLength)).setProgress(3);
        ((SeekBar) activity.findViewById(R.id.sbTime)).setProgress(4);
        // Progress 0, 3 and 4 must save 50 ms on, 200 ms off and 5 times, and the labels show the
        // same values with their units.
        assertEquals(50, prefs().getInt("sms_on", 0));
        assertEquals(200, prefs().getInt("sms_off", 0));
        assertEquals(5, prefs().getInt("times", 0));
        assertEquals("50 ms", text(activity, R.id.tvOnLength));
        assertEquals("200 ms", text(activity, R.id.tvOffLength));
        assertEquals("5 time(s)", text(activity, R.id.tvTime));

        // tvTestOn starts a looping test flash; after the on-length bar moves to 19, the next
        // torch-on must still be lit 300 ms later, so the running flasher took the new length.
        click(activity, R.id.tvTestOn);
        waitFor(() -> torchEvents.size() > 8);
        ((SeekBar) activity.findViewById(R.id.sbOnLength)).setProgress(19);
        int seen = torchEvents.size();
        waitFor(() -> torchEvents.subList(seen, torchEvents.size()).contains("0:on"));
        Thread.sleep(300);
        assertTrue(torchOn("0"));
        // tvTestOff must switch the torch off at once.
        click(activity, R.id.tvTestOff);
        assertFalse(torchOn("0"));
    }

    @Test
    public void togglesFlipTheirSwitchAndStoredValue() {
        MainActivity activity = launchEnabled();
        // Each pair is a clickable row and the switch it drives, matched by index with the
        // preference keys below.
        int[][] rows = {{R.id.rlCallOnOff, R.id.ivCallOnOff}, {R.id.rlNomarlMode, R.id.ivNormalMode},
                {R.id.rlVibrateMode, R.id.ivVibrateMode}, {R.id.rlSilentMode, R.id.ivSilentMode},
                {R.id.rlScreenOn, R.id.swScreenOn}};
        String[] keys = {"call", "nomal", "vibrate", "silent", "DisableScreenOn"};
        for (int i = 0; i < rows.length; i++) {
            boolean before = checked(activity, rows[i][1]);
            click(activity, rows[i][0]);
            assertEquals(keys[i], !before, checked(activity, rows[i][1]));
            assertEquals(keys[i], !before, prefs().getBoolean(keys[i], before));
        }
        // A fresh launch must show each switch in the state stored for its key.
        MainActivity again = launch();
        for (int i = 0; i < rows.length; i++) {
            assertEquals(keys[i], prefs().getBoolean(keys[i], false), checked(again, rows[i][1]));
        }
    }

    @Test
    public void smsAndAppRowsAskForNotificationAccess() {
        MainActivity activity = launchEnabled();
        // Without notification access, the SMS row opens GuideActivity and the listener settings
        // for a result; returning while the service is not listed gives the deny toast and leaves
        // SMS off.
        click(activity, R.id.rlSMSOnOff);
        Intent settings = settingsWithGuide(activity);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.permission_deny), ShadowToast.getTextOfLatestToast());
        assertFalse(checked(activity, R.id.ivSMSOnOff));

        click(activity, R.id.rlAppSetting);
        settings = settingsWithGuide(activity);
        // Once the service is listed as running, returning from settings turns the app row and
        // notification on.
        setRunning(NotificationService.class);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(checked(activity, R.id.ivAppSetting));
        assertTrue(prefs().getBoolean("notification", false));

        // With access present, the first click turns notification off, the next opens
        // ManagerAppsActivity, and the SMS row turns sms on without the settings detour.
        click(activity, R.id.rlAppSetting);
        assertFalse(prefs().getBoolean("notification", true));
        click(activity, R.id.rlAppSetting);
        assertEquals(ManagerAppsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(activity, R.id.rlSMSOnOff);
        assertTrue(checked(activity, R.id.ivSMSOnOff));
        assertTrue(prefs().getBoolean("sms", false));
    }

    /** The settings opened for a result, with GuideActivity started over them. */
    private static Intent settingsWithGuide(Activity activity) {
        // GuideActivity is started for a result before the settings screen, so it comes off the
        // queue first.
        Intent guide = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());
        return settings;
    }

    @Test
    public void batteryDialogSavesOnOkOnly() {
        // A stored 20 % shows as progress 4, and OK at progress 7 saves 35, so each step is 5 %;
        // cancel keeps 20 even after the bar moved to 9.
        prefs().edit().putInt("battery", 20).commit();
        MainActivity activity = launchEnabled();
        click(activity, R.id.rlBattery);
        SeekBar bar = dialog().findViewById(R.id.battery_setting_onlength_seekbar);
        assertEquals(4, bar.getProgress());
        bar.setProgress(9);
        dialog().findViewById(R.id.battery_setting_bt_cancel).performClick();
        assertEquals(20, prefs().getInt("battery", 0));

        click(activity, R.id.rlBattery);
        ((SeekBar) dialog().findViewById(R.id.battery_setting_onlength_seekbar)).setProgress(7);
        dialog().findViewById(R.id.battery_setting_bt_ok).performClick();
        assertEquals(35, prefs().getInt("battery", 0));
        assertEquals("35 %", text(activity, R.id.tvBatteryPercent));
    }

    @Test
    public void languageChoiceRestartsTheScreenTranslated() {
        MainActivity activity = launchShown();
        click(activity, R.id.rlLanguage);
        AlertDialog list = (AlertDialog) dialog();
        // Choosing item 1 saves languageindex 1 and finishes; relaunching with the restart intent
        // shows the Portuguese strings.
        list.getListView().performItemClick(null, 1, 1);
        assertEquals(1, prefs().getInt("languageindex", 0));
        assertTrue(activity.isFinishing());
        MainActivity restarted = launch(nextStarted(activity));
        assertEquals("Ativar", text(restarted, R.id.ivEnableAll));
        assertEquals("Português", text(restarted, R.id.tvLanguageValue));
    }

    @Test
    public void languageDialogSavesTheOtherLanguage() {
        prefs().edit().putString("language", "vi").commit();
        MainActivity activity = launchShown();
        String[] changed = new String[1];
        // Checking a radio button saves the language code and passes it to the callback at once,
        // and the screen's language label updates as well.
        LanguageDialog dialog = new LanguageDialog(activity, language -> changed[0] = language);
        dialog.show();
        CompoundButton english = dialog.findViewById(R.id.rbEnglish);
        assertTrue(((CompoundButton) dialog.findViewById(R.id.rbVietnamese)).isChecked());
        english.setChecked(true);
        assertEquals("en", prefs().getString("language", null));
        assertEquals("en", changed[0]);
        assertEquals(activity.getString(R.string.language_english), text(activity, R.id.tvLanguageValue));

        // This second dialog is never shown; checking its radio button still saves vi and reports
        // it.
        dialog = new LanguageDialog(activity, language -> changed[0] = language);
        ((CompoundButton) dialog.findViewById(R.id.rbVietnamese)).setChecked(true);
        assertEquals("vi", prefs().getString("language", null));
        assertEquals("vi", changed[0]);
    }

    @Test
    public void doNotDisturbRowsAndTimes() {
        MainActivity activity = launchEnabled();
        // The start and stop rows stay disabled until do-not-disturb is switched on.
        assertFalse(activity.findViewById(R.id.rl_DND_start).isEnabled());
        click(activity, R.id.rlDNDSetting);
        assertTrue(checked(activity, R.id.ivDND_title));
        assertTrue(prefs().getBoolean("dnd", false));
        assertTrue(activity.findViewById(R.id.rl_DND_stop).isEnabled());

        click(activity, R.id.rl_DND_start);
        TimePickerDialog picker = (TimePickerDialog) dialog();
        // Times are stored as HHMM integers: 7:05 becomes 705 and shows as 07:05; 23:00 becomes
        // 2300.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(705, prefs().getInt("dnd_start", 0));
        assertEquals("07:05", text(activity, R.id.tv_DND_start_time));

        click(activity, R.id.rl_DND_stop);
        picker = (TimePickerDialog) dialog();
        picker.updateTime(23, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2300, prefs().getInt("dnd_stop", 0));
        assertEquals("23:00", text(activity, R.id.tv_DND_stop_time));

        // Turning dnd off saves false and disables the time rows again.
        click(activity, R.id.rlDNDSetting);
        assertFalse(prefs().getBoolean("dnd", true));
        assertFalse(activity.findViewById(R.id.rl_DND_start).isEnabled());
    }

    @Test
    public void flashChoiceNeedsAFrontFlash() {
        // Cameras are added after launch and before the click, so the flash choice checks the
        // cameras when it is clicked.
        MainActivity activity = launchEnabled();
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, false);
        click(activity, R.id.rlManagerFlash);
        // When the front camera has no flash, the click shows a message dialog instead of the
        // choice list.
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString()
                .equals(activity.getString(R.string.front_flash_detected)));

        shadowOf(cameras()).removeCamera("1");
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, true);
        click(activity, R.id.rlManagerFlash);
        AlertDialog list = (AlertDialog) dialog();
        // With no stored choice, item 2 is checked; picking item 0 saves 0 and shows the all-flash
        // label.
        assertEquals(2, list.getListView().getCheckedItemPosition());
        list.getListView().performItemClick(null, 0, 0);
        assertEquals(0, prefs().getInt("manager_flash", 2));
        assertEquals(activity.getString(R.string.all_flash), text(activity, R.id.tvManagerFlash));
    }

    @Test
    public void guideCardCloses() {
        MainActivity activity = launchEnabled();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lr6).getVisibility());
        // Closing the guide card asks for confirmation; the positive button hides lr6 and saves
        // Guide false, which keeps the card hidden on the next launch.
        click(activity, R.id.btn_close);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.lr6).getVisibility());
        assertFalse(prefs().getBoolean("Guide", true));
        assertEquals("next launch", View.GONE, launchShown().findViewById(R.id.lr6).getVisibility());
    }

    @Test
    public void drawerItemsOpenTheirPagesAndClose() {
        MainActivity activity = launchEnabled();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_policy, R.id.nav_rating, R.id.nav_send, R.id.nav_share};
        Intent[] opened = new Intent[items.length];
        for (int i = 0; i < items.length; i++) {
            drawer.openDrawer(GravityCompat.START, false);
            navigation.getMenu().performIdentifierAction(items[i], 0);
            // Fifty 20 ms steps give the drawer one simulated second to close, and computeScroll
            // moves the slide on after each idle.
            for (int frame = 0; frame < 50; frame++) { // lets the closing slide run
                ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
                drawer.computeScroll();
            }
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            // Each started intent is read right after its close, so the array holds policy,
            // rating, feedback mail and share in that order.
            opened[i] = nextStarted(activity);
        }
        assertEquals(activity.getString(R.string.link_policy), opened[0].getDataString());
        assertEquals("market://details?id=" + app.getPackageName(), opened[1].getDataString());
        assertEquals("mailto:" + activity.getString(R.string.email_feedback), opened[2].getDataString());
        assertEquals("Flash Alerts FeedBack", opened[2].getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(opened[3].getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void optionsMenuInflates() {
        MainActivity activity = launchShown();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The toolbar menu is cleared first so inflating it again adds no duplicate items.
        menu.clear();
        assertTrue(activity.onCreateOptionsMenu(menu));
    }

    @Test
    public void screenRegistersCallsOnceHoweverOftenItOpens() {
        // Two launches must still give one CallService start for one ringing broadcast, and the
        // second queue read must be empty.
        launchShown();
        launchShown();
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void backOrClosingStopsTheTestFlash() throws Exception {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
        MainActivity activity = launchEnabled();
        click(activity, R.id.tvTestOn);
        waitFor(() -> torchEvents.size() > 4);
        // Back switches the test flash off at once and finishes; 300 ms with no new torch-on shows
        // the flasher's thread no longer lights.
        activity.onBackPressed();
        assertFalse(torchOn("0"));
        assertTrue(activity.isFinishing());
        assertFalse(turnsOnWithin(300));

        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        int started = torchEvents.size();
        click(closed.get(), R.id.tvTestOn);
        waitFor(() -> torchEvents.size() > started + 4);
        // Pausing, stopping and destroying a second activity must also end its test flash.
        closed.pause().stop().destroy();
        assertFalse("closed", turnsOnWithin(300));
    }
}

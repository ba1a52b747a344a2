/*
 * Settings screen for a camera-flash alert feature, covering the master on/off button, call, SMS
 * and app-notification toggles, ringer-mode toggles, flash timing seek bars, do-not-disturb hours,
 * flash choice and language. Settings live in two stores: the "data_app" SharedPreferences, read
 * and written by the getter and setter pairs here, and the SharePreferenceUtils helper. onCreate
 * wires the screen, and then every tap goes through the single onClick switch. Turning alerts on
 * goes through checkPermission, which may end in onRequestPermissionsResult. A test flash runs a
 * FlashManager on its own thread, held in flashManager until something stops it.
 */
package com.zallanor.flashalerts.ui.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ads.control.AdmobHelp;
import com.ads.control.Rate;
import com.ads.control.funtion.UtilsApp;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.navigation.NavigationView;
import com.zallanor.flashalerts.R;
import com.zallanor.flashalerts.listener.CallEvent;
import com.zallanor.flashalerts.listener.FlashManager;
import com.zallanor.flashalerts.services.NotificationService;
import com.zallanor.flashalerts.services.Serviceloop.AlarmFun;
import com.zallanor.flashalerts.ui.dialogs.BaterySettingDialog;
import com.zallanor.flashalerts.ultis.AppUtils;
import com.zallanor.flashalerts.ultis.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnClickListener so that one onClick switch, keyed on view id, serves every row that
 * initEvent registers.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    View rlCallOnOff, rlSMSOnOff, rlManageApp;

    private ImageView ViewFlash;
    private Button ivEnableAll;
    private SwitchCompat swScreenOn;
    private SwitchCompat ivCallOnOff;
    private SwitchCompat ivSMSOnOff;
    private TextView tvOnLength, tvOffLength, tvTime, tvBatteryPercent;
    private SeekBar sbOnLength, sbOffLength, sbTime;

    private SwitchCompat ivNormalMode, ivVibrateMode, ivSilentMode;
    View rlNormalMode, rlVibrateMode, rlSilentMode;

    /**
     * Cached copies of stored flags: each getter refreshes its field from pre, and each setter
     * writes both the field and the store, so the stored value is the one that counts.
     */
    private boolean isOnOff, isCall, isNormalMode, isVibrateMode, isSilentMode;
    /**
     * smsOn and smsOff are flash lengths in milliseconds, smsTimes is a repeat count, and battery
     * is the stored percentage shown in tvBatteryPercent.
     */
    private int smsOn, smsOff, smsTimes, battery;
    private TextView tvBattery;
    private SwitchCompat ivManageApp;

    private TextView testtv;

    /**
     * Non-null only while a FlashManager thread started from this screen may be running. Back,
     * destroy, the test-off button and a new flash choice each call stop on it and then null it.
     */
    FlashManager flashManager;
    /**
     * Static so that GuideTargetListener can reach it through the class. It is assigned only in
     * initData, so reading it before onCreate has run yields null.
     */
    static SharePreferenceUtils sharePreferenceUtils;
    /**
     * Backing store for the "data_app" keys read and written by the getters and setters below. It
     * is assigned in initData, and every getter uses it, so no getter may run before initData.
     */
    private static SharedPreferences pre;
    /**
     * Taken from pre.edit() in initData. The setters call commit, which writes synchronously on
     * the calling thread. Calling a setter before initData hits a null editor; setOnOff swallows
     * that error, but the other setters do not.
     */
    private SharedPreferences.Editor editor;

    private TextView tvNormalMode, tvVibrateMode, tvSilentMode, tvManageApp, tvCallOnOff, tvSMSOnOff;
    private int count = 0;
    private TextView tvTestOn;
    private TextView tvTestOff;

    private TextView tvDNDStart, tvDNDStop, tvDNDStartSecond, tvDNDStopSecond;
    private LinearLayout rlDNDStart, rlDNDStop;
    private View rlDNDSetting;

    /**
     * Request codes passed through goAccessibility to the settings screen and matched again in
     * onActivityResult.
     */
    private final int REQUEST_NOTIFICATION = 200;
    private final int REQUEST_SMS = 201;

    ActionBar actionBar;
    Toolbar toolbar;
    /**
     * Permissions found missing by the last checkPermission call; onRequestPermissionsResult
     * compares its granted count against this list's size.
     */
    private ArrayList<String> arrPermission;
    private SwitchCompat swDND;
    /**
     * Description text for the tap-target hint on the enable button; it is filled in initData
     * before showPermissionRationale can use it.
     */
    private String mGuide = "";
    /** The one CallEvent this process registers, so a recreated screen adds no second one. */
    private static CallEvent callEvent;

    private DrawerLayout mDrawerLayout;
    public TextView tvLanguage;
    boolean flagAds = false;

    /**
     * initViews, initEvent and initData must run in this order. initEvent attaches listeners to
     * fields that initViews assigns, and initData writes to those views. An exception anywhere in
     * the try is swallowed, so a missing view leaves the screen partly wired, with no error shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call in initViews and below.
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            initViews();
            initEvent();
            initData();
            AdmobHelp.getInstance().loadNative(this);
            // The null check keeps a null package name out of the log call; the result is only
            // logged, never stored.
            if (getDefaultSmsAppPackageName(this) != null) {
                Log.e("flashflash ", getDefaultSmsAppPackageName(this));
            }

            mDrawerLayout = findViewById(R.id.drawer_layout);
            // The toggle links the toolbar's drawer icon to the drawer, and syncState makes the
            // icon match the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            mDrawerLayout.addDrawerListener(toggle);
            toggle.syncState();


            mDrawerLayout = findViewById(R.id.drawer_layout);
            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                            // set item as selected to persist highlight
                            menuItem.setChecked(true);
                            // Each known item opens an outside action through UtilsApp. Any other
                            // id only gets checked and closes the drawer.
                            switch (menuItem.getItemId()) {
                                case R.id.nav_policy:
                                    UtilsApp.OpenBrower(MainActivity.this, getString(R.string.link_policy));
                                    break;
                                case R.id.nav_rating:
                                    UtilsApp.RateApp(MainActivity.this);
                                    break;
                                case R.id.nav_send:
                                    UtilsApp.SendFeedBack(MainActivity.this, getString(R.string.email_feedback), "Flash Alerts FeedBack");
                                    break;
                                case R.id.nav_share:
                                    UtilsApp.shareApp(MainActivity.this);
                                    break;
                            }
                            // close drawer when item is tapped
                            mDrawerLayout.closeDrawers();

                            return true;
                        }
                    });

        } catch (Exception ex) {

        }


    }

    /**
     * On KitKat and later this asks Telephony for the default SMS app. On older versions it
     * resolves activities for the SMS and MMS MIME type and takes the first one's package. It
     * returns null when nothing matches.
     */
    public String getDefaultSmsAppPackageName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Telephony.Sms.getDefaultSmsPackage(context);
        } else { // older versions
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_DEFAULT)
                    .setType("vnd.android-dir/mms-sms");
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
            if (resolveInfos != null && !resolveInfos.isEmpty()) {
                return resolveInfos.get(0).activityInfo.packageName;
            }
        }

        return null;
    }

    /**
     * Shows or hides the settings groups from the stored master flag, not from the button's look.
     * lr6 is only ever hidden here, never shown, so while alerts are on, the guide section keeps
     * whatever visibility initData or showDialogHide gave it.
     */
    public void setEnable() {
        if (isOnOff()) {
            findViewById(R.id.lr1).setVisibility(View.VISIBLE);
            findViewById(R.id.lr2).setVisibility(View.VISIBLE);
            findViewById(R.id.lr3).setVisibility(View.VISIBLE);
            findViewById(R.id.lr4).setVisibility(View.VISIBLE);
            findViewById(R.id.lr5).setVisibility(View.VISIBLE);
            findViewById(R.id.lrAds).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lrAds).setVisibility(View.GONE);
            findViewById(R.id.lr1).setVisibility(View.GONE);
            findViewById(R.id.lr2).setVisibility(View.GONE);
            findViewById(R.id.lr3).setVisibility(View.GONE);
            findViewById(R.id.lr4).setVisibility(View.GONE);
            findViewById(R.id.lr5).setVisibility(View.GONE);
            findViewById(R.id.lr6).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so leaving the screen is left to what Rate.Show does;
        // the test flash is stopped first either way.
        if (flashManager != null) {
            flashManager.stop();
            flashManager = null;
        }
        Rate.Show(MainActivity.this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NOTIFICATION) {
            if (checkAllowNotification()) {
                SharePreferenceUtils.getInstance(this).setNotification(true);
                ivManageApp.setChecked(true);
            } else {
                Toast.makeText(MainActivity.this, getString(R.string.permission_deny), Toast.LENGTH_SHORT).show();
                SharePreferenceUtils.getInstance(this).setNotification(false);
                ivManageApp.setChecked(false);
            }
        }
        if (requestCode == REQUEST_SMS) {
            if (checkAllowNotification()) {
                ivSMSOnOff.setChecked(true);
                SharePreferenceUtils.getInstance(this).setSMS(true);
            } else {
                Toast.makeText(MainActivity.this, getString(R.string.permission_deny), Toast.LENGTH_SHORT).show();
                ivSMSOnOff.setChecked(false);
                SharePreferenceUtils.getInstance(this).setSMS(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Turning off takes effect at once. Turning on goes through checkPermission, which can
            // finish later in onRequestPermissionsResult if permissions must be requested.
            case R.id.ivEnableAll:
                if (isOnOff()) {
                    ivEnableAll.setBackgroundResource(R.drawable.btn_off);
                    ivEnableAll.setText(getString(R.string.btnEnable));
                    setOnOff(false);
                    ViewFlash.setVisibility(View.GONE);
                    UtilsApp.ShowToastShort(this, getString(R.string.disabledes));
                    setEnable();

                } else {
                    checkPermission();
                }
                break;
            // The branch reads the stored flag, not the switch, and sets the switch from the
            // result, so the switch always ends up matching the stored value.
            case R.id.rlScreenOn:
                if (SharePreferenceUtils.getInstance(this).getDisableScreenOn()) {
                    swScreenOn.setChecked(false);
                    SharePreferenceUtils.getInstance(this).setDisableScreenOn(false);
                } else {
                    swScreenOn.setChecked(true);
                    SharePreferenceUtils.getInstance(this).setDisableScreenOn(true);
                }
                break;
            case R.id.rlCallOnOff:
                if (isCall()) {
                    ivCallOnOff.setChecked(false);
                    setCall(false);
                } else {
                    ivCallOnOff.setChecked(true);
                    setCall(true);
                }
                break;
            // Turning SMS alerts off is always allowed. Turning them on needs NotificationService
            // running; if it is not, the user is sent to settings, and onActivityResult sets the
            // switch and the flag on return.
            case R.id.rlSMSOnOff:
                if (SharePreferenceUtils.getInstance(this).getSMS()) {
                    ivSMSOnOff.setChecked(false);
                    SharePreferenceUtils.getInstance(this).setSMS(false);
                } else {
                    if (checkAllowNotification()) {
                        ivSMSOnOff.setChecked(true);
                        SharePreferenceUtils.getInstance(this).setSMS(true);
                    } else {
                        goAccessibility(REQUEST_SMS);
                    }
                }
                break;
            // The three ringer-mode rows each flip their own "data_app" key ("nomal", "vibrate",
            // "silent"); all three default to true when unset.
            case R.id.rlNomarlMode:

                if (isNormalMode()) {
                    ivNormalMode.setChecked(false);
                    setNormalMode(false);
                } else {
                    ivNormalMode.setChecked(true);
                    setNormalMode(true);
                }
                break;
            case R.id.rlVibrateMode:
                if (isVibrateMode()) {
                    ivVibrateMode.setChecked(false);
                    setVibrateMode(false);
                } else {
                    ivVibrateMode.setChecked(true);
                    setVibrateMode(true);
                }
                break;
            case R.id.rlSilentMode:
                if (isSilentMode()) {
                    ivSilentMode.setChecked(false);
                    setSilentMode(false);
                } else {
                    ivSilentMode.setChecked(true);
                    setSilentMode(true);
                }
                break;
            // Greys out the On label and enables Off, so the pair works as a start/stop toggle.
            // The FlashManager runs on a new thread with the stored on and off lengths. Its fourth
            // argument is 0 here and 3 after a permission grant.
            case R.id.tvTestOn:
                try {
                    tvTestOff.setEnabled(true);
                    tvTestOff.setTextColor(getResources().getColor(R.color.gray));
                    tvTestOn.setEnabled(false);
                    tvTestOn.setTextColor(getResources().getColor(R.color.colorPrimary));
                    flashManager = FlashManager.getInstance(this, getOnLength(), getOffLength(), 0, false);
                    new Thread(flashManager).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            // Reverses the label states and stops the running test, if there is one.
            case R.id.tvTestOff:
                try {
                    tvTestOff.setEnabled(false);
                    tvTestOff.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tvTestOn.setEnabled(true);
                    tvTestOn.setTextColor(getResources().getColor(R.color.text_gray));
                    if (flashManager != null) {
                        flashManager.stop();
                        flashManager = null;
                    }
                    count++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Switching on, once NotificationService is running, also opens ManagerAppsActivity
            // with a custom transition. Switching off only clears the stored flag.
            case R.id.rlAppSetting:
                if (SharePreferenceUtils.getInstance(this).getNotification()) {
                    SharePreferenceUtils.getInstance(this).setNotification(false);
                    ivManageApp.setChecked(false);
                } else {
                    if (checkAllowNotification()) {
                        SharePreferenceUtils.getInstance(this).setNotification(true);
                        ivManageApp.setChecked(true);
                        startActivity(new Intent(this, ManagerAppsActivity.class));
                        overridePendingTransition(R.anim.in, R.anim.main_activity_out);
                    } else {
                        goAccessibility(REQUEST_NOTIFICATION);
                    }
                }
                break;
            // The dialog runs on its own; its dismiss listener does nothing, so nothing here
            // refreshes the battery label when it closes.
            case R.id.rlBattery:
                Dialog dialog = new BaterySettingDialog(MainActivity.this, R.style.Theme_AppCompat_DayNight_Dialog);
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                break;
            case R.id.rlLanguage:
                showDialogLanguage();
                break;
            // Flips the stored DND flag, then enables or greys the start and stop rows from the
            // newly stored value.
            case R.id.rlDNDSetting:
                if (sharePreferenceUtils.isDNDOnOff()) {
                    swDND.setChecked(false);
                    sharePreferenceUtils.setDNDOnOff(false);
                } else {
                    swDND.setChecked(true);
                    sharePreferenceUtils.setDNDOnOff(true);
                }
                setViewDNDEnable(sharePreferenceUtils.isDNDOnOff());
                break;
            // Times are stored as one HHMM integer. A stored 2230 opens a 24-hour picker at 22:30.
            // Picking 7:05 stores 7*100+5 = 705, which shows as "07:05".
            case R.id.rl_DND_start:

                int timeStart = SharePreferenceUtils.getInstance(MainActivity.this).getDNDStartTime();
                int hour = timeStart / 100;
                int minute = timeStart % 100;
                TimePickerDialog timePickerStart = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                        SharePreferenceUtils.getInstance(MainActivity.this).setDNDStartTime(hourOfDay * 100 + minuteOfHour);
                        String stringHour = String.format("%02d", hourOfDay);
                        String stringMinute = String.format("%02d", minuteOfHour);
                        tvDNDStartSecond.setText(stringHour + ":" + stringMinute);
                    }
                }, hour, minute, true);
                timePickerStart.setTitle(getString(R.string.start_time));
                timePickerStart.show();
                break;
            // Same HHMM encoding as the start time: a stored 630 opens the picker at 06:30.
            case R.id.rl_DND_stop:

                int timeStop = sharePreferenceUtils.getDNDStopTime();
                int hourStop = timeStop / 100;
                int minuteStop = timeStop % 100;
                TimePickerDialog timePickerStop = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                        sharePreferenceUtils.setDNDStopTime(hourOfDay * 100 + minuteOfHour);
                        String stringHour = String.format("%02d", hourOfDay);
                        String stringMinute = String.format("%02d", minuteOfHour);
                        tvDNDStopSecond.setText(stringHour + ":" + stringMinute);
                    }
                }, hourStop, minuteStop, true);
                timePickerStop.setTitle(getString(R.string.end_time));
                timePickerStop.show();

                break;
            case R.id.rlManagerFlash:
                showDialogFlash();
                break;
            // Asks for confirmation before hiding the guide section for good.
            case R.id.btn_close:
                showDialogHide();
                break;
        }
    }

    /**
     * Binds every view field. It must run before initEvent and initData, both of which dereference
     * these fields without null checks.
     */
    public void initViews() {
        ViewFlash = findViewById(R.id.ic_flash_effect2);
        ivEnableAll = findViewById(R.id.ivEnableAll);

        rlDNDSetting = findViewById(R.id.rlDNDSetting);
        rlDNDStart = findViewById(R.id.rl_DND_start);
        rlDNDStop = findViewById(R.id.rl_DND_stop);
        tvDNDStart = findViewById(R.id.tv_DND_start);
        tvDNDStartSecond = findViewById(R.id.tv_DND_start_time);
        tvDNDStop = findViewById(R.id.tv_DND_stop);
        tvDNDStopSecond = findViewById(R.id.tv_DND_stop_time);

        swScreenOn = findViewById(R.id.swScreenOn);
        ivCallOnOff = findViewById(R.id.ivCallOnOff);
        ivSMSOnOff = findViewById(R.id.ivSMSOnOff);
        ivNormalMode = findViewById(R.id.ivNormalMode);
        ivVibrateMode = findViewById(R.id.ivVibrateMode);
        ivSilentMode = findViewById(R.id.ivSilentMode);
        ivManageApp = findViewById(R.id.ivAppSetting);
        swDND = findViewById(R.id.ivDND_title);
        tvBatteryPercent = findViewById(R.id.tvBatteryPercent);
        tvLanguage = findViewById(R.id.tvLanguageValue);

        sbOnLength = findViewById(R.id.sbOnLength);
        sbOffLength = findViewById(R.id.sbOffLength);
        sbTime = findViewById(R.id.sbTime);

        tvTestOn = findViewById(R.id.tvTestOn);
        tvTestOff = findViewById(R.id.tvTestOff);
        tvOnLength = findViewById(R.id.tvOnLength);
        tvOffLength = findViewById(R.id.tvOffLength);
        tvTime = findViewById(R.id.tvTime);
        tvFlash = findViewById(R.id.tvManagerFlash);
    }

    /**
     * Shows the chosen flash: 0 is all flashes, 1 is front, and any other value is back. initData
     * and managerFlash both use this mapping.
     */
    TextView tvFlash;

    /**
     * Must run after initViews, because it dereferences view fields such as ivEnableAll and the
     * seek bars. Registering a view a second time just replaces its listener with the same one.
     */
    public void initEvent() {
        findViewById(R.id.rlCallOnOff).setOnClickListener(this);
        findViewById(R.id.rlSMSOnOff).setOnClickListener(this);
        findViewById(R.id.rlAppSetting).setOnClickListener(this);
        findViewById(R.id.rlBattery).setOnClickListener(this);
        findViewById(R.id.rlLanguage).setOnClickListener(this);
        findViewById(R.id.rlDNDSetting).setOnClickListener(this);
        findViewById(R.id.rl_DND_start).setOnClickListener(this);
        findViewById(R.id.rl_DND_stop).setOnClickListener(this);
        findViewById(R.id.rlManagerFlash).setOnClickListener(this);
        findViewById(R.id.rlScreenOn).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btnGuide).setOnClickListener(this);
        ivEnableAll.setOnClickListener(this);
        rlDNDSetting.setOnClickListener(this);
        rlDNDStart.setOnClickListener(this);
        rlDNDStop.setOnClickListener(this);
        findViewById(R.id.rlNomarlMode).setOnClickListener(this);
        findViewById(R.id.rlVibrateMode).setOnClickListener(this);
        findViewById(R.id.rlSilentMode).setOnClickListener(this);
        tvTestOn.setOnClickListener(this);
        tvTestOff.setOnClickListener(this);

        // One shared listener serves all three seek bars and tells them apart by id.
        sbOnLength.setOnSeekBarChangeListener(onSeekBar);
        sbOffLength.setOnSeekBarChangeListener(onSeekBar);
        sbTime.setOnSeekBarChangeListener(onSeekBar);
    }


    /**
     * Opens notification-listener settings on API 18 and later, and accessibility settings before
     * that, using the given request code so onActivityResult knows which toggle to finish.
     * GuideActivity is started right after, so it opens above the settings screen.
     */
    public void goAccessibility(int action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), action);
        } else {
            startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), action);
        }
        startActivity(new Intent(this, GuideActivity.class));
    }

    /**
     * Notification access is inferred only from NotificationService being reported as running by
     * AlarmFun; no permission state is queried directly.
     */
    public boolean checkAllowNotification() {
        if (AlarmFun.isMyServiceRunning(NotificationService.class, this)) {
            return true;
        }
        return false;
    }

    /**
     * A CallEvent receiver is registered on the application context on the first onCreate only, and
     * stays for the process; recreations of this activity, including a language change, reuse it.
     */
    public void initData() {

        if (callEvent == null) {
            callEvent = new CallEvent();
            getApplicationContext().registerReceiver(callEvent, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        }
        // Sets the static helper before anything reads it, including GuideTargetListener and the
        // DND branches of onClick.
        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        // pre and editor must be set before the first getter or setter call below, starting with
        // isOnOff.
        pre = getSharedPreferences("data_app", MODE_PRIVATE);
        editor = pre.edit();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mGuide = getString(R.string.guide_first_app);
        } else {
            mGuide = getString(R.string.guide_first_app);
        }
        // The first-install flag is cleared only when the tap target is clicked, in
        // GuideTargetListener. Leaving by the dialog's Exit button keeps it set, so the rationale
        // appears again on the next launch.
        if (sharePreferenceUtils.isFirstInstall()) {
            showPermissionRationale();
        }

        // Reapplies the stored master flag to the button and the blinking icon; setOnOff writes
        // back the same value it just read.
        if (isOnOff()) {
            ivEnableAll.setBackgroundResource(R.drawable.btn_on);
            ivEnableAll.setText(getString(R.string.btnDisable));
            setOnOff(true);
            ViewFlash.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.blink);
            ViewFlash.startAnimation(animation);
        } else {
            ivEnableAll.setBackgroundResource(R.drawable.btn_off);
            ivEnableAll.setText(getString(R.string.btnEnable));
            setOnOff(false);
            ViewFlash.setVisibility(View.GONE);
        }
        setEnable();
        // Runs after setEnable because setEnable never shows lr6; this keeps the guide hidden once
        // the user has chosen to hide it.
        if (!sharePreferenceUtils.getGuide()) {
            findViewById(R.id.lr6).setVisibility(View.GONE);
        }

        String[] arrLanguage = getResources().getStringArray(R.array.arrLanguage);
        // The stored index is used directly as an array position; setSaveLanguage only ever saves
        // 0, 1 or 2.
        tvLanguage.setText(arrLanguage[sharePreferenceUtils.getLanguageIndex()]);

        // setSplitTrack exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sbOnLength.setSplitTrack(false);
            sbOffLength.setSplitTrack(false);
            sbTime.setSplitTrack(false);
        }

        // Lengths map to 50 ms steps, with progress = ms/50 - 1; the default 150 ms gives progress
        // 2. Times map to progress = times - 1, so the default 10 gives 9. onSeekBar is already
        // attached, so these setProgress calls can fire it and store values rebuilt from the
        // progress.
        smsOn = getOnLength();
        smsOff = getOffLength();
        smsTimes = getTimes();

        sbOnLength.setProgress(smsOn / 50 - 1);
        sbOffLength.setProgress(smsOff / 50 - 1);
        sbTime.setProgress(smsTimes - 1);

        tvOnLength.setText(smsOn + " ms");
        tvOffLength.setText(smsOff + " ms");
        tvTime.setText(smsTimes + " time(s)");
        // The stored percentage defaults to 0 when unset; the percent sign is added here.
        tvBatteryPercent.setText(getBattery() + "%");

        ivCallOnOff.setChecked(isCall());

        // Asks AlarmFun to reconnect NotificationService when it is not running and AlarmFun
        // allows a start. The switches below still show stored preferences whether or not that
        // works.
        if (!AlarmFun.isMyServiceRunning(NotificationService.class, this)) {
            if (AlarmFun.allowStartNotificationService(this)) {
                AlarmFun.tryReconnectServiceCo(this);
            }
        }

        ivSMSOnOff.setChecked(SharePreferenceUtils.getInstance(this).getSMS());
        ivManageApp.setChecked(SharePreferenceUtils.getInstance(this).getNotification());

        ivNormalMode.setChecked(isNormalMode());
        ivVibrateMode.setChecked(isVibrateMode());
        ivSilentMode.setChecked(isSilentMode());
        swScreenOn.setChecked(SharePreferenceUtils.getInstance(this).getDisableScreenOn());

        initDNDMode();
        // Any stored value other than 0 or 1 shows as the back flash.
        int idFlash = SharePreferenceUtils.getInstance(this).getFlash();
        if (idFlash == 0) {
            tvFlash.setText(getString(R.string.all_flash));
        } else if (idFlash == 1) {
            tvFlash.setText(getString(R.string.frontflash));
        } else {
            tvFlash.setText(getString(R.string.backflash));
        }
    }

    /**
     * Formats both stored HHMM times with two digits each: 2230 shows as "22:30" and 5 shows as
     * "00:05". The DND switch and row states are then set from the stored flag.
     */
    private void initDNDMode() {
        int startTime = sharePreferenceUtils.getDNDStartTime();
        int hour = startTime / 100;
        int min = startTime % 100;
        String stringHour = String.format("%02d", hour);
        String stringMinute = String.format("%02d", min);
        tvDNDStartSecond.setText(stringHour + ":" + stringMinute);

        int stopTime = sharePreferenceUtils.getDNDStopTime();
        int hourStop = stopTime / 100;
        int minuteStop = stopTime % 100;
        stringHour = String.format("%02d", hourStop);
        stringMinute = String.format("%02d", minuteStop);
        tvDNDStopSecond.setText(stringHour + ":" + stringMinute);

        boolean onOff = sharePreferenceUtils.isDNDOnOff();
        swDND.setChecked(onOff);
        setViewDNDEnable(onOff);

    }

    /**
     * Enabling the rows also controls whether taps on them reach onClick. Only the row titles
     * change color; both time texts stay gray either way.
     */
    private void setViewDNDEnable(boolean enable) {
        findViewById(R.id.rl_DND_start).setEnabled(enable);
        findViewById(R.id.rl_DND_stop).setEnabled(enable);
        if (enable) {
            tvDNDStart.setTextColor(getResources().getColor(R.color.textBlack));
            tvDNDStop.setTextColor(getResources().getColor(R.color.textBlack));
            tvDNDStartSecond.setTextColor(getResources().getColor(R.color.text_gray));
            tvDNDStopSecond.setTextColor(getResources().getColor(R.color.text_gray));
        } else {
            tvDNDStart.setTextColor(getResources().getColor(R.color.text_gray));
            tvDNDStop.setTextColor(getResources().getColor(R.color.text_gray));
            tvDNDStartSecond.setTextColor(getResources().getColor(R.color.text_gray));
            tvDNDStopSecond.setTextColor(getResources().getColor(R.color.text_gray));
        }
    }

    private SeekBar.OnSeekBarChangeListener onSeekBar = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // On and off lengths are (progress+1)*50 ms, so progress 0 gives 50 ms and a length is
            // never 0. Times are progress+1, so at least 1. A running test gets new on and off
            // lengths at once, but not a new times count. Every change commits to storage, and any
            // exception is silently dropped.
            int time = 0;
            try {
                switch (seekBar.getId()) {
                    case R.id.sbOnLength:
                        if (flashManager != null) {
                            flashManager.setTime_on((progress + 1) * 50);
                        }
                        time = (progress + 1) * 50;
                        tvOnLength.setText(time + " ms");
                        setOnLength(time);
                        break;
                    case R.id.sbOffLength:
                        if (flashManager != null) {
                            flashManager.setTime_off((progress + 1) * 50);
                        }

                        time = (progress + 1) * 50;
                        tvOffLength.setText(time + " ms");
                        setOffLength(time);
                        break;
                    case R.id.sbTime:
                        time = progress + 1;
                        tvTime.setText(time + " time(s)");
                        setTimes(time);
                        break;
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * The try covers a call made before initData has set the editor; in that case only the field
     * changes.
     */
    public void setOnOff(boolean onOff) {
        try {
            isOnOff = onOff;
            Log.d("TEST", "set on off: " + onOff);
            editor.putBoolean("flash_alert", isOnOff);
            editor.commit();
        } catch (Exception e) {

        }
    }

    /**
     * Reads "flash_alert", which defaults to false, so alerts start off on a fresh install.
     */
    public boolean isOnOff() {
        isOnOff = pre.getBoolean("flash_alert", false);
        Log.d("TEST", "on off: " + isOnOff);
        return isOnOff;
    }

    /**
     * Defaults to 150 ms when unset. Values saved through onSeekBar are always multiples of 50
     * from 50 up.
     */
    public int getOnLength() {
        smsOn = pre.getInt("sms_on", 150);
        return smsOn;
    }

    /**
     * commit writes synchronously, so every seek bar step does a disk write on the UI thread.
     */
    public void setOnLength(int on_length) {
        smsOn = on_length;
        editor.putInt("sms_on", smsOn);
        editor.commit();
    }

    public int getOffLength() {
        smsOff = pre.getInt("sms_off", 150);
        return smsOff;
    }

    public void setOffLength(int off_length) {
        smsOff = off_length;
        editor.putInt("sms_off", smsOff);
        editor.commit();
    }

    /**
     * Defaults to 10 repeats when unset.
     */
    public int getTimes() {
        smsTimes = pre.getInt("times", 10);
        return smsTimes;
    }

    public void setTimes(int times) {
        smsTimes = times;
        editor.putInt("times", smsTimes);
        editor.commit();
    }

    public int getBattery() {
        battery = pre.getInt("battery", 0);
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
        editor.putInt("battery", battery);
        editor.commit();
    }

    /**
     * Callers pass the full label text, unlike initData, which appends the "%" itself.
     */
    public void updateBattery(String text) {
        tvBatteryPercent.setText(text);
    }

    /**
     * Call alerts default to on when the key is unset.
     */
    public boolean isCall() {
        isCall = pre.getBoolean("call", true);
        return isCall;
    }

    public void setCall(boolean isCall) {
        this.isCall = isCall;
        editor.putBoolean("call", isCall);
        editor.commit();
    }

    public boolean isNormalMode() {
        isNormalMode = pre.getBoolean("nomal", true);
        return isNormalMode;
    }

    public void setNormalMode(boolean isNormalMode) {
        this.isNormalMode = isNormalMode;
        editor.putBoolean("nomal", isNormalMode);
        editor.commit();
    }

    public boolean isVibrateMode() {
        isVibrateMode = pre.getBoolean("vibrate", true);
        return isVibrateMode;
    }

    public void setVibrateMode(boolean isVibrateMode) {
        this.isVibrateMode = isVibrateMode;
        editor.putBoolean("vibrate", isVibrateMode);
        editor.commit();
    }

    public boolean isSilentMode() {
        isSilentMode = pre.getBoolean("silent", true);
        return isSilentMode;
    }

    public void setSilentMode(boolean isSilentMode) {
        this.isSilentMode = isSilentMode;
        editor.putBoolean("silent", isSilentMode);
        editor.commit();
    }

    /**
     * Changes the locale on the shared Resources configuration, then starts a fresh MainActivity
     * and finishes this one. The new onCreate loads strings in the new language, and the static
     * callEvent stays registered and is reused.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, dm);
        Intent refresh = new Intent(this, MainActivity.class);
        startActivity(refresh);
        finish();
    }

    /**
     * From Android M on, this collects whichever of CAMERA and READ_PHONE_STATE are missing. If
     * any are missing, it requests them with code 10 and onRequestPermissionsResult decides the
     * result. Otherwise alerts are enabled at once. Below M, permissions are granted at install,
     * so it enables directly.
     */
    final void checkPermission() {
        arrPermission = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AppUtils.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA)) {
                arrPermission.add(Manifest.permission.CAMERA);
            }
            if (!AppUtils.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                arrPermission.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (!arrPermission.isEmpty()) {
                requestPermissions(arrPermission.toArray(new String[0]), 10);
            } else {
                if (ivEnableAll != null) {
                    ivEnableAll.setBackgroundResource(R.drawable.btn_on);
                    ivEnableAll.setText(getString(R.string.btnDisable));
                    setOnOff(true);
                    ViewFlash.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.blink);
                    ViewFlash.startAnimation(animation);
                    UtilsApp.ShowToastShort(this, getString(R.string.enabledes));
                }
            }
        } else {
            ivEnableAll.setBackgroundResource(R.drawable.btn_on);
            ivEnableAll.setText(getString(R.string.btnDisable));
            setOnOff(true);
            ViewFlash.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.blink);
            ViewFlash.startAnimation(animation);
            UtilsApp.ShowToastShort(this, getString(R.string.enabledes));
        }
        // Runs even while a permission request is pending, so the groups reflect the stored flag
        // as it stands now.
        setEnable();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10: {
                try {
                    int count = 0;
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.CAMERA)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                count++;
                            }
                        } else if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                count++;
                            }
                        }
                    }
                    if (count != arrPermission.size()) {
                        if (ivEnableAll != null) {
                            ivEnableAll.setBackgroundResource(R.drawable.btn_off);
                            ivEnableAll.setText(getString(R.string.btnEnable));
                            setOnOff(false);
                            ViewFlash.setVisibility(View.GONE);
                            setEnable();

                        }
                        Toast.makeText(MainActivity.this, getString(R.string.permission_deny), Toast.LENGTH_SHORT).show();
                    } else {
                        if (ivEnableAll != null) {
                            ivEnableAll.setBackgroundResource(R.drawable.btn_on);
                            ivEnableAll.setText(getString(R.string.btnDisable));
                            setOnOff(true);
                            ViewFlash.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(this, R.anim.blink);
                            ViewFlash.startAnimation(animation);
                            setEnable();
                            // On success, a FlashManager is also started as a demo, with 3 as its
                            // fourth argument.
                            flashManager = FlashManager.getInstance(this, getOnLength(), getOffLength(), 3, false);
                            new Thread(flashManager).start();
                        }
                    }

                } catch (Exception ex) {

                }
                return;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Looks at the first front-facing camera only and returns its FLASH_INFO_AVAILABLE value, or
     * false if there is no front camera. A null characteristic fails on unboxing, and
     * showDialogFlash catches that.
     */
    boolean hasFlashForFrontCamera(CameraManager cm) throws CameraAccessException {
        for (final String cameraId : cm.getCameraIdList()) {
            final CameraCharacteristics characteristics = cm.getCameraCharacteristics(cameraId);
            if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                return characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            }
        }
        return false;
    }

    /**
     * Below M the feature is reported as unsupported. Any failure while checking the camera is
     * treated the same as having no front flash.
     */
    public void showDialogFlash() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            dialogNoSupport();
        } else {
            CameraManager cm = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                if (hasFlashForFrontCamera(cm)) {
                    managerFlash();
                } else {
                    noticeNoneFrontFlash();
                }
            } catch (Exception ex) {
                noticeNoneFrontFlash();
                ex.printStackTrace();
            }
        }
    }

    /**
     * The empty button listener only gives the button a label; AlertDialog dismisses on any button
     * press.
     */
    public void dialogNoSupport() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.notice));
        builder.setMessage(getString(R.string.not_support_flash));

        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    public void noticeNoneFrontFlash() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.notice));
        builder.setMessage(getString(R.string.front_flash_detected));

        builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Preselects the stored choice. Picking an item stops any running test, so the next test uses
     * the new flash, then updates the label with the same 0/1/other mapping as initData and saves
     * the index.
     */
    public void managerFlash() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.flashmangaer);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.listFlash), SharePreferenceUtils.getInstance(this).getFlash(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (flashManager != null) {
                    flashManager.stop();
                    flashManager = null;
                }

                if (which == 0) {
                    tvFlash.setText(getString(R.string.all_flash));
                } else if (which == 1) {
                    tvFlash.setText(getString(R.string.frontflash));
                } else tvFlash.setText(getString(R.string.backflash));
                SharePreferenceUtils.getInstance(MainActivity.this).setFlash(which);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Builds a custom dialog from dialog_one_button. Accept leads to a tap target on the enable
     * button, whose click runs checkPermission and clears the first-install flag through
     * GuideTargetListener. Exit closes every activity in the task. Failures are only logged.
     */
    private void showPermissionRationale() {
        try {
            final AlertDialog builder = new AlertDialog.Builder(this).create();
            View dialogLayout = View.inflate(this, R.layout.dialog_one_button, null);
            builder.setIcon(R.drawable.logo);
            builder.setView(dialogLayout);

            // requestFeature has to be called before the dialog window's content is set up, which
            // is why it runs before show.
            if (builder.getWindow() != null) {
                builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }

            TextView title = dialogLayout.findViewById(R.id.title);
            TextView message = dialogLayout.findViewById(R.id.message);
            title.setText(getString(R.string.app_permission));
            message.setText(getString(R.string.perm_rationale));

            Button btnAccept = dialogLayout.findViewById(R.id.dlg_one_button_btn_ok);
            btnAccept.setOnClickListener(v -> {
                builder.dismiss();
                TapTargetView.showFor(MainActivity.this, TapTarget.forView(findViewById(R.id.ivEnableAll), getString(R.string.click_to_start), mGuide)

                        .dimColor(android.R.color.white).outerCircleColor(R.color.outerCircleColor).targetCircleColor(android.R.color.black)
                        .transparentTarget(true).textColor(android.R.color.white), new GuideTargetListener(MainActivity.this));
            });

            Button btnExit = dialogLayout.findViewById(R.id.dlg_one_button_btn_exit);
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builder.dismiss();
                    finishAffinity();
                }
            });
            TextView tvPolicy = dialogLayout.findViewById(R.id.tvPolicy);
            tvPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilsApp.OpenBrower(MainActivity.this, getString(R.string.link_policy));
                }
            });


            // Touches outside do not close the dialog; cancelability is not changed.
            builder.setCanceledOnTouchOutside(false);
            try {
                builder.show();
            } catch (Exception ex) {
                Log.e("Flashalert", "loi roi1");
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            Log.e("Flashalert", "loi roi2");
        }
    }

    /**
     * The choice is saved through setGuide(false), so initData keeps lr6 hidden on later launches.
     */
    private void showDialogHide() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.hide_guide));
        builder.setMessage(getString(R.string.hide_guide_des));

        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                findViewById(R.id.lr6).setVisibility(View.GONE);
                SharePreferenceUtils.getInstance(MainActivity.this).setGuide(false);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Preselects the stored language. Picking one updates the label, and setSaveLanguage then
     * recreates the activity in that language.
     */
    public void showDialogLanguage() {
        final String[] arrLanguage = getResources().getStringArray(R.array.arrLanguage);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.language_setting);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.arrLanguage), sharePreferenceUtils.getLanguageIndex(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvLanguage.setText(arrLanguage[which]);
                setSaveLanguage(which);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Maps 0 to "en" and 1 to "pt". Any other index is saved as 2 and uses "vi", so the stored
     * index stays within 0 to 2.
     */
    public void setSaveLanguage(int which) {
        if (which == 0) {
            sharePreferenceUtils.saveLanguageIndex(0);
            setLocale("en");
        } else if (which == 1) {
            sharePreferenceUtils.saveLanguageIndex(1);
            setLocale("pt");
        } else {
            sharePreferenceUtils.saveLanguageIndex(2);
            setLocale("vi");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flashManager != null) {
            flashManager.stop();
            flashManager = null;
        }
    }
}

/*
 * Runs while a call rings and drives the camera flash. onCreate registers a screen-off receiver
 * that stops the current flasher, plus a phone-state receiver that repeats CallEvent's start and
 * stop logic. It then attaches a PhoneStateListener. On ringing, the listener picks the preference
 * for the current ringer mode and skips flashing inside the do-not-disturb window. It then checks
 * the flash, call and battery settings before starting a FlashManager on its own thread. The
 * flashManager field is shared by the listener, the screen-off receiver and onDestroy, and each of
 * them stops it before dropping or replacing it.
 */
package com.zallanor.flashalerts.listener;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zallanor.flashalerts.R;
import com.zallanor.flashalerts.services.Serviceloop.AlarmFun;
import com.zallanor.flashalerts.ui.activities.MainActivity;
import com.zallanor.flashalerts.ultis.SharePreferenceUtils;

import java.util.Calendar;

public class CallService extends Service {
    private static boolean isIncoming = false;
    private static int lastState = 0;
    private AudioManager am;
    /**
     * The flasher this service last started. It is nulled when the screen turns off and replaced
     * on each qualifying ring.
     */
    private FlashManager flashManager;
    /**
     * Battery percent, read once in onCreate. Later rings compare this value, not a fresh reading,
     * with the threshold.
     */
    private int mBattery;
    private Context mContext;
    MyPhoneStateListener myPhoneStateListener;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Turning the screen off, for example with the power key during a ring, stops this
            // service's flasher.
            if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                Log.e("flashflash", "Callservice tat flash ");
                if (CallService.this.flashManager != null) {
                    CallService.this.flashManager.stop();
                    CallService.this.flashManager = null;
                }
            }
        }
    };
    private BroadcastReceiver mCallEvent = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Overwrites the outer field, so the listener then reads preferences through this
            // instance.
            CallService.this.sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
            if (intent.getAction().equalsIgnoreCase("android.intent.action.PHONE_STATE")) {
                if (intent.getExtras().getString("state").equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Starting an already running service calls onStartCommand again without a
                        // new onCreate.
                        ContextCompat.startForegroundService(context, new Intent(context, CallService.class));
                    } else {
                        context.startService(new Intent(context, CallService.class));
                    }
                } else {
                    // Stops whatever flasher FlashManager currently holds. stopService then
                    // triggers onDestroy, which stops this service's own flasher and detaches the
                    // listener.
                    FlashManager.getInstance(context).stop();

                    if (AlarmFun.isMyServiceRunning(CallService.class, context)) {
                        Log.e("status", "Case : 00000 BroadcastReceiver");
                        context.stopService(new Intent(context, CallService.class));
                    }
                }
            }
        }
    };
    private SharePreferenceUtils sharePreferenceUtils;

    private class MyPhoneStateListener extends PhoneStateListener {
        private MyPhoneStateListener() {
        }

        public void onCallStateChanged(int state, String incomingNumber) {
            boolean ringerModeOn;
            // Idle is ignored; off-hook (call answered) stops the flash.
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                try {
                    if (state != TelephonyManager.CALL_STATE_RINGING) {
                        if (state != TelephonyManager.CALL_STATE_OFFHOOK) {
                            Log.e("status", "Case : default " + String.valueOf(state));
                        } else {
                            Log.e("status", "Case : 22222 ");
                            // Uses FlashManager's shared instance rather than the field, so it
                            // stops a flasher started elsewhere too.
                            if (FlashManager.getInstance(CallService.this.mContext).isRunning()) {
                                FlashManager.getInstance(CallService.this.mContext).stop();
                            }
                        }
                    } else {
                        // The ringer mode decides which per-mode preference enables flashing.
                        // Unknown modes never flash.
                        switch (CallService.this.am.getRingerMode()) {
                            case AudioManager.RINGER_MODE_SILENT:
                                ringerModeOn = CallService.this.sharePreferenceUtils.isSilentMode();
                                break;
                            case AudioManager.RINGER_MODE_VIBRATE:
                                ringerModeOn = CallService.this.sharePreferenceUtils.isVibrateMode();
                                break;
                            case AudioManager.RINGER_MODE_NORMAL:
                                ringerModeOn = CallService.this.sharePreferenceUtils.isNormalMode();
                                break;
                            default:
                                ringerModeOn = false;
                                break;
                        }
                        Calendar mCal = Calendar.getInstance();
                        // The time is packed as HHMM, for example 21:45 becomes 2145.
                        int hour = mCal.get(Calendar.HOUR_OF_DAY);
                        int minute = mCal.get(Calendar.MINUTE);
                        int curTime = (hour * 100) + minute;
                        int startT = CallService.this.sharePreferenceUtils.getDNDStartTime();
                        int stopT = CallService.this.sharePreferenceUtils.getDNDStopTime();
                        // Shift times past midnight so a do-not-disturb window spanning midnight compares correctly
                        if (stopT < startT) {
                            stopT += 2400;
                        }
                        // Example window 2200 to 0600: stopT becomes 3000. At 01:30, curTime 130
                        // becomes 2530 and falls inside, so there is no flash. At 12:00, curTime
                        // 1200 becomes 3600 and falls outside. Equal start and stop times give an
                        // empty window that never blocks.
                        if (curTime < startT) {
                            curTime += 2400;
                        }
                        // The window blocks flashing only while the do-not-disturb switch is on.
                        if (curTime >= startT && curTime < stopT && CallService.this.sharePreferenceUtils.isDNDOnOff()) {
                            return;
                        }

                        // The battery must be strictly above the threshold. For example, 20
                        // percent against a threshold of 20 does not flash.
                        if (CallService.this.sharePreferenceUtils.isFlashOnOff() && CallService.this.sharePreferenceUtils.isCall() && ringerModeOn && CallService.this.mBattery > CallService.this.sharePreferenceUtils.getBattery()) {
                            Log.e("status", "CALL_STATE_RINGING Case : 111111");
                            // The previous flasher is stopped before replacing it, so two threads
                            // never drive the torch at once.
                            if (CallService.this.flashManager != null) {
                                CallService.this.flashManager.stop();
                                CallService.this.flashManager = null;
                            }
                            // On and off lengths come from preferences on every ring, so setting
                            // changes apply to the next call.
                            CallService.this.flashManager = FlashManager.getInstance(CallService.this.mContext, CallService.this.sharePreferenceUtils.getOnLength(), CallService.this.sharePreferenceUtils.getOffLength(), 0, ringerModeOn);

                            // Running the flasher on a new thread lets the listener callback
                            // return at once.
                            new Thread(CallService.this.flashManager).start();
                            Log.e("status", "Case : 111111");
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public void resScreen() {
        // Paired with the unregister in onDestroy. Calling this twice would register mReceiver
        // twice.
        registerReceiver(this.mReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
    }

    public void onCreate() {
        super.onCreate();
        Log.e("status", "onCreateService()");
        Log.e("status", "onStartCommand()");
        resScreen();
        registerReceiver(this.mCallEvent, new IntentFilter("android.intent.action.PHONE_STATE"));
        this.myPhoneStateListener = new MyPhoneStateListener();

        try {
            // Preferences, audio manager and battery are set before listen. The listener may be
            // called with the current state as soon as it attaches, and it reads these fields.
            this.sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
            this.mContext = this;
            this.am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            this.mBattery = getBatteryLevel(this.mContext);
            Log.e("status", "myPhoneStateListener()");
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(this.myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IBinder onBind(Intent intent) {
        // Binding is not supported. The service is only started.
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Foreground mode is entered on each start command, which meets the startForegroundService
        // deadline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startInForeground();
        }
        // START_STICKY asks the system to recreate the service after it is killed. The intent may
        // then be null, which this method does not read.
        return START_STICKY;
    }

    /**
     * The receivers and the phone-state listener are removed, so a later service's ring does not
     * also wake this one's listener and start a flasher that nothing stops. This service's own
     * flasher stops too, even when a later flasher has taken FlashManager's instance.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.flashManager != null) {
            this.flashManager.stop();
        }
        try {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(this.myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            unregisterReceiver(this.mReceiver);
            unregisterReceiver(this.mCallEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBatteryLevel(Context context) {
        try {
            // Passing a null receiver returns the sticky battery intent without registering
            // anything. If no such intent exists, the exception path returns 50.
            Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level == -1 || scale == -1) {
                return 50;
            }
            // For example, level 45 with scale 100 gives 45, and level 3 with scale 4 gives 75.
            return (int) ((level / (float) scale) * 100.0f);
        } catch (Exception e) {
            return 50;
        }
    }

    private void startInForeground() {
        // The channel id is the app name string. The notification only needs that channel to exist
        // by the time startForeground posts it.
        Notification notification = new NotificationCompat.Builder(this, getResources().getString(R.string.app_name)).setSmallIcon(R.drawable.ic_flash_noti).setContentTitle(getResources().getString(R.string.app_name)).setContentText("is Enabled").setTicker("TICKER").setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0)).build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getResources().getString(R.string.app_name), getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("is Enabled");
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Notification id 1 is distinct from AutoStart's 100, so the two notifications do not
        // replace each other.
        startForeground(1, notification);
    }
}

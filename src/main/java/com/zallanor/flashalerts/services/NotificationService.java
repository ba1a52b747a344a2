/*
 * Flashes the camera light when a notification arrives from the default SMS app or from a package
 * in a saved app list, running as the system's notification listener. Binding loads the preference
 * store and app list into static fields and registers a screen-off receiver that stops any running
 * flash. Unbinding and destroy clear the active flag, and destroy restarts the keep-alive path in
 * AlarmFun when allowed. flashOn gates each flash on ringer mode, a do-not-disturb time window,
 * the master flash switch and battery level, then runs a FlashManager on a new thread.
 */
package com.zallanor.flashalerts.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.zallanor.flashalerts.listener.FlashManager;
import com.zallanor.flashalerts.model.ApplicationInfo;
import com.zallanor.flashalerts.model.ApplicationInfoToShow;
import com.zallanor.flashalerts.services.Serviceloop.AlarmFun;
import com.zallanor.flashalerts.ultis.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationService extends NotificationListenerService {
	/**
	 * Static flag set by onBind and onRebind and cleared by onUnbind and onDestroy, read through
	 * isActive().
	 */
	private static boolean isActive = false;
	private FlashManager flashManager;
	BroadcastReceiver mBroadcastReceiver = null;
	/**
	 * In-memory copy of the chosen apps, loaded from preferences in onBind; it stays null until
	 * then, so the add and remove helpers do nothing before a bind.
	 */
	public static ArrayList<ApplicationInfo> appList;

	/**
	 * Static preference store set in onBind; flashOn reads it directly, so flashOn depends on a
	 * prior bind.
	 */
	private static SharePreferenceUtils pre;
	private AudioManager am;

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		super.onNotificationRemoved(sbn);
	}

	public static boolean isActive() {
		return isActive;
	}

	public static void addAppList(ApplicationInfoToShow app) {
		try {
			if (appList != null) {
				appList.add(app.toApplicationInfo());
			}
		} catch (Exception e) {

		}
	}

	public static void removeAppList(ApplicationInfoToShow app) {
		try {
			if (appList != null) {
				// Removes the first entry equal to the converted app under its equals method;
				// exceptions are swallowed as in addAppList.
				appList.remove(app.toApplicationInfo());
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		// Any exception in this handler is swallowed, so a failure only means no flash for that
		// notification.
		try {
			// With no default SMS app, getDefaultSmsAppPackageName returns null and nothing counts as SMS.
			if (sbn.getPackageName().equalsIgnoreCase(getDefaultSmsAppPackageName(this))
					&& SharePreferenceUtils.getInstance(this).getSMS()) {
				// When the screen-on suppression setting is on and the screen is lit, the SMS path
				// does nothing.
				if (SharePreferenceUtils.getInstance(this).getDisableScreenOn() && isScreenOn()) {

				} else {
					flashOn();
				}
			} else if (SharePreferenceUtils.getInstance(this).getNotification()) {
				if (SharePreferenceUtils.getInstance(this).getDisableScreenOn() && isScreenOn())
					return;
				if (appList == null || appList.size() == 0)
					return;
				// Each matching entry calls flashOn, and each call stops the previous flash, so a
				// package listed twice restarts the flash.
				for (ApplicationInfo app : appList) {
					if (sbn.getPackageName().equalsIgnoreCase(app.getPackageName())) {
						flashOn();
					}
				}
			}
		} catch (Exception e) {

		}
	}

	public final boolean isScreenOn() {
		return ((PowerManager) getSystemService(POWER_SERVICE)).isScreenOn();
	}

	/**
	 * Stops the current flash and drops it when the screen turns off; registered by resScreen.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Log.e("flashflash", "Notification tat flash ");
				if (flashManager != null) {
					flashManager.stop();
					flashManager = null;
				}
			}
		}
	};

	public void resScreen() {
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	public void flashOn() {
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Starts true; only a ringer mode whose own setting is off turns it false, and any mode
		// outside the three cases keeps it true.
		boolean flash = true;

		// each ringer mode is checked against its own setting only
		switch (am.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			if (!pre.isSilentMode()) {
				flash = false;
			}
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			if (!pre.isVibrateMode()) {
				flash = false;
			}
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			if (!pre.isNormalMode())
				flash = false;
			break;
		}

        SharePreferenceUtils utils = SharePreferenceUtils.getInstance(this);

        Calendar cal = Calendar.getInstance();
        // Time of day packed as HHMM, e.g. 21:05 gives 2105.
        int current = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
        int timePickerstart = utils.getDNDStartTime();
        int timePickerStop = utils.getDNDStopTime();
        // A window crossing midnight is stretched into the next day: start 2200 and stop 0600 make
        // stop 3000.
        if (timePickerstart > timePickerStop) {
            // xet sang dem
            timePickerStop = timePickerStop + 2400;
        }
        // Times before start move into the next day: in the 2200 to 3000 window, 0130 becomes 2530
        // and falls inside, while 1200 becomes 3600 and falls outside; in a 0900 to 1700 window,
        // 0800 becomes 3200 and is outside.
        if (current < timePickerstart) {
            current = current + 2400;
        }

        // alarmUp means quiet hours apply, and then nothing flashes.
        boolean alarmUp = (current >= timePickerstart && current < timePickerStop && utils.isDNDOnOff());
        if (!alarmUp) {
			// Battery must be strictly above the saved threshold; getBatteryLevel returns 50 when
			// the level can't be read.
			if (flash && pre.isFlashOnOff() && getBatteryLevel(this) > pre.getBattery()) {
				if (flashManager != null) {
					flashManager.stop();
					flashManager = null;
				}
				// The previous manager is stopped before a new one is built from the saved on
				// length, off length and count, then run on its own thread.
				flashManager = FlashManager.getInstance(this, pre.getOnLength(), pre.getOffLength(), pre.getTimes(), false);
				new Thread(flashManager).start();
			} else {
				Log.e("TEST", "not have noty");
			}
		}
	}

	@Override
	public IBinder onBind(Intent mIntent) {
		try {
			isActive = true;
			resScreen();
			pre = SharePreferenceUtils.getInstance(this);
			// appList is replaced from preferences on each onBind.
			appList = pre.getAppList();
		} catch (Exception e) {

		}
		return super.onBind(mIntent);
	}

	@Override
	public void onRebind(Intent intent) {
		isActive = true;
		resScreen();
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		isActive = false;
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		isActive = false;
		super.onDestroy();

		try {
			// Unregistering a receiver that is not registered throws, which is caught here.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Schedules a restart through AlarmFun when listener access, the master switch and SMS or
		// notification alerts are all on.
		if (AlarmFun.allowStartNotificationService(this))
			AlarmFun.neverEnding(this);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		if (AlarmFun.allowStartNotificationService(this))
			AlarmFun.neverEnding(this);
		super.onTaskRemoved(rootIntent);

	}

	/**
	 * Before KitKat, this falls back to the first activity that handles the MMS-SMS view intent
	 * and returns null if there is none.
	 */
	public String getDefaultSmsAppPackageName(Context context) {
		// get Default SMS App in KitKat
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return Telephony.Sms.getDefaultSmsPackage(context);
		}
		// For previous Android versions
		// Return the first SMS App found
		// Handle case if no SMS App was found
		else {
			Intent intent = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT)
					.setType("vnd.android-dir/mms-sms");
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);

			if (list != null && !list.isEmpty()) {
				return list.get(0).activityInfo.packageName;
			} else {
				return null;
			}
		}

	}

	public int getBatteryLevel(Context context) {

		try {
			Intent batteryIntent = context
					.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int level = batteryIntent.getIntExtra("level", -1);
			int scale = batteryIntent.getIntExtra("scale", -1);
			if (!(level == -1 || scale == -1)) {
				// Percent from level over scale, e.g. level 45 of scale 100 gives 45; the float
				// cast avoids integer division.
				return (int) ((level / (float) scale) * 100.0f);
			}
		} catch (Exception e) {
			return 50;
		}

		return 50;
	}

}

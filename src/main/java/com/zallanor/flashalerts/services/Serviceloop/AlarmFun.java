/*
 * Keeps NotificationService alive. Alarms send a repeat broadcast to AlarmRepeatReceiver, which,
 * like the other receivers, checks isMyServiceRunning and allowStartNotificationService and then
 * calls tryReconnectServiceCo to toggle the component and request a rebind. setAlarmRepeat and
 * neverEnding build the same PendingIntent (same receiver, action and request code 1111), so each
 * cancel removes the alarm set by either method and at most one such alarm is pending. getCalendar
 * turns HHMM settings into the next matching time.
 */
package com.zallanor.flashalerts.services.Serviceloop;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.util.Log;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zallanor.flashalerts.services.NotificationService;
import com.zallanor.flashalerts.ultis.SharePreferenceUtils;

import java.util.Calendar;
import java.util.Set;

public class AlarmFun {

    /**
     * Extra key whose true value marks an alarm broadcast as a repeat check; AlarmRepeatReceiver
     * ignores intents without it.
     */
    public static final String REPEATSERVICE = "RepeatService";

    public static void setAlarmRepeat(Context context) {
        Intent intent = new Intent(context, AlarmRepeatReceiver.class);
        intent.setAction("com.alarmfun.repeat");
        intent.putExtra(AlarmFun.REPEATSERVICE, true);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 1111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmService.cancel(contentIntent);

        // One minute ahead, set as an exact wall-clock alarm that wakes the device and may fire
        // while idle.
        long trigger = System.currentTimeMillis() + 1000 * 60;
        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmService, AlarmManager.RTC_WAKEUP, trigger, contentIntent);

    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name against each running service entry.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", true + "");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", false + "");
        return false;
    }

    public static void neverEnding(Context context) {
        //restart service while device awake
        context.sendBroadcast(new Intent("haymen.restart.service"));

        //restart service while device slept
        long trigger = System.currentTimeMillis() + 51;
        // Same intent as setAlarmRepeat, so the cancel below replaces a pending one-minute alarm
        // with this one set 51 ms ahead.
        Intent intent = new Intent(context, AlarmRepeatReceiver.class);
        intent.setAction("com.alarmfun.repeat");
        intent.putExtra(AlarmFun.REPEATSERVICE, true);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 1111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmService.cancel(contentIntent);
        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmService, AlarmManager.RTC_WAKEUP, trigger, contentIntent);
    }

    /**
     * Reads time as HHMM: 2230 gives 22:30:00 today, or tomorrow if that moment has passed; 0
     * gives midnight.
     */
    public static Calendar getCalendar(int time) {

        int hour = time / 100;
        int mins = time % 100;

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, mins);
        calendar.set(Calendar.SECOND, 0);

        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        return calendar;
    }

    public static void tryReconnectServiceCo(Context context) {
        PackageManager pm = context.getPackageManager();

        // Disabling then enabling the component makes the system drop and bind the listener again;
        // DONT_KILL_APP keeps the app process running.
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // On N and later, requestRebind also asks the system to bind the listener again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(new ComponentName(context, NotificationService.class));
        }
    }

    public static boolean isNotificationListenerServiceEnabled(Context context) {
        Set<String> packages = NotificationManagerCompat.getEnabledListenerPackages(context);
        // True only when this package has been granted notification listener access.
        if (packages.contains(context.getPackageName())) {
            return true;
        }
        return false;
    }

    public static boolean allowStartNotificationService(Context context) {
        // Needs listener access and the master switch, plus at least one of SMS or notification
        // alerts.
        return (isNotificationListenerServiceEnabled(context)
                && SharePreferenceUtils.getInstance(context).getEnable()) && (SharePreferenceUtils.getInstance(context).getSMS()
                || SharePreferenceUtils.getInstance(context).getNotification());
    }
}

/*
 * Handles a broadcast, logged as a reboot, by restoring the app's background pieces. It reads the
 * "data_app" preferences and posts notification 100, which says whether flash alerts are enabled
 * and opens MainActivity with its parent stack when tapped. It then registers a CallEvent receiver
 * for phone-state broadcasts on the application context. If AlarmFun reports that
 * NotificationService is not running and may be started, it asks AlarmFun to reconnect it. Any
 * exception skips the remaining steps without a trace.
 */
package com.zallanor.flashalerts.listener;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.zallanor.flashalerts.R;
import com.zallanor.flashalerts.services.NotificationService;
import com.zallanor.flashalerts.services.Serviceloop.AlarmFun;
import com.zallanor.flashalerts.ui.activities.MainActivity;

public class AutoStart extends BroadcastReceiver {

    /**
     * Static, so every instance shares it; each onReceive reassigns it before reading
     * "flash_alert".
     */
    private static SharedPreferences pre;
    /**
     * The builder and the channel use the same id. On Android O and later, a notification whose
     * channel does not exist is not shown.
     */
    private String chanelID = "fa_ch_1";

    public void onReceive(Context context, Intent intent) {
        Log.e("status", "reboot");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // MODE_MULTI_PROCESS rereads values written by another process. Older releases
                // fall back to MODE_PRIVATE.
                pre = context.getSharedPreferences("data_app", Context.MODE_MULTI_PROCESS);
            } else {
                pre = context.getSharedPreferences("data_app", Context.MODE_PRIVATE);
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, this.chanelID).setSmallIcon(R.drawable.ic_flash_noti).setContentText("Touch for other options.");
            Intent resultIntent = new Intent(context, MainActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // FLAG_UPDATE_CURRENT: repeated boots replace the extras of an existing pending intent
            // instead of keeping stale ones.
            mBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
            mBuilder.setOngoing(false);
            mBuilder.setAutoCancel(true);

            // A missing "flash_alert" key counts as enabled, so a fresh install reports "is
            // Enabled".
            if (pre.getBoolean("flash_alert", true)) {
                mBuilder.setContentTitle(context.getResources().getString(R.string.app_name) + " is Enabled");
            } else {
                mBuilder.setContentTitle(context.getResources().getString(R.string.app_name) + " is Disabled");
            }

            // The channel is created before notify, so the first post on O and later already has a
            // channel to land in.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel(context);
                mBuilder.setChannelId(this.chanelID);
            }
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(100, mBuilder.build());

            // A new CallEvent is registered on every receive, and nothing here unregisters it, so
            // it lasts as long as the process.
            context.getApplicationContext().registerReceiver(new CallEvent(), new IntentFilter("android.intent.action.PHONE_STATE"));

            // Reconnection happens only when both checks pass: the service is not already running,
            // and AlarmFun allows starting it.
            if (!AlarmFun.isMyServiceRunning(NotificationService.class, context) && AlarmFun.allowStartNotificationService(context)) {
                AlarmFun.tryReconnectServiceCo(context);
            }
            Log.e("status", "register again");
        } catch (Exception e) {
        }
    }

    /**
     * Only called on O and later. The inner version check guards against other callers, and
     * failures are ignored.
     */
    private void createNotificationChannel(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel's importance cannot be raised by later calls once the user has seen
                // it.
                NotificationChannel channel = new NotificationChannel(this.chanelID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(context.getString(R.string.app_name));
                context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
            }
        } catch (Exception e) {
        }
    }
}

/*
 * Handles the alarm broadcasts from AlarmFun. When the master switch is on and the intent carries
 * a true repeat extra, it reconnects NotificationService if the service is not running and is
 * allowed to start, holding a partial wake lock during the check. It does not schedule another
 * alarm.
 */
package com.zallanor.flashalerts.services.Serviceloop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.zallanor.flashalerts.services.NotificationService;
import com.zallanor.flashalerts.ultis.SharePreferenceUtils;

public class AlarmRepeatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (SharePreferenceUtils.getInstance(context).getEnable() == false)
            return;

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // The partial wake lock keeps the CPU running until it is released at the end of
        // onReceive.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
        wl.acquire();
        Bundle bd = intent.getExtras();
        // Broadcasts without extras, or with the repeat flag missing or false, do nothing beyond
        // taking and releasing the lock.
        if (bd != null) {
            boolean isRepeat = bd.getBoolean(AlarmFun.REPEATSERVICE, false);
            if(isRepeat) {
                if (!AlarmFun.isMyServiceRunning(NotificationService.class, context) &&
                        AlarmFun.allowStartNotificationService(context)) {
                    AlarmFun.tryReconnectServiceCo(context);
                }
            }
        }
        wl.release();
    }
}

/*
 * Reconnects NotificationService on any broadcast it receives, when the service is not running and
 * listener access, the master switch and at least one alert type are on.
 */
package com.zallanor.flashalerts.services.Serviceloop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallanor.flashalerts.services.NotificationService;

public class SensorReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AlarmFun.isMyServiceRunning(NotificationService.class, context)&&
                AlarmFun.allowStartNotificationService(context)) {
            AlarmFun.tryReconnectServiceCo(context);
        }
    }
}

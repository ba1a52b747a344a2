/*
 * Runs the same check as SensorReceiver on each received broadcast: if NotificationService is not
 * running but is allowed to start, it toggles the component and requests a rebind.
 */
package com.zallanor.flashalerts.services.Serviceloop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallanor.flashalerts.services.NotificationService;

public class UpgradeReceiver extends BroadcastReceiver {

    /**
     * Holds the Context from the latest onReceive call.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        if (!AlarmFun.isMyServiceRunning(NotificationService.class, context)&&
                AlarmFun.allowStartNotificationService(context)) {
            AlarmFun.tryReconnectServiceCo(context);
        }
    }
}

/*
 * Turns phone-state broadcasts into CallService lifecycle. A ringing state starts CallService, and
 * any other state stops the shared FlashManager and then stops CallService if it is running.
 */
package com.zallanor.flashalerts.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.zallanor.flashalerts.services.Serviceloop.AlarmFun;
import com.zallanor.flashalerts.ultis.SharePreferenceUtils;

public class CallEvent extends BroadcastReceiver {
    private SharePreferenceUtils sharePreferenceUtils;

    public void onReceive(Context context, Intent intent) {
        this.sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
        if (intent.getAction().equalsIgnoreCase("android.intent.action.PHONE_STATE")) {
            // Only the "state" extra is checked. Off-hook and idle both take the else branch.
            if (intent.getExtras().getString("state").equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On O and later, background starts must go through startForegroundService.
                    // The service must then call startForeground, which CallService does in
                    // onStartCommand.
                    ContextCompat.startForegroundService(context, new Intent(context, CallService.class));
                } else {
                    context.startService(new Intent(context, CallService.class));
                }
            } else {
                // Stopping the flash comes first, so it halts even when CallService is not
                // running.
                FlashManager.getInstance(context).stop();
                if (AlarmFun.isMyServiceRunning(CallService.class, context)) {
                    Log.e("status", "Case : 00000 BroadcastReceiver");
                    context.stopService(new Intent(context, CallService.class));
                }
            }
        }
    }
}

/*
 * Reports whether the app holds the given permission by comparing ContextCompat's check with
 * PERMISSION_GRANTED.
 */
package com.zallanor.flashalerts.ultis;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class AppUtils {

    public static boolean checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}

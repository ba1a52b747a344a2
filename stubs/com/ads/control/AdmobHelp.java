/*
 * Stand-in for the ads library's AdmobHelp (com.ads.control, served by no registry). An ad service
 * is not rebuilt here: loadNative shows no ad.
 */
package com.ads.control;

import android.app.Activity;

public class AdmobHelp {
    private static AdmobHelp instance;

    public static AdmobHelp getInstance() {
        if (instance == null) {
            instance = new AdmobHelp();
        }
        return instance;
    }

    public void loadNative(Activity activity) {
    }
}

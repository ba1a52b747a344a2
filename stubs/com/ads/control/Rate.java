/*
 * Stand-in for the ads library's rating prompt (com.ads.control, served by no registry). It asks for
 * no rating and only does the prompt's last step: it finishes the activity.
 */
package com.ads.control;

import android.app.Activity;

public class Rate {

    public static void Show(Activity activity, int type) {
        activity.finish();
    }
}

package com.zallanor.flashalerts.ui.activities;

import com.getkeepsafe.taptargetview.TapTargetView;

/**
 * Runs when the user taps the first-run tap target. It starts the enable flow and clears the
 * first-run flag, so the guide does not appear again.
 */
class GuideTargetListener extends TapTargetView.Listener {
    final MainActivity activity;

    GuideTargetListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onTargetClick(TapTargetView view) {
        super.onTargetClick(view);
        this.activity.checkPermission();
        // Relies on MainActivity.initData having set the static preferences helper before this can
        // be tapped.
        MainActivity.sharePreferenceUtils.setFirstInstall(false);
    }

}

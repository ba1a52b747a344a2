/*
 * Dialog for picking a battery percentage with a seek bar in steps of five. The current value
 * comes from MainActivity.getBattery when the dialog is built. OK writes the new value back
 * through setBattery and updateBattery, and Cancel closes the dialog without saving.
 */
package com.zallanor.flashalerts.ui.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zallanor.flashalerts.R;
import com.zallanor.flashalerts.ui.activities.MainActivity;

public class BaterySettingDialog extends Dialog {
    private MainActivity mainActivity;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.battery_setting_bt_ok:
                    // Each seek bar step is 5 %, so progress 7 saves 35 and shows "35 %".
                    mainActivity.setBattery(sbOnLength.getProgress() * 5);
                    int battery = sbOnLength.getProgress() * 5;
                    mainActivity.updateBattery(battery + " %");
                    dismiss();
                    break;
                case R.id.battery_setting_bt_cancel:
                    dismiss();
                    break;

            }
        }
    };
    private SeekBar.OnSeekBarChangeListener onSeekBar = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Keeps the label in step with the thumb while dragging, using the same five-per-step
            // scale as the OK handler.
            tvOnLength.setText(progress * 5 + " %");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    private TextView tvOnLength, btOK, btCancel;
    private SeekBar sbOnLength;

    public BaterySettingDialog(MainActivity activity, int themeResId) {
        super(activity, themeResId);
        this.mainActivity = activity;
        // Must come before setContentView, because Android rejects window feature requests after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.battery_setting_dialog);
        // initViews has to run first because initEvents uses the views it looks up.
        initViews();
        initEvents();
    }

    private void initEvents() {
        sbOnLength.setOnSeekBarChangeListener(onSeekBar);
        btOK.setOnClickListener(onClickListener);
        btCancel.setOnClickListener(onClickListener);
        // The listener is attached first, so this call rewrites the label whenever the progress
        // actually changes; integer division turns a stored 37 into progress 7 and a label of "35
        // %".
        sbOnLength.setProgress(mainActivity.getBattery() / 5);

    }

    private void initViews() {
        tvOnLength = findViewById(R.id.battery_setting_onlength_count);
        btOK = findViewById(R.id.battery_setting_bt_ok);
        btCancel = findViewById(R.id.battery_setting_bt_cancel);
        sbOnLength = findViewById(R.id.battery_setting_onlength_seekbar);
        int battery = mainActivity.getBattery();
        tvOnLength.setText(battery + " %");
    }
}

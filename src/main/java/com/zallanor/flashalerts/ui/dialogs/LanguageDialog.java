/*
 * Lets the user switch between English and Vietnamese. The stored choice from SharePreferenceUtils
 * decides which radio button starts checked. A change saves the new code, updates MainActivity's
 * language label, notifies the ChangeLanguage listener and closes the dialog.
 */
package com.zallanor.flashalerts.ui.dialogs;

import android.app.Dialog;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.zallanor.flashalerts.R;
import com.zallanor.flashalerts.ui.activities.MainActivity;
import com.zallanor.flashalerts.ultis.SharePreferenceUtils;

public class LanguageDialog extends Dialog {
    private RadioButton rbEnglish;
    private RadioButton rbVietnamese;
    private MainActivity mContext;
    private SharePreferenceUtils pre;

    public LanguageDialog(MainActivity context, ChangeLanguage listener) {
        super(context, R.style.Theme_AppCompat_DayNight_Dialog);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_languages);
        rbEnglish = findViewById(R.id.rbEnglish);
        rbVietnamese = findViewById(R.id.rbVietnamese);
        pre = SharePreferenceUtils.getInstance(getContext());
        // Any stored value other than "vi", including the default "en", checks English.
        if (pre.getLanguage().equals("vi")) {
            rbVietnamese.setChecked(true);
        } else {
            rbEnglish.setChecked(true);
        }

        // Only English has a listener. English becoming unchecked is taken as the switch to
        // Vietnamese, so both directions pass through this one callback.
        rbEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    pre.saveLanguage("en");
                    mContext.tvLanguage.setText(mContext.getString(R.string.language_english));
                    listener.onChange("en");
                } else {
                    pre.saveLanguage("vi");
                    mContext.tvLanguage.setText(mContext.getString(R.string.language_vietnamese));
                    listener.onChange("vi");

                }
                dismiss();
            }
        });

    }

    /**
     * Receives the new language code, either "en" or "vi".
     */
    public interface ChangeLanguage {
        void onChange(String language);
    }
}

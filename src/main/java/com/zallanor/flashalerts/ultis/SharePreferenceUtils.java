/*
 * Wraps one private SharedPreferences file as a lazily created singleton that gives typed getters
 * and setters for the app's settings. Every write goes through a single Editor made in the
 * constructor and is committed at once, so each setter saves synchronously. Getters return
 * defaults for keys never written. Some keys are literal strings here rather than entries of
 * SharePreferenceConstant.
 */
package com.zallanor.flashalerts.ultis;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallanor.flashalerts.model.ApplicationInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SharePreferenceUtils {
    private static SharePreferenceUtils instance;

    private SharedPreferences pre;
    private SharedPreferences.Editor editor;
    private Context mContext;

    private SharePreferenceUtils(Context context) {
        this.mContext = context.getApplicationContext();
        // KEY_DATA names the file, not an entry in it; every accessor below reads or writes this
        // one file.
        pre = mContext.getSharedPreferences(SharePreferenceConstant.KEY_DATA, Context.MODE_PRIVATE);
        editor = pre.edit();
    }

    /**
     * Only the first call's context is used, through its application context; later calls return
     * the same instance whatever context they pass.
     */
    public static SharePreferenceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharePreferenceUtils(context);
        }
        return instance;
    }

    public String getLanguage() {
        return pre.getString(SharePreferenceConstant.LANGUAGE, "en");
    }

    public void saveLanguage(String language) {
        editor.putString(SharePreferenceConstant.LANGUAGE, language);
        editor.commit();
    }

    /**
     * Returns true only on the first call ever made against this file. That call stores false, so
     * every later call, even in a later launch, gets false.
     */
    public boolean getFirstRun() {
        boolean isFirst = pre.getBoolean("first_run_app", true);
        if (isFirst) {
            editor.putBoolean("first_run_app", false);
            editor.commit();
        }
        return isFirst;
    }

    /**
     * Returns an empty list when nothing was stored, and otherwise the list Gson rebuilds from the
     * JSON under KEY_APPS_LIST. The TypeToken keeps the element type, which a plain ArrayList
     * class would lose to erasure.
     */
    public ArrayList<ApplicationInfo> getAppList() {
        ArrayList<ApplicationInfo> ds = new ArrayList<>();
        Type listType = new TypeToken<ArrayList<ApplicationInfo>>() {
        }.getType();
        String json = pre.getString(SharePreferenceConstant.KEY_APPS_LIST, null);
        if (json != null) ds = new Gson().fromJson(json, listType);
        return ds;
    }

    public void setAppList(ArrayList<ApplicationInfo> appList) {
        editor.putString(SharePreferenceConstant.KEY_APPS_LIST, new Gson().toJson(appList));
        editor.commit();
    }

    public boolean isFlashOnOff() {
        // Reads the same "flash_alert" key as getEnable, but defaults to true where getEnable
        // defaults to false.
        return pre.getBoolean(SharePreferenceConstant.KEY_FLASH_ALERT, true);
    }

    /**
     * Stored under its own literal key, separate from the "first_run_app" key that getFirstRun
     * uses, so the two flags change independently.
     */
    public boolean isFirstInstall() {
        return pre.getBoolean("FristInstall", true);
    }

    public void setFirstInstall(boolean isFirstInstall) {
        editor.putBoolean("FristInstall", isFirstInstall);
        editor.commit();
    }

    public boolean isCall() {
        return pre.getBoolean("call", true);
    }

    public boolean isNormalMode() {
        return pre.getBoolean(SharePreferenceConstant.KEY_NORMAL_MODE, true);
    }

    public boolean isVibrateMode() {
        return pre.getBoolean(SharePreferenceConstant.KEY_VIBRATE_MODE, true);
    }

    public boolean isSilentMode() {
        return pre.getBoolean(SharePreferenceConstant.KEY_SILENT_MODE, true);
    }

    public int getSMSOnLength() {
        // Uses the same key as getOnLength, so both return one stored value, or 150 when it is
        // unset.
        return pre.getInt(SharePreferenceConstant.KEY_SMS_ON_LENGTH, 150);
    }

    public int getSMSOffLength() {
        // Uses the same key as getOffLength, but when the value is unset this returns 150 while
        // getOffLength returns 100.
        return pre.getInt(SharePreferenceConstant.KEY_SMS_OFF_LENGTH, 150);
    }

    public int getTimes() {
        return pre.getInt(SharePreferenceConstant.KEY_TIME, 10);
    }

    public int getBattery() {
        return pre.getInt(SharePreferenceConstant.KEY_BATTERY, 0);
    }

    public int getFlash() {
        return pre.getInt(SharePreferenceConstant.MANAGERFLASH, 2);
    }

    public int getOnLength() {
        return pre.getInt(SharePreferenceConstant.KEY_ON_LENGTH, 150);
    }

    public int getOffLength() {
        return pre.getInt(SharePreferenceConstant.KEY_OFF_LENGTH, 100);
    }

    public boolean isDNDOnOff() {
        return pre.getBoolean(SharePreferenceConstant.KEY_DND, false);
    }


    public void setDNDOnOff(boolean value) {
        editor.putBoolean(SharePreferenceConstant.KEY_DND, value);
        editor.commit();
    }

    public int getDNDStartTime() {
        return pre.getInt(SharePreferenceConstant.KEY_DND_START, 1000);
    }

    public void setDNDStartTime(int value) {
        editor.putInt(SharePreferenceConstant.KEY_DND_START, value);
        editor.commit();
    }

    public int getDNDStopTime() {
        return pre.getInt(SharePreferenceConstant.KEY_DND_STOP, 600);
    }

    public void setDNDStopTime(int value) {
        editor.putInt(SharePreferenceConstant.KEY_DND_STOP, value);
        editor.commit();
    }

    public void setFlash(int value) {
        editor.putInt(SharePreferenceConstant.MANAGERFLASH, value);
        editor.commit();
    }

    public void setNotification(boolean isNotification) {
        editor.putBoolean(SharePreferenceConstant.NOTIFICATION, isNotification);
        editor.commit();
    }

    public boolean getNotification() {
        return pre.getBoolean(SharePreferenceConstant.NOTIFICATION, false);
    }

    public boolean getSMS() {
        return pre.getBoolean(SharePreferenceConstant.KEY_SMS, false);
    }

    public void setSMS(boolean isSMS) {
        editor.putBoolean(SharePreferenceConstant.KEY_SMS, isSMS);
        editor.commit();
    }

    public boolean getGuide() {
        return pre.getBoolean("Guide", true);
    }

    public void setGuide(boolean isGuide) {
        editor.putBoolean("Guide", isGuide);
        editor.commit();
    }

    public boolean getEnable() {
        return pre.getBoolean("flash_alert", false);
    }

    public void setEnable(boolean isEnable) {
        editor.putBoolean("flash_alert", isEnable);
        editor.commit();
    }

    public boolean getDisableScreenOn() {
        return pre.getBoolean("DisableScreenOn", false);
    }

    public void setDisableScreenOn(boolean DisableScreenOn) {
        editor.putBoolean("DisableScreenOn", DisableScreenOn);
        editor.commit();
    }


    /**
     * The index is kept apart from the "language" string, and nothing here ties one to the other.
     */
    public int getLanguageIndex() {
        return pre.getInt(SharePreferenceConstant.LANGUAGEINDEX, 0);
    }

    public void saveLanguageIndex(int languageIndex) {
        editor.putInt(SharePreferenceConstant.LANGUAGEINDEX, languageIndex);
        editor.commit();
    }


}

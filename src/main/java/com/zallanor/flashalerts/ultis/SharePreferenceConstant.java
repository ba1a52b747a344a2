/*
 * Holds the key strings under which SharePreferenceUtils stores settings, plus KEY_DATA, which it
 * uses as the name of the preferences file.
 */
package com.zallanor.flashalerts.ultis;

public class SharePreferenceConstant {


    public static final String LANGUAGE = "language";
    public static final String LANGUAGEINDEX = "languageindex";

    // preference key
    public static final String KEY_FLASH_ALERT = "flash_alert";
    public static final String KEY_APPS_LIST = "apps_list2";
    public static final String KEY_VIBRATE_MODE = "vibrate";
    public static final String KEY_SILENT_MODE = "silent";
    public static final String KEY_NORMAL_MODE = "nomal";
    /**
     * KEY_ON_LENGTH and KEY_SMS_ON_LENGTH share the string "sms_on", and the two OFF keys share
     * "sms_off", so each pair reads and writes one stored value.
     */
    public static final String KEY_ON_LENGTH = "sms_on";
    public static final String KEY_OFF_LENGTH = "sms_off";
    public static final String KEY_TIME = "times";
    public static final String KEY_DATA = "data_app";
    public static final String MANAGERFLASH = "manager_flash";
    public static final String KEY_SMS = "sms";


    public static final String NOTIFICATION = "notification";
    /**
     * Call timing keys; unlike the SMS timing keys, no other constant here repeats their strings.
     */
    public static final String KEY_CALL_ON_LENGTH = "call_on";
    public static final String KEY_CALL_OFF_LENGTH = "call_off";
    public static final String KEY_SMS_ON_LENGTH = "sms_on";
    public static final String KEY_SMS_OFF_LENGTH = "sms_off";

    public static final String KEY_DND = "dnd";  // DO NOT DISTURB
    public static final String KEY_DND_START = "dnd_start"; // DO NOT DISTURB START
    public static final String KEY_DND_STOP = "dnd_stop";  // DO NOT DISTURB STOP
    public static final String KEY_BATTERY = "battery";


}

/*
 * Collects the string constants used as preference file names, keys and timer kind names, plus two
 * count limits.
 */
package com.meltabex.nbit.everytimerfree;

/**
 * Names of the SharedPreferences files and keys.
 */
public class PrefKeys {

    // Added timers per kind, read by MainActivity and raised by AddTimerDialog
    public static final String ADDED_COUNT = "AddedCount";

    /**
     * The kind names also serve as values: root AlarmScheduler maps a timer's icon label to one of
     * them and sends it as the broadcast kind.
     */
    public static final String APPS = "apps";
    public static final String WIFI = "wifi";
    public static final String BLUETOOTH = "bluetooth";
    public static final String MOBILE_DATA = "mobiledata";
    public static final String MOBILE_HOTSPOT = "mobilehotspot";
    public static final String VIBRATE = "vibrate";
    public static final String SOUND = "sound";
    public static final String MUTE = "mute";

    // The stored TimerItem list: its file and its key
    public static final String TIMER_LIST = "TimerList";
    /**
     * The list is kept as one JSON string under this key, so every write replaces the whole list.
     */
    public static final String ALARM_LIST = "alarmList";

    // The notification switch of SettingActivity
    public static final String SETTING = "Setting";
    public static final String NOTIFY = "notify";

    // Count 1 asks for the reward, MAX_COUNT is the limit
    public static final int MAX_COUNT = 2;
    public static final int MAX_TIMERS_PER_TYPE = 10;
}

/*
 * Reads the notification settings from the settings preference file through a per-application
 * singleton. Every getter takes the preferences to read and supplies a default when the key is
 * absent, so with nothing written they return those defaults.
 */
package com.meltabex.nbit.everytimerfree.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.meltabex.nbit.everytimerfree.PrefKeys;

/**
 * The notification settings. The switch is SettingActivity's; no screen sets the reminder
 * settings, so they read their defaults.
 */
public class NotificationPrefs {

    private static NotificationPrefs instance;

    private final Context appContext;
    public final SharedPreferences prefs;
    public final String notificationSwitch = PrefKeys.NOTIFY;

    private NotificationPrefs(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PrefKeys.SETTING, Context.MODE_PRIVATE);
    }

    public static synchronized NotificationPrefs getInstance(Context context) {
        // One per application
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new NotificationPrefs(context);
        }
        return instance;
    }

    public boolean isChecked(String key) {
        // An absent key counts as on, so notifications start enabled before SettingActivity writes
        // the switch.
        return prefs.getBoolean(key, true);
    }

    public boolean isAppEnabled(SharedPreferences prefs) {
        return prefs.getBoolean("app_enabled", true);
    }

    public boolean getRemindersSwitch(SharedPreferences prefs) {
        // This and the per-kind reminder switches below default to true, so every kind gets
        // reminders until a value is written.
        return prefs.getBoolean("reminders_switch", true);
    }

    public boolean getAppsMenu(SharedPreferences prefs) {
        return prefs.getBoolean("reminders_apps", true);
    }

    public boolean getWifiMenu(SharedPreferences prefs) {
        return prefs.getBoolean("reminders_wifi", true);
    }

    public boolean getBluetoothMenu(SharedPreferences prefs) {
        return prefs.getBoolean("reminders_bluetooth", true);
    }

    public boolean getMobileDataMenu(SharedPreferences prefs) {
        return prefs.getBoolean("reminders_mobiledata", true);
    }

    public boolean getVibrateMenu(SharedPreferences prefs) {
        return prefs.getBoolean("reminders_vibrate", true);
    }

    public boolean getSoundMenu(SharedPreferences prefs) {
        return prefs.getBoolean("reminders_sound", true);
    }

    public boolean getMuteMenu(SharedPreferences prefs) {
        return prefs.getBoolean("reminders_mute", true);
    }

    public boolean getRingtoneSwitch(SharedPreferences prefs) {
        // Off by default, unlike the reminder switches.
        return prefs.getBoolean("ringtone_switch", false);
    }

    public String getRingtoneUri(SharedPreferences prefs) {
        // Defaults to the system's default notification sound, kept as a URI string.
        return prefs.getString("ringtone_uri", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
    }

    public String getReminderMinute(SharedPreferences prefs) {
        // Kept as a string; util AlarmScheduler parses it with Long.parseLong, so a non-numeric
        // value throws there.
        return prefs.getString("reminders_minute", "10");
    }

    public String getLightColor(SharedPreferences prefs) {
        return prefs.getString("reminders_light", "blue");
    }
}

/*
 * Takes a reminder alarm broadcast, refreshes the stored alarm and reminder state for the alarm
 * index it carries, and then, for the reminder action, reads the notification preferences and
 * passes them on to RemindersService together with the alarm's own extras. The service is started
 * only when three things hold: today is a selected weekday (or no weekday is selected), the
 * preference checks did not throw, and the reminders switch is on. The fields hold the values read
 * for the current broadcast, and each receive overwrites them.
 */
package com.meltabex.nbit.everytimerfree.BroadcastReceiver;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meltabex.nbit.everytimerfree.Service.RemindersService;
import com.meltabex.nbit.everytimerfree.data.AlarmPrefs;
import com.meltabex.nbit.everytimerfree.data.NotificationPrefs;

import java.util.Calendar;

public class RemindersReceiver extends BroadcastReceiver {
    AlarmManager alarmManager;
    Context context;
    String ringtoneUri;
    boolean ringtoneSwitch;
    boolean remindersSwitch;
    boolean[] menuFlags;
    String lightColor;
    String reminderMinute;
    /**
     * Reset by the try block on every receive; when true, this broadcast starts no service.
     */
    boolean hasError = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.context = context;
        Bundle bundle = intent.getExtras();
        // The index picks the alarm entry that is checked in AlarmPrefs and passed on to the
        // service and the cancel button.
        int index = bundle.getInt("extra_index");
        String msgKey = bundle.getString("extra_msg");
        String warning = bundle.getString("extra_warning");
        boolean[] dayOfWeek = intent.getBooleanArrayExtra("reminder_day_of_week");
        String appName = bundle.getString("reminder_app_name");
        String extraTable = bundle.getString("reminder_extra_table");
        Calendar calendar = Calendar.getInstance();
        if (bundle == null) {
            return;
        }
        try {
            // Both checks run for every broadcast, whatever its action. Any exception is caught
            // and only recorded in hasError, so a failing check silently skips the reminder
            // instead of ending the receiver.
            AlarmPrefs.getInstance(context).checkAlarm(AlarmPrefs.getInstance(context).prefs, extraTable, index);
            AlarmPrefs.getInstance(context).checkReminder(index);
            hasError = false;
        } catch (Exception e) {
            e.printStackTrace();
            hasError = true;
        }

        // Only this action reads the notification preferences and can start the service. Other
        // actions stop after the checks above.
        if (intent.getAction().equals("com.meltabex.nbit.everytimerfree.REMINDER_ALARM_ACTION")) {
            remindersSwitch = NotificationPrefs.getInstance(context).getRemindersSwitch(NotificationPrefs.getInstance(context).prefs);
            // The order of the flags is apps, Wi-Fi, Bluetooth, mobile data, vibrate, sound, mute.
            // RemindersService reads them by the positions 0 to 6 in this same order, so a reorder
            // must change both files.
            menuFlags = new boolean[]{NotificationPrefs.getInstance(context).getAppsMenu(NotificationPrefs.getInstance(context).prefs),
                    NotificationPrefs.getInstance(context).getWifiMenu(NotificationPrefs.getInstance(context).prefs),
                    NotificationPrefs.getInstance(context).getBluetoothMenu(NotificationPrefs.getInstance(context).prefs),
                    NotificationPrefs.getInstance(context).getMobileDataMenu(NotificationPrefs.getInstance(context).prefs),
                    NotificationPrefs.getInstance(context).getVibrateMenu(NotificationPrefs.getInstance(context).prefs),
                    NotificationPrefs.getInstance(context).getSoundMenu(NotificationPrefs.getInstance(context).prefs),
                    NotificationPrefs.getInstance(context).getMuteMenu(NotificationPrefs.getInstance(context).prefs)
            };
            ringtoneSwitch = NotificationPrefs.getInstance(context).getRingtoneSwitch(NotificationPrefs.getInstance(context).prefs);
            ringtoneUri = NotificationPrefs.getInstance(context).getRingtoneUri(NotificationPrefs.getInstance(context).prefs);
            reminderMinute = NotificationPrefs.getInstance(context).getReminderMinute(NotificationPrefs.getInstance(context).prefs);
            lightColor = NotificationPrefs.getInstance(context).getLightColor(NotificationPrefs.getInstance(context).prefs);

            // When no weekday is checked, the reminder is treated as daily, not as never.
            boolean isAlldayOff = true;
            //일주일 모두 알림을 안 띄우는지 판별. 체크된 게 하나라도 있으면 false
            for (boolean day : dayOfWeek) {
                if (day)
                    isAlldayOff = false;
            }

            if (dayOfWeek != null) {
                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is used directly
                // as the index, so slot 0 is never read and the array needs at least eight
                // entries. For example, on a Monday the value is 2, and dayOfWeek[2] decides.
                if (dayOfWeek[calendar.get(Calendar.DAY_OF_WEEK)] || isAlldayOff) {
                    if (!hasError) {
                        if (remindersSwitch) {
                            // These extra keys must match the ones RemindersService reads. The
                            // weekday array and the app name go on to the notification's cancel
                            // button and text.
                            Intent remindersServiceIntent = new Intent(context, RemindersService.class);
                            remindersServiceIntent.putExtra("extra_ringtone_uri", ringtoneUri);
                            remindersServiceIntent.putExtra("extra_ringtone_switch", ringtoneSwitch);
                            remindersServiceIntent.putExtra("extra_reminders_light", lightColor);
                            remindersServiceIntent.putExtra("extra_reminders_switch", remindersSwitch);
                            remindersServiceIntent.putExtra("extra_reminders_menu", menuFlags);
                            remindersServiceIntent.putExtra("extra_reminders_minute", reminderMinute);
                            remindersServiceIntent.putExtra("extra_index", index);
                            remindersServiceIntent.putExtra("extra_msg", msgKey);
                            remindersServiceIntent.putExtra("extra_warning", warning);
                            remindersServiceIntent.putExtra("reminder_day_of_week", dayOfWeek);
                            remindersServiceIntent.putExtra("reminder_app_name", appName);
                            context.startService(remindersServiceIntent);
                        }
                    }
                }

            }

        }
    }
}

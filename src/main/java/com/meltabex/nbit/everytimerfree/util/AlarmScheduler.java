/*
 * Provides static helpers that build alarm broadcasts and compute fire times; the list timers'
 * scheduler uses them too. setAlarm loads a database row through AlarmPrefs and arms its action
 * alarm. Unless it is clearing, it also arms a reminder before that alarm. saveAlarmIds records
 * the armed times so AlarmPrefs' checks can find them.
 */
package com.meltabex.nbit.everytimerfree.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.meltabex.nbit.everytimerfree.BroadcastReceiver.AlarmReceiver;
import com.meltabex.nbit.everytimerfree.BroadcastReceiver.RemindersReceiver;
import com.meltabex.nbit.everytimerfree.data.AlarmPrefs;
import com.meltabex.nbit.everytimerfree.data.NotificationPrefs;

import java.util.Calendar;
import java.util.Locale;

/**
 * Arms the alarms of the older add screen's rows. A row's request code is its on alarm's; the
 * off alarm takes the next code and the two reminders the two after that.
 */
public class AlarmScheduler {

    /**
     * key "<type>_on" or "<type>_off" arms that side of row index at its next time (with repeat,
     * not today) and its reminder before it. A key ending in "_clear" puts a "<type>_turn_off"
     * alarm in that side's slot instead, which replaces the pending action. Returns the time.
     */
    public static long setAlarm(Context context, String type, int index, String key, boolean repeat) {
        AlarmPrefs alarmPrefs = AlarmPrefs.getInstance(context);
        alarmPrefs.loadItem(alarmPrefs.databaseName, type, index);
        ContentValues row = alarmPrefs.getItem();
        // Keys ending in "_off" or "_offtime_clear" choose the off columns; every other key,
        // clearing or not, uses the on side.
        String side = key.endsWith("_off") || key.endsWith("_offtime_clear") ? "off" : "on";
        // The off side takes the next code: with row code 21000, the on alarm uses 21000 and the
        // off alarm 21001. A missing row leaves alarmid null, and parseInt throws.
        int requestCode = Integer.parseInt(alarmPrefs.getRequestCode(index)) + (side.equals("off") ? 1 : 0);
        // Stored hours are on a 12-hour clock: "12" AM gives 0, "12" PM gives 12 and "07" PM gives
        // 19.
        int hour = Integer.parseInt(row.getAsString(side + "hour")) % 12 + ("PM".equals(row.getAsString(side + "apm")) ? 12 : 0);
        long time = nextTime(hour, Integer.parseInt(row.getAsString(side + "min")), 0, repeat);

        boolean clear = key.endsWith("_clear");
        Intent intent = actionIntent(context, type, index, clear ? type + "_turn_off" : key);
        // Indexes 1 to 7 follow the Calendar weekdays with Sunday at 1, so DAY_OF_WEEK can index
        // the array directly; index 0 stays false.
        boolean[] dayOfWeek = new boolean[8];
        for (int day = 0; day < AlarmPrefs.DAY_COLUMNS.length; day++) {
            dayOfWeek[day + 1] = "true".equals(row.getAsString(AlarmPrefs.DAY_COLUMNS[day]));
        }
        // The alarm itself is one-shot: the weekdays travel only as an extra, and a clearing alarm
        // never carries them.
        if (!clear && alarmPrefs.getRepeat(index).equals("true")) {
            intent.putExtra("day_of_week", dayOfWeek);
        }
        intent.putExtra("package_name", row.getAsString("packagename"));
        intent.putExtra("app_name", row.getAsString("applabel"));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT keeps this code's PendingIntent and swaps in the new extras, so
        // arming a slot again replaces its earlier alarm.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, time,
                PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        if (!clear) {
            NotificationPrefs notificationPrefs = NotificationPrefs.getInstance(context);
            long minutes = Long.parseLong(notificationPrefs.getReminderMinute(notificationPrefs.prefs));
            Intent reminder = new Intent(context, RemindersReceiver.class);
            reminder.setAction("com.meltabex.nbit.everytimerfree.REMINDER_ALARM_ACTION");
            reminder.putExtra("extra_index", index);
            reminder.putExtra("extra_msg", key);
            reminder.putExtra("reminder_day_of_week", dayOfWeek);
            reminder.putExtra("reminder_app_name", row.getAsString("applabel"));
            reminder.putExtra("reminder_extra_table", type);
            // The default of 10 minutes puts the reminder 600000 ms earlier. When the action is
            // nearer than that, the reminder time has already passed.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time - minutes * 60 * 1000,
                    PendingIntent.getBroadcast(context, requestCode + 2, reminder, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return time;
    }

    /**
     * Keeps the armed times of row index; -1 and -2 mark a side with no alarm, -3 a cancelled
     * reminder.
     */
    public static void saveAlarmIds(Context context, String type, int index, long onTime, long offTime) {
        SharedPreferences.Editor editor = AlarmPrefs.getInstance(context).prefs.edit();
        editor.putLong(AlarmPrefs.timeKey(type, index, "on"), onTime);
        editor.putLong(AlarmPrefs.timeKey(type, index, "off"), offTime);
        // apply writes in the background, but reads through the same prefs object see the new
        // values at once.
        editor.apply();
    }

    /**
     * The broadcast AlarmReceiver reads for a kind ("apps", "wifi", ...).
     */
    public static Intent actionIntent(Context context, String type, int index, String extra) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Each kind gets its own action; for example, "wifi" gives ...WIFI_ALARM_ACTION.
        // PendingIntent matching ignores extras, so the action and the request code alone tell
        // alarms apart. Locale.ROOT keeps the casing the same in every device language.
        intent.setAction("com.example.everytimerfree." + type.toUpperCase(Locale.ROOT) + "_ALARM_ACTION");
        intent.putExtra("index", index);
        intent.putExtra("extra", extra);
        return intent;
    }

    /**
     * The first hourOfDay:minute after now, on Calendar weekday day when day is above 0; with
     * skipToday, not today.
     */
    public static long nextTime(int hourOfDay, int minute, int day, boolean skipToday) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (skipToday) {
            // Skipping today starts the search tomorrow, even when the time is still ahead today.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // At Tuesday 10:00 with a 9:30 target, today's time has passed, so the result is Wednesday
        // 9:30; with day 2 (Monday) the loop goes on to the next Monday, at most seven days ahead.
        while (calendar.getTimeInMillis() <= now || (day > 0 && calendar.get(Calendar.DAY_OF_WEEK) != day)) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }
}

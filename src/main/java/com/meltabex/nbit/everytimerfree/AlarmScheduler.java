/*
 * Reads the timer list that is stored as JSON in preferences and turns each timer's active on and
 * off times into AlarmManager broadcasts. The broadcast intent and the next fire time come from
 * the util AlarmScheduler helpers. Each broadcast carries the timer's kind, its list position and
 * a side suffix. Cancelling rebuilds the matching PendingIntents from the stored ids, so ids must
 * not change while alarms are armed. Every public method reloads the list and so works on the
 * stored state.
 */
package com.meltabex.nbit.everytimerfree;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import static com.meltabex.nbit.everytimerfree.util.AlarmScheduler.actionIntent;
import static com.meltabex.nbit.everytimerfree.util.AlarmScheduler.nextTime;

/**
 * Arms the alarms of the stored timer list. A side's request code is its id; with weekdays, each
 * chosen day repeats weekly under id * 10 + the Calendar weekday.
 */
public class AlarmScheduler {

    /**
     * Parallel to KINDS: the label at i is the icon name that a timer of kind KINDS[i] carries, so
     * both arrays must keep the same order.
     */
    private static final int[] KIND_LABELS = {R.string.wifi, R.string.blue, R.string.mobile_data, R.string.mobile_hotspot,
            R.string.vibrate, R.string.sound, R.string.mute};
    private static final String[] KINDS = {PrefKeys.WIFI, PrefKeys.BLUETOOTH, PrefKeys.MOBILE_DATA, PrefKeys.MOBILE_HOTSPOT,
            PrefKeys.VIBRATE, PrefKeys.SOUND, PrefKeys.MUTE};

    private final Context context;
    private final AlarmManager alarmManager;

    public AlarmScheduler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public ArrayList<TimerItem> loadTimers() {
        String json = context.getSharedPreferences(PrefKeys.TIMER_LIST, Context.MODE_PRIVATE).getString(PrefKeys.ALARM_LIST, "");
        // A missing key reads as an empty string, which Gson parses to null, so an empty list is
        // returned instead.
        ArrayList<TimerItem> items = new Gson().fromJson(json, new TypeToken<ArrayList<TimerItem>>() {}.getType());
        return items == null ? new ArrayList<TimerItem>() : items;
    }

    /**
     * Arms the switched-on sides of the timer at position. Mode 0 arms it only while its stored
     * switch is on; mode 1 while the switch is being turned on, before it is saved.
     */
    public void schedule(int position, int mode) {
        // The position indexes the stored list; a position outside it makes get throw
        // IndexOutOfBoundsException.
        schedule(loadTimers().get(position), position, mode);
    }

    private void schedule(TimerItem item, int position, int mode) {
        if (mode == 0 && !item.isSwitchOn()) {
            return;
        }
        String kind = kindOf(item);
        if (item.isOnTimeActive()) {
            arm(item, position, kind, item.getOnId(), item.getOnTime(), "_on");
        }
        if (item.isOffTimeActive()) {
            arm(item, position, kind, item.getOffId(), item.getOffTime(), "_off");
        }
    }

    public void cancelAlarm(int id) {
        for (TimerItem item : loadTimers()) {
            // A timer matches when either its on id or its off id equals id, and only that id's
            // codes are cancelled.
            if (item.getOnId() == id || item.getOffId() == id) {
                cancel(item, id);
            }
        }
    }

    public void cancelAll() {
        for (TimerItem item : loadTimers()) {
            cancel(item, item.getOnId());
            cancel(item, item.getOffId());
        }
    }

    public void refreshAll() {
        ArrayList<TimerItem> items = loadTimers();
        for (int position = 0; position < items.size(); position++) {
            // Mode 0 is used here, so timers whose stored switch is off stay unarmed.
            schedule(items.get(position), position, 0);
        }
    }

    private String kindOf(TimerItem item) {
        // A timer with a package name is an app timer. Otherwise its icon name is matched against
        // the labels, and a name that matches none also falls back to apps.
        if (item.getPackageName() == null) {
            for (int i = 0; i < KINDS.length; i++) {
                if (item.getIconName().equals(context.getString(KIND_LABELS[i]))) {
                    return KINDS[i];
                }
            }
        }
        return PrefKeys.APPS;
    }

    // time reads "H : M"
    private void arm(TimerItem item, int position, String kind, int id, String time, String side) {
        // Splitting on spaces turns "7 : 30" into "7", ":", "30", so text[0] is the hour and
        // text[2] the minute; an unset "-- : --" throws NumberFormatException.
        String[] text = time.split(" ");
        int hour = Integer.parseInt(text[0]);
        int minute = Integer.parseInt(text[2]);
        Intent intent = actionIntent(context, kind, position, kind + side);
        intent.putExtra("package_name", item.getPackageName());
        intent.putExtra("app_name", item.getIconName());
        boolean weekly = false;
        // daysOfWeek[0] is Sunday, so day + 1 is the Calendar weekday. For example, Monday at
        // index 1 with id 5 repeats every 7 days under code 52.
        for (int day = 0; day < item.getDaysOfWeek().length; day++) {
            if (item.getDaysOfWeek()[day]) {
                weekly = true;
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(hour, minute, day + 1, false), AlarmManager.INTERVAL_DAY * 7,
                        PendingIntent.getBroadcast(context, requestCode(id, day + 1), intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
        // With no weekday chosen, one exact alarm fires at the next H:M under the bare id.
        if (!weekly) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTime(hour, minute, 0, false),
                    PendingIntent.getBroadcast(context, requestCode(id, 0), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    private void cancel(TimerItem item, int id) {
        // PendingIntent matching ignores extras, so an intent with only the kind's action finds
        // the alarm whatever position and side it was armed with.
        Intent intent = actionIntent(context, kindOf(item), 0, null);
        // Codes for days 0 to 7 cover the one-time alarm and every weekly one, whichever were
        // armed.
        for (int day = 0; day <= 7; day++) {
            alarmManager.cancel(PendingIntent.getBroadcast(context, requestCode(id, day), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    // day: the Calendar weekday of a weekly alarm, or 0 for a one-time alarm
    private static int requestCode(int id, int day) {
        return day == 0 ? id : id * 10 + day;
    }
}

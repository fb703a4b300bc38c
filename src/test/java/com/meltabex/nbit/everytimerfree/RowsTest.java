/*
 * Covers AddTimerActivity, the screen that adds rows kept by AlarmPrefs, one row per checked kind,
 * each with its own request code. A stored row arms four alarms: code for the on action and code +
 * 1 for the off action, both sent to AlarmReceiver, and code + 2 and code + 3 for reminders ten
 * minutes earlier, sent to RemindersReceiver. addRow drives the screen as a user would and returns
 * it, so a test can check whether it finished, and alarm finds a scheduled alarm by request code
 * and receiver. Reminders are followed through RemindersService to their notification and to
 * ReminderCancelReceiver, which either switches a one-time row off or moves a weekday row on to
 * its next day.
 */
package com.meltabex.nbit.everytimerfree;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.meltabex.nbit.everytimerfree.Activity.AddTimerActivity;
import com.meltabex.nbit.everytimerfree.BroadcastReceiver.AlarmReceiver;
import com.meltabex.nbit.everytimerfree.BroadcastReceiver.ReminderCancelReceiver;
import com.meltabex.nbit.everytimerfree.BroadcastReceiver.RemindersReceiver;
import com.meltabex.nbit.everytimerfree.Service.RemindersService;
import com.meltabex.nbit.everytimerfree.data.AlarmPrefs;
import com.meltabex.nbit.everytimerfree.dialog.AppListDialog;
import com.meltabex.nbit.everytimerfree.dialog.CustomAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static com.meltabex.nbit.everytimerfree.HomeTest.alarms;
import static com.meltabex.nbit.everytimerfree.HomeTest.pickTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older add screen, its rows, their alarms and the reminders. */
@RunWith(RobolectricTestRunner.class)
public class RowsTest {

    private static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AddTimerActivity screen() {
        // Each call creates, starts and resumes a fresh screen, so any state it shows comes only
        // from what AlarmPrefs already holds.
        return Robolectric.buildActivity(AddTimerActivity.class).setup().get();
    }

    /** Adds a row of the box's kind, on at 7:minute, off at 20:30 where the kind has one, on a Calendar weekday (0: none). */
    static AddTimerActivity addRow(int boxId, int minute, int weekday) {
        AddTimerActivity screen = screen();
        // Checking the box decides whether the off time field is shown, so the off time is picked
        // only when that field is visible.
        screen.findViewById(boxId).performClick();
        pickTime(screen.findViewById(R.id.btn_set_ontimer), 7, minute);
        if (screen.findViewById(R.id.offtime_addtimer).getVisibility() == View.VISIBLE) {
            pickTime(screen.findViewById(R.id.btn_set_offtimer), 20, 30);
        }
        if (weekday > 0) {
            // The day list starts at Sunday, so the list position is the Calendar weekday minus
            // one: MONDAY, 2, taps position 1.
            screen.onDayDialog(null);
            AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
            ListView list = days.getListView();
            list.performItemClick(null, weekday - 1, 0);
            days.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        screen.findViewById(R.id.btn_setting_ok).performClick();
        // Idling runs any work the OK button posted before the caller checks the results.
        idle();
        return screen;
    }

    static int today() {
        // Calendar weekdays run from SUNDAY, 1, to SATURDAY, 7.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    static ScheduledAlarm alarm(int requestCode, Class<?> receiver) {
        // Matches both the request code and the receiver class, and returns null when no alarm
        // fits.
        for (ScheduledAlarm alarm : alarms(context())) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode
                    && shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    private static String latestAlertContent() {
        // Reads the alert_content text of whichever dialog is latest, where CustomAlertDialog
        // shows its message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_content)).getText().toString();
    }

    private static AlarmPrefs rows() {
        return AlarmPrefs.getInstance(context());
    }

    @Test
    public void okWithNoBoxCheckedAsksForOne() {
        // OK with no kind checked shows a CustomAlertDialog asking for one.
        screen().findViewById(R.id.btn_setting_ok).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
        assertEquals(context().getString(R.string.please_check), latestAlertContent());
    }

    @Test
    public void vibrateHidesTheOffTimeAndExcludesTheOtherBoxes() {
        AddTimerActivity screen = screen();
        CheckBox wifi = screen.findViewById(R.id.cb_select_wifi);
        CheckBox vibrate = screen.findViewById(R.id.cb_select_Vibrate);
        wifi.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.offtime_addtimer).getVisibility());

        // Checking vibrate alerts, hides the off field and unchecks Wi-Fi; checking sound then
        // replaces vibrate, and while sound is checked Wi-Fi stays unchecked.
        vibrate.performClick();
        assertEquals(context().getString(R.string.can_not_off_time), latestAlertContent());
        assertEquals(View.GONE, screen.findViewById(R.id.offtime_addtimer).getVisibility());
        assertFalse(wifi.isChecked());
        screen.findViewById(R.id.cb_select_sound).performClick();
        assertFalse(vibrate.isChecked());
        wifi.performClick();
        assertFalse(wifi.isChecked());

        // Sound in place of vibrate needs no off time
        pickTime(screen.findViewById(R.id.btn_set_ontimer), 7, 0);
        screen.findViewById(R.id.btn_setting_ok).performClick();
        assertEquals(context().getString(R.string.item_add_sound), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingTheDayDialogKeepsTheDaysChosenBefore() {
        AddTimerActivity screen = screen();
        // The first pass picks position 1, Monday, and confirms; the second picks position 2,
        // Tuesday, and cancels, which must drop that pick and keep Monday.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            screen.onDayDialog(null);
            AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
            days.getListView().performItemClick(null, button == AlertDialog.BUTTON_POSITIVE ? 1 : 2, 0);
            days.getButton(button).performClick();
        }
        screen.findViewById(R.id.cb_select_wifi).performClick();
        pickTime(screen.findViewById(R.id.btn_set_ontimer), 7, 0);
        pickTime(screen.findViewById(R.id.btn_set_offtimer), 8, 0);
        screen.findViewById(R.id.btn_setting_ok).performClick();
        // Day flags are stored as the strings "true" and "false".
        rows().loadItem(rows().databaseName, "wifi", 0);
        assertEquals("true", rows().getItem().getAsString("mon"));
        assertEquals("false", rows().getItem().getAsString("tue"));
    }

    @Test
    public void aWifiRowIsStoredWithItsAlarmsAndRemindersAndOnlyOnce() {
        AddTimerActivity screen = addRow(R.id.cb_select_wifi, 5, Calendar.MONDAY);
        // A stored row finishes the screen and toasts item_add_wifi.
        assertTrue(screen.isFinishing());
        assertEquals(context().getString(R.string.item_add_wifi), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().getRowCount(rows().database, "wifi"));
        rows().loadItem(rows().databaseName, "wifi", 0);
        // The request code is stored as a string and is the code of the row's on alarm.
        int code = Integer.parseInt(rows().getRequestCode(0));

        ScheduledAlarm on = alarm(code, AlarmReceiver.class);
        ScheduledAlarm off = alarm(code + 1, AlarmReceiver.class);
        Intent onIntent = shadowOf(on.operation).getSavedIntent();
        assertEquals("com.example.everytimerfree.WIFI_ALARM_ACTION", onIntent.getAction());
        assertEquals("wifi_on", onIntent.getStringExtra("extra"));
        // day_of_week is indexed by Calendar weekday, so the flag checked is at index 2, MONDAY.
        assertTrue(onIntent.getBooleanArrayExtra("day_of_week")[Calendar.MONDAY]);
        assertEquals("wifi_off", shadowOf(off.operation).getSavedIntent().getStringExtra("extra"));
        // Both times are the next ones after now, so for a 7:05 on time checked at 9:00 the alarm
        // is set for 7:05 tomorrow.
        assertAt(on.triggerAtTime, 7, 5);
        assertAt(off.triggerAtTime, 20, 30);
        // Each reminder fires ten minutes, 600000 ms, before its action.
        assertEquals(on.triggerAtTime - 10 * 60 * 1000, alarm(code + 2, RemindersReceiver.class).triggerAtTime);
        assertEquals(off.triggerAtTime - 10 * 60 * 1000, alarm(code + 3, RemindersReceiver.class).triggerAtTime);

        // Adding the same row again is refused with a toast and still leaves one stored row.
        addRow(R.id.cb_select_wifi, 5, Calendar.MONDAY);
        assertEquals(context().getString(R.string.toast_already_insert_wifi), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().getRowCount(rows().database, "wifi"));
    }

    // The next one after now
    private static void assertAt(long time, int hourOfDay, int minute) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(time);
        assertEquals(hourOfDay, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        // The time must fall within one day of now, so a time already past today must have moved
        // to tomorrow.
        assertTrue(time > System.currentTimeMillis() && time <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void aFifthWifiRowShowsTheLimitWhoseOkOpensTheStore() {
        for (int minute = 1; minute <= 4; minute++) {
            // Four rows with different minutes and no weekdays are accepted, and the fifth is
            // refused.
            addRow(R.id.cb_select_wifi, minute, 0);
        }
        AddTimerActivity screen = addRow(R.id.cb_select_wifi, 5, 0);
        // At the limit the screen stays open, four rows remain, and the alert joins the Wi-Fi
        // limit message and the pro message with a space.
        assertFalse(screen.isFinishing());
        assertEquals(4, rows().getRowCount(rows().database, "wifi"));
        assertEquals(context().getString(R.string.msg_add_item_wifi_limit) + " " + context().getString(R.string.msg_add_item_but_pro),
                latestAlertContent());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_ok).performClick();
        // OK on that alert starts a view of the market URI for the pro package.
        assertEquals(Uri.parse("market://details?id=com.example.everytimerpro"), shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void anAppsRowNeedsAPickedAppAndHoldsOne() {
        // Runs AsyncTask work inline so that the app picker's list is ready once the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AddTimerActivity screen = screen();
        screen.findViewById(R.id.cb_select_apps).performClick();
        // Cancelling the picker leaves no app chosen, so OK must toast toast_please_select_apps.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_set_app_cancel).performClick();
        idle();
        pickTime(screen.findViewById(R.id.btn_set_ontimer), 7, 0);
        pickTime(screen.findViewById(R.id.btn_set_offtimer), 8, 0);
        screen.findViewById(R.id.btn_setting_ok).performClick();
        assertEquals(context().getString(R.string.toast_please_select_apps), ShadowToast.getTextOfLatestToast());

        screen = screen();
        screen.findViewById(R.id.cb_select_apps).performClick();
        AppListDialog picker = (AppListDialog) ShadowDialog.getLatestDialog();
        idle();
        ((ListView) picker.findViewById(R.id.listview_apps)).performItemClick(null, 0, 0);
        idle();
        pickTime(screen.findViewById(R.id.btn_set_ontimer), 7, 0);
        pickTime(screen.findViewById(R.id.btn_set_offtimer), 8, 0);
        screen.findViewById(R.id.btn_setting_ok).performClick();
        assertEquals(context().getString(R.string.item_add_apps), ShadowToast.getTextOfLatestToast());
        rows().loadItem(rows().databaseName, "apps", 0);
        assertEquals(context().getPackageName(), rows().getItem().getAsString("packagename"));
        // The row also stores the app's icon as bytes.
        assertNotNull(rows().getItem().getAsByteArray("appicon"));

        // A second apps row gets the apps limit alert, so only one apps row is allowed.
        addRow(R.id.cb_select_apps, 9, 0);
        assertEquals(context().getString(R.string.msg_add_item_apps_limit) + " " + context().getString(R.string.msg_add_item_but_pro),
                latestAlertContent());
    }

    @Test
    public void aRowWithWeekdaysActsOnItsDayAndIsArmedForItsNextTime() {
        // A row for today at 7:05 is fired by hand, so it acts whatever the current time is.
        addRow(R.id.cb_select_bluetooth, 5, today());
        rows().loadItem(rows().databaseName, "bluetooth", 0);
        int code = Integer.parseInt(rows().getRequestCode(0));
        AlarmTest.fire(alarm(code, AlarmReceiver.class).operation);
        assertEquals(context().getString(R.string.bluetooth_on), ShadowToast.getTextOfLatestToast());

        // After firing, the same request code holds a fresh on alarm for the next 7:05 within a
        // day; the weekday is checked when an alarm fires, as AlarmTest's not-chosen-day test
        // shows.
        ScheduledAlarm next = alarm(code, AlarmReceiver.class);
        assertEquals("bluetooth_on", shadowOf(next.operation).getSavedIntent().getStringExtra("extra"));
        assertAt(next.triggerAtTime, 7, 5);
    }

    // The reminder's notification and its cancel button
    private static Intent remind(int code) {
        // Runs the on reminder, code + 2, as the system would: RemindersReceiver must start
        // RemindersService, which is then created and started by hand.
        ScheduledAlarm reminder = alarm(code + 2, RemindersReceiver.class);
        new RemindersReceiver().onReceive(context(), shadowOf(reminder.operation).getSavedIntent());
        Intent start = shadowOf(context()).getNextStartedService();
        assertEquals(RemindersService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(RemindersService.class, start).create().startCommand(0, 1);
        // FLAG_NO_CREATE only looks up the cancel PendingIntent the service made with request code
        // 0, and its saved intent is returned for the test to deliver.
        PendingIntent cancel = PendingIntent.getBroadcast(context(), 0, new Intent(context(), ReminderCancelReceiver.class), PendingIntent.FLAG_NO_CREATE);
        return shadowOf(cancel).getSavedIntent();
    }

    @Test
    public void cancellingTheReminderOfAOneTimeRowSwitchesItOffInsteadOfActing() {
        addRow(R.id.cb_select_wifi, 5, 0);
        rows().loadItem(rows().databaseName, "wifi", 0);
        int code = Integer.parseInt(rows().getRequestCode(0));
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);

        Intent cancel = remind(code);
        // The reminder is posted as notification 23 with custom content, which is inflated to read
        // its title: the minutes, the after-minute text, a space and the Wi-Fi on message.
        View shown = shadowOf(notifications).getNotification(23).contentView.apply(context(), null);
        assertEquals("10" + context().getString(R.string.notification_msg_after_minute) + " " + context().getString(R.string.notification_msg_wifi_on),
                ((TextView) shown.findViewById(R.id.custom_notificaon_title)).getText().toString());
        // Cancelling toasts notification_canceled and removes notification 23.
        new ReminderCancelReceiver().onReceive(context(), cancel);
        assertEquals(context().getString(R.string.notification_canceled), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(notifications).getNotification(23));

        // For a row without weekdays, the on alarm is replaced by one carrying wifi_turn_off, and
        // firing it stores turn as "false".
        ScheduledAlarm slot = alarm(code, AlarmReceiver.class);
        assertEquals("wifi_turn_off", shadowOf(slot.operation).getSavedIntent().getStringExtra("extra"));
        AlarmTest.fire(slot.operation);
        rows().loadItem(rows().databaseName, "wifi", 0);
        assertEquals("false", rows().getItem().getAsString("turn"));

        // A switched-off row's reminders show nothing
        new RemindersReceiver().onReceive(context(), shadowOf(alarm(code + 3, RemindersReceiver.class).operation).getSavedIntent());
        // A null here means the switched-off row's off reminder started no RemindersService.
        assertNull(shadowOf(context()).getNextStartedService());
    }

    @Test
    public void cancellingTheReminderOfARowWithWeekdaysSkipsToItsNextDay() {
        addRow(R.id.cb_select_wifi, 5, today());
        rows().loadItem(rows().databaseName, "wifi", 0);
        int code = Integer.parseInt(rows().getRequestCode(0));
        // Delivers the cancel intent taken from the reminder of a row set for today.
        new ReminderCancelReceiver().onReceive(context(), remind(code));

        // The on alarm keeps wifi_on but now fires tomorrow; Calendar.add rolls over month and
        // year ends, so the day-of-year comparison also holds on 31 December.
        ScheduledAlarm slot = alarm(code, AlarmReceiver.class);
        assertEquals("wifi_on", shadowOf(slot.operation).getSavedIntent().getStringExtra("extra"));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(slot.triggerAtTime);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
    }
}

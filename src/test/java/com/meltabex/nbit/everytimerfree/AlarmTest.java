/*
 * Drives fired alarms down the path the system would take: an action intent reaches AlarmReceiver,
 * which must start AlarmService, and the service is then created and started so it performs the
 * action. Each test builds or finds an alarm intent, fires it with fire, and checks the device
 * state the shadows record, such as Bluetooth, Wi-Fi, ringer mode, started activities, toasts and
 * notifications. RowsTest reuses the static fire helpers and HomeTest supplies the alarm list, so
 * those classes depend on how both behave. One test swaps in a shadow AudioManager that refuses
 * silent mode, to reach the permission path.
 */
package com.meltabex.nbit.everytimerfree;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.meltabex.nbit.everytimerfree.Activity.SetDataActivity;
import com.meltabex.nbit.everytimerfree.Activity.SetPolicyAccessActivity;
import com.meltabex.nbit.everytimerfree.BroadcastReceiver.AlarmReceiver;
import com.meltabex.nbit.everytimerfree.BroadcastReceiver.KillAppReceiver;
import com.meltabex.nbit.everytimerfree.Service.AlarmService;
import com.meltabex.nbit.everytimerfree.data.AlarmPrefs;
import com.meltabex.nbit.everytimerfree.util.AlarmScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static com.meltabex.nbit.everytimerfree.HomeTest.alarms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An alarm fires; AlarmReceiver starts AlarmService, which does the action. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void fire(PendingIntent alarm) {
        // The PendingIntent is unwrapped to the Intent it was created with, so an alarm read from
        // the shadow AlarmManager fires exactly as it was scheduled.
        fire(shadowOf(alarm).getSavedIntent());
    }

    // As the system delivers a fired alarm and starts the service
    static void fire(Intent alarm) {
        new AlarmReceiver().onReceive(app(), alarm);
        // The receiver is expected to start the service rather than act itself; if it starts
        // nothing, start is null and the next line fails.
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), start.getComponent().getClassName());
        // The shadow only records startService, so the service is created and started by hand;
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(AlarmService.class, start).create().startCommand(0, 1);
    }

    private static Intent alarm(String kind, String extra) {
        // Builds the intent AlarmScheduler would arm for a kind, with id 0 and the given on or off
        // extra, without scheduling anything.
        return AlarmScheduler.actionIntent(app(), kind, 0, extra);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static int ringerMode() {
        return ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    @Test
    public void aBluetoothTimerOfTheHomeScreenTurnsTheAdapterOnThenOff() {
        // Arms the Bluetooth timer's alarms from the home screen; the adapter starts off so that
        // the first on alarm has something to change.
        ScreensTest.homeWithATimer();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        List<ScheduledAlarm> alarms = alarms(app());
        for (ScheduledAlarm alarm : alarms) {
            fire(alarm.operation);
            // Whether this is the on or the off alarm is read from its extra, so the loop does not
            // depend on the order in which the alarms are listed.
            boolean on = shadowOf(alarm.operation).getSavedIntent().getStringExtra("extra").equals("bluetooth_on");
            assertEquals(on, BluetoothAdapter.getDefaultAdapter().isEnabled());
            assertEquals(app().getString(on ? R.string.bluetooth_on : R.string.bluetooth_off), ShadowToast.getTextOfLatestToast());
            // The alarm's notification is posted under id 2 and carries the app name as its title.
            assertEquals(app().getString(R.string.app_name), notifications().getNotification(2).extras.getString("android.title"));
        }
    }

    @Test
    public void wifiAlarmsSwitchWifi() {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // Wi-Fi starts disabled, so each fire must flip it; the toast is checked only after the
        // last action, the off one.
        fire(alarm("wifi", "wifi_on"));
        assertTrue(wifi.isWifiEnabled());
        fire(alarm("wifi", "wifi_off"));
        assertFalse(wifi.isWifiEnabled());
        assertEquals(app().getString(R.string.wifi_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appsAlarmsLaunchThePackageAndCloseItThroughKillAppReceiver() throws Exception {
        // Registers a launchable package so the on action can resolve its launch activity.
        HomeTest.install(app(), "com.example.alpha", "Alpha", true);
        fire(alarm("apps", "apps_on").putExtra("package_name", "com.example.alpha").putExtra("app_name", "Alpha"));
        // The toast text is the app name in brackets, a space, then the apps_on string.
        assertEquals("com.example.alpha", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("[Alpha] " + app().getString(R.string.apps_on), ShadowToast.getTextOfLatestToast());

        fire(alarm("apps", "apps_off").putExtra("package_name", "com.example.alpha").putExtra("app_name", "Alpha"));
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        // The off action does not close the app itself: its last broadcast must be addressed to
        // KillAppReceiver, which is run here by hand because the shadow only records broadcasts.
        Intent kill = broadcasts.get(broadcasts.size() - 1);
        assertEquals(KillAppReceiver.class.getName(), kill.getComponent().getClassName());
        new KillAppReceiver().onReceive(app(), kill);
        // KillAppReceiver first sends the user to the home screen, then hands the package to the
        // activity manager.
        assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        android.app.ActivityManager activityManager = (android.app.ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // The package may not be recorded yet when onReceive returns, so this polls up to 20 times
        // at 50 ms, about one second in all, before the final check.
        for (int wait = 0; wait < 20 && shadowOf(activityManager).getBackgroundPackage() == null; wait++) {
            Thread.sleep(50);
        }
        assertEquals("com.example.alpha", shadowOf(activityManager).getBackgroundPackage());
    }

    @Test
    public void ringerAlarmsSetTheRingerMode() {
        // The three kinds run in an order that changes the mode every time, vibrate then silent
        // then normal, so a fire that did nothing would fail its check.
        fire(alarm("vibrate", "vibrate_on"));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, ringerMode());
        fire(alarm("mute", "mute_on"));
        assertEquals(AudioManager.RINGER_MODE_SILENT, ringerMode());
        fire(alarm("sound", "sound_on"));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ringerMode());
    }

    @Test
    public void mobileDataAlarmsOpenTheDataSettingsAndTheirNotificationOpensSetDataActivity() {
        fire(alarm("mobiledata", "mobiledata_on"));
        // The on action opens the system data usage settings screen rather than changing any state
        // itself.
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Tapping notification 3 must open SetDataActivity, and building that activity from the
        // same intent must in turn open the data usage screen.
        Intent tap = shadowOf(notifications().getNotification(3).contentIntent).getSavedIntent();
        assertEquals(SetDataActivity.class.getName(), tap.getComponent().getClassName());

        SetDataActivity screen = Robolectric.buildActivity(SetDataActivity.class, tap).setup().get();
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withTheNotificationSwitchOffOnlyTheToastShows() {
        // With the NOTIFY setting off before firing, the toast must still show but no notification
        // may be posted.
        app().getSharedPreferences(PrefKeys.SETTING, Context.MODE_PRIVATE).edit().putBoolean(PrefKeys.NOTIFY, false).apply();
        fire(alarm("vibrate", "vibrate_on"));
        assertEquals(app().getString(R.string.vibrate_on), ShadowToast.getTextOfLatestToast());
        assertEquals(0, notifications().size());
    }

    @Test
    public void aRowAlarmOnADayNotChosenDoesNothing() {
        // The row is set for the weekday after today: today() is 1 to 7, so on a Saturday 7 % 7 +
        // 1 gives 1, Sunday, and on a Tuesday 3 gives 4, Wednesday.
        RowsTest.addRow(R.id.cb_select_wifi, 5, RowsTest.today() % 7 + 1);
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        ShadowToast.reset();
        AlarmPrefs rows = AlarmPrefs.getInstance(app());
        // Loads the first Wi-Fi row so its request code, which is the code of its on alarm, can be
        // read.
        rows.loadItem(rows.databaseName, "wifi", 0);

        // Firing the row's on alarm on a day it was not set for must leave Wi-Fi off with no toast
        // and no notification; the toasts were reset above so the earlier item-added toast cannot
        // pass for one.
        fire(RowsTest.alarm(Integer.parseInt(rows.getRequestCode(0)), AlarmReceiver.class).operation);
        assertFalse(wifi.isWifiEnabled());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, notifications().size());
    }

    /** A ringer that refuses mute to an app() without notification policy access, as from API 24. */
    @Implements(AudioManager.class)
    public static class RefusingAudioManager extends ShadowAudioManager {
        @Implementation
        @Override
        protected void setRingerMode(int ringerMode) {
            // Only silent mode is refused; vibrate and normal go through to the usual shadow
            // behaviour.
            if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                throw new SecurityException("Not allowed to change Do Not Disturb state");
            }
            super.setRingerMode(ringerMode);
        }
    }

    @Test
    @Config(shadows = RefusingAudioManager.class)
    public void aRefusedMuteOpensThePolicyAccessSettings() {
        // The refused mute leaves the ringer at normal, opens the notification policy access
        // settings, toasts, and posts notification 6, whose tap opens SetPolicyAccessActivity.
        fire(alarm("mute", "mute_on"));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ringerMode());
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        assertEquals(app().getString(R.string.toast_policy_access_execption), ShadowToast.getTextOfLatestToast());
        Intent tap = shadowOf(notifications().getNotification(6).contentIntent).getSavedIntent();
        assertEquals(SetPolicyAccessActivity.class.getName(), tap.getComponent().getClassName());
    }
}

/*
 * Exercises MainActivity, whose rows each stand for one kind of timer. Tapping a row opens the add
 * dialog, a reward dialog for a second timer, a permission prompt, or only a toast. Timers are
 * added through the real dialogs and time pickers, and each result is checked in three places: the
 * stored list read back through AlarmScheduler, the row's count label, and the alarms held by the
 * shadow AlarmManager. pickTime, addBluetooth, alarms and install are static so that AlarmTest and
 * RowsTest can reuse them, and setUp builds a fresh home screen for each test.
 */
package com.meltabex.nbit.everytimerfree;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.meltabex.nbit.everytimerfree.Activity.MainActivity;
import com.meltabex.nbit.everytimerfree.BroadcastReceiver.AlarmReceiver;
import com.meltabex.nbit.everytimerfree.Service.TimerNotificationListener;
import com.meltabex.nbit.everytimerfree.dialog.AddTimerDialog;
import com.meltabex.nbit.everytimerfree.dialog.AppListDialog;
import com.meltabex.nbit.everytimerfree.dialog.RewardDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen and adding a timer from it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity home;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so the rows and their labels
        // are filled in before a test reads them.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private TextView text(int id) {
        return home.findViewById(id);
    }

    // Taps a kind's row on the home screen
    private Dialog tap(int iconId) {
        ((View) home.findViewById(iconId).getParent()).performClick();
        // Any dialog the tap opened is now the latest one; if the tap only toasts, this returns
        // the dialog shown before, which the limit test relies on.
        return ShadowDialog.getLatestDialog();
    }

    // Taps a time field and picks the time in the picker it opens
    static void pickTime(View field, int hourOfDay, int minute) {
        field.performClick();
        // The field's click opens the picker dialog, which then becomes the latest dialog.
        Dialog picker = ShadowDialog.getLatestDialog();
        TimePicker timePicker = picker.findViewById(R.id.timePicker);
        timePicker.setHour(hourOfDay);
        timePicker.setMinute(minute);
        picker.findViewById(R.id.btn_ok).performClick();
        // Idling the main looper lets any work the OK button posted finish before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A Bluetooth timer on Mondays, 7:05 to 8:30
    static void addBluetooth(MainActivity home) {
        ((View) home.findViewById(R.id.iv_bluetooth).getParent()).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pickTime(dialog.findViewById(R.id.tv_onTime), 7, 5);
        pickTime(dialog.findViewById(R.id.tv_offTime), 8, 30);
        // Monday is the only day chosen, which is why both alarms land on a Monday.
        dialog.findViewById(R.id.cb_mon).performClick();
        dialog.findViewById(R.id.btn_add_ok).performClick();
    }

    private List<TimerItem> stored() {
        // A fresh AlarmScheduler is made for each call, so no state from an earlier call carries
        // over.
        return new AlarmScheduler(home).loadTimers();
    }

    static List<ScheduledAlarm> alarms(Context context) {
        // Lists every alarm the shadow AlarmManager holds, of every kind and for every receiver.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void homeShowsEachKindWithItsCountOrWhyItCanNotBeUsed() {
        // Counts read as made/allowed, so 0/2 means no timer yet out of two allowed; kinds that
        // cannot be used in this environment show a red reason instead of a count.
        assertEquals("Apps(0/2)", text(R.id.tv_main_app).getText().toString());
        assertEquals("Bluetooth(0/2)", text(R.id.tv_main_bluetooth).getText().toString());
        assertEquals(Color.BLACK, text(R.id.tv_main_bluetooth).getCurrentTextColor());
        assertEquals("Wi-Fi(can not use)", text(R.id.tv_main_wifi).getText().toString());
        assertEquals(Color.RED, text(R.id.tv_main_wifi).getCurrentTextColor());
        assertEquals("Mobile data(can not use)", text(R.id.tv_main_md).getText().toString());
        assertEquals(Color.RED, text(R.id.tv_main_md).getCurrentTextColor());

        // Tapping Wi-Fi or the hotspot row only toasts.
        tap(R.id.iv_wifi);
        assertEquals(home.getString(R.string.wifi_android_q_setting), ShadowToast.getTextOfLatestToast());
        tap(R.id.iv_mobilehotspot);
        assertEquals(home.getString(R.string.toast_commingsoon), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addingABluetoothTimerStoresItCountsItAndArmsItsWeeklyAlarms() {
        addBluetooth(home);

        List<TimerItem> items = stored();
        assertEquals(1, items.size());
        // Times are stored as hour, space, colon, space, minute with no zero padding, so 7:05 is
        // kept as "7 : 5".
        assertEquals("7 : 5", items.get(0).getOnTime());
        assertEquals("8 : 30", items.get(0).getOffTime());
        assertEquals("Bluetooth(1/2)", text(R.id.tv_main_bluetooth).getText().toString());

        List<ScheduledAlarm> alarms = alarms(home);
        // One on alarm and one off alarm for the single chosen day make two.
        assertEquals(2, alarms.size());
        long now = System.currentTimeMillis();
        for (ScheduledAlarm alarm : alarms) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
            assertEquals("com.example.everytimerfree.BLUETOOTH_ALARM_ACTION", intent.getAction());
            assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
            // Each first trigger falls after now and at most a week ahead, and repeats every seven
            // days.
            assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY * 7);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
            boolean on = intent.getStringExtra("extra").equals("bluetooth_on");
            // The on alarm must fall at 7:05 and the off alarm at 8:30.
            assertEquals(on ? 7 : 8, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(on ? 5 : 30, at.get(Calendar.MINUTE));
        }
    }

    @Test
    public void theSecondTimerOfAKindNeedsTheRewardAndTheLimitOnlyToasts() {
        addBluetooth(home);

        // With one Bluetooth timer stored, the next tap opens RewardDialog instead of the add
        // dialog; its OK toasts and then opens AddTimerDialog.
        Dialog reward = tap(R.id.iv_bluetooth);
        assertTrue(reward instanceof RewardDialog);
        reward.findViewById(R.id.notice_ok).performClick();
        assertEquals(home.getString(R.string.toast_you_can_add_timer), ShadowToast.getTextOfLatestToast());
        Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(add instanceof AddTimerDialog);
        pickTime(add.findViewById(R.id.tv_onTime), 9, 0);
        pickTime(add.findViewById(R.id.tv_offTime), 10, 0);
        add.findViewById(R.id.btn_add_ok).performClick();
        // Each timer of a kind gets its own ids
        assertEquals(51, stored().get(1).getOnId());
        assertEquals(61, stored().get(1).getOffId());
        // At two of two the label turns red, and a further tap must only toast cant_add_timer.
        assertEquals("Bluetooth(2/2)", text(R.id.tv_main_bluetooth).getText().toString());
        assertEquals(Color.RED, text(R.id.tv_main_bluetooth).getCurrentTextColor());

        Dialog last = ShadowDialog.getLatestDialog();
        // tap returns the latest dialog, so equality with the dialog shown before proves that the
        // tap at the limit opened nothing.
        assertEquals(last, tap(R.id.iv_bluetooth));
        assertEquals(home.getString(R.string.cant_add_timer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void idsOfAKindStayApartFromTheOtherKindsRanges() {
        // A sound timer and then a vibrate timer are added, each with only an on time.
        for (int row : new int[]{R.id.iv_sound, R.id.iv_vibrate}) {
            Dialog dialog = tap(row);
            pickTime(dialog.findViewById(R.id.tv_onTime), 6, 0);
            dialog.findViewById(R.id.btn_add_ok).performClick();
        }
        // The second vibrate timer goes through the reward dialog first, as any second timer of a
        // kind does.
        tap(R.id.iv_vibrate).findViewById(R.id.notice_ok).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pickTime(dialog.findViewById(R.id.tv_onTime), 6, 30);
        dialog.findViewById(R.id.btn_add_ok).performClick();

        // Sound's on id is 120 while vibrate's are 110 and then 111, so each kind counts up by one
        // from its own base and stays clear of the other kinds' ids; three on-only timers arm
        // three alarms.
        assertEquals(120, stored().get(0).getOnId());
        assertEquals(110, stored().get(1).getOnId());
        assertEquals(111, stored().get(2).getOnId());
        assertEquals(3, alarms(home).size());
    }

    @Test
    public void aTimeSwitchedOnButNotPickedOrBothTimesOffStoresNothing() {
        Dialog dialog = tap(R.id.iv_bluetooth);
        // Only the on time is picked while the off switch stays on, so OK must refuse with
        // toast_check_run_time.
        pickTime(dialog.findViewById(R.id.tv_onTime), 7, 5);
        dialog.findViewById(R.id.btn_add_ok).performClick();
        assertEquals(home.getString(R.string.toast_check_run_time), ShadowToast.getTextOfLatestToast());

        // Switching both times off leaves a timer with nothing to do, which is refused with
        // toast_check_active_time.
        dialog.findViewById(R.id.sw_ontime).performClick();
        dialog.findViewById(R.id.sw_offtime).performClick();
        dialog.findViewById(R.id.btn_add_ok).performClick();
        assertEquals(home.getString(R.string.toast_check_active_time), ShadowToast.getTextOfLatestToast());

        assertTrue(stored().isEmpty());
        assertEquals("Bluetooth(0/2)", text(R.id.tv_main_bluetooth).getText().toString());
    }

    @Test
    public void appsNeedBothServicesThenTheAppIsPickedFromTheLaunchableAppsByLabel() {
        // Apps timers need two permissions in turn, first the accessibility service and then
        // notification access, and each missing one shows its own alert instead of the add dialog.
        tap(R.id.iv_apps);
        assertEquals(home.getString(R.string.accessibility_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // The user enables this app's accessibility service, as declared in its manifest
        PackageManager packageManager = home.getPackageManager();
        // The service is found through the package manager so that its info is built from the
        // manifest metadata, as the system would build it.
        List<ResolveInfo> services = packageManager.queryIntentServices(
                new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(home.getPackageName()), PackageManager.GET_META_DATA);
        // The AccessibilityServiceInfo constructor taking a ResolveInfo is not public, so it is
        // called through ReflectionHelpers.
        AccessibilityServiceInfo service = ReflectionHelpers.callConstructor(AccessibilityServiceInfo.class,
                ClassParameter.from(ResolveInfo.class, services.get(0)), ClassParameter.from(Context.class, home));
        assertTrue((service.feedbackType & AccessibilityServiceInfo.FEEDBACK_SPOKEN) != 0);
        shadowOf((AccessibilityManager) home.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(service));
        tap(R.id.iv_apps);
        assertEquals(home.getString(R.string.policy_noti_access_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Listing TimerNotificationListener in the enabled_notification_listeners secure setting
        // grants notification access.
        Settings.Secure.putString(home.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(home, TimerNotificationListener.class).flattenToString());
        install(home, "com.example.zeta", "Zeta", true);
        install(home, "com.example.alpha", "Alpha", true);
        install(home, "com.example.hidden", "Hidden", false);
        // Runs AsyncTask background work inline, so the app list is loaded by the time the looper
        // is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Dialog dialog = tap(R.id.iv_apps);
        // Opening the apps add dialog toasts a notice, and OK before an app is chosen is refused
        // with toast_not_select_app.
        assertEquals(home.getString(R.string.toast_add_apps_notice), ShadowToast.getTextOfLatestToast());
        pickTime(dialog.findViewById(R.id.tv_onTime), 7, 0);
        pickTime(dialog.findViewById(R.id.tv_offTime), 8, 0);
        dialog.findViewById(R.id.btn_add_ok).performClick();
        assertEquals(home.getString(R.string.toast_not_select_app), ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.ll_appchoice).performClick();
        AppListDialog picker = (AppListDialog) ShadowDialog.getLatestDialog();
        // The picker fills its list through posted work, so the looper is idled before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView apps = picker.findViewById(R.id.listview_apps);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            labels.add(((TextView) apps.getAdapter().getView(i, null, apps).findViewById(R.id.app_name)).getText().toString());
        }
        // Only launchable packages are listed, sorted by label: Hidden has no launcher activity
        // and is left out, while this app itself is included.
        assertEquals(List.of("Alpha", "EveryTimer Free", "Zeta"), labels);
        // Position 0 is Alpha, and once the posted work runs the add dialog shows its label.
        apps.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alpha", ((TextView) dialog.findViewById(R.id.dialog_tv_app_name)).getText().toString());

        dialog.findViewById(R.id.btn_add_ok).performClick();
        // The stored timer keeps the package name, and its armed alarm carries the label as the
        // app_name extra.
        assertEquals("com.example.alpha", stored().get(0).getPackageName());
        assertEquals("Alpha", shadowOf(alarms(home).get(0).operation).getSavedIntent().getStringExtra("app_name"));
    }

    static void install(Context home, String packageName, String label, boolean launchable) {
        // Registers a package with the shadow package manager, giving it a label, an 8 by 8 icon
        // and, when launchable, a MAIN/LAUNCHER activity named packageName.Main so that launcher
        // queries return it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(home.getPackageManager()).installPackage(info);
        shadowOf(home.getPackageManager()).setApplicationIcon(packageName,
                new BitmapDrawable(home.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            // The activity is added first so the intent filter has an activity to attach to.
            shadowOf(home.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(home.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void aSoundTimerStoresTheVolumeBarsLevels() {
        Dialog dialog = tap(R.id.iv_sound);
        // The sound dialog shows volume bars and hides the off time, so a sound timer has only an
        // on time.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_set_volume).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_offTime).getVisibility());
        ((SeekBar) dialog.findViewById(R.id.media_level)).setProgress(40);
        pickTime(dialog.findViewById(R.id.tv_onTime), 22, 0);
        dialog.findViewById(R.id.btn_add_ok).performClick();

        // The timer list is saved as JSON under ALARM_LIST in the TIMER_LIST preferences, and the
        // level set on media_level appears in it as mediaLevel.
        String json = home.getSharedPreferences(PrefKeys.TIMER_LIST, Context.MODE_PRIVATE).getString(PrefKeys.ALARM_LIST, "");
        assertTrue(json, json.contains("\"mediaLevel\":40"));
        // The timer's single alarm carries the sound_on extra.
        assertEquals("sound_on", shadowOf(alarms(home).get(0).operation).getSavedIntent().getStringExtra("extra"));
    }

    @Test
    public void muteNeedsPolicyAccess() {
        tap(R.id.iv_mute);
        // Without notification policy access, mute shows the policy access alert and no add
        // dialog; once access is granted, the same tap opens AddTimerDialog.
        assertEquals(home.getString(R.string.policy_access_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AddTimerDialog);

        shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        assertTrue(tap(R.id.iv_mute) instanceof AddTimerDialog);
    }
}

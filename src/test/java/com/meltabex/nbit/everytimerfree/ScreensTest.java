/*
 * Robolectric tests that drive the app's screens by clicks and check what each one shows, stores
 * and schedules. A test moves between screens through opened(), which takes the intent the current
 * activity started and builds the target activity from it, as the app would. Timers are set up
 * either by HomeTest.addBluetooth or by writing Gson JSON straight into the TIMER_LIST
 * preferences. Results are read back through AlarmScheduler.loadTimers for the stored switches and
 * through HomeTest.alarms, whose size the tests compare. After a click whose effect is posted, the
 * main looper is idled so the posted work runs before anything is asserted.
 */
package com.meltabex.nbit.everytimerfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.meltabex.nbit.everytimerfree.Activity.CompanyActivity;
import com.meltabex.nbit.everytimerfree.Activity.InfoActivity;
import com.meltabex.nbit.everytimerfree.Activity.IntroActivity;
import com.meltabex.nbit.everytimerfree.Activity.ListActivity;
import com.meltabex.nbit.everytimerfree.Activity.MainActivity;
import com.meltabex.nbit.everytimerfree.Activity.OpenLicenseActivity;
import com.meltabex.nbit.everytimerfree.Activity.SettingActivity;
import com.meltabex.nbit.everytimerfree.data.NotificationPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.meltabex.nbit.everytimerfree.HomeTest.alarms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intro, the timer list, the settings and the info screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static void idle() {
        // Runs the tasks already queued on the main looper, so work a click posted has happened
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Follows the intent the activity started to the screen it opens
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T opened(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so two calls follow
        // two successive starts. If nothing was started it is null, and the test fails on the next
        // line.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building with the started intent hands its extras to the new screen, as a real start
        // would.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static MainActivity homeWithATimer() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list test reads this timer as one switched-on Bluetooth timer from 7 : 5 to 8 : 30
        // on Monday, with two alarms armed.
        HomeTest.addBluetooth(home);
        return home;
    }

    @Test
    public void theFirstStartShowsTheIntroUntilItsLastPageStartsHome() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Six dots mean six pages, 0 to 5, so the five clicks below reach the last page.
        assertEquals(6, ((LinearLayout) intro.findViewById(R.id.layoutDots)).getChildCount());
        ViewPager pager = intro.findViewById(R.id.view_pager);
        Button next = intro.findViewById(R.id.btn_next);
        Button skip = intro.findViewById(R.id.btn_skip);
        for (int page = 1; page < 6; page++) {
            next.performClick();
            idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(intro.getString(R.string.start), next.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());
        ImageView slideImage = intro.findViewById(R.id.iv_intro5);
        // The last slide's drawable is not set when setup returns, so this sleeps and idles up to
        // 50 times 100 ms (five seconds) before failing.
        for (int wait = 0; wait < 50 && slideImage.getDrawable() == null; wait++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull(slideImage.getDrawable());

        // On the last page the button reads start, and clicking it opens home and finishes the
        // intro.
        next.performClick();
        opened(intro, MainActivity.class);
        assertTrue(intro.isFinishing());

        // A second start, after the first one ran to its end, goes to home at once, so the
        // finished intro is remembered within the test's application.
        IntroActivity later = Robolectric.buildActivity(IntroActivity.class).setup().get();
        opened(later, MainActivity.class);
        assertTrue(later.isFinishing());
    }

    @Test
    public void skipOpensHome() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.btn_skip).performClick();
        opened(intro, MainActivity.class);
    }

    @Test
    public void theListShowsEachTimerAndItsSwitchCancelsOrArmsItsAlarms() {
        MainActivity home = homeWithATimer();
        home.findViewById(R.id.show_list).performClick();
        ListActivity list = opened(home, ListActivity.class);
        idle();
        View row = ((ListView) list.findViewById(R.id.listview_timers)).getChildAt(0);
        // Minutes are not zero-padded, so 7:05 shows as "7 : 5".
        assertEquals("7 : 5", ((TextView) row.findViewById(R.id.tv_onTime)).getText().toString());
        assertEquals("8 : 30", ((TextView) row.findViewById(R.id.tv_offTime)).getText().toString());
        assertEquals("Bluetooth", ((TextView) row.findViewById(R.id.tv_icon_label)).getText().toString());
        // Day labels are coloured by state: Monday is on (accent colour), Tuesday is off (inactive
        // colour).
        assertEquals(list.getColor(R.color.colorAccent), ((TextView) row.findViewById(R.id.tv_mon)).getCurrentTextColor());
        assertEquals(list.getColor(R.color.inactive), ((TextView) row.findViewById(R.id.tv_tue)).getCurrentTextColor());
        assertNotNull(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable());
        assertEquals(2, alarms(list).size());

        Switch turn = row.findViewById(R.id.sw_turn);
        assertTrue(turn.isChecked());
        // Turning the switch off must both cancel the two alarms and store the switch as off.
        // Turning it on again must rearm both.
        turn.performClick();
        assertTrue(alarms(list).isEmpty());
        assertFalse(new AlarmScheduler(list).loadTimers().get(0).isSwitchOn());

        turn.performClick();
        assertEquals(2, alarms(list).size());
        assertTrue(new AlarmScheduler(list).loadTimers().get(0).isSwitchOn());
    }

    private static Switch switchOf(ListView view, int position) {
        // ListView holds views only for visible rows, so the child index is the position minus the
        // first visible one. For example, position 5 with row 3 at the top gives child 2. A
        // position off screen gives null here.
        return view.getChildAt(position - view.getFirstVisiblePosition()).findViewById(R.id.sw_turn);
    }

    // Row by row to the end (1) or the top (-1), as a finger scrolls, so rows leaving the screen
    // are reused for those coming in
    private static void scroll(ListView view, int direction) {
        // Going down, the loop stops once the last row (count - 1) is visible. Going up, it stops
        // once row 0 is. Each step moves one row's height and idles, so rows are laid out and
        // recycled as they go.
        while (direction > 0 ? view.getLastVisiblePosition() < view.getCount() - 1 : view.getFirstVisiblePosition() > 0) {
            view.scrollListBy(direction * view.getChildAt(0).getHeight());
            idle();
        }
    }

    // Stored switches that are off, and the alarms armed
    private static String offAndArmed(Activity list) {
        // Indices of timers stored as off, each followed by a space, then the alarm count. With
        // timer 1 off among twelve timers that arm two alarms each, this gives "1 22".
        String off = "";
        List<TimerItem> items = new AlarmScheduler(list).loadTimers();
        for (int i = 0; i < items.size(); i++) {
            off += items.get(i).isSwitchOn() ? "" : i + " ";
        }
        return off + alarms(list).size();
    }

    @Test
    public void aLongListsSwitchesActOnTheirOwnTimerAndScrollingChangesNothing() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<TimerItem> items = new ArrayList<>();
        // Twelve timers, each with its own pair of ids and no days set. This is more than the
        // screen shows, so rows must be reused.
        for (int i = 0; i < 12; i++) {
            items.add(new TimerItem(500 + i, 600 + i, "7 : " + i, "8 : 30", new boolean[7], "", "Bluetooth", true, true, true));
        }
        // commit() writes synchronously, so refreshAll and the activity below read these timers,
        // and refreshAll arms their alarms before the list opens.
        context.getSharedPreferences(PrefKeys.TIMER_LIST, Context.MODE_PRIVATE).edit().putString(PrefKeys.ALARM_LIST, new Gson().toJson(items)).commit();
        new AlarmScheduler(context).refreshAll();
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        idle();
        ListView view = list.findViewById(R.id.listview_timers);
        // Confirms that some rows are off screen at first, so the scrolls below really bring in
        // recycled views.
        assertTrue(view.getLastVisiblePosition() < 11);

        // Before the last rows were ever shown
        switchOf(view, 1).performClick();
        idle();
        assertEquals("1 22", offAndArmed(list));

        // Rows recycled for other timers on the way down and back
        int[] changes = {0};
        // Counts adapter notifications while scrolling. A recycled row whose switch fired while
        // being rebound for another timer would show up here, or in the stored switches and alarm
        // count.
        view.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        scroll(view, 1);
        scroll(view, -1);
        assertEquals("1 22", offAndArmed(list));
        assertEquals(0, changes[0]);

        scroll(view, 1);
        int shown = view.getFirstVisiblePosition();
        // After scrolling to the end, a row that was first drawn in a recycled view is switched
        // off. Only that timer changes, and two more alarms go.
        switchOf(view, shown).performClick();
        idle();
        assertEquals("1 " + shown + " 20", offAndArmed(list));
    }

    @Test
    public void theNotificationSwitchIsStoredWhereAlarmsReadIt() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch notify = settings.findViewById(R.id.sw_notify);
        NotificationPrefs prefs = NotificationPrefs.getInstance(settings);
        assertTrue(notify.isChecked());
        notify.performClick();
        // The click alone stores the setting, with no save step; a new settings screen then opens
        // with the stored, unchecked value.
        assertFalse(prefs.isChecked(prefs.notificationSwitch));

        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((Switch) settings.findViewById(R.id.sw_notify)).isChecked());
    }

    @Test
    public void removeAllCancelsTheAlarmsAndClearsTheListAndCounts() {
        MainActivity home = homeWithATimer();
        home.findViewById(R.id.btn_main_setting).performClick();
        SettingActivity settings = opened(home, SettingActivity.class);
        settings.findViewById(R.id.setting_all_remove).performClick();

        assertEquals(settings.getString(R.string.toast_all_remove), ShadowToast.getTextOfLatestToast());
        assertTrue(alarms(settings).isEmpty());
        assertTrue(new AlarmScheduler(settings).loadTimers().isEmpty());
        // The home activity is not resumed in this test, so its counts are re-read by calling
        // updateCountTexts directly.
        home.updateCountTexts();
        assertEquals("Bluetooth(0/2)", ((TextView) home.findViewById(R.id.tv_main_bluetooth)).getText().toString());
    }

    @Test
    public void refreshAllArmsTheSwitchedOnTimersAgain() {
        MainActivity home = homeWithATimer();
        // cancelAll clears the armed alarms but leaves the stored timer switched on, which is what
        // refresh arms again.
        new AlarmScheduler(home).cancelAll();
        assertTrue(alarms(home).isEmpty());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_all_refresh).performClick();
        assertEquals(2, alarms(settings).size());
    }

    @Test
    public void infoOpensTheCompanyAndLicenceScreensAndTheHelpExpands() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_main_info).performClick();
        InfoActivity info = opened(home, InfoActivity.class);

        info.findViewById(R.id.btn_info_company).performClick();
        CompanyActivity company = opened(info, CompanyActivity.class);
        ActionBar bar = company.getSupportActionBar();
        assertEquals(info.getString(R.string.info_title_company), bar.getTitle().toString());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up leads back to the info screen
        assertTrue(company.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
        info.findViewById(R.id.btn_info_license).performClick();
        opened(info, OpenLicenseActivity.class);

        ExpandableListView help = info.findViewById(R.id.elv_help);
        String[] answers = info.getResources().getStringArray(R.array.help_answers);
        assertEquals(answers.length, help.getExpandableListAdapter().getGroupCount());
        help.expandGroup(0);
        View answer = help.getExpandableListAdapter().getChildView(0, 0, true, null, help);
        assertEquals(answers[0], ((TextView) answer.findViewById(R.id.tv_help_child)).getText().toString());
        // After group 0 is expanded, the flat adapter lists every group plus that group's single
        // answer row.
        assertEquals(answers.length + 1, help.getAdapter().getCount());
    }
}

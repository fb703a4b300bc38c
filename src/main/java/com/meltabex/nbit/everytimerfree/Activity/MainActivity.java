/*
 * Main screen that shows, for each of eight timer categories (apps, Wi-Fi, Bluetooth, mobile data,
 * hotspot, vibrate, sound, mute), how many timers have been added against a maximum, and starts
 * the add flow when a category's button is pressed. Counts are read from the ADDED_COUNT
 * preferences and redrawn in onCreate and again in every onResume. Each add handler first checks
 * the platform version or a required permission (accessibility, notification listener or
 * notification policy access). If something is missing, a dialog sends the user to the matching
 * system settings screen; otherwise tryAddTimer chooses a reward dialog, a limit toast or the add
 * dialog based on the current count. On first launch, onCreate also cancels alarms left under
 * fixed blocks of broadcast request codes before the rest of setup runs.
 */
package com.meltabex.nbit.everytimerfree.Activity;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.meltabex.nbit.everytimerfree.AppInitializer;
import com.meltabex.nbit.everytimerfree.PrefKeys;
import com.meltabex.nbit.everytimerfree.R;
import com.meltabex.nbit.everytimerfree.BroadcastReceiver.AlarmReceiver;
import com.meltabex.nbit.everytimerfree.dialog.AddTimerDialog;
import com.meltabex.nbit.everytimerfree.dialog.RewardDialog;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Count labels for the categories, in the same order as the key and label arrays in
     * updateCountTexts; they must be bound in onCreate before that method first runs.
     */
    TextView textApps;
    TextView textWifi;
    TextView textBluetooth;
    TextView textMobileData;
    TextView textMobileHotspot;
    TextView textVibrate;
    TextView textSound;
    TextView textMute;

    /**
     * Category icons; only the Wi-Fi and mobile data icons are changed in code, to their disabled
     * images on newer platform versions.
     */
    ImageView imageApps;
    ImageView imageWifi;
    ImageView imageBluetooth;
    ImageView imageMobileData;
    ImageView imageMobileHotspot;
    ImageView imageVibrate;
    ImageView imageSound;
    ImageView imageMute;


    // 첫 실행 확인 및 이전 알람 취소
    private void cancelAlarmsOnFirstLaunch() {
        // The sweep only cancels alarms whose PendingIntent was built from an equivalent intent to
        // AlarmReceiver, because a PendingIntent matches only when both its intent and its request
        // code agree.
        Intent intent = new Intent(MainActivity.this, AlarmReceiver.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // A separate FIRST_LAUNCH preference file holds one flag, which reads as true while it has
        // never been written.
        SharedPreferences preferences = getSharedPreferences("FIRST_LAUNCH", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        boolean isFirst = preferences.getBoolean("isFirst", true);

        // Each start value opens a block of 40 request codes that cancelAlarms walks. Both rows
        // hold 19 starts, so 38 blocks and 1520 codes are cancelled, and only while the flag is
        // still true.
        if (isFirst) {
            // 기존 실행 Alarm Manager 정지
            int[][] requestCodeStarts = {{100, 200, 300, 400, 500, 600, 700, 800, 900, 1000,
                    1100, 1200, 1300, 1400, 1500, 1600, 1700, 1800, 2000},
                    {10000, 10100, 10200, 10300, 10400, 10500, 10600, 10700, 10800, 10900,
                            11000, 11100, 11200, 11300, 11400, 11500, 11600, 11700, 11800}};

            for (int row = 0; row < 2; row++) {
                for (int col = 0; col < requestCodeStarts[row].length; col++) {
                    cancelAlarms(requestCodeStarts[row][col], alarmManager, intent);
                }
            }
        }
        // Written after the branch on every launch, so the sweep runs once and later launches skip
        // it; apply() stores the flag asynchronously.
        editor.putBoolean("isFirst", false);
        editor.apply();
    }

    // 알람매니저 취소
    private void cancelAlarms(int value, AlarmManager alarmManager, Intent intent){
        // For example, a value of 100 cancels request codes 100 through 139 inclusive; cancelling
        // a code with no matching alarm has no effect.
        for (int p = value; p < value + 40; p++) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, p, intent, 0);
            alarmManager.cancel(pendingIntent);
        }
    }

    private int getAddedCount(String key) {
        // Number of timers already added for a category key, or 0 when nothing has been stored for
        // it.
        return getSharedPreferences(PrefKeys.ADDED_COUNT, MODE_PRIVATE).getInt(key, 0);
    }

    /**
     * type is the category number passed on to the dialogs. A count of 1 is tested first, so it
     * always leads to the reward dialog; a count equal to MAX_COUNT shows a limit toast, and any
     * other count opens AddTimerDialog directly.
     */
    private void tryAddTimer(String key, int type) {
        if (getAddedCount(key) == 1) {
            showMessageDialog(getString(R.string.is_add_timer), type);
        } else if (getAddedCount(key) == PrefKeys.MAX_COUNT) {
            Toast.makeText(MainActivity.this, getString(R.string.cant_add_timer), Toast.LENGTH_SHORT).show();
        } else {
            new AddTimerDialog(MainActivity.this, type).show();
        }
    }
    private void showPolicyAccessDialog() {
        // Offers a jump to the system screen where notification policy (Do Not Disturb) access is
        // granted; the dialog has only a positive button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.policy_access_title));
        builder.setMessage(getString(R.string.policy_access_comment));

        builder.setPositiveButton(getString(R.string.allowed), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent);
            }
        });

        AlertDialog dlg = builder.create();
        dlg.show();
    }

    private boolean isNotificationPolicyGranted() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification policy access exists only from Android M, so on older versions this check
        // always passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
            return false;
        }
        return true;
    }

    public boolean isAccessibilityServiceEnabled(){

        AccessibilityManager accessibilityManager = (AccessibilityManager)getSystemService(ACCESSIBILITY_SERVICE);

        // Only enabled services that report spoken feedback are listed, so this app's service is
        // found only if it declares that feedback type. Matching is by package name, so any such
        // service from this package counts.
        List<AccessibilityServiceInfo> list
                = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
        for(int i = 0; i < list.size(); i++){
            ResolveInfo info = list.get(i).getResolveInfo();
            if(info.serviceInfo.packageName.equals(getApplication().getPackageName())){
                return true;
            }
        }

        return false;
    }

    //접근성 다이얼로그
    public void showAccessibilityDialog(){
        // Sends the user to the system accessibility settings, where the service that
        // isAccessibilityServiceEnabled looks for can be switched on.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.accessibility_title));
        builder.setMessage(getString(R.string.accessibility_comment));

        builder.setPositiveButton(getString(R.string.allowed),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(
                                Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        startActivity(intent);
                    }
                }); // 버튼 이벤트 지정
        AlertDialog dlg = builder.create();
        dlg.show();
    }


    // 알림접근 권한 다이얼로그
    public void showNotificationAccessDialog() {
        // Leads to the notification listener settings screen whose result
        // isNotificationListenerEnabled reads back.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getString(R.string.policy_noti_access_title));
        builder.setMessage(getString(R.string.policy_noti_access_comment));
        builder.setPositiveButton(getString(R.string.allowed),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent =
                                new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        startActivity(intent);
                    }
                });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    private boolean isNotificationListenerEnabled() {
        // The secure setting holds flattened component names joined by colons, such as
        // package/class:package/class. A null or empty value means no listeners and gives false;
        // otherwise each entry is parsed and only its package part is compared with this app's
        // package.
        String enabledPackages = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (enabledPackages != null && !enabledPackages.isEmpty()) {

            String[] packageNames = enabledPackages.split(":");
            for (String pkgName: packageNames) {
                if (getPackageName().equals(ComponentName.unflattenFromString(pkgName).getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // ui
    @SuppressLint("SetTextI18n")
    public void updateCountTexts() {

        // The three arrays are parallel, and their indexes equal the type numbers used by the add
        // handlers, so index 1 is Wi-Fi and index 3 is mobile data.
        String[] keyList = {PrefKeys.APPS, PrefKeys.WIFI, PrefKeys.BLUETOOTH, PrefKeys.MOBILE_DATA, PrefKeys.MOBILE_HOTSPOT, PrefKeys.VIBRATE, PrefKeys.SOUND, PrefKeys.MUTE};
        String[] textList ={getString(R.string.apps), getString(R.string.wifi), getString(R.string.blue), getString(R.string.mobile_data),
                            getString(R.string.mobile_hotspot), getString(R.string.vibrate), getString(R.string.sound), getString(R.string.mute)};
        TextView[] textViewList = {textApps, textWifi, textBluetooth, textMobileData, textMobileHotspot, textVibrate, textSound, textMute};

        for(int i = 0; i < keyList.length; i++) {

            // Wi-Fi from Android Q and mobile data from Android M get a red unavailable label,
            // matching the version checks in addWifi and addMobileData.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && i == 1) || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && i == 3))) {
                textViewList[i].setText(textList[i] + "(" + getString(R.string.can_not_use) + ")");
                textViewList[i].setTextColor(Color.RED);
            } else {
                // Otherwise the label reads name(count/MAX_COUNT). For example, a stored count of
                // 2 with a maximum of 3 would show name(2/3) in black; a category at its maximum
                // turns red.
                textViewList[i].setText(textList[i] + "(" + String.valueOf(getAddedCount(keyList[i])) + "/" + PrefKeys.MAX_COUNT + ")");
                if (getAddedCount(keyList[i]) == PrefKeys.MAX_COUNT) {
                    textViewList[i].setTextColor(Color.RED);
                } else textViewList[i].setTextColor(Color.BLACK);
            }
        }
    }

    public void showMessageDialog (String message, int type) {
        // Called from tryAddTimer when a category already has one timer; the type is passed
        // unchanged to RewardDialog.
        new RewardDialog(MainActivity.this, message, type).show();
    }


    // button
    public void addApps (View view) {
        // App timers need both the accessibility service and notification listener access. The
        // accessibility check comes first, so at most one permission dialog appears per tap.
        if(! isAccessibilityServiceEnabled()){
            showAccessibilityDialog();
        } else if (!isNotificationListenerEnabled()) {
            showNotificationAccessDialog();
        } else {
            tryAddTimer(PrefKeys.APPS, 0);
            // The notice toast follows whichever outcome tryAddTimer picked, including the limit
            // toast.
            Toast.makeText(MainActivity.this, getString(R.string.toast_add_apps_notice), Toast.LENGTH_LONG).show();
        }
    }

    public void addWifi(View view) {
        // From Android Q only a toast is shown, and no Wi-Fi timer can be added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Toast.makeText(MainActivity.this, getString(R.string.wifi_android_q_setting), Toast.LENGTH_LONG).show();
        } else {
            tryAddTimer(PrefKeys.WIFI, 1);
        }
    }

    public void addBluetooth (View view) {
        tryAddTimer(PrefKeys.BLUETOOTH, 2);
    }

    public void addMobileData(View view) {
        // From Android M the mobile data path stops at a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Toast.makeText(MainActivity.this, getString(R.string.toast_add_mobiledata), Toast.LENGTH_LONG).show();
        } else {
            tryAddTimer(PrefKeys.MOBILE_DATA, 3);
        }
    }

    /**
     * Type 4 is never passed to tryAddTimer; this button only shows a toast.
     */
    public void addMobileHotspot(View view) {
        // Comming soon!
        Toast.makeText(MainActivity.this, getString(R.string.toast_commingsoon), Toast.LENGTH_SHORT).show();
    }

    public void addVibrate (View view) {
        tryAddTimer(PrefKeys.VIBRATE, 5);
    }

    public void addSound (View view) {
        tryAddTimer(PrefKeys.SOUND, 6);
    }

    public void addMute (View view) {
        // Mute timers need notification policy access, so the permission is checked before the
        // count.
        if(! isNotificationPolicyGranted()) {
            showPolicyAccessDialog();
        } else {
            tryAddTimer(PrefKeys.MUTE, 7);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs before AppInitializer.init, so leftover alarms are already cleared when the rest of
        // setup happens.
        cancelAlarmsOnFirstLaunch();

        AppInitializer.init(this);

        textApps = findViewById(R.id.tv_main_app);
        textWifi = findViewById(R.id.tv_main_wifi);
        textBluetooth = findViewById(R.id.tv_main_bluetooth);
        textMobileData = findViewById(R.id.tv_main_md);
        textMobileHotspot = findViewById(R.id.tv_main_mh);
        textVibrate = findViewById(R.id.tv_main_vibrate);
        textSound = findViewById(R.id.tv_main_sound);
        textMute = findViewById(R.id.tv_main_mute);
        // Must come after the text view lookups, because updateCountTexts writes to those fields.
        updateCountTexts();

        imageApps = findViewById(R.id.iv_apps);
        imageWifi = findViewById(R.id.iv_wifi);
        imageBluetooth = findViewById(R.id.iv_bluetooth);
        imageMobileData = findViewById(R.id.iv_mobiledata);
        imageMobileHotspot = findViewById(R.id.iv_mobilehotspot);
        imageVibrate =findViewById(R.id.iv_vibrate);
        imageSound = findViewById(R.id.iv_sound);
        imageMute = findViewById(R.id.iv_mute);

        // Icons switch to their disabled images under the same version limits that mark the labels
        // unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imageWifi.setImageResource(R.drawable.cb_wifi_off);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imageMobileData.setImageResource(R.drawable.cb_mobiledata_disable);
        }

        Button showListBtn = findViewById(R.id.show_list);
        showListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ListActivity.class);
                startActivity(intent);
            }
        });

        // Loads a banner ad with a default request into the layout's AdView.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        Button settingBtn = findViewById(R.id.btn_main_setting);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        Button infoBtn = findViewById(R.id.btn_main_info);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, InfoActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Counts are re-read each time the screen returns to the foreground, not only when it is
        // created.
        updateCountTexts();
    }
}

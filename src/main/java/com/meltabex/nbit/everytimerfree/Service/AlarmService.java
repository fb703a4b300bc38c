/*
 * Carries out a scheduled device action, then reports it by toast and, when the notification
 * switch is on, by a notification. The action is launching or closing an app, switching Wi-Fi,
 * Bluetooth or mobile data, or changing the ringer mode, and the "extra" string of the start
 * intent names it. onStartCommand maps each action string to an action code for showNotification
 * and to a notification slot from 0 to 6 per category. It then cancels the advance reminder that
 * RemindersService posted for the same action under an id from 21 to 31. Nothing runs unless
 * is_this_day is true. The fields carry the start intent's values into showNotification and the
 * helpers, so each start overwrites them.
 */
package com.meltabex.nbit.everytimerfree.Service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.meltabex.nbit.everytimerfree.Activity.MainActivity;
import com.meltabex.nbit.everytimerfree.Activity.SetDataActivity;
import com.meltabex.nbit.everytimerfree.Activity.SetPolicyAccessActivity;
import com.meltabex.nbit.everytimerfree.BroadcastReceiver.KillAppReceiver;
import com.meltabex.nbit.everytimerfree.R;
import com.meltabex.nbit.everytimerfree.util.AlarmNotifier;
import com.meltabex.nbit.everytimerfree.data.NotificationPrefs;

import java.util.Date;

public class AlarmService extends Service {

    /**
     * Set in onStartCommand before any action runs, because the three ringer helpers rely on it.
     */
    AudioManager audioManager;
    /**
     * Obtained once in onCreate and shared by the cancel calls and showNotification.
     */
    NotificationManager notificationManager;
    ActivityManager activityManager;
    boolean notificationSwitch;
    boolean isThisDay;
    boolean appEnabled;
    Notification notification;
    String packageName;
    String appName;

    public AlarmService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        AlarmNotifier.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("NBIT", "서비스 실행!");
        activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A switch on a null string throws NullPointerException, so every start intent must carry
        // "extra".
        String extra = intent.getExtras().getString("extra");
        notificationSwitch = intent.getExtras().getBoolean("extra_notification_switch");
        isThisDay = intent.getExtras().getBoolean("is_this_day");
        packageName = intent.getExtras().getString("package_name");
        appName = intent.getExtras().getString("app_name");
        appEnabled = NotificationPrefs.getInstance(getApplicationContext()).isAppEnabled(NotificationPrefs.getInstance(getBaseContext()).prefs);



        assert extra != null;
        if (isThisDay) {
            // In each case the first argument is the action code and the second is the
            // notification id, which the on and off actions of one category share, so a Wi-Fi-off
            // notice replaces a Wi-Fi-on notice. The cancelled id is the one RemindersService uses
            // for the same key (wifi_off gives 24), which clears the advance reminder once the
            // action has run. An unknown string does nothing.
            switch (extra) {
                case "apps_on":
                    showNotification(0, 0);
                    notificationManager.cancel(21);
                    break;
                case "apps_off":
                    showNotification(1, 0);
                    notificationManager.cancel(22);
                    break;
                case "wifi_on":
                    showNotification(2, 1);
                    notificationManager.cancel(23);
                    break;
                case "wifi_off":
                    showNotification(3, 1);
                    notificationManager.cancel(24);
                    break;
                case "bluetooth_on":
                    showNotification(4, 2);
                    notificationManager.cancel(25);
                    break;
                case "bluetooth_off":
                    showNotification(5, 2);
                    notificationManager.cancel(26);
                    break;
                case "mobiledata_on":
                    showNotification(6, 3);
                    notificationManager.cancel(27);
                    break;
                case "mobiledata_off":
                    showNotification(7, 3);
                    notificationManager.cancel(28);
                    break;
                case "vibrate_on":
                    showNotification(8, 4);
                    notificationManager.cancel(29);
                    break;
                case "sound_on":
                    showNotification(9, 5);
                    notificationManager.cancel(30);
                    break;
                case "mute_on":
                    showNotification(10, 6);
                    notificationManager.cancel(31);
                    break;
            }
        }

        // Each start carries one action, so the system should not restart the service with a null
        // intent after killing it.
        return START_NOT_STICKY;
    }

    /**
     * The action code selects both the device change and the message. notificationIndex is the id
     * passed to notify, so a later action in the same category replaces the earlier notification.
     * Below API 16 the whole body is skipped, so neither the action nor any message happens.
     */
    private void showNotification(int action, int notificationIndex) {
        PendingIntent pendingIntent = null;
        String bigText = null;
        Intent intent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every such PendingIntent of this service
        // share one slot, with the newest intent's data replacing the old.
        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            switch (action) {
                case 0:
                    launchApp(packageName);
                    bigText = "[" + appName + "] " + getString(R.string.apps_on);
                    break;
                case 1:
                    killApp(packageName);
                    bigText = "[" + appName + "] " + getString(R.string.apps_off);
                    break;
                case 2:
                    enableWifi();
                    bigText = getString(R.string.wifi_on);
                    break;
                case 3:
                    disableWifi();
                    bigText = getString(R.string.wifi_off);
                    break;
                case 4:
                    enableBluetooth();
                    bigText = getString(R.string.bluetooth_on);
                    break;
                case 5:
                    disableBluetooth();
                    bigText = getString(R.string.bluetooth_off);
                    break;
                case 6:
                    // From API 8 up to API 20, mobile data is switched through reflection. From
                    // API 21 the user is instead sent to the data usage screen, and tapping the
                    // notification opens SetDataActivity.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        try {
                            setMobileData(getBaseContext(), true);
                            bigText = getString(R.string.mobiledata_on);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 21버전 이상일 때 데이터 설정 화면
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        openDataSettings();
                        Intent dataIntent = new Intent(this, SetDataActivity.class);
                        pendingIntent = PendingIntent.getActivity(this, 0, dataIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        bigText = getString(R.string.not_support_datasetiing);
                    }
                    break;
                case 7:
                    // 8버전 이상 21버전 미만에서 모바일데이터 비활성화
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        setMobileData(getBaseContext(), false);
                        bigText = getString(R.string.mobiledata_off);
                        //21버전 이상일 때 데이터 설정 화면
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        openDataSettings();
                        Intent dataIntent = new Intent(this, SetDataActivity.class);
                        pendingIntent = PendingIntent.getActivity(this, 0, dataIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        bigText = getString(R.string.not_support_datasetiing);
                    }
                    break;
                case 8:
                    setVibrateMode();
                    bigText = getString(R.string.vibrate_on);
                    break;
                case 9:
                    setSoundMode();
                    bigText = getString(R.string.sound_on);
                    break;
                case 10:
                    // Up to API 23 the ringer mode is set directly. From API 24, setting silent
                    // can throw when the app lacks notification policy access. In that case the
                    // policy access settings screen opens, and tapping the notification leads to
                    // SetPolicyAccessActivity.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        setMuteMode();
                        bigText = getString(R.string.mute_on);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        try {
                            setMuteMode();
                            bigText = getString(R.string.mute_on);
                        } catch (Exception exception) {
                            pendingIntent = PendingIntent.getActivity(this, 0,
                                    new Intent(this, SetPolicyAccessActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                            Intent policySettings = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            // A service has no task of its own, as in openDataSettings below.
                            policySettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getBaseContext().startActivity(policySettings);
                            bigText = getString(R.string.toast_policy_access_execption);
                        }
                    } else
                        Toast.makeText(getBaseContext(), "This version is not available.", Toast.LENGTH_SHORT).show();
                    break;
            }
            // The notification is built for every action code, but only the switch below decides
            // whether it is posted.
            notification = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.ic_everytimer)
                    .setWhen(new Date().getTime())
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(bigText)
                    .setStyle(new Notification.BigTextStyle().bigText(bigText))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();

            // The switch controls only the notification. The toast after it is always shown.
            if (notificationSwitch) {
                notificationManager.notify(notificationIndex, notification);
            }

            Toast.makeText(AlarmService.this, bigText, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The state is checked first, so a call when Wi-Fi is already in the wanted state changes
     * nothing. disableWifi mirrors this.
     */
    private void enableWifi() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled())
            wifiManager.setWifiEnabled(true);
    }

    private void disableWifi() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled())
            wifiManager.setWifiEnabled(false);
    }

    // 숨겨진 setMobileDataEnabled 메서드를 리플렉션으로 호출
    private void setMobileData(Context context, boolean enabled) {
        // setMobileDataEnabled is not public API and is looked up by name at run time. Any failure
        // is only logged, so the caller goes on and still sets its message text.
        final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            conman.getClass().getDeclaredMethod("setMobileDataEnabled", boolean.class).invoke(conman, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system Settings data usage screen by its explicit component name.
     * FLAG_ACTIVITY_NEW_TASK is needed because a service has no task to start an activity in.
     */
    private void openDataSettings() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        final ComponentName cn = new ComponentName("com.android.settings",
                "com.android.settings.Settings$DataUsageSummaryActivity");
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The adapter is enabled only when it is off or turning off, so one that is already on or
     * coming up is left alone. disableBluetooth works the same way in reverse.
     */
    private void enableBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF || bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
            bluetoothAdapter.enable();
        }
    }

    private void disableBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON || bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
            bluetoothAdapter.disable();
        }
    }

    /**
     * Closing the app is handed to KillAppReceiver, which gets the package name under the key
     * "packageName".
     */
    private void killApp(String packageName) {
        Intent killAppIntent = new Intent(this, KillAppReceiver.class);
        killAppIntent.putExtra("packageName", packageName);
        sendBroadcast(killAppIntent);
    }

    /**
     * Starts whatever launch intent the package manager reports for the package.
     */
    private void launchApp(String packageName) {
        startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
    }

    /**
     * These three helpers set the ringer mode to vibrate, normal or silent through the
     * audioManager obtained in onStartCommand.
     */
    private void setVibrateMode() {
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    }

    private void setSoundMode() {
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    private void setMuteMode() {
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

}

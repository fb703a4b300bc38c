/*
 * Posts an advance reminder before a scheduled device action. onStartCommand reads the values
 * passed on by RemindersReceiver, turns the light color name into a color, and shows the warning
 * text as a toast when one is given. Otherwise it maps the message key to a category flag, a table
 * name, a release key, the text and a notification id, and posts the notification only if that
 * category's menu flag is on. showNotification builds a maximum-priority notification with a
 * custom layout showing the text and the current time. Its cancel button broadcasts to
 * ReminderCancelReceiver with the data needed to release that reminder.
 */
package com.meltabex.nbit.everytimerfree.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.meltabex.nbit.everytimerfree.Activity.MainActivity;
import com.meltabex.nbit.everytimerfree.BroadcastReceiver.ReminderCancelReceiver;
import com.meltabex.nbit.everytimerfree.R;
import com.meltabex.nbit.everytimerfree.util.AlarmNotifier;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RemindersService extends Service {
    NotificationManager notificationManager;
    Notification notification;
    String ringtoneUri;
    boolean remindersSwitch;
    boolean ringtoneSwitch;
    String lightColor;
    boolean[] menuFlags;
    String msgKey;
    String minuteText;
    int index;
    String warning;
    /**
     * Increased after each posted notification, so every cancel button gets its own PendingIntent.
     * It starts again at 0 whenever the service is created anew.
     */
    int requestCode = 0;
    boolean[] dayOfWeek;
    String appName;

    public RemindersService() {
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
        ringtoneUri = intent.getExtras().getString("extra_ringtone_uri");
        remindersSwitch = intent.getExtras().getBoolean("extra_reminders_switch");
        ringtoneSwitch = intent.getExtras().getBoolean("extra_ringtone_switch");
        lightColor = intent.getExtras().getString("extra_reminders_light");
        menuFlags = intent.getExtras().getBooleanArray("extra_reminders_menu");
        msgKey = intent.getExtras().getString("extra_msg");
        minuteText = intent.getExtras().getString("extra_reminders_minute");
        index = intent.getExtras().getInt("extra_index");
        warning = intent.getExtras().getString("extra_warning");
        dayOfWeek = intent.getBooleanArrayExtra("reminder_day_of_week");
        appName = intent.getExtras().getString("reminder_app_name");

        int lightsColor = 0;
        // Any name other than the four listed, such as "purple", falls to the shared default and
        // gives blue. A null name throws here.
        switch (lightColor) {
            case "red":
                lightsColor = Color.RED;
                break;
            case "blue":
            default:
                lightsColor = Color.BLUE;
                break;
            case "green":
                lightsColor = Color.GREEN;
                break;
            case "yellow":
                lightsColor = Color.YELLOW;
                break;
            case "magenta":
                lightsColor = Color.MAGENTA;
                break;
        }

        if (remindersSwitch) {
            // A warning takes the place of the notification entirely and is shown as a long toast.
            if (warning != null) {
                Toast.makeText(getBaseContext(), warning, Toast.LENGTH_LONG).show();
            } else {
                assert menuFlags != null;
                String minuteAfterText = getString(R.string.notification_msg_after_minute);
                String appNameText = "";
                // With no app name, the text has no bracketed prefix.
                if(appName != null)
                    appNameText = "[" + appName + "] ";
                int flagIndex = -1;
                String notiTableName = "", notiReleaseStr = "", bigText = "";
                int notiIndex = -1;
                // Each key sets a position in menuFlags (in the order RemindersReceiver builds), a
                // table name and release key for the cancel receiver, and an id from 21 to 31 that
                // AlarmService cancels once the action runs. msgKey must be one of these eleven
                // keys; otherwise flagIndex stays -1 and the array lookup below throws.
                switch (msgKey) {
                    case "apps_on":
                        flagIndex = 0;
                        notiTableName = "apps";
                        notiReleaseStr = "apps_ontime_clear";
                        bigText = getString(R.string.notification_msg_apps_on);
                        notiIndex = 21;
                        break;
                    case "apps_off":
                        flagIndex = 0;
                        notiTableName = "apps";
                        notiReleaseStr = "apps_offtime_clear";
                        bigText = getString(R.string.notification_msg_apps_off);
                        notiIndex = 22;
                        break;
                    case "wifi_on":
                        flagIndex = 1;
                        notiTableName = "wifi";
                        notiReleaseStr = "wifi_ontime_clear";
                        bigText = getString(R.string.notification_msg_wifi_on);
                        notiIndex = 23;
                        break;
                    case "wifi_off":
                        flagIndex = 1;
                        notiTableName = "wifi";
                        notiReleaseStr = "wifi_offtime_clear";
                        bigText = getString(R.string.notification_msg_wifi_off);
                        notiIndex = 24;
                        break;
                    case "bluetooth_on":
                        flagIndex = 2;
                        notiTableName = "bluetooth";
                        notiReleaseStr = "bluetooth_ontime_clear";
                        bigText = getString(R.string.notification_msg_bluetooth_on);
                        notiIndex = 25;
                        break;
                    case "bluetooth_off":
                        flagIndex = 2;
                        notiTableName = "bluetooth";
                        notiReleaseStr = "bluetooth_offtime_clear";
                        bigText = getString(R.string.notification_msg_bluetooth_off);
                        notiIndex = 26;
                        break;
                    case "mobiledata_on":
                        flagIndex = 3;
                        notiTableName = "mobiledata";
                        notiReleaseStr = "mobiledata_ontime_clear";
                        bigText = getString(R.string.notification_msg_mobile_on);
                        notiIndex = 27;
                        break;
                    case "mobiledata_off":
                        flagIndex = 3;
                        notiTableName = "mobiledata";
                        notiReleaseStr = "mobiledata_offtime_clear";
                        bigText = getString(R.string.notification_msg_mobile_off);
                        notiIndex = 28;
                        break;
                    case "vibrate_on":
                        flagIndex = 4;
                        notiTableName = "vibrate";
                        notiReleaseStr = "vibrate_clear";
                        bigText = getString(R.string.notification_msg_vibrate_on);
                        notiIndex = 29;
                        break;
                    case "sound_on":
                        flagIndex = 5;
                        notiTableName = "sound";
                        notiReleaseStr = "sound_clear";
                        bigText = getString(R.string.notification_msg_sound_on);
                        notiIndex = 30;
                        break;
                    case "mute_on":
                        flagIndex = 6;
                        notiTableName = "mute";
                        notiReleaseStr = "mute_clear";
                        bigText = getString(R.string.notification_msg_mute_on);
                        notiIndex = 31;
                        break;
                }
                // minuteText is joined as it stands. For example, "10", the minute-suffix string,
                // a space, "[Memo] " and the action text are joined in that order.
                bigText = minuteText + minuteAfterText + " " + appNameText + bigText;
                // The category's menu flag decides whether this reminder is posted at all.
                if (menuFlags[flagIndex])
                    showNotification(notiTableName, notiReleaseStr, bigText, lightsColor, Uri.parse(ringtoneUri), notiIndex);
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Posts the reminder under notificationId, so a second reminder for the same key replaces the
     * first. The uri is the ringtone, and color is the notification light.
     */
    public void showNotification(String tableName, String releaseKey, String text, int color, Uri uri, int notificationId) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // With the ringtone switch off, the sound is set to null and the notification makes no
        // sound.
        if (!ringtoneSwitch)
            uri = null;

        // Below API 16 only a blank toast appears, and no notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The light blinks in the chosen color, 600 ms on and 3000 ms off. No title or
                // text is set here because the custom layout below supplies them.
                notification = new Notification.Builder(getApplicationContext())
                        .setSmallIcon(R.mipmap.ic_everytimer)
                        .setWhen(new Date().getTime())
                        .setContentIntent(pendingIntent)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setAutoCancel(true)
                        .setSound(uri)
                        .setLights(color, 600, 3000)
                        .build();

            long now = System.currentTimeMillis();
            Date date = new Date(now);
            // HH gives 24-hour time, so 2:05 pm shows as 14:05.
            String time = new SimpleDateFormat("HH:mm").format(date);

            Intent cancelIntent = new Intent(this, ReminderCancelReceiver.class);
            cancelIntent.putExtra("extra_table", tableName);
            // extra_index carries the alarm index from the start intent (the field). extra_noti_id
            // carries the notification id passed in.
            cancelIntent.putExtra("extra_index", index);
            cancelIntent.putExtra("extra_release", releaseKey);
            cancelIntent.putExtra("extra_noti_id", notificationId);
            cancelIntent.putExtra("reminder_day_of_week", dayOfWeek);
            cancelIntent.putExtra("request_code",requestCode);
            cancelIntent.putExtra("extra_reminders_minute", minuteText);
            // A distinct request code per notification keeps FLAG_UPDATE_CURRENT from overwriting
            // the extras of earlier notifications' cancel buttons. With one shared code, every
            // button would act on the latest reminder.
            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, requestCode, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.custom_notification);
            remoteView.setTextViewText(R.id.custom_notificaon_title, text);
            remoteView.setTextViewText(R.id.custom_notificaon_date, time);
            remoteView.setOnClickPendingIntent(R.id.btn_reminders_cancel, cancelPendingIntent);

            // The custom layout replaces the standard content view, so the reminder text, time and
            // cancel button come only from it.
            notification.contentView = remoteView;
            notificationManager.notify(notificationId, notification);
            // Increased only after posting, so the next reminder from this service instance gets
            // the next request code.
            requestCode++;
        } else {
                Toast.makeText(getBaseContext(), " ", Toast.LENGTH_SHORT).show();
        }

    }



}

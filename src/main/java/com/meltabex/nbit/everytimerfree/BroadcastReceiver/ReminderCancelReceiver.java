/*
 * Handles the cancel action of a reminder notification: it clears the pending alarm, removes the
 * notification and its PendingIntent, and shows a toast. For a one-shot reminder, meaning no
 * weekday flag is set, it also stores -3 as both saved alarm ids of the entry. For a repeating
 * reminder it schedules the next occurrences again through AlarmScheduler. The type name from the
 * "extra_table" extra picks which preference keys are used.
 */
package com.meltabex.nbit.everytimerfree.BroadcastReceiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.meltabex.nbit.everytimerfree.R;
import com.meltabex.nbit.everytimerfree.data.AlarmPrefs;
import com.meltabex.nbit.everytimerfree.util.AlarmScheduler;

public class ReminderCancelReceiver extends BroadcastReceiver {
  /**
   * Acts only for vibrate, sound and mute. It schedules the clear key once, and re-arms the on key
   * as repeating when repeat is "true".
   */
  public void restoreRingerMode(Context context, String type, int index, String onClearKey,
      String onKey) {
    if (type.equals("vibrate") || type.equals("sound") || type.equals("mute")) {
      AlarmScheduler.setAlarm(context, type, index, onClearKey, false);
      if (AlarmPrefs.getInstance(context).getRepeat(index).equals("true")) {
        AlarmScheduler.setAlarm(context, type, index, onKey, true);
      }
    }
  }

  /**
   * Both flag branches clear with whatever key arrives in the onClearKey parameter. Flag 0 then
   * re-arms onKey, and flag 1 re-arms offKey, each as repeating and each only when the matching
   * time is set.
   */
  public void restoreConnectivityMode(Context context, String type, int index, String onClearKey,
      String onKey, String offKey, int turnOnTurnOffFlag) {
    if (type.equals("apps") || type.equals("wifi") || type.equals("bluetooth") || type.equals(
        "mobiledata")) {
      if (AlarmPrefs.getInstance(context).getRepeat(index).equals("true")) {
        if (AlarmPrefs.getInstance(context).getOnTimeSet(index).equals("true") && turnOnTurnOffFlag == 0) {
          AlarmScheduler.setAlarm(context, type, index, onClearKey, false);
          AlarmScheduler.setAlarm(context, type, index, onKey, true);
        }
        if (AlarmPrefs.getInstance(context).getOffTimeSet(index).equals("true") && turnOnTurnOffFlag == 1) {
          AlarmScheduler.setAlarm(context, type, index, onClearKey, false);
          AlarmScheduler.setAlarm(context, type, index, offKey, true);
        }
      }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    Bundle bundle = intent.getExtras();
    boolean[] dayOfWeek = intent.getBooleanArrayExtra("reminder_day_of_week");
    String type = bundle.getString("extra_table");
    int index = bundle.getInt("extra_index");
    String releaseKey = bundle.getString("extra_release");
    int notificationId = bundle.getInt("extra_noti_id");
    int requestCode = bundle.getInt("request_code");
    // Parsed before the try block, so a missing or non-numeric value throws out of onReceive and
    // never reaches the catch.
    int startMinute = Integer.parseInt(bundle.getString("extra_reminders_minute"));

    String onClearKey = "";
    String offClearKey = "";
    String onKey = "";
    String offKey = "";

    // The ringer types set only the on keys, so for them offClearKey and offKey stay empty
    // strings.
    switch (type) {
      case "apps":
        onClearKey = "apps_ontime_clear";
        offClearKey = "apps_offtime_clear";
        onKey = "apps_on";
        offKey = "apps_off";
        break;
      case "wifi":
        onClearKey = "wifi_ontime_clear";
        offClearKey = "wifi_offtime_clear";
        onKey = "wifi_on";
        offKey = "wifi_off";
        break;
      case "bluetooth":
        onClearKey = "bluetooth_ontime_clear";
        offClearKey = "bluetooth_offtime_clear";
        onKey = "bluetooth_on";
        offKey = "bluetooth_off";
        break;
      case "mobiledata":
        onClearKey = "mobiledata_ontime_clear";
        offClearKey = "mobiledata_offtime_clear";
        onKey = "mobiledata_on";
        offKey = "mobiledata_off";
        break;
      case "vibrate":
        onClearKey = "vibrate_clear";
        onKey = "vibrate_on";
        break;
      case "sound":
        onClearKey = "sound_clear";
        onKey = "sound_on";
        break;
      case "mute":
        onClearKey = "mute_clear";
        onKey = "mute_on";
        break;
    }

    try {
      if (bundle != null) {
        boolean isOneShot = true;
        // isOneShot stays true only when no weekday is selected, which marks a one-shot
        // reminder. An empty array also counts as one-shot.
        for (boolean today : dayOfWeek) {
          // dayOfWeek 배열중 하나라도 true 일경우 false 반환
          if (today) {
            isOneShot = false;
          }
        }

        // 해당 알림을 초기화 합니다.
        AlarmScheduler.setAlarm(context, type, index, releaseKey, false);
        // One-shot reminders get -3 stored as both saved alarm ids for this entry, since no next
        // occurrence will be scheduled.
        if (isOneShot) {
          long nullLong = -3;
          AlarmScheduler.saveAlarmIds(context, type, index, nullLong, nullLong);
        }

        notificationManager.cancel(notificationId);

        // A PendingIntent rebuilt with the same request code and intent matches the one already
        // registered. cancel() then invalidates it.
        PendingIntent cancelIntent =
            PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        cancelIntent.cancel();

        Toast.makeText(context, context.getString(R.string.notification_canceled), Toast.LENGTH_SHORT).show();

        // 반복 요일이 설정된 경우 다음 예약을 다시 등록합니다.
        if (!isOneShot) {
          restoreConnectivityMode(context, type, index, onClearKey, onKey, offKey, 0);
          // offClearKey goes into the onClearKey parameter here. The flag-1 branch clears with
          // that parameter, so the off time is cleared with its own key.
          restoreConnectivityMode(context, type, index, offClearKey, onKey, offKey, 1);
          restoreRingerMode(context, type, index, onClearKey, onKey);
        }
      } else {
        Log.i("EVERYTIMER", "인텐트값이 null 입니다");
      }
    } catch (Exception e) {
      // Any failure inside the try still removes the notification before the stack trace is
      // printed.
      notificationManager.cancel(notificationId);
      e.printStackTrace();
    }
  }
}

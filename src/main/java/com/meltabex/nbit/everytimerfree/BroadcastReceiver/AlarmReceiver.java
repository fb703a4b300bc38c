/*
 * Handles the scheduled alarm broadcasts for seven kinds of entry: apps, wifi, bluetooth, mobile
 * data, vibrate, sound and mute. onReceive maps the intent action to a type name and its
 * preference keys, and keeps them in shared fields that the helpers read. One-shot alarms, which
 * carry no day_of_week array, always raise a notification, and a "<type>_turn_off" extra disables
 * the entry and cancels its pending alarm. Repeating alarms raise a notification only when today's
 * weekday flag is set. Every broadcast then starts AlarmService with the command, and repeating
 * alarms are rescheduled through AlarmScheduler.
 */
package com.meltabex.nbit.everytimerfree.BroadcastReceiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.meltabex.nbit.everytimerfree.Service.AlarmService;
import com.meltabex.nbit.everytimerfree.data.AlarmPrefs;
import com.meltabex.nbit.everytimerfree.data.NotificationPrefs;
import com.meltabex.nbit.everytimerfree.util.AlarmNotifier;
import com.meltabex.nbit.everytimerfree.util.AlarmScheduler;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
  /**
   * Shared state across onReceive and its helpers. The action switch fills type and the keys; the
   * ringer types leave offClearKey and offKey at their earlier value, which is an empty string on
   * a new instance.
   */
  PendingIntent pendingIntent;
  NotificationManager notificationManager;
  /**
   * Starts true, so a one-shot alarm, which never reaches the weekday check, passes true to the
   * service.
   */
  boolean isThisDay = true;
  String type = "";
  String onClearKey = "";
  String offClearKey = "";
  String onKey = "";
  String offKey = "";

  /**
   * Loads the stored row so that getRequestCode(index) reads this entry, and marks its switch
   * "false". It then rebuilds a PendingIntent with the stored request code and cancels it in
   * AlarmManager. A non-numeric stored code makes Integer.parseInt throw.
   */
  private void cancelAlarm(Context context, int index, String type) {
    AlarmPrefs.getInstance(context).loadItem(AlarmPrefs.getInstance(context).databaseName, type, index);
    AlarmPrefs.getInstance(context).updateSwitch(AlarmPrefs.getInstance(context).databaseName, type, index, "false");

    Intent alarmIntent = new Intent(context, AlarmService.class);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    pendingIntent = PendingIntent.getBroadcast(context,
        Integer.parseInt(AlarmPrefs.getInstance(context).getRequestCode(index)),
        alarmIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    alarmManager.cancel(pendingIntent);
  }

  /**
   * Acts only for vibrate, sound and mute. It always schedules the clear key once, and re-arms the
   * on key as repeating only when the stored repeat value is "true".
   */
  public void applyRingerMode(Context context, String type, int index, String onClearKey,
      String onKey) {
    if (type.equals("vibrate") || type.equals("sound") || type.equals("mute")) {
      AlarmPrefs.getInstance(context).loadItem(AlarmPrefs.getInstance(context).databaseName, type, index);
      AlarmScheduler.setAlarm(context, type, index, onClearKey, false);
      if (AlarmPrefs.getInstance(context).getRepeat(index).equals("true")) {
        AlarmScheduler.setAlarm(context, type, index, onKey, true);
      }
    }
  }

  /**
   * Acts only for the four connectivity types, and only when repeat is "true". Flag 0 handles the
   * on-time pair and needs the on time to be set. Flag 1 handles the off-time pair and needs the
   * off time to be set. Each branch schedules a one-time clear and then a repeating trigger.
   */
  public void applyConnectivityMode(Context context, String type, int index, String onClearKey,
      String offClearKey, String onKey, String offKey, int turnOnTurnOffFlag) {
    if (type.equals("apps") || type.equals("wifi") || type.equals("bluetooth") || type.equals(
        "mobiledata")) {
      AlarmPrefs.getInstance(context).loadItem(AlarmPrefs.getInstance(context).databaseName, type, index);
      if (AlarmPrefs.getInstance(context).getRepeat(index).equals("true")) {
        if (AlarmPrefs.getInstance(context).getOnTimeSet(index).equals("true") && turnOnTurnOffFlag == 0) {
          AlarmScheduler.setAlarm(context, type, index, onClearKey, false);
          AlarmScheduler.setAlarm(context, type, index, onKey, true);
        }
        if (AlarmPrefs.getInstance(context).getOffTimeSet(index).equals("true") && turnOnTurnOffFlag == 1) {
          AlarmScheduler.setAlarm(context, type, index, offClearKey, false);
          AlarmScheduler.setAlarm(context, type, index, offKey, true);
        }
      }
    }
  }

  @Override public void onReceive(Context context, Intent intent) {
    Log.i("EVERYTIMER", "리시버 실행!");

    // 해당 서비스가 실행되었을때 인텐트로 명령을 전달합니다.
    // 명령에 따라 블루투스 및 어플리케이션의 상태를 조절하게 됩니다.
    Bundle bundle = intent.getExtras();
    Calendar calendar = Calendar.getInstance();
    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    // Reads getExtras() directly, so this receiver expects every broadcast to carry an extras
    // bundle.
    int index = intent.getExtras().getInt("index");

    // Alarm 체크 여부에 따른 처리
    String extraString = intent.getExtras().getString("extra");

    // 반복 설정이 있는 예약의 여부를 확인하기 위한 반복 설정 불 값
    boolean[] dayOfWeek = intent.getBooleanArrayExtra("day_of_week");

    // 노티피케이션 설정 확인
    boolean isChecked = NotificationPrefs.getInstance(context)
        .isChecked(NotificationPrefs.getInstance(context).notificationSwitch);

    String keyPackageName = bundle.getString("package_name");
    String keyAppName = bundle.getString("app_name");

    int setType = -1;
    // Two steps: the action string is turned into setType, and setType into the type name and
    // keys. An action not listed leaves setType at -1, so type and the keys keep their earlier
    // values.
    String action = intent.getAction();
    switch (action) {
      case "com.example.everytimerfree.APPS_ALARM_ACTION":
        setType = 0;
        break;
      case "com.example.everytimerfree.WIFI_ALARM_ACTION":
        setType = 1;
        break;
      case "com.example.everytimerfree.BLUETOOTH_ALARM_ACTION":
        setType = 2;
        break;
      case "com.example.everytimerfree.MOBILEDATA_ALARM_ACTION":
        setType = 3;
        break;
      case "com.example.everytimerfree.VIBRATE_ALARM_ACTION":
        setType = 4;
        break;
      case "com.example.everytimerfree.SOUND_ALARM_ACTION":
        setType = 5;
        break;
      case "com.example.everytimerfree.MUTE_ALARM_ACTION":
        setType = 6;
        break;
    }
    switch (setType) {
      case 0:
        type = "apps";
        onClearKey = "apps_ontime_clear";
        offClearKey = "apps_offtime_clear";
        onKey = "apps_on";
        offKey = "apps_off";
        break;
      case 1:
        type = "wifi";
        onClearKey = "wifi_ontime_clear";
        offClearKey = "wifi_offtime_clear";
        onKey = "wifi_on";
        offKey = "wifi_off";
        break;
      case 2:
        type = "bluetooth";
        onClearKey = "bluetooth_ontime_clear";
        offClearKey = "bluetooth_offtime_clear";
        onKey = "bluetooth_on";
        offKey = "bluetooth_off";
        break;
      case 3:
        type = "mobiledata";
        onClearKey = "mobiledata_ontime_clear";
        offClearKey = "mobiledata_offtime_clear";
        onKey = "mobiledata_on";
        offKey = "mobiledata_off";
        break;
      case 4:
        type = "vibrate";
        onClearKey = "vibrate_clear";
        onKey = "vibrate_on";
        break;
      case 5:
        type = "sound";
        onClearKey = "sound_clear";
        onKey = "sound_on";
        break;
      case 6:
        type = "mute";
        onClearKey = "mute_clear";
        onKey = "mute_on";
        break;
    }

    // 반복 설정이 없는(1회성) 설정은 가장 먼저 취소합니다.
    if (dayOfWeek == null) {
      AlarmNotifier.notifyAlarm(context);
      int turnCase = -1;
      // The extra names which one-shot entry to turn off. Example: "wifi_turn_off" gives turnCase
      // 1, which calls cancelAlarm for "wifi". Any other extra value cancels nothing.
      switch (extraString) {
        case "apps_turn_off":
          turnCase = 0;
          break;
        case "wifi_turn_off":
          turnCase = 1;
          break;
        case "bluetooth_turn_off":
          turnCase = 2;
          break;
        case "mobiledata_turn_off":
          turnCase = 3;
          break;
        case "vibrate_turn_off":
          turnCase = 4;
          break;
        case "sound_turn_off":
          turnCase = 5;
          break;
        case "mute_turn_off":
          turnCase = 6;
          break;
      }
      String cancelType;
      switch (turnCase) {
        case 0:
          cancelType = "apps";
          cancelAlarm(context, index, cancelType);
          break;
        case 1:
          cancelType = "wifi";
          cancelAlarm(context, index, cancelType);
          break;
        case 2:
          cancelType = "bluetooth";
          cancelAlarm(context, index, cancelType);
          break;
        case 3:
          cancelType = "mobiledata";
          cancelAlarm(context, index, cancelType);
          break;
        case 4:
          cancelType = "vibrate";
          cancelAlarm(context, index, cancelType);
          break;
        case 5:
          cancelType = "sound";
          cancelAlarm(context, index, cancelType);
          break;
        case 6:
          cancelType = "mute";
          cancelAlarm(context, index, cancelType);
          break;
      }
    } else {
      // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is used directly as the
      // index. The array therefore needs at least 8 entries, and index 0 is never read.
      if (dayOfWeek[calendar.get(Calendar.DAY_OF_WEEK)] == true) {
        isThisDay = true;
        AlarmNotifier.notifyAlarm(context);
      } else if (dayOfWeek[calendar.get(Calendar.DAY_OF_WEEK)] == false) {
        isThisDay = false;
      }
    }

    // The service receives the command, the index, the notification switch and isThisDay. The
    // package and app names are added only for the "apps" type.
    Intent serviceIntent = new Intent(context, AlarmService.class);
    serviceIntent.putExtra("extra", extraString);
    serviceIntent.putExtra("index", index);
    serviceIntent.putExtra("extra_notification_switch", isChecked);
    serviceIntent.putExtra("is_this_day", isThisDay);
    if (type.equals("apps")) {
      serviceIntent.putExtra("package_name", keyPackageName);
      serviceIntent.putExtra("app_name", keyAppName);
    }
    context.startService(serviceIntent);

    // 알람이 종료된 후 다음 예약을 수행합니다.
    if (dayOfWeek != null) {
      // Repeating alarms only: reloads the row and schedules the next on and off triggers. The
      // connectivity helper is called only when the time returned by setAlarm equals the current
      // clock reading.
      AlarmPrefs.getInstance(context).loadItem(AlarmPrefs.getInstance(context).databaseName, type, index);
      if (AlarmPrefs.getInstance(context).getOnTimeSet(index).equals("true")) {
        long onStartTime = AlarmScheduler.setAlarm(context, type, index, onKey, false);
        if (onStartTime == System.currentTimeMillis()) {
          applyConnectivityMode(context, type, index, onClearKey, offClearKey, onKey, offKey, 0);
        }
      }
      if (AlarmPrefs.getInstance(context).getOffTimeSet(index).equals("true")) {
        long offStartTime = AlarmScheduler.setAlarm(context, type, index, offKey, false);
        if (offStartTime == System.currentTimeMillis()) {
          applyConnectivityMode(context, type, index, onClearKey, offClearKey, onKey, offKey, 1);
        }
      }
      // Always called, but it does nothing for the connectivity types because of its own type
      // check.
      applyRingerMode(context, type, index, onClearKey, onKey);
    }
  }
}

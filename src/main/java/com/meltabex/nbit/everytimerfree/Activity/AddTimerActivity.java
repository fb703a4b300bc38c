/*
 * Runs the screen where the user builds an on/off schedule for device items and saves it to the
 * database. onCreate lays out the views and creates the two time pickers and the app picker.
 * Picker cancels mark a time as chosen, the day dialog edits daySelected in place, and checkbox
 * listeners keep vibrate, sound and mute exclusive with each other and with the other items. OK
 * runs validateInput and then saveTimers, which checks each checked item's row count against a
 * limit, inserts a row through AlarmPrefs and registers alarms through AlarmScheduler. Picker
 * values, daySelected, the flags and the chosen app fields are all read at save time.
 */
package com.meltabex.nbit.everytimerfree.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.meltabex.nbit.everytimerfree.R;
import com.meltabex.nbit.everytimerfree.data.AlarmPrefs;
import com.meltabex.nbit.everytimerfree.dialog.AppListDialog;
import com.meltabex.nbit.everytimerfree.dialog.CustomAlertDialog;
import com.meltabex.nbit.everytimerfree.dialog.TimePickerDialog;
import com.meltabex.nbit.everytimerfree.util.AlarmScheduler;
import com.meltabex.nbit.everytimerfree.counter.AppsCounter;
import com.meltabex.nbit.everytimerfree.counter.BluetoothCounter;
import com.meltabex.nbit.everytimerfree.counter.MobileDataCounter;
import com.meltabex.nbit.everytimerfree.counter.MuteCounter;
import com.meltabex.nbit.everytimerfree.counter.SoundCounter;
import com.meltabex.nbit.everytimerfree.counter.VibrateCounter;
import com.meltabex.nbit.everytimerfree.counter.WifiCounter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** 타이머 추가 화면 액티비티 */
public class AddTimerActivity extends AppCompatActivity {

    /**
     * Snapshot of the current date and time, taken once when initViews runs. hour12 comes from
     * Calendar.HOUR and runs 0 to 11, hour24 comes from HOUR_OF_DAY and runs 0 to 23, and month is
     * zero-based as in Calendar.
     */
    public int year;
    public int month;
    public int dayOfMonth;
    public int hour12;
    public int hour24;
    public int minute;
    /**
     * Labels that show the chosen on and off times. The picker cancel listeners write their text,
     * and the toggle listeners switch their colour between the brand colour and grey.
     */
    private TextView tvOnTime;
    private TextView tvOffTime;
    public TextView tvSun;
    public TextView tvMon;
    public TextView tvTue;
    public TextView tvWed;
    public TextView tvThu;
    public TextView tvFri;
    public TextView tvSat;
    /**
     * Day labels in the order Sunday to Saturday, filled by initViews. Position i is recoloured
     * from daySelected[i], so this list, daySelected and the days string array must all share that
     * order.
     */
    private ArrayList<TextView> dayTextViews = new ArrayList<>();
    public ToggleButton toggleOnTime;
    public ToggleButton toggleOffTime;
    public ImageView ivTimeOn;
    public ImageView ivTimeOff;
    public TextView tvTimeOn;
    public TextView tvTimeOff;
    /**
     * The two enabled flags mirror the toggle buttons and start true. The two set flags start
     * false and become true only when a picker is cancelled or, for the off time, when a ringer
     * box is checked.
     */
    public boolean onTimeEnabled = true;  // 예약켜짐 유무
    public boolean offTimeEnabled = true;  // 예약꺼짐 유무
    public boolean onTimeSet = false;  // 예약 켜짐이 설정되었는지 유무
    public boolean offTimeSet = false; // 예약 꺼짐이 설정되었는지 유무

    private Button btnOk;
    private Button btnCancel;
    /**
     * The last three boxes are kept mutually exclusive by bindExclusiveCheckBox. Checking any of
     * them also unchecks wifi, bluetooth, mobile data and apps, and blocks those from being
     * checked.
     */
    private CheckBox cbApps, cbWifi, cbBluetooth, cbMobileData, cbSound, cbMute, cbVibrate;
    /**
     * Created in onCreate. Their getAmPm, getHour and getMinute strings are what every insert
     * stores, even for a side whose toggle is off.
     */
    private TimePickerDialog onTimePicker;
    private TimePickerDialog offTimePicker;
    /**
     * Its dismiss listener copies the chosen package, label and icon into the three fields below.
     */
    private AppListDialog appPickerDialog;
    private String selectedPackageName;
    private String selectedAppLabel;
    /**
     * Converted to PNG bytes when the apps row is saved, so it must be a BitmapDrawable at that
     * point.
     */
    private Drawable selectedAppIcon;
    private Context appContext;
    private LinearLayout offTimeLayout;

    /**
     * Item type strings used as switch labels and passed as table names. Being compile-time
     * constants is what lets scheduleItemAlarms switch on them.
     */
    private final String wifiType = "wifi";
    private final String bluetoothType = "bluetooth";
    private final String mobileDataType = "mobiledata";
    private final String vibrateType = "vibrate";
    private final String soundType = "sound";
    private final String muteType = "mute";
    private final String appsType = "apps";

    /**
     * Opens a multi-choice dialog over the seven day names, bound directly to daySelected, and
     * recolours each day label when OK is pressed.
     */
    private void showDaySelectDialog() {
        final String[] days = getResources().getStringArray(R.array.days);
        // Copy taken before the dialog can touch daySelected, so the cancel button can restore the
        // state exactly as it was when the dialog opened.
        final boolean[] confirmedDays = daySelected.clone();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.set_day));
        // Passing daySelected itself, not a copy, means the dialog flips its entries as the user
        // taps. That is why the listener below needs no code.
        builder.setMultiChoiceItems(days, daySelected, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // 선택 상태는 대화상자가 daySelected 배열에 직접 반영함
            }
        })
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    // On OK the array already holds the user's choices, so this only syncs the
                    // labels. A selected day gets the brand colour and its name is stored in
                    // dayNames; an unselected day is greyed out.
                    public void onClick(DialogInterface dialog, int id) {
                        for (int i = 0; i < daySelected.length; i++) {
                            if (daySelected[i]) {
                                dayNames[i] = days[i];
                                dayTextViews.get(i).setTextColor(getResources().getColor(R.color.colorBrand));
                            } else {
                                dayTextViews.get(i).setTextColor(Color.parseColor("#dcd5d5"));
                            }
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        for (int i = 0; i < daySelected.length; i++) {
                            // Cancel undoes the changes made in this dialog only.
                            daySelected[i] = confirmedDays[i];
                        }
                        // Labels are not touched here because they still show the colours set by
                        // the last OK.
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * dayNames[i] holds the label of day i once that day has been confirmed as selected in the day
     * dialog.
     */
    private String[] dayNames = new String[7];
    /**
     * Index 0 is Sunday and index 6 is Saturday, matching the sun to sat arguments of the insert
     * methods. All entries start false, so a timer saved without opening the day dialog has no
     * days set.
     */
    private boolean[] daySelected = new boolean[7];
    /**
     * Set by the app picker's dismiss listener. saveTimers refuses to write an apps row while it
     * is true.
     */
    private boolean appNotSelected = false;


    /**
     * Round Bitmap 생성을 위한 함수 Bitmap BMP Pixel Drawing.
     *
     * @param bmp Canvas Draw에 사용되는 Bitmap 이미지.
     * @return Round 형태로 변형된 Bitmap Drawing 위해서.
     */
    public Bitmap toCircleBitmap(Bitmap bmp) {
        // Draws a filled circle, then draws the source bitmap through SRC_IN so that only pixels
        // inside the circle survive. Centre and radius come from integer halves of the width. A 96
        // by 96 icon gets centre (48, 48) and radius 48. A 100 by 60 bitmap gets centre (50, 30)
        // and radius 50, so its corners are cut but its top and bottom edges stay flat where the
        // circle runs past the canvas.
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so everything outside the circle keeps zero
        // alpha.
        canvas.drawARGB(0, 0, 0, 0);
        // The circle's colour is replaced by the bitmap's pixels in the next draw; what counts
        // from this fill is the area it covers.
        paint.setColor(-12434878);
        canvas.drawCircle(bmp.getWidth() / 2, bmp.getHeight() / 2,
                bmp.getWidth() / 2, paint);
        // With SRC_IN each bitmap pixel is kept only where the circle was drawn, with its alpha
        // scaled by the circle's coverage. Anti-aliased edge pixels therefore come out partly
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rects are both the full bitmap, so it is drawn one to one without
        // scaling.
        canvas.drawBitmap(bmp, rect, rect, paint);

        return output;
    }

    /**
     * 체크박스 중복선택 금지 시나리오
     *
     * @param cbGroup 해당 체크박스 . 아무 체크박스나 가능.
     */
    public void bindExclusiveCheckBox(final CheckBox cbGroup) {
        // onOffBoxes copies the checkbox fields as they are when this runs, so binding must happen
        // after initViews has assigned them; a call made earlier would capture nulls.
        final CheckBox[] onOffBoxes = {cbWifi, cbBluetooth, cbMobileData, cbApps};
        // Holds the ringer boxes other than cbGroup. It is built fresh on each call, so the
        // listener below works with the boxes as they were assigned at binding time.
        final ArrayList<CheckBox> otherRingerBoxes = new ArrayList<>();
        otherRingerBoxes.add(cbVibrate);
        otherRingerBoxes.add(cbSound);
        otherRingerBoxes.add(cbMute);
        // After the removal otherRingerBoxes holds the other two of vibrate, sound and mute.
        // cbGroup must be one of those three; for any other box nothing is removed and
        // get(0)/get(1) reach only vibrate and sound.
        otherRingerBoxes.remove(cbGroup);
        // setOnCheckedChangeListener replaces any listener cbGroup already had. Calling this
        // method again, as the unchecked branch does, therefore rebinds the box rather than
        // stacking listeners.
        cbGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Checking this box shows a message, hides the off-time layout and unchecks every
                // other item box. Each uncheck runs that box's own listener with isChecked false.
                if (compoundButton.getId() == cbGroup.getId() && cbGroup.isChecked()) {
                    showMessage("", getString(R.string.can_not_off_time));
                    offTimeLayout.setVisibility(View.GONE);
                    otherRingerBoxes.get(0).setChecked(false);
                    otherRingerBoxes.get(1).setChecked(false);
                    // Checking vibrate, sound or mute marks the off time as set, so the off-time
                    // check in validateInput passes even though the off-time layout is hidden. It
                    // comes after the unchecking above, whose listener clears the flag.
                    offTimeSet = true;
                    // Unchecking wifi, bluetooth, mobile data and apps here runs their listeners.
                    // Those take the unchecked branch and may hide the off-time layout again or
                    // reset the apps background.
                    for (CheckBox box : onOffBoxes) {

                        box.setChecked(false);
                    }
                } else if (!cbGroup.isChecked()) {


                    // Unchecking rebinds all three ringer boxes, giving each a new listener built
                    // from the current checkbox fields. It also clears offTimeSet, so an off time
                    // must be chosen again.
                    bindExclusiveCheckBox(cbVibrate);
                    bindExclusiveCheckBox(cbSound);
                    bindExclusiveCheckBox(cbMute);

                    offTimeSet = false;
                }
            }
        });
    }


    /**
     * 각 아이템(핸드폰설정)의 설정꺼짐을 위해 필요한 서비스들을 등록
     *
     * @param the_Type 핸드폰 설정중 하나..
     */
    public void scheduleItemAlarms(String the_Type) {
        // onType and offType become the action names for the three toggle items. For any other
        // type both stay empty strings.
        String onType = "";
        String offType = "";

        switch (the_Type) {
            case wifiType:
                onType = "wifi_on";
                offType = "wifi_off";
                break;
            case bluetoothType:
                onType = "bluetooth_on";
                offType = "bluetooth_off";
                break;
            case mobileDataType:
                onType = "mobiledata_on";
                offType = "mobiledata_off";
                break;
        }

        addTimerForItem(the_Type);

        // Index of the newest row in the table, taken as the row count minus one; with three rows
        // it is 2. This assumes the row for this timer is the last one counted.
        int count = AlarmPrefs.getInstance(getBaseContext()).getRowCount(AlarmPrefs.getInstance(getApplicationContext()).database, the_Type) - 1;

        // Exactly one of the three branches runs, because validateInput rejects the case where
        // both toggles are off. When only one side is enabled, its action is scheduled and -2 goes
        // into the other side's slot of saveAlarmIds.
        if (onTimeEnabled && !offTimeEnabled) {
            long onId = AlarmScheduler.setAlarm(this, the_Type, count, onType, false);
            long offId = AlarmScheduler.setAlarm(this, the_Type, count, onType, false);
            AlarmScheduler.saveAlarmIds(this, the_Type, count, onId, -2);
        }
        if (offTimeEnabled && !onTimeEnabled) {
            long onId = AlarmScheduler.setAlarm(this, the_Type, count, offType, false);
            long offId = AlarmScheduler.setAlarm(this, the_Type, count, offType, false);
            // Here the id from the off action goes into the off slot, despite its variable name.
            AlarmScheduler.saveAlarmIds(this, the_Type, count, -2, onId);
        }
        if (onTimeEnabled && offTimeEnabled) {
            long onId = AlarmScheduler.setAlarm(this, the_Type, count, onType, false);
            long offId = AlarmScheduler.setAlarm(this, the_Type, count, offType, false);
            long onIdA = AlarmScheduler.setAlarm(this, the_Type, count, onType, false);
            long offIdA = AlarmScheduler.setAlarm(this, the_Type, count, offType, false);
            // With both sides on, the ids of the first on alarm and the first off alarm are the
            // ones saved.
            AlarmScheduler.saveAlarmIds(this, the_Type, count, onId, offId);
        }

    }

    /**
     * 사용자 입력 오류를 처리하는 Message Dialog를 보여주는 함수.
     *
     * @param title  Error Dialog 제목
     * @param errMsg Error Dialog message
     */
    public void showMessage(String title, String errMsg) {

        // Builds a CustomAlertDialog in mode 2 whose only button listener dismisses it. The title
        // may be empty, as it is when bindExclusiveCheckBox calls this.
        new CustomAlertDialog(this, 2)
                .setTitle(title)
                .setContent(errMsg)
                .setButtonClickListener(new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(CustomAlertDialog dlg) {
                        dlg.dismiss();
                    }
                }).show();

    }

    /**
     * Inserts one timer row into tableName unless a row with the same am/pm values, times and
     * seven day flags already exists. Hours and minutes first lose one leading '0', so "07" is
     * stored as "7", "00" as "0" and "0" as an empty string. Booleans are written as the text true
     * or false. turn and alarmId are not part of the match. Returns true only when a row was
     * inserted.
     */
    public boolean insertTimerRow(String tableName, String onapm, String offapm, String onhour, String onmin, String offhour, String offmin, boolean sun, boolean mon, boolean tue, boolean wed, boolean thu, boolean fri, boolean sat, boolean turn, int alarmId) {


        String RealOnHour = onhour;
        String RealOnMin = onmin;
        String RealOffHour = offhour;
        String RealOffMin = offmin;
        if (RealOnHour.length() >= 1) {
            if (RealOnHour.charAt(0) == '0') {
                RealOnHour = RealOnHour.substring(1);
            }
        }
        if (RealOnMin.length() >= 1) {
            if (RealOnMin.charAt(0) == '0') {
                RealOnMin = RealOnMin.substring(1);
            }
        }
        if (RealOffHour.length() >= 1) {
            if (RealOffHour.charAt(0) == '0') {
                RealOffHour = RealOffHour.substring(1);
            }
        }
        if (RealOffMin.length() >= 1) {
            if (RealOffMin.charAt(0) == '0') {
                RealOffMin = RealOffMin.substring(1);
            }
        }

        // Every field is compared as quoted text, so a duplicate is found only if the stored
        // strings were stripped the same way as here.
        String sql = "select * from "
                + tableName
                + " where(onapm='"
                + onapm
                + "' and offapm='"
                + offapm
                + "' and onhour='" + RealOnHour + "' and onmin='"
                + RealOnMin + "' and offhour='" + RealOffHour + "' and offmin='"
                + RealOffMin + "' and sun='" + sun + "' and " + "mon='" + mon + "'and tue='" + tue + "' and wed='" + wed + "' and thu='" + thu + "' and fri='" + fri + "' and sat='" + sat + "');";
        Cursor cursor = AlarmPrefs.getInstance(getBaseContext()).database.rawQuery(sql, null);

        // Any count above zero means the same schedule is already stored, and nothing is written.
        int result = cursor.getCount();
        cursor.close();
        if (result == 0) {
            // The explicit column list names fifteen columns; any further columns of the table are
            // left to their defaults.
            String insertSql = "insert into "
                    + tableName
                    + " (onapm,offapm,onhour,onmin,offhour,offmin,sun,mon,tue,wed,thu,fri,sat,turn,alarmid)"
                    + " " + "values('" + onapm + "','" + offapm + "', '"
                    + RealOnHour + "', '" + RealOnMin + "', '"
                    + RealOffHour + "', '" + RealOffMin + "',"
                    + "'" + sun + "', '" + mon + "', '" + tue
                    + "', '" + wed + "', '" + thu + "', '" + fri
                    + "', '" + sat + "', '" + turn + "', '" + alarmId + "');";
            AlarmPrefs.getInstance(getBaseContext()).database.execSQL(insertSql);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 예약 켜짐/꺼짐 사용 여부(turnON, turnOFF)까지 함께 저장하는 함수.
     */

    public boolean insertTimerRowWithFlags(String tableName, String onapm, String offapm, String onhour, String onmin, String offhour, String offmin, boolean sun, boolean mon, boolean tue, boolean wed, boolean thu, boolean fri, boolean sat, boolean turn, int alarmId, boolean onTimeEnabled, boolean offTimeEnabled) {


        // Uses the same stripping and duplicate test as insertTimerRow, but the insert also stores
        // the two enabled flags. The duplicate test ignores those flags, so a second timer with
        // the same times and days but different toggles is rejected.
        String RealOnHour = onhour;
        String RealOnMin = onmin;
        String RealOffHour = offhour;
        String RealOffMin = offmin;
        if (RealOnHour.length() >= 1) {
            if (RealOnHour.charAt(0) == '0') {
                RealOnHour = RealOnHour.substring(1);
            }
        }
        if (RealOnMin.length() >= 1) {
            if (RealOnMin.charAt(0) == '0') {
                RealOnMin = RealOnMin.substring(1);
            }
        }
        if (RealOffHour.length() >= 1) {
            if (RealOffHour.charAt(0) == '0') {
                RealOffHour = RealOffHour.substring(1);
            }
        }
        if (RealOffMin.length() >= 1) {
            if (RealOffMin.charAt(0) == '0') {
                RealOffMin = RealOffMin.substring(1);
            }
        }

        String sql = "select * from "
                + tableName
                + " where(onapm='"
                + onapm
                + "' and offapm='"
                + offapm
                + "' and onhour='" + RealOnHour + "' and onmin='"
                + RealOnMin + "' and offhour='" + RealOffHour + "' and offmin='"
                + RealOffMin + "' and sun='" + sun + "' and " + "mon='" + mon + "'and tue='" + tue + "' and wed='" + wed + "' and thu='" + thu + "' and fri='" + fri + "' and sat='" + sat + "');";
        Cursor cursor = AlarmPrefs.getInstance(getBaseContext()).database.rawQuery(sql, null);

        int result = cursor.getCount();
        cursor.close();
        if (result == 0) {
            // There is no column list, so the values are written by position and the table must
            // have exactly these seventeen columns in this order.
            String insertSql = "insert into "
                    + tableName
                    + " values('" + onapm + "','" + offapm + "', '"
                    + RealOnHour + "', '" + RealOnMin + "', '"
                    + RealOffHour + "', '" + RealOffMin + "',"
                    + "'" + sun + "', '" + mon + "', '" + tue
                    + "', '" + wed + "', '" + thu + "', '" + fri
                    + "', '" + sat + "', '" + turn + "', '" + alarmId + "', '" + onTimeEnabled + "', '" + offTimeEnabled +
                    "');";
            AlarmPrefs.getInstance(getBaseContext()).database.execSQL(insertSql);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Apps모드로 설정했을때 DB에 status 변수를 삽입해주는 함수.
     *
     * @param onapm
     * @param offapm
     * @param onhour
     * @param onmin
     * @param offhour
     * @param offmin
     * @param sun
     * @param mon
     * @param tue
     * @param wed
     * @param thu
     * @param fri
     * @param sat
     * @param turn
     * @param alarmId
     * @param onTimeEnabled
     * @param offTimeEnabled
     * @param packageName
     * @param appLabel
     * @return 이미 추가된 예약이면 false
     */
    public boolean insertAppTimerRow(String onapm, String offapm, String onhour, String onmin, String offhour, String offmin, boolean sun, boolean mon, boolean tue, boolean wed, boolean thu, boolean fri, boolean sat, boolean turn, int alarmId, boolean onTimeEnabled, boolean offTimeEnabled,
                                     String packageName, String appLabel, byte[] appIcon) {

        // Works like insertTimerRowWithFlags for the apps table, with two differences. The
        // duplicate test also compares packagename, and the insert binds twenty values by
        // position: the icon as a blob and everything else as text.
        String RealOnHour = onhour;
        String RealOnMin = onmin;
        String RealOffHour = offhour;
        String RealOffMin = offmin;

        if (RealOnHour.length() >= 1) {
            if (RealOnHour.charAt(0) == '0') {
                RealOnHour = RealOnHour.substring(1);
            }
        }
        if (RealOnMin.length() >= 1) {
            if (RealOnMin.charAt(0) == '0') {
                RealOnMin = RealOnMin.substring(1);
            }
        }
        if (RealOffHour.length() >= 1) {
            if (RealOffHour.charAt(0) == '0') {
                RealOffHour = RealOffHour.substring(1);
            }
        }
        if (RealOffMin.length() >= 1) {
            if (RealOffMin.charAt(0) == '0') {
                RealOffMin = RealOffMin.substring(1);
            }
        }

        // The package name is part of the match, so the same times and days can be stored once for
        // each app.
        String sql = "select * from apps"
                + " where(onapm='"
                + onapm
                + "' and offapm='"
                + offapm
                + "' and onhour='" + RealOnHour + "' and onmin='"
                + RealOnMin + "' and offhour='" + RealOffHour + "' and offmin='"
                + RealOffMin + "' and sun='" + sun + "' and " + "mon='" + mon + "'and tue='" + tue + "' and wed='" + wed + "' and thu='" + thu + "' and fri='" + fri + "' and sat='" + sat + "' and packagename='" + packageName + "');";
        Cursor cursor = AlarmPrefs.getInstance(getBaseContext()).database.rawQuery(sql, null);

        int result = cursor.getCount();
        cursor.close();
        if (result == 0) {
            // Twenty placeholders, one for each column of the apps table, in column order.
            String insertSql = "insert into apps values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

            // A compiled statement is used here so the icon bytes can be bound as a blob next to
            // the text values.
            SQLiteStatement p = AlarmPrefs.getInstance(getBaseContext()).database.compileStatement(insertSql);
            p.bindString(1, onapm);
            p.bindString(2, offapm);
            p.bindString(3, RealOnHour);
            p.bindString(4, RealOnMin);
            p.bindString(5, RealOffHour);
            p.bindString(6, RealOffMin);
            p.bindString(7, String.valueOf(sun));
            p.bindString(8, String.valueOf(mon));
            p.bindString(9, String.valueOf(tue));
            p.bindString(10, String.valueOf(wed));
            p.bindString(11, String.valueOf(thu));
            p.bindString(12, String.valueOf(fri));
            p.bindString(13, String.valueOf(sat));
            p.bindString(14, String.valueOf(turn));
            p.bindString(15, String.valueOf(alarmId));
            p.bindString(16, String.valueOf(onTimeEnabled));
            p.bindString(17, String.valueOf(offTimeEnabled));
            // bindString and bindBlob throw IllegalArgumentException on null. A missing package
            // name, label or icon therefore stops the save at this point, and the OK handler
            // catches and prints the exception.
            p.bindString(18, packageName);
            p.bindString(19, appLabel);
            p.bindBlob(20, appIcon);
            p.execute();

            return true;
        } else {
            return false;
        }
    }

    /**
     * 드로어블을 PNG 바이트 배열로 변환
     *
     * @param drawable 변환할 드로어블
     * @return byte배열=Compressed Png Bytes
     */
    public byte[] drawableToPngBytes(Drawable drawable) {
        // Only a BitmapDrawable works here: any other Drawable subclass throws ClassCastException,
        // and null throws NullPointerException. PNG is lossless, so the quality value 100 has no
        // effect.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * 각 아이템 모드로 설정했을때 DB에 해당변수(status)를 변경하는 시나리오를 삽입해주는 함수.
     *
     * @param tableName 저장할 아이템(테이블) 이름.
     * @return 이미 추가된 예약인지 불가능에 대한 유무 리턴.
     */
    public boolean addTimerForItem(String tableName) {

        // Takes the next alarm id for the table from AlarmPrefs and stores the current picker
        // strings and daySelected, with turn set to true. Both pickers are read whatever the
        // toggles say, so a disabled side stores the picker's value as it stands. Returns the
        // insert result; false means the same schedule was already in the table.
        int count = AlarmPrefs.getInstance(this).getNextAlarmId(this, AlarmPrefs.getInstance(this).database, tableName);

        boolean isSuccess = insertTimerRowWithFlags(tableName, onTimePicker.getAmPm(), offTimePicker.getAmPm(), onTimePicker.getHour(), onTimePicker.getMinute(), offTimePicker.getHour(), offTimePicker.getMinute(),
                daySelected[0], daySelected[1], daySelected[2], daySelected[3], daySelected[4], daySelected[5], daySelected[6],
                true, count, onTimeEnabled, offTimeEnabled );

        if (isSuccess) {
            return true;
        }
        return false;
    }

    /**
     * Same as addTimerForItem but without the enabled flags. It is used for the vibrate, sound and
     * mute tables, whose rows are written through insertTimerRow's column list.
     */
    public boolean addSingleTimer(String tableName) {

        int count = AlarmPrefs.getInstance(getBaseContext()).getNextAlarmId(getBaseContext(), AlarmPrefs.getInstance(getBaseContext()).database, tableName);

        boolean isSuccess = insertTimerRow(tableName, onTimePicker.getAmPm(), offTimePicker.getAmPm(),
                onTimePicker.getHour(),
                onTimePicker.getMinute(), offTimePicker.getHour(), offTimePicker.getMinute(),
                daySelected[0],
                daySelected[1], daySelected[2], daySelected[3],
                daySelected[4], daySelected[5], daySelected[6],
                true, count
        );
        if (isSuccess) {
            return true;
        }
        return false;
    }

    /**
     * 첫 글자가 '0'이면 제거한 문자열을 돌려줌.
     */
    public String stripLeadingZero(String value) {
        // Removes at most one '0': "05" becomes "5", "00" becomes "0", "0" becomes an empty
        // string, and an empty string is returned unchanged.
        return value.length() >= 1 && value.charAt(0) == '0' ? value.substring(1) : value;
    }

    /**
     * 뷰를 초기화하고 각 리스너를 설정함.
     */
    public void initViews() {
        // Reads the current time once; these fields are not refreshed later while the screen is
        // open.
        GregorianCalendar calendar = new GregorianCalendar();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        hour12 = calendar.get(Calendar.HOUR);
        hour24 = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        tvOnTime = findViewById(R.id.btn_set_ontimer);
        tvOffTime = findViewById(R.id.btn_set_offtimer);
        // 예약 켜짐 on time
        toggleOnTime = findViewById(R.id.btn_ontime_onoff);
        // The listener uses tvTimeOn and ivTimeOn, which are only assigned further down in this
        // method. That works because the listener runs on a later toggle change, not during setup.
        toggleOnTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) { // 채크되었을 경우 켜짐상태
                    toggleOnTime.setBackgroundResource(R.drawable.round_button);
                    tvOnTime.setTextColor(getResources().getColor(R.color.colorBrand));
                    tvTimeOn.setTextColor(getResources().getColor(R.color.colorBrand));
                    ivTimeOn.setAlpha(1.0f);
                    onTimeEnabled = true;

                } else {
                    toggleOnTime.setBackgroundResource(R.drawable.round_button2);
                    tvOnTime.setTextColor(getResources().getColor(R.color.grey));
                    tvTimeOn.setTextColor(getResources().getColor(R.color.grey));
                    // A disabled side is dimmed to 0.1 alpha rather than hidden, and validateInput
                    // then skips the set check for that side.
                    ivTimeOn.setAlpha(0.1f);
                    onTimeEnabled = false;

                }

            }
        });
        // 예약 꺼짐 off time
        toggleOffTime = findViewById(R.id.btn_offtime_onoff);
        toggleOffTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) { // 채크되었을 경우 켜짐상태
                    toggleOffTime.setBackgroundResource(R.drawable.round_button);
                    tvOffTime.setTextColor(getResources().getColor(R.color.colorBrand));
                    tvTimeOff.setTextColor(getResources().getColor(R.color.colorBrand));
                    ivTimeOff.setAlpha(1.0f);
                    offTimeEnabled = true;

                } else {
                    toggleOffTime.setBackgroundResource(R.drawable.round_button2);
                    tvOffTime.setTextColor(getResources().getColor(R.color.grey));
                    tvTimeOff.setTextColor(getResources().getColor(R.color.grey));
                    ivTimeOff.setAlpha(0.1f);
                    offTimeEnabled = false;

                }

            }
        });
        // ivTime on/off
        ivTimeOn = findViewById(R.id.iv_time_on);
        ivTimeOff = findViewById(R.id.iv_time_off);
        tvTimeOn = findViewById(R.id.tv_time_on);
        tvTimeOff = findViewById(R.id.tv_time_off);

        btnOk = findViewById(R.id.btn_setting_ok);
        btnCancel = findViewById(R.id.btn_setting_cancel);
        cbApps = findViewById(R.id.cb_select_apps);
        cbWifi = findViewById(R.id.cb_select_wifi);
        cbBluetooth = findViewById(R.id.cb_select_bluetooth);
        cbMobileData = findViewById(R.id.cb_select_mobiledata);
        cbSound = findViewById(R.id.cb_select_sound);
        cbMute = findViewById(R.id.cb_select_mute);
        cbVibrate = findViewById(R.id.cb_select_Vibrate);

        tvSun = findViewById(R.id.day_sun);
        tvMon = findViewById(R.id.day_mon);
        tvTue = findViewById(R.id.day_tue);
        tvWed = findViewById(R.id.day_wed);
        tvThu = findViewById(R.id.day_thu);
        tvFri = findViewById(R.id.day_fri);
        tvSat = findViewById(R.id.day_sat);

        // Cleared first, so a repeated call still leaves exactly seven entries aligned with
        // daySelected.
        dayTextViews.clear();
        dayTextViews.add(tvSun);
        dayTextViews.add(tvMon);
        dayTextViews.add(tvTue);
        dayTextViews.add(tvWed);
        dayTextViews.add(tvThu);
        dayTextViews.add(tvFri);
        dayTextViews.add(tvSat);


        // A check made while any ringer box is checked is undone at once, which calls this
        // listener again with isChecked false. offTimeLayout is assigned in onCreate after
        // initViews returns, and is only touched here on a later user action.
        cbApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if ((cbVibrate.isChecked() || cbSound.isChecked() || cbMute.isChecked()) && isChecked) {
                    cbApps.setChecked(false);
                } else {
                    if (isChecked) {
                        // Checking apps shows the off-time row and opens the app picker. The
                        // chosen app arrives later, through the picker's dismiss listener.
                        Toast.makeText(AddTimerActivity.this, getString(R.string.toast_please_wait), Toast.LENGTH_LONG).show();
                        offTimeLayout.setVisibility(View.VISIBLE);
                        showAppPicker();
                    } else {
                        //옵션들이 모두 체크되어있지 않을때.. off타임레이아웃을 숨김
                        if (!isChecked &&
                                !cbWifi.isChecked() &&
                                !cbBluetooth.isChecked() &&
                                !cbMobileData.isChecked()
                                ) {
                            offTimeLayout.setVisibility(View.GONE);
                            cbApps.setBackgroundResource(R.drawable.cb_apps_off);
                        }
                    }
                }
                // Whenever the box ends up unchecked, its background goes back to the default apps
                // image, replacing any app icon the picker set.
                if (!isChecked) {
                    cbApps.setBackgroundResource(R.drawable.cb_apps_off);
                }
            }
        });

        // Wifi, bluetooth and mobile data follow one rule. A check is refused while a ringer box
        // is checked; otherwise checking shows the off-time row, and the row is hidden once all
        // three are unchecked.
        cbWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if ((cbVibrate.isChecked() || cbSound.isChecked() || cbMute.isChecked()) && isChecked) {
                    cbWifi.setChecked(false);
                } else {
                    if (isChecked) offTimeLayout.setVisibility(View.VISIBLE);
                    if (!isChecked && !cbWifi.isChecked() &&
                            !cbBluetooth.isChecked() &&
                            !cbMobileData.isChecked()) offTimeLayout.setVisibility(View.GONE);
                }

            }
        });

        cbBluetooth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if ((cbVibrate.isChecked() || cbSound.isChecked() || cbMute.isChecked()) && isChecked) {
                    cbBluetooth.setChecked(false);
                } else {
                    if (isChecked) offTimeLayout.setVisibility(View.VISIBLE);
                    if (!isChecked && !cbWifi.isChecked() &&
                            !cbBluetooth.isChecked() &&
                            !cbMobileData.isChecked()) offTimeLayout.setVisibility(View.GONE);
                }

            }
        });

        cbMobileData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if ((cbVibrate.isChecked() || cbSound.isChecked() || cbMute.isChecked()) && isChecked) {
                    cbMobileData.setChecked(false);
                } else {
                    // Mobile data also shows a notice dialog each time it is checked.
                    if (isChecked) {
                        offTimeLayout.setVisibility(View.VISIBLE);
                        // 모바일 데이터 관련 안내 메시지를 보여줌
                        showMessage("", getString(R.string.mobiledata_notice));
                    }

                    if (!isChecked && !cbWifi.isChecked() &&
                            !cbBluetooth.isChecked() &&
                            !cbMobileData.isChecked()) offTimeLayout.setVisibility(View.GONE);
                }

            }
        });

    }

    /**
     * 타이머 설정시 상태값 즉 유저입력정보 관련 유효성검사
     *
     * @return 에러메시지 유무. 에러없으면true.
     */
    public boolean validateInput() {

        // Checks run in this order and stop at the first failure, each showing its own warning: no
        // item checked; on time enabled but never picked; off time enabled but never picked; both
        // sides disabled; a ringer item with the on side disabled. Checking a ringer box sets
        // offTimeSet, so a ringer timer passes the third check without an off time.
        if (!cbWifi.isChecked() && !cbMobileData.isChecked() && !cbBluetooth.isChecked() && !cbVibrate.isChecked() && !cbSound.isChecked() && !cbMute.isChecked()
                && !cbApps.isChecked()) {
            showMessage(appContext.getResources().getString(R.string.warning), appContext.getResources().getString(R.string.please_check));
            return false;

        } else if (onTimeEnabled && !onTimeSet) {
            showMessage(appContext.getResources().getString(R.string.warning), appContext.getResources().getString(R.string.please_check_ontime));
            return false;
        } else if (offTimeEnabled && !offTimeSet) {
            showMessage(appContext.getResources().getString(R.string.warning), appContext.getResources().getString(R.string.please_check_offtime));
            return false;
        } else if (!onTimeEnabled && !offTimeEnabled) {
            showMessage(appContext.getResources().getString(R.string.warning), appContext.getResources().getString(R.string.please_check_onofftime));
            return false;
        } else if ((cbVibrate.isChecked() || cbSound.isChecked() || cbMute.isChecked()) && !onTimeEnabled) {
            showMessage(appContext.getResources().getString(R.string.warning), appContext.getResources().getString(R.string.option_active_check));
            return false;
        } else {

            return true;
        }
    }

    /**
     * 타이머 설정 관련 OBJECT객체 설정
     */
    public void setupDialogListeners() {
        // Must run after both pickers are created in onCreate. A picker's cancel event is what
        // writes its label and marks its time as chosen; closing it any other way leaves the set
        // flag unchanged.
        onTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                // The label joins the am/pm string, the hour and the minute with spaces and " : ".
                // It uses the picker strings before any leading zero is stripped.
                tvOnTime.setText(onTimePicker.getAmPm() + " " + onTimePicker.getHour() + " : " + onTimePicker.getMinute());
                onTimeSet = true;
            }

        });

        offTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                tvOffTime.setText(offTimePicker.getAmPm() + " " + offTimePicker.getHour() + " : " + offTimePicker.getMinute());
                offTimeSet = true;

            }
        });
    }

    /**
     * 타이머 설정 정보를 DB에 저장하고 각 아이템별 알람을 등록함
     */
    public void saveTimers() {

        // Checked items are handled in turn. Each item's current row count is read into its
        // counter singleton, and at the limit (1 for apps, 4 for the others) a limit dialog
        // appears and the method returns. Items after that one are then not saved and the screen
        // stays open.
        if (cbApps.isChecked()) {
            int nowCountApps = AlarmPrefs.getInstance(getBaseContext()).getItemCount(AlarmPrefs.getInstance(getBaseContext()).database, "apps", 0);
            AppsCounter.getInstance().count = nowCountApps;
            if (AppsCounter.getInstance().count >= 1) {
                showItemLimitDialog(appsType);
                return;
            } else {

                // appNotSelected is true only after the picker closed with both package and label
                // null. While it is true, no apps row is written.
                if (appNotSelected) {
                    Toast.makeText(this, getString(R.string.toast_please_select_apps), Toast.LENGTH_LONG).show();
                    return;
                } else {

                    // 이미추가된 예약인지 체크
                    if (insertAppTimerRow(
                            onTimePicker.getAmPm(),
                            offTimePicker.getAmPm(),
                            onTimePicker.getHour(),
                            onTimePicker.getMinute(),
                            offTimePicker.getHour(),
                            offTimePicker.getMinute(),
                            daySelected[0],
                            daySelected[1],
                            daySelected[2],
                            daySelected[3],
                            daySelected[4],
                            daySelected[5],
                            daySelected[6],
                            true,
                            AlarmPrefs.getInstance(getBaseContext()).getNextAlarmId(getBaseContext(), AlarmPrefs.getInstance(getBaseContext()).database, "apps"),
                            onTimeEnabled, offTimeEnabled, selectedPackageName, selectedAppLabel, drawableToPngBytes(selectedAppIcon)
                    )) {
                        // 값을 최신 패키지명 값업데이트
                        selectedPackageName = appPickerDialog.getSelectedPackage();

                        insertAppTimerRow(
                                onTimePicker.getAmPm(),
                                offTimePicker.getAmPm(),
                                onTimePicker.getHour(),
                                onTimePicker.getMinute(),
                                offTimePicker.getHour(),
                                offTimePicker.getMinute(),
                                daySelected[0],
                                daySelected[1],
                                daySelected[2],
                                daySelected[3],
                                daySelected[4],
                                daySelected[5],
                                daySelected[6],
                                true,
                                AlarmPrefs.getInstance(getBaseContext()).getNextAlarmId(getBaseContext(), AlarmPrefs.getInstance(getBaseContext()).database, "apps"),
                                onTimeEnabled, offTimeEnabled, selectedPackageName, selectedAppLabel, drawableToPngBytes(selectedAppIcon));

                        // Index of the newest row in the apps table, row count minus one, used to
                        // tie the alarms to that row.
                        int count = AlarmPrefs.getInstance(getBaseContext()).getRowCount(AlarmPrefs.getInstance(getBaseContext()).database, "apps") -
                                1;

                        // Alarm registration follows scheduleItemAlarms: a disabled side gets -2
                        // in its slot of saveAlarmIds.
                        if (onTimeEnabled && !offTimeEnabled) {
                            long onId = AlarmScheduler.setAlarm(this, "apps", count, "apps_on", false);
                            long offId = AlarmScheduler.setAlarm(this, "apps", count, "apps_on", false);
                            AlarmScheduler.saveAlarmIds(this, "apps", count, onId, -2);
                        }
                        if (offTimeEnabled && !onTimeEnabled) {
                            long onId = AlarmScheduler.setAlarm(this, "apps", count, "apps_off", false);
                            long offId = AlarmScheduler.setAlarm(this, "apps", count, "apps_off", false);
                            AlarmScheduler.saveAlarmIds(this, "apps", count, -2, onId);
                        }
                        if (onTimeEnabled && offTimeEnabled) {



                            long onId = AlarmScheduler.setAlarm(this, "apps", count, "apps_on", false);
                            long offId = AlarmScheduler.setAlarm(this, "apps", count, "apps_off", false);
                            long onIdA = AlarmScheduler.setAlarm(this, "apps", count, "apps_on", false);
                            long offIdA = AlarmScheduler.setAlarm(this, "apps", count, "apps_off", false);
                            AlarmScheduler.saveAlarmIds(this, "apps", count, onId, offId);


                        }


                        Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.item_add_apps), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getBaseContext(), R.string.toast_already_insert_apps, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }


        // Toggle items insert through addTimerForItem and register their alarms through
        // scheduleItemAlarms only when a new row was reported. A duplicate shows a toast, and
        // saving moves on to the next item.
        if (cbWifi.isChecked()) {
            int nowCountWifi = AlarmPrefs.getInstance(getBaseContext()).getItemCount(AlarmPrefs.getInstance(getBaseContext()).database, "wifi", 0);
            WifiCounter.getInstance().count = nowCountWifi;

            if (WifiCounter.getInstance().count >= 4) {
                showItemLimitDialog("wifi");
                return;
            } else {

                if (addTimerForItem("wifi")) {
                    scheduleItemAlarms("wifi");
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.item_add_wifi), Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(getBaseContext(), R.string.toast_already_insert_wifi, Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (cbBluetooth.isChecked()) {
            int nowCountBluetooth = AlarmPrefs.getInstance(getBaseContext()).getItemCount(AlarmPrefs.getInstance(getBaseContext()).database, "bluetooth", 0);
            BluetoothCounter.getInstance().count = nowCountBluetooth;
            if (BluetoothCounter.getInstance().count >= 4) {
                showItemLimitDialog("bluetooth");
                return;
            } else {

                if (addTimerForItem("bluetooth")) {
                    scheduleItemAlarms("bluetooth");
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.item_add_blue), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getBaseContext(), R.string.toast_already_insert_blue, Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (cbMobileData.isChecked()) {
            int nowCountMobileData = AlarmPrefs.getInstance(getBaseContext()).getItemCount(AlarmPrefs.getInstance(getBaseContext()).database, "mobiledata", 0);
            MobileDataCounter.getInstance().count = nowCountMobileData;
            if (MobileDataCounter.getInstance().count >= 4) {
                showItemLimitDialog("mobiledata");
                return;
            } else {

                if (addTimerForItem("mobiledata")) {
                    scheduleItemAlarms("mobiledata");
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.item_add_mobile), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getBaseContext(), R.string.toast_already_insert_mobile, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Ringer items store a row through addSingleTimer and register only the on action, with -1
        // in the off slot of saveAlarmIds.
        if (cbVibrate.isChecked()) {
            int nowCountVibrate = AlarmPrefs.getInstance(getBaseContext()).getItemCount(AlarmPrefs.getInstance(getBaseContext()).database, "vibrate", 0);
            VibrateCounter.getInstance().count = nowCountVibrate;
            if (VibrateCounter.getInstance().count >= 4) {
                showItemLimitDialog("vibrate");
                return;
            } else {

                if (addSingleTimer("vibrate")) {
                    addSingleTimer("vibrate");
                    // Index of the newest vibrate row, row count minus one.
                    int count = AlarmPrefs.getInstance(getBaseContext()).getRowCount(AlarmPrefs.getInstance(getBaseContext()).database, "vibrate") - 1;
                    long onId = AlarmScheduler.setAlarm(this, "vibrate", count, "vibrate_on", false);
                    long offId = AlarmScheduler.setAlarm(this, "vibrate", count, "vibrate_on", false);
                    AlarmScheduler.saveAlarmIds(this, "vibrate", count, onId, -1);

                    Toast.makeText(getBaseContext(), getString(R.string.item_add_vibrate), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getBaseContext(), R.string.toast_already_insert_vibrate, Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (cbSound.isChecked()) {
            int nowCountSound = AlarmPrefs.getInstance(getBaseContext()).getItemCount(AlarmPrefs.getInstance(getBaseContext()).database, "sound", 0);
            SoundCounter.getInstance().count = nowCountSound;
            if (SoundCounter.getInstance().count >= 4) {
                showItemLimitDialog("sound");
                return;
            } else {

                if (addSingleTimer("sound")) {
                    addSingleTimer("sound");
                    int count = AlarmPrefs.getInstance(getBaseContext()).getRowCount(AlarmPrefs.getInstance(getBaseContext()).database, "sound") - 1;
                    long onId = AlarmScheduler.setAlarm(this, "sound", count, "sound_on", false);
                    long offId = AlarmScheduler.setAlarm(this, "sound", count, "sound_on", false);
                    AlarmScheduler.saveAlarmIds(this, "sound", count, onId, -1);
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.item_add_sound), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getBaseContext(), R.string.toast_already_insert_sound, Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (cbMute.isChecked()) {
            int nowCountMute = AlarmPrefs.getInstance(getBaseContext()).getItemCount(AlarmPrefs.getInstance(getBaseContext()).database, "mute", 0);
            MuteCounter.getInstance().count = nowCountMute;
            if (MuteCounter.getInstance().count >= 4) {
                showItemLimitDialog("mute");
                return;
            } else {

                if (addSingleTimer("mute")) {
                    addSingleTimer("mute");
                    int count = AlarmPrefs.getInstance(getBaseContext()).getRowCount(AlarmPrefs.getInstance(getBaseContext()).database, "mute") - 1;
                    long onId = AlarmScheduler.setAlarm(this, "mute", count, "mute_on", false);
                    long offId = AlarmScheduler.setAlarm(this, "mute", count, "mute_on", false);
                    AlarmScheduler.saveAlarmIds(this, "mute", count, onId, -1);

                    Toast.makeText(getBaseContext(), getString(R.string.item_add_mute), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getBaseContext(), R.string.toast_already_insert_mute, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Reached only when no limit return happened. finish runs for every counter of 4 or less,
        // so the screen closes if any of the seven counters is within that bound. Counters not
        // updated in this call keep whatever value they already held.
        int allMaxChecker = 4;
        for (int k : new int[]{AppsCounter.getInstance().count, WifiCounter.getInstance().count, BluetoothCounter.getInstance().count, MobileDataCounter.getInstance().count, VibrateCounter.getInstance().count, SoundCounter.getInstance().count, MuteCounter.getInstance().count}) {
            if (k <= allMaxChecker) {
                finish();
            }
        }
    }


    /**
     * Sets the rounded background before showing the dialog, then sizes its window after show to
     * 80% of the display width and 70% of its height. On a 1080 by 1920 display that comes to 864
     * by 1344 pixels.
     */
    public void showAppPicker() {
        appPickerDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner2));
        appPickerDialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        appPickerDialog.getWindow().setLayout((int) ((size.x) * 0.8f), (int) ((size.y) * 0.7f));
        // The dismiss listener is set after show, but it only runs when the dialog closes, so it
        // still receives the user's choice.
        appPickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                selectedPackageName = appPickerDialog.getSelectedPackage();
                selectedAppIcon = appPickerDialog.getSelectedIcon();
                selectedAppLabel = appPickerDialog.getSelectedLabel();

                // Both values null marks that no app was chosen, and both present clears the flag.
                // If only one of the two is null, the flag keeps its previous value.
                if (appPickerDialog.getSelectedPackage() == null && appPickerDialog.getSelectedLabel() == null) {
                    appNotSelected = true;
                } else if (selectedPackageName != null && selectedAppLabel != null) {
                    selectedPackageName = appPickerDialog.getSelectedPackage();
                    selectedAppLabel = appPickerDialog.getSelectedLabel();
                    appNotSelected = false;
                }

                // View.setBackground exists from API 16 onward, so older versions get the stock
                // apps image instead of the round icon.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

                    if (appPickerDialog.getSelectedIcon() != null) {
                        // The picker's icon must be a BitmapDrawable here, or the cast throws.
                        Bitmap bmp = ((BitmapDrawable) appPickerDialog.getSelectedIcon()).getBitmap();
                        Bitmap roundBmpVal = toCircleBitmap(bmp);
                        Drawable drawableVal = new BitmapDrawable(roundBmpVal);
                        cbApps.setBackground(drawableVal);
                    } else {
                        cbApps.setBackgroundResource(R.drawable.cb_apps_on);
                    }
                } else {
                    if (appPickerDialog.getSelectedIcon() != null) {
                        cbApps.setBackgroundResource(R.drawable.cb_apps_on);
                    } else {
                        Toast.makeText(getBaseContext(), "Null refrence exeption.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Opens the off-time picker only for the off-timer button's id and only while the off side is
     * enabled; otherwise it shows a toast.
     */
    public void offTimeDialog(View v) {
        if (offTimeEnabled) {
            switch (v.getId()) {
                case R.id.btn_set_offtimer:
                    offTimePicker.show();
                    break;
            }
        } else {
            Toast.makeText(getBaseContext(), R.string.toast_check_offtime_set, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initViews must assign the checkboxes and labels before the pickers,
        // listeners and bindExclusiveCheckBox use them, and setupDialogListeners needs both
        // pickers to exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_timer);


        // Initialises the mobile ads library with the banner unit id and loads one banner into the
        // layout's adView.
        MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id));
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        initViews();

        // appContext supplies the strings for validateInput's warnings, and it is set before any
        // button can be pressed.
        appContext = getBaseContext();

        onTimePicker = new TimePickerDialog(this);
        offTimePicker = new TimePickerDialog(this);
        // Both pickers are shown without a title bar.
        onTimePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        offTimePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        offTimeLayout = findViewById(R.id.offtime_addtimer);

        // Tapping outside a picker does not cancel it, so an outside tap does not count as
        // choosing a time.
        onTimePicker.setCanceledOnTouchOutside(false);
        offTimePicker.setCanceledOnTouchOutside(false);

        setupDialogListeners();

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Any exception thrown while validating or saving, such as a null app field at
                // bind time, is printed and dropped. The screen stays open with whatever had
                // already been written.
                try {
                    if (validateInput()) {
                        saveTimers();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cancel closes the screen without writing anything.
                finish();
            }
        });
        // Created after initViews, which works because only showAppPicker uses it, and that runs
        // from a later apps check.
        appPickerDialog = new AppListDialog(this);
        appPickerDialog.setCanceledOnTouchOutside(false);
        appPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //vibrate, sound, mute 셋중에하나가 키면 중복 안되도록 설정
        bindExclusiveCheckBox(cbVibrate);
        bindExclusiveCheckBox(cbSound);
        bindExclusiveCheckBox(cbMute);
    }


    /**
     * 최대 사용 아이템 갯수 만큼 넘을시 다이얼로그를 출력 시켜줌
     *
     * @param the_Type 제한에 걸린 아이템 종류.
     */
    public void showItemLimitDialog(String the_Type) {
        // Starts from the raw type string and replaces it with the matching localised name; an
        // unknown type is shown as given. The message then joins that name with a second string.
        String addedItemName = the_Type;
        if (the_Type.equals(appsType)) {
            addedItemName = getString(R.string.msg_add_item_apps_limit);
        }
        if (the_Type.equals(wifiType)) {
            addedItemName = getString(R.string.msg_add_item_wifi_limit);
        }
        if (the_Type.equals(bluetoothType)) {
            addedItemName = getString(R.string.msg_add_item_blue_limit);
        }
        if (the_Type.equals(mobileDataType)) {
            addedItemName = getString(R.string.msg_add_item_mobile_limit);
        }
        if (the_Type.equals(vibrateType)) {
            addedItemName = getString(R.string.msg_add_item_vibrate_limit);
        }
        if (the_Type.equals(soundType)) {
            addedItemName = getString(R.string.msg_add_item_sound_limit);
        }
        if (the_Type.equals(muteType)) {
            addedItemName = getString(R.string.msg_add_item_mute_limit);
        }
        final CustomAlertDialog msg = new CustomAlertDialog(this, 0)
                .setContent(addedItemName + " " + getString(R.string.msg_add_item_but_pro))
                .setButtonClickListener(new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(CustomAlertDialog dlg) {
                        // The button opens a market: link with ACTION_VIEW. Without an app that
                        // handles it, startActivity throws ActivityNotFoundException.
                        final String appPackageName = "com.example.everytimerpro";
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    }
                });

        msg.show();
    }

    /**
     * Opens the on-time picker only for the on-timer button's id and only while the on side is
     * enabled; otherwise it shows a toast.
     */
    public void onTimeDialog(View v) {
        if (onTimeEnabled) {
            switch (v.getId()) {
                case R.id.btn_set_ontimer:
                    onTimePicker.show();
                    break;
            }
        } else {
            Toast.makeText(getBaseContext(), R.string.toast_check_ontime_set, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Ignores the view and opens the day selection dialog.
     */
    public void onDayDialog(View v) {
        showDaySelectDialog();
    }

}

/*
 * Builds and runs the dialog that adds a scheduled timer of one of eight kinds, chosen by the type
 * given to the constructor: a picked app, Wi-Fi, Bluetooth, mobile data, hotspot, vibrate, sound
 * or mute. onCreate sets the title by type and shows or hides the app row, the off-time row and
 * the volume sliders. Each time field opens a picker that writes "H : M" text back into the field.
 * The add button checks the inputs, takes on and off ids from per-type ranges with findFreeId, and
 * appends one TimerItem to a Gson JSON list kept in SharedPreferences. It then raises a per-type
 * count in a second preferences file, refreshes the counts in MainActivity and schedules the new
 * last entry of the list with AlarmScheduler.
 */
package com.meltabex.nbit.everytimerfree.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.meltabex.nbit.everytimerfree.AlarmScheduler;
import com.meltabex.nbit.everytimerfree.Activity.MainActivity;
import com.meltabex.nbit.everytimerfree.PrefKeys;
import com.meltabex.nbit.everytimerfree.R;
import com.meltabex.nbit.everytimerfree.TimerItem;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The suppressed warnings cover the Resources.getDrawable calls and the framework Switch fields
 * used below.
 */
@SuppressLint({"UseCompatLoadingForDrawables", "UseSwitchCompatOrMaterialCode"})
public class AddTimerDialog extends Dialog {

    // The app list dialog while it is open; it is set back to null in its dismiss listener.
    private AppListDialog appPicker;

    // Selects the kind of timer, 0 to 7, in the same order as the title switch in onCreate; types
    // 5 and above have a single time.
    private int dialogType;
    // The package goes into app timers in saveTimer; the label that is saved is read from
    // appNameView instead.
    public String appPackage, appLabel;
    public AudioManager audioManager;
    // Must be a MainActivity, because the add button casts it to call updateCountTexts.
    public Context context;
    // Picker of the most recently opened time dialog, reassigned each time a field is tapped.
    public TimePicker timePicker;
    public TextView onTimeView, offTimeView, appNameView;
    public Switch onTimeSwitch, offTimeSwitch;
    public CheckBox sunBox, monBox, tueBox, wedBox, thuBox, friBox, satBox;
    public SeekBar alarmLevelBar, callLevelBar, ringtoneLevelBar, mediaLevelBar, notificationLevelBar, systemLevelBar;
    public ImageView appIconView;
    // Set by the app picker's dismiss listener; while it is false the add button refuses to save
    // an app timer.
    public boolean appSelected = false;
    
    // type is stored and only read once onCreate runs.
    public AddTimerDialog(Context context, int type) {
        super(context);
        this.context = context;
        dialogType = type;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_addtimer);
        
        // Tapping outside the dialog does not close it, so a half-filled timer is not lost by a
        // stray touch.
        setCanceledOnTouchOutside(false);
        
        Window window = AddTimerDialog.this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Widens the window to the screen width; the changed attributes take effect only after
        // setAttributes writes them back.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        
        onTimeView = findViewById(R.id.tv_onTime);
        offTimeView = findViewById(R.id.tv_offTime);
        LinearLayout
                onTimeLayout = findViewById(R.id.ll_onTime),
                offTimeLayout = findViewById(R.id.ll_offTime),
                appLayout = findViewById(R.id.ll_appchoice),
                soundLayout = findViewById(R.id.ll_set_volume);
        
        appNameView = findViewById(R.id.dialog_tv_app_name);
        appIconView = findViewById(R.id.dialog_iv_app_icon);
        
        TextView titleView = findViewById(R.id.dialog_title);
        // A type outside 0 to 7 keeps the title from the layout.
        switch (dialogType) {
            case 0:
                titleView.setText(context.getString(R.string.apps));
                break;
            case 1:
                titleView.setText(context.getString(R.string.wifi));
                break;
            case 2:
                titleView.setText(context.getString(R.string.blue));
                break;
            case 3:
                titleView.setText(context.getString(R.string.mobile_data));
                break;
            case 4:
                titleView.setText(context.getString(R.string.mobile_hotspot));
                break;
            case 5:
                titleView.setText(context.getString(R.string.vibrate));
                break;
            case 6:
                titleView.setText(context.getString(R.string.sound));
                break;
            case 7:
                titleView.setText(context.getString(R.string.mute));
                break;
        }
        
        // Only app timers show the app row, and tapping it opens the picker.
        if (dialogType == 0) {
            appLayout.setVisibility(View.VISIBLE);
            
            appLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAppPicker();
                }
            });
            
        } else {
            appLayout.setVisibility(View.GONE);
            
            // The volume sliders are made visible here for the sound type only.
            if (dialogType == 6) {
                soundLayout.setVisibility(View.VISIBLE);
            }
        }
        
        setupTimeField(onTimeView, onTimeLayout, true);
        // The on row is set up for every type; the off row is hidden for types 5 to 7, which run
        // at one time.
        if (dialogType >= 5) {
            setupTimeField(offTimeView, offTimeLayout, false);
        } else {
            setupTimeField(offTimeView, offTimeLayout, true);
        }
        
        onTimeSwitch = findViewById(R.id.sw_ontime);
        offTimeSwitch = findViewById(R.id.sw_offtime);
        sunBox = findViewById(R.id.cb_sun);
        monBox = findViewById(R.id.cb_mon);
        tueBox = findViewById(R.id.cb_tue);
        wedBox = findViewById(R.id.cb_wed);
        thuBox = findViewById(R.id.cb_thu);
        friBox = findViewById(R.id.cb_fri);
        satBox = findViewById(R.id.cb_sat);
        alarmLevelBar = findViewById(R.id.alarm_level);
        callLevelBar = findViewById(R.id.call_level);
        ringtoneLevelBar = findViewById(R.id.ringtone_level);
        mediaLevelBar = findViewById(R.id.media_level);
        notificationLevelBar = findViewById(R.id.notification_level);
        systemLevelBar = findViewById(R.id.system_level);
        
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        
        // Volumes are held as float so the ratio below is not cut to zero by integer division.
        float alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        float callVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        float ringtoneVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        float mediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        float systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        
        float alarmMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        float callMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        float ringtoneMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        float mediaMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float notificationMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        float systemMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        
        // Each slider starts at the stream's current level as a percent of its maximum, truncated.
        // For example, a volume of 7 out of 15 gives 46.67 and a progress of 46.
        alarmLevelBar.setProgress((int) ((alarmVolume / alarmMaxVolume) * 100));
        callLevelBar.setProgress((int) ((callVolume / callMaxVolume) * 100));
        ringtoneLevelBar.setProgress((int) ((ringtoneVolume / ringtoneMaxVolume) * 100));
        mediaLevelBar.setProgress((int) ((mediaVolume / mediaMaxVolume) * 100));
        notificationLevelBar.setProgress((int) ((notificationVolume / notificationMaxVolume) * 100));
        systemLevelBar.setProgress((int) ((systemVolume / systemMaxVolume) * 100));
        
        Button addButton = findViewById(R.id.btn_add_ok);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Days are indexed with Sunday at 0 through Saturday at 6.
                boolean[] days = { sunBox.isChecked(), monBox.isChecked(), tueBox.isChecked(), wedBox.isChecked(), thuBox.isChecked(), friBox.isChecked(), satBox.isChecked() };
                boolean onActive = onTimeSwitch.isChecked();
                boolean offActive = offTimeSwitch.isChecked();
                // Each time is the text shown in its field: the picker's "H : M" form, or the
                // default text if no time was picked.
                String onTime = onTimeView.getText().toString();
                String offTime = offTimeView.getText().toString();
                String label;
                
                // icon stays null only in the default case, for a type outside 0 to 7.
                Drawable icon = null;
                String prefKey;
                
                switch (dialogType) {
                    case 0:
                        // An app timer needs a picked app before anything is saved.
                        if (!appSelected) {
                            Toast.makeText(context, context.getString(R.string.toast_not_select_app), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The app's icon and name come from the views that the picker's dismiss
                        // listener filled.
                        icon = appIconView.getDrawable();
                        label = appNameView.getText().toString();
                        prefKey = PrefKeys.APPS;
                        break;
                    case 1:
                        // Each fixed type stores its own "on" icon from resources together with
                        // its label and count key.
                        icon = context.getResources().getDrawable(R.drawable.cb_wifi_on, null);
                        label = context.getString(R.string.wifi);
                        prefKey = PrefKeys.WIFI;
                        break;
                    case 2:
                        icon = context.getResources().getDrawable(R.drawable.cb_bluetooth_on, null);
                        label = context.getString(R.string.blue);
                        prefKey = PrefKeys.BLUETOOTH;
                        break;
                    case 3:
                        icon = context.getResources().getDrawable(R.drawable.cb_mobiledata_on, null);
                        label = context.getString(R.string.mobile_data);
                        prefKey = PrefKeys.MOBILE_DATA;
                        break;
                    case 4:
                        icon = context.getResources().getDrawable(R.drawable.cb_mobilehotspot_on, null);
                        label = context.getString(R.string.mobile_hotspot);
                        prefKey = PrefKeys.MOBILE_HOTSPOT;
                        break;
                    case 5:
                        icon = context.getResources().getDrawable(R.drawable.cb_vibrate_on, null);
                        label = context.getString(R.string.vibrate);
                        prefKey = PrefKeys.VIBRATE;
                        
                        // Vibrate, sound and mute have only one time. The empty off time never
                        // equals the default text, so the off check below cannot block them.
                        offTime = "";
                        break;
                    case 6:
                        icon = context.getResources().getDrawable(R.drawable.cb_sound_on, null);
                        label = context.getString(R.string.sound);
                        prefKey = PrefKeys.SOUND;
                        
                        offTime = "";
                        break;
                    case 7:
                        icon = context.getResources().getDrawable(R.drawable.cb_mute_on, null);
                        label = context.getString(R.string.mute);
                        prefKey = PrefKeys.MUTE;
                        
                        offTime = "";
                        break;
                    default:
                        label = "";
                        prefKey = "";
                }
                
                // Icons are stored as Base64 PNG, so a Bitmap is needed. A drawable that is not a
                // BitmapDrawable throws ClassCastException on the cast and is drawn onto a new
                // bitmap instead.
                Bitmap bitmap;
                try {
                    bitmap = ((BitmapDrawable) icon).getBitmap();
                } catch (Exception e) {
                    bitmap = drawableToBitmap(icon);
                    e.printStackTrace();
                }
                
                // The four on/off types need at least one active time; single-time types may be
                // saved with none.
                if (dialogType < 5 && !onActive && !offActive) {
                    Toast.makeText(context, context.getString(R.string.toast_check_active_time), Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // An active time that still shows the default text was never picked. Because &&
                // binds before ||, each half checks its own switch against its own field.
                if (onActive && onTime.equals(context.getString(R.string.set_time_default_text)) || offActive && offTime.equals(context.getString(R.string.set_time_default_text))) {
                    Toast.makeText(context, context.getString(R.string.toast_check_run_time), Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // An inactive time that was never picked is stored as the "-- : --" placeholder,
                // which setupTimeField also treats as unset.
                if (!onActive && onTime.equals(context.getString(R.string.set_time_default_text))) {
                    onTime = "-- : --";
                }
                
                if (!offActive && offTime.equals(context.getString(R.string.set_time_default_text))) {
                    offTime = "-- : --";
                }
                
                // Both ids are taken before saving, while the new timer is not yet in the list.
                // Sound timers use only onId, and saveTimer drops offId for vibrate and mute.
                final int onId = findFreeId(label, true);
                final int offId = findFreeId(label, false);
                
                // Sound timers also store the six slider levels, either as the user moved them or
                // at the starting percentages set above.
                if (label.equals(context.getString(R.string.sound))) {
                    int alarmLevel = alarmLevelBar.getProgress();
                    int callLevel = callLevelBar.getProgress();
                    int ringtoneLevel = ringtoneLevelBar.getProgress();
                    int mediaLevel = mediaLevelBar.getProgress();
                    int notificationLevel = notificationLevelBar.getProgress();
                    int systemLevel = systemLevelBar.getProgress();
                    
                    saveSoundTimer(onId, onTime, days, encodeBitmap(bitmap), label, onActive, true, alarmLevel, callLevel, ringtoneLevel, mediaLevel, notificationLevel, systemLevel);
                    
                } else {
                    saveTimer(onId, offId, onTime, offTime, days, encodeBitmap(bitmap), label, onActive, offActive, true);
                }
                
                AddTimerDialog.this.dismiss();
                
                // The count rises after the save, so the next findFreeId call sees this type as
                // used. MainActivity then redraws its count texts, which needs context to be that
                // activity.
                incrementCount(prefKey);
                ((MainActivity) context).updateCountTexts();
                
                // apply() updates the in-memory preferences at once, so this reload already holds
                // the new item as its last entry.
                ArrayList<TimerItem> itemList = loadTimers("");
                int position = itemList.size() - 1;
                
                AlarmScheduler alarmScheduler = new AlarmScheduler(context);
                // The scheduler is given the index of the timer that was just appended.
                alarmScheduler.schedule(position, 0);
            }
        });
        
        // Cancel closes the dialog without saving or counting anything.
        Button cancelButton = findViewById(R.id.btn_add_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    
    // Each timer type has its own id range starting at idBase
    private int findFreeId(String label, boolean onTime) {
        // On and off ids are 10 apart per type: apps 10/20, Wi-Fi 30/40, Bluetooth 50/60, mobile
        // data 70/80, hotspot 90/100. Single-time types use one base, 110, 120 or 130. Ranges stay
        // separate only while MAX_TIMERS_PER_TYPE is at most 10.
        String prefKey;
        // prefKey names the count that is checked when an item of the list lies outside this
        // type's id range.
        int idBase;
        
        // The kind is found from the label, so an app timer, whose label is the app name, falls to
        // the last branch unless its name equals one of these strings.
        if (label.equals(context.getString(R.string.wifi))) {
            prefKey = PrefKeys.WIFI;
            idBase = onTime ? 30 : 40;
        } else if (label.equals(context.getString(R.string.blue))) {
            prefKey = PrefKeys.BLUETOOTH;
            idBase = onTime ? 50 : 60;
        } else if (label.equals(context.getString(R.string.mobile_data))) {
            prefKey = PrefKeys.MOBILE_DATA;
            idBase = onTime ? 70 : 80;
        } else if (label.equals(context.getString(R.string.mobile_hotspot))) {
            prefKey = PrefKeys.MOBILE_HOTSPOT;
            idBase = onTime ? 90 : 100;
        } else if (label.equals(context.getString(R.string.vibrate))) {
            prefKey = PrefKeys.VIBRATE;
            idBase = 110;
        } else if (label.equals(context.getString(R.string.sound))) {
            prefKey = PrefKeys.SOUND;
            idBase = 120;
        } else if (label.equals(context.getString(R.string.mute))) {
            prefKey = PrefKeys.MUTE;
            idBase = 130;
        } else {
            prefKey = PrefKeys.APPS;
            idBase = onTime ? 10 : 20;
        }
        
        // With "" as the default, Gson returns null when no list is stored, which is the case
        // handled next.
        ArrayList<TimerItem> itemList = loadTimers("");
        
        if (itemList == null) {
            return idBase;
        }
        
        // Items are tested in order. The first one inside this type's range starts the search for
        // a free id, while an item outside it returns idBase if no timer of this type was ever
        // counted. For example, with on ids 10 and 30 and a Wi-Fi count of 1, adding a Wi-Fi on
        // time passes over item 10, then at item 30 finds 30 taken and returns 31.
        if (onTime) {
            for (int i = 0; i < itemList.size(); i++) {
                // Matches the ids of this type only, idBase to idBase+MAX_TIMERS_PER_TYPE-1. For
                // example, base 30 matches ids 30 through 39.
                if (itemList.get(i).getOnId() - idBase >= 0 && itemList.get(i).getOnId() - idBase < PrefKeys.MAX_TIMERS_PER_TYPE) {
                    // The first id of the range that no timer holds
                    for (int e = 0; e < PrefKeys.MAX_TIMERS_PER_TYPE; e++) {
                        // When every id of the range is taken, the search ends without a result
                        // and the outer loop goes on to the next item.
                        if (!isIdTaken(itemList, idBase + e, true)) {
                            return idBase + e;
                        }
                    }
                } else {
                    // The stored count, not the list, tells whether this type has timers, so a
                    // count above zero makes the loop move on to the next item.
                    if (getCount(prefKey) == 0) {
                        return idBase;
                    }
                }
            }
        } else {
            // The same search over off ids; single-time types use the same base here as for on
            // ids.
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).getOffId() - idBase >= 0 && itemList.get(i).getOffId() - idBase < PrefKeys.MAX_TIMERS_PER_TYPE) {
                    for (int e = 0; e < PrefKeys.MAX_TIMERS_PER_TYPE; e++) {
                        if (!isIdTaken(itemList, idBase + e, false)) {
                            return idBase + e;
                        }
                    }
                } else {
                    if (getCount(prefKey) == 0) {
                        return idBase;
                    }
                }
            }
        }
        
        // Reached when the list is empty, or when no branch returned, for instance when every item
        // belongs to another type and this type's count is above zero.
        return -1;
    }
    
    // Whether a timer of the list holds id as its on id (onTime) or its off id
    private boolean isIdTaken(ArrayList<TimerItem> itemList, int id, boolean onTime) {
        // The whole list is scanned, so a match on any item counts, whatever its type.
        for (TimerItem item : itemList) {
            if ((onTime ? item.getOnId() : item.getOffId()) == id) {
                return true;
            }
        }
        return false;
    }
    
    private Bitmap drawableToBitmap(Drawable drawable) {
        // ARGB_8888 keeps transparency, and the bitmap takes the drawable's intrinsic size.
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        // Setting the bounds to the canvas size makes the drawable fill the bitmap instead of
        // drawing within its earlier bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }
    
    // When enableField is false the row is hidden, but its text stays in place and the add button
    // still reads it.
    private void setupTimeField(TextView target, LinearLayout container, boolean enableField) {
        if (enableField) {
            container.setVisibility(View.VISIBLE);
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final TimePickerDialog timePickerDialog = new TimePickerDialog(context);
                    timePickerDialog.show();
                    timePicker = timePickerDialog.findViewById(R.id.timePicker);
                    timePicker.setIs24HourView(true);
                    
                    // The field text has the form "H : M", so splitting on spaces puts the hour at
                    // index 0, ":" at index 1 and the minute at index 2; "7 : 5" sets hour 7 and
                    // minute 5.
                    String[] text = target.getText().toString().split(" ");
                    // Empty, placeholder or default text has no numbers to parse, so the picker
                    // keeps its own starting time.
                    if (!target.getText().toString().equals("")
                            && !target.getText().toString().equals("-- : --")
                            && !target.getText().toString().equals(context.getString(R.string.set_time_default_text))) {
                        timePicker.setHour(Integer.parseInt(text[0]));
                        timePicker.setMinute(Integer.parseInt(text[2]));
                    }
                    
                    Button ok = timePickerDialog.findViewById(R.id.btn_ok);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final int hour, minute;
                            hour = timePicker.getHour();
                            minute = timePicker.getMinute();
                            timePickerDialog.dismiss();
                            // Hours and minutes are written without zero padding: 9 and 5 give "9
                            // : 5", the form that the split above reads back.
                            target.setText(String.format("%s : %s", hour, minute));
                            // The text is enlarged once a real time is shown.
                            target.setTextSize(22);
                        }
                    });
                    
                    Button cancel = timePickerDialog.findViewById(R.id.btn_cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            timePickerDialog.dismiss();
                        }
                    });
                }
            });
        } else {
            container.setVisibility(View.GONE);
        }
    }
    
    // Reads the stored list, appends one item and writes the whole list back as JSON under
    // PrefKeys.ALARM_LIST, replacing the earlier value.
    private void saveTimer(int onId, int offId, String onTime, String offTime, boolean[] days, String encodedImage, String label, boolean onTimeActive, boolean offTimeActive, boolean runStatus) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PrefKeys.TIMER_LIST, Context.MODE_PRIVATE).edit();
        
        ArrayList<TimerItem> items = new ArrayList<>();
        Gson gson = new Gson();
        
        // If loading throws, items keeps the empty list made above, and the finally block still
        // appends the new timer.
        try {
            items = loadTimers("EMPTY");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Vibrate and mute use the constructor without an off id or off time, the four toggles
            // leave out a package, and any other label, meaning an app, also stores appPackage.
            if (label.equals(context.getString(R.string.vibrate)) || label.equals(context.getString(R.string.mute))) {
                items.add(new TimerItem(onId, onTime, days, encodedImage, label, onTimeActive, runStatus));
            } else if (label.equals(context.getString(R.string.wifi)) || label.equals(context.getString(R.string.blue)) || label.equals(context.getString(R.string.mobile_data)) || label.equals(context.getString(R.string.mobile_hotspot))) {
                items.add(new TimerItem(onId, offId, onTime, offTime, days, encodedImage, label, onTimeActive, offTimeActive, runStatus));
            } else {
                items.add(new TimerItem(onId, offId, onTime, offTime, days, encodedImage, label, appPackage, onTimeActive, offTimeActive, runStatus));
            }
        }
        
        // A toast reports success or failure. apply() writes to disk in the background, so only
        // errors raised before it returns reach this catch.
        try {
            String json = gson.toJson(items);
            editor.putString(PrefKeys.ALARM_LIST, json);
            editor.apply();
            
            Toast.makeText(context, context.getString(R.string.toast_save_success), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
        }
    }
    
    // Performs the same read, append and write as saveTimer, but the item carries the six volume
    // levels and a single time with its id.
    private void saveSoundTimer(int id, String onTime, boolean[] days, String encodedImage, String label, boolean onTimeEnabled, boolean runStatus, int alarmLevel, int callLevel, int ringtoneLevel, int mediaLevel, int notificationLevel, int systemLevel) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PrefKeys.TIMER_LIST, Context.MODE_PRIVATE).edit();
        
        ArrayList<TimerItem> items = new ArrayList<>();
        Gson gson = new Gson();
        
        try {
            items = loadTimers("EMPTY");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The item is appended only for the sound label, the only case in which the add button
            // calls this method.
            if (label.equals(context.getString(R.string.sound))) {
                items.add(new TimerItem(alarmLevel, callLevel, ringtoneLevel, mediaLevel, notificationLevel, systemLevel, id, onTime, days, encodedImage, label, onTimeEnabled, runStatus));
            }
        }
        
        try {
            String json = gson.toJson(items);
            editor.putString(PrefKeys.ALARM_LIST, json);
            editor.apply();
            
            Toast.makeText(context, context.getString(R.string.toast_save_success), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
        }
    }
    
    public String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality of 100; the bytes become Base64 text so they fit
        // in the JSON string, and Base64.DEFAULT also breaks the output into lines.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }
    
    private void showAppPicker() {
        // A new AppListDialog is built for each open and released on dismiss, so each pick starts
        // fresh.
        appPicker = new AppListDialog(context);
        appPicker.setCanceledOnTouchOutside(false);
        // Called before show(), since window features must be requested before the dialog's
        // content is added.
        appPicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        appPicker.show();
        
        appPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The row is refreshed on every dismiss, whatever the picker holds.
                appNameView.setText(appPicker.getSelectedLabel());
                appIconView.setImageDrawable(appPicker.getSelectedIcon());
                
                // appSelected changes only when package and label are both null or both set; a mix
                // keeps the earlier state and the earlier package.
                if (appPicker.getSelectedPackage() == null && appPicker.getSelectedLabel() == null) {
                    appSelected = false;
                } else if (appPicker.getSelectedPackage() != null && appPicker.getSelectedLabel() != null) {
                    appPackage = appPicker.getSelectedPackage();
                    appLabel = appPicker.getSelectedLabel();
                    appSelected = true;
                }
                
                appPicker = null;
            }
        });
    }
    
    private ArrayList<TimerItem> loadTimers(String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PrefKeys.TIMER_LIST, Context.MODE_PRIVATE);
        
        ArrayList<TimerItem> items;
        
        GsonBuilder builder = new GsonBuilder();
        
        String json = preferences.getString(PrefKeys.ALARM_LIST, defaultValue);
        // The anonymous TypeToken subclass keeps the generic type ArrayList<TimerItem>, which a
        // plain class literal would lose to erasure.
        Type listType = new TypeToken<ArrayList<TimerItem>>(){}.getType();
        
        // defaultValue is parsed in place of a missing entry, so each caller chooses what it gets
        // when nothing is saved.
        items = builder.create().fromJson(json, listType);
        return items;
    }
    
    private int getCount(String prefKey) {
        SharedPreferences preferences = context.getSharedPreferences(PrefKeys.ADDED_COUNT, Context.MODE_PRIVATE);
        // The count of timers added per type key, 0 when the key was never written.
        return preferences.getInt(prefKey, 0);
    }
    
    private void incrementCount(String prefKey) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PrefKeys.ADDED_COUNT, Context.MODE_PRIVATE).edit();
        // Read, add one and write back; the count is kept in a preferences file separate from the
        // timer list.
        int count = getCount(prefKey);
        editor.putInt(prefKey, ++count);
        editor.apply();
    }
}

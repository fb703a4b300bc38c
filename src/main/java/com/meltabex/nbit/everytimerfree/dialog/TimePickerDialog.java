/*
 * Shows a time picker preset to the recorded time and hands the result back through the dialog's
 * cancel path. The getters format the time as a 12-hour clock.
 */
package com.meltabex.nbit.everytimerfree.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.meltabex.nbit.everytimerfree.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * A time picker with OK and Cancel. OK records the picked time and cancels the dialog, so an
 * OnCancelListener learns it; Cancel only dismisses. Until a time is picked, the getters give the
 * time the dialog was made.
 */
public class TimePickerDialog extends Dialog {

    private int hourOfDay;
    private int minute;

    public TimePickerDialog(Context context) {
        super(context);
        Calendar calendar = Calendar.getInstance();
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_picker);
        final TimePicker timePicker = findViewById(R.id.timePicker);
        timePicker.setHour(hourOfDay);
        timePicker.setMinute(minute);

        Button okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hourOfDay = timePicker.getHour();
                minute = timePicker.getMinute();
                // cancel() calls any OnCancelListener before dismissing, so the listener sees the
                // new fields. Back or a touch outside also cancel the dialog but leave the fields
                // unchanged, and the Cancel button's dismiss() skips the cancel listener.
                cancel();
            }
        });
        Button cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    // "AM" or "PM"
    public String getAmPm() {
        // Hours 0 to 11 are AM and 12 to 23 are PM, so noon reads PM.
        return hourOfDay < 12 ? "AM" : "PM";
    }

    // The 12-hour clock's hour, two digits: "12" at noon and midnight
    public String getHour() {
        // For example, 0 gives "12", 9 gives "09" and 13 gives "01"; Locale.ROOT keeps ASCII
        // digits.
        return String.format(Locale.ROOT, "%02d", hourOfDay % 12 == 0 ? 12 : hourOfDay % 12);
    }

    public String getMinute() {
        return String.format(Locale.ROOT, "%02d", minute);
    }
}

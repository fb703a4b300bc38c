/*
 * Shows the stored timers in a list: AlarmScheduler reads them from preferences and AlarmAdapter
 * draws them.
 */
package com.meltabex.nbit.everytimerfree.Activity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.meltabex.nbit.everytimerfree.AlarmScheduler;
import com.meltabex.nbit.everytimerfree.R;
import com.meltabex.nbit.everytimerfree.alarm.AlarmAdapter;

/**
 * The stored timers, each with its switch.
 */
public class ListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        ListView listView = findViewById(R.id.listview_timers);
        // The timers are read once here, when the screen is created.
        listView.setAdapter(new AlarmAdapter(this, new AlarmScheduler(this).loadTimers()));
    }
}

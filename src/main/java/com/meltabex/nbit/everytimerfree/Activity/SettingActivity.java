/*
 * Settings screen with a notification switch stored in the SETTING preferences and two actions:
 * remove every timer, or refresh all alarms through AlarmScheduler. The switch shows its stored
 * value before its listener is attached, and each later change is written straight back. Removing
 * timers cancels the alarms first, then clears the stored timer list and the per-category added
 * counts that the main screen shows.
 */
package com.meltabex.nbit.everytimerfree.Activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.meltabex.nbit.everytimerfree.AlarmScheduler;
import com.meltabex.nbit.everytimerfree.PrefKeys;
import com.meltabex.nbit.everytimerfree.R;

@SuppressLint("UseSwitchCompatOrMaterialCode")
public class SettingActivity extends AppCompatActivity {

    private boolean isNotifyEnabled() {
        SharedPreferences sharedPreferences = getSharedPreferences(PrefKeys.SETTING, MODE_PRIVATE);
        // Notifications count as enabled while the key has never been written.
        return sharedPreferences.getBoolean(PrefKeys.NOTIFY, true);
    }

    private void setNotifyEnabled(boolean isEnabled) {
        SharedPreferences sharedPreferences = getSharedPreferences(PrefKeys.SETTING, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply() stores the value asynchronously, so the call returns without waiting for the
        // write.
        editor.putBoolean(PrefKeys.NOTIFY, isEnabled);
        editor.apply();
    }

    private void removeAllTimers() {
        // 모든 알람 제거
        AlarmScheduler alarmScheduler = new AlarmScheduler(SettingActivity.this);
        // Alarms are cancelled before the timer list is cleared.
        alarmScheduler.cancelAll();

        // TimerList SharedPreferences 비우기
        SharedPreferences sharedPreferences = getSharedPreferences(PrefKeys.TIMER_LIST, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();

        Toast.makeText(SettingActivity.this, getString(R.string.toast_all_remove), Toast.LENGTH_SHORT).show();

        // Clearing ADDED_COUNT makes every category read 0 again, so the main screen allows new
        // timers after this.
        SharedPreferences countPreferences = getSharedPreferences(PrefKeys.ADDED_COUNT, MODE_PRIVATE);
        SharedPreferences.Editor countEditor = countPreferences.edit();
        countEditor.clear();
        countEditor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        Switch notifySwitch = findViewById(R.id.sw_notify);
        // The stored value is applied before the listener is attached, so this first setChecked
        // does not trigger a write.
        notifySwitch.setChecked(isNotifyEnabled());

        notifySwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNotifyEnabled(isChecked);
            }
        });

        LinearLayout allRemove = findViewById(R.id.setting_all_remove);
        allRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAllTimers();
            }
        });

        LinearLayout allRefresh = findViewById(R.id.setting_all_refresh);
        allRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new AlarmScheduler on the base context and asks it to refresh every
                // alarm; no feedback is shown to the user here.
                AlarmScheduler alarmScheduler = new AlarmScheduler(getBaseContext());
                alarmScheduler.refreshAll();
            }
        });
    }

}

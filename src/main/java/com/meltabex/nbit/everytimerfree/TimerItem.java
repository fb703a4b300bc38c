/*
 * Holds one timer as a plain data object that Gson writes to and reads from the stored JSON list.
 * The field names are the JSON keys, so renaming a field makes stored lists lose that value. Four
 * constructors fill the fields for the different kinds, each chaining into the first, and
 * setSwitchOn is the only setter.
 */
package com.meltabex.nbit.everytimerfree;

/**
 * One timer of the list that AddTimerDialog stores as JSON. Times read "H : M", or "-- : --"
 * when unset; days run from Sunday (0) to Saturday (6).
 */
public class TimerItem {

    private int onId;
    private int offId;
    private String onTime;
    private String offTime;
    /**
     * Seven flags, with Sunday at 0. AlarmScheduler adds 1 to get the Calendar weekday, and any
     * true flag makes the alarm weekly.
     */
    private boolean[] daysOfWeek;
    private String iconImage;
    private String iconName;
    /**
     * Only the apps constructor sets this; it stays null otherwise, which is how kindOf tells the
     * other kinds from apps.
     */
    private String packageName;
    private boolean onTimeActive;
    private boolean offTimeActive;
    private boolean switchOn;
    /**
     * Only the sound constructor sets these; every other kind leaves them at 0.
     */
    private int alarmLevel, callLevel, ringtoneLevel, mediaLevel, notificationLevel, systemLevel;

    // Wi-Fi, Bluetooth, mobile data and hotspot
    public TimerItem(int onId, int offId, String onTime, String offTime, boolean[] daysOfWeek, String iconImage, String iconName, boolean onTimeActive, boolean offTimeActive, boolean switchOn) {
        this.onId = onId;
        this.offId = offId;
        this.onTime = onTime;
        this.offTime = offTime;
        this.daysOfWeek = daysOfWeek;
        this.iconImage = iconImage;
        this.iconName = iconName;
        this.onTimeActive = onTimeActive;
        this.offTimeActive = offTimeActive;
        this.switchOn = switchOn;
    }

    // Apps
    public TimerItem(int onId, int offId, String onTime, String offTime, boolean[] daysOfWeek, String iconImage, String iconName, String packageName, boolean onTimeActive, boolean offTimeActive, boolean switchOn) {
        this(onId, offId, onTime, offTime, daysOfWeek, iconImage, iconName, onTimeActive, offTimeActive, switchOn);
        this.packageName = packageName;
    }

    // Vibrate and mute: one time only
    public TimerItem(int onId, String onTime, boolean[] daysOfWeek, String iconImage, String iconName, boolean onTimeActive, boolean switchOn) {
        // Off id 0, an empty off time and offTimeActive false mean AlarmScheduler never arms an
        // off alarm for these timers.
        this(onId, 0, onTime, "", daysOfWeek, iconImage, iconName, onTimeActive, false, switchOn);
    }

    // Sound: one time and the volume levels in percent
    public TimerItem(int alarmLevel, int callLevel, int ringtoneLevel, int mediaLevel, int notificationLevel, int systemLevel, int onId, String onTime, boolean[] daysOfWeek, String iconImage, String iconName, boolean onTimeActive, boolean switchOn) {
        this(onId, onTime, daysOfWeek, iconImage, iconName, onTimeActive, switchOn);
        this.alarmLevel = alarmLevel;
        this.callLevel = callLevel;
        this.ringtoneLevel = ringtoneLevel;
        this.mediaLevel = mediaLevel;
        this.notificationLevel = notificationLevel;
        this.systemLevel = systemLevel;
    }

    public int getOnId() {
        return onId;
    }

    public int getOffId() {
        return offId;
    }

    public String getOnTime() {
        return onTime;
    }

    public String getOffTime() {
        return offTime;
    }

    /**
     * Returns the stored array itself, so writes to it change this timer.
     */
    public boolean[] getDaysOfWeek() {
        return daysOfWeek;
    }

    public String getIconImage() {
        return iconImage;
    }

    public String getIconName() {
        return iconName;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isOnTimeActive() {
        return onTimeActive;
    }

    public boolean isOffTimeActive() {
        return offTimeActive;
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    /**
     * The caller must save the list again before AlarmScheduler's mode 0 sees the change, since
     * scheduling reloads from storage.
     */
    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
    }
}

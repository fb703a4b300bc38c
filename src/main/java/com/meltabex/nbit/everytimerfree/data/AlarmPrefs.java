/*
 * Opens one SQLite database with a table per timer kind, plus a preferences file of armed times,
 * both shared through a per-application singleton. loadItem reads one row by its position into a
 * cached ContentValues. The getters and checks then answer from that cache, so a load must come
 * first. Request codes are handed out per table in fixed ranges. timeKey builds the preference key
 * that util AlarmScheduler's saveAlarmIds writes and the checks read.
 */
package com.meltabex.nbit.everytimerfree.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;

/**
 * The rows of the older add screen: one SQLite table per kind, and the alarm times that
 * AlarmScheduler.saveAlarmIds keeps in prefs. A row is named by its position in its table.
 */
public class AlarmPrefs {

    private static final String DATABASE_NAME = "everytimer.db";
    // Columns of every table, in the order the screen's inserts write them
    private static final String COLUMNS = "onapm text, offapm text, onhour text, onmin text, offhour text, offmin text, "
            + "sun text, mon text, tue text, wed text, thu text, fri text, sat text, turn text, alarmid text, ";
    /**
     * This order fixes each table's code range at its index times 1000 above FIRST_ALARM_ID; for
     * example, wifi at index 1 starts at 21000.
     */
    private static final String[] TABLES = {"apps", "wifi", "bluetooth", "mobiledata", "vibrate", "sound", "mute"};
    // The weekday columns, Sunday first
    public static final String[] DAY_COLUMNS = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
    // Each table's request codes start here, apart from the list timers' (below 1400). A row takes
    // four: its on and off alarms and their reminders.
    private static final int FIRST_ALARM_ID = 20000;
    private static final int CODES_PER_ROW = 4;

    private static AlarmPrefs instance;

    private final Context appContext;
    public final SQLiteDatabase database;
    public final SharedPreferences prefs;
    public final String databaseName = DATABASE_NAME;
    // The row loadItem read last
    private final ContentValues item = new ContentValues();
    /**
     * checkReminder builds its keys from this table, so it relies on the previous load.
     */
    private String itemTable;

    private AlarmPrefs(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("AlarmTimes", Context.MODE_PRIVATE);
        // Version 1 with an empty onUpgrade: the schema is created once and never migrated.
        database = new SQLiteOpenHelper(appContext, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // COLUMNS ends with a comma and a space, so each statement appends its own
                // trailing columns.
                db.execSQL("create table apps (" + COLUMNS + "turnON text, turnOFF text, packagename text, applabel text, appicon blob)");
                for (String table : new String[]{"wifi", "bluetooth", "mobiledata"}) {
                    db.execSQL("create table " + table + " (" + COLUMNS + "turnON text, turnOFF text)");
                }
                // These inserts name no turnON or turnOFF: they have the on time only
                for (String table : new String[]{"vibrate", "sound", "mute"}) {
                    db.execSQL("create table " + table + " (" + COLUMNS + "turnON text default 'true', turnOFF text default 'false')");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static synchronized AlarmPrefs getInstance(Context context) {
        // One per application
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new AlarmPrefs(context);
        }
        return instance;
    }

    public int getItemCount(SQLiteDatabase db, String table, int from) {
        // Counts the rows beyond the first from, floored at 0: 3 rows with from 5 give 0, not -2.
        return Math.max(0, (int) DatabaseUtils.queryNumEntries(db, table) - from);
    }

    public int getRowCount(SQLiteDatabase db, String table) {
        return getItemCount(db, table, 0);
    }

    /**
     * A request code above every stored row's, in the table's own range.
     */
    public int getNextAlarmId(Context context, SQLiteDatabase db, String table) {
        // ifnull turns an empty table's null max into -1. alarmid is text, so it is cast to get a
        // numeric max.
        long last = DatabaseUtils.longForQuery(db, "select ifnull(max(cast(alarmid as integer)), -1) from " + table, null);
        if (last < 0) {
            // An empty table starts at its range base, for example bluetooth at 22000. A name not
            // in TABLES gives index -1 and so 19000.
            return FIRST_ALARM_ID + 1000 * Arrays.asList(TABLES).indexOf(table);
        }
        // Otherwise the next row gets the highest code plus 4 (21004 becomes 21008), which keeps
        // each row's four codes apart.
        return (int) last + CODES_PER_ROW;
    }

    /**
     * Reads row index of table type; the getters below answer for it. A missing row leaves them
     * null.
     */
    public void loadItem(String databaseName, String type, int index) {
        item.clear();
        itemTable = type;
        // The offset counts rows in rowid order, so index is a position: rows after a deleted one
        // shift down by one.
        try (Cursor cursor = database.rawQuery("select * from " + type + " order by rowid limit 1 offset ?",
                new String[]{String.valueOf(index)})) {
            if (cursor.moveToFirst()) {
                DatabaseUtils.cursorRowToContentValues(cursor, item);
            }
        }
    }

    public ContentValues getItem() {
        return item;
    }

    public String getRequestCode(int index) {
        return item.getAsString("alarmid");
    }

    /**
     * "true" when the row has a weekday.
     */
    public String getRepeat(int index) {
        for (String day : DAY_COLUMNS) {
            if ("true".equals(item.getAsString(day))) {
                return "true";
            }
        }
        return "false";
    }

    public String getOnTimeSet(int index) {
        return item.getAsString("turnON");
    }

    public String getOffTimeSet(int index) {
        return item.getAsString("turnOFF");
    }

    public void updateSwitch(String databaseName, String type, int index, String turn) {
        // Finds the target row by the same rowid-ordered offset that loadItem uses, so index means
        // the same position.
        database.execSQL("update " + type + " set turn = ? where rowid = (select rowid from " + type
                + " order by rowid limit 1 offset ?)", new Object[]{turn, index});
    }

    /**
     * Throws when row index of table is gone, switched off or was never armed.
     */
    public void checkAlarm(SharedPreferences prefs, String table, int index) {
        loadItem(databaseName, table, index);
        // Loading here sets the table for checkReminder. A row passes only when its turn is "true"
        // and its on time was saved.
        if (!"true".equals(item.getAsString("turn")) || !prefs.contains(timeKey(table, index, "on"))) {
            throw new IllegalStateException(table + " row " + index + " has no alarm");
        }
    }

    /**
     * Throws when the reminder of the row checkAlarm read was cancelled, which leaves -3 as its
     * times.
     */
    public void checkReminder(int index) {
        // Missing keys read as 0, so a row that was never armed passes; both sides must be -3 to
        // throw.
        if (prefs.getLong(timeKey(itemTable, index, "on"), 0) == -3 && prefs.getLong(timeKey(itemTable, index, "off"), 0) == -3) {
            throw new IllegalStateException(itemTable + " row " + index + " reminder was cancelled");
        }
    }

    public static String timeKey(String table, int index, String side) {
        // For example, ("wifi", 2, "on") gives "wifi_2_on".
        return table + "_" + index + "_" + side;
    }
}

/*
 * Persists channels and their viewing statistics in the tv_channel table and reads them back as
 * DBChannelModel lists. createDBChannelContentValues and fillDBChannelModel are the two mappings
 * between model and row, and the catch-up code reuses the column constants,
 * insertIntoOpenedDBChannel and fillDBChannelModel. addInWatchedList accumulates viewing time per
 * channel: it reads the stored total, adds it to the model and writes the row back, or inserts a
 * new row. The two list queries return only unlocked channels, sorted by last watch end or by
 * total watch time.
 */
package com.tordanor.android.stb.db.channels;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tordanor.android.stb.db.DBHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBChannelUtils {
    /**
     * The table name and id column are public because the catch-up table's foreign key and join
     * refer to them.
     */
    public static final String DB_TABLE_TV_CHANNEL = "tv_channel";
    private static final String DB_TV_CHANNEL_TABLE_FIELD_NAME = "name";
    private static final String DB_TV_CHANNEL_TABLE_FIELD_EPG_ID = "epg_id";
    private static final String DB_TV_CHANNEL_TABLE_FIELD_LOGO_URL = "logo_url";
    private static final String DB_TV_CHANNEL_TABLE_FIELD_LOCKED = "locked";
    public static final String DB_TV_CHANNEL_TABLE_FIELD_ID = "id";
    private static final String DB_TV_CHANNEL_TABLE_FIELD_WATCH_END = "watch_end";
    private static final String DB_TV_CHANNEL_TABLE_FIELD_WATCH_ALL_TIME = "watch_all_time";

    public static final String DB_SQL_CREATE_TV_CHANNEL_TABLE = ""
            + " CREATE TABLE " + DB_TABLE_TV_CHANNEL + "("
            + DB_TV_CHANNEL_TABLE_FIELD_ID + " INTEGER PRIMARY KEY, "
            + DB_TV_CHANNEL_TABLE_FIELD_NAME + " TEXT, "

            + DB_TV_CHANNEL_TABLE_FIELD_EPG_ID + " TEXT, "
            + DB_TV_CHANNEL_TABLE_FIELD_LOGO_URL + " TEXT, "
            + DB_TV_CHANNEL_TABLE_FIELD_LOCKED + " INTEGER, "
            + DB_TV_CHANNEL_TABLE_FIELD_WATCH_END + " INTEGER, "
            + DB_TV_CHANNEL_TABLE_FIELD_WATCH_ALL_TIME + " INTEGER "

            + ")";
    public static final String DB_SQL_DROP_TV_CHANNEL_TABLE = " DROP TABLE IF EXISTS " + DB_TABLE_TV_CHANNEL;

    private static final String DB_SQL_SELECT_CHANNELS_BY_ID = "SELECT * FROM " + DB_TABLE_TV_CHANNEL + " WHERE " + DB_TV_CHANNEL_TABLE_FIELD_ID + " = ? ";
    /**
     * Matches only rows whose locked column is 0, that is, channels stored with isLocked() false.
     */
    private static final String DB_SQL_SELECT_NOT_LOCKED_CHANNELS = "SELECT * FROM " + DB_TABLE_TV_CHANNEL + " WHERE " + DB_TV_CHANNEL_TABLE_FIELD_LOCKED + " = " + 0 + " ";
    /**
     * Newest watch end first; rows stored with a null watch end hold 0 and so sort last.
     */
    private static final String DB_SQL_SELECT_LAST_WATCHED_CHANNELS = DB_SQL_SELECT_NOT_LOCKED_CHANNELS + " ORDER BY " + DB_TV_CHANNEL_TABLE_FIELD_WATCH_END + " DESC ";
    private static final String DB_SQL_SELECT_MOST_WATCHED_CHANNELS = DB_SQL_SELECT_NOT_LOCKED_CHANNELS + " ORDER BY " + DB_TV_CHANNEL_TABLE_FIELD_WATCH_ALL_TIME + " DESC ";

    private static ContentValues createDBChannelContentValues(DBChannelModel dbChannelModel) {
        ContentValues values = new ContentValues();
        values.put(DB_TV_CHANNEL_TABLE_FIELD_ID, dbChannelModel.getId());
        values.put(DB_TV_CHANNEL_TABLE_FIELD_NAME, dbChannelModel.getName());
        values.put(DB_TV_CHANNEL_TABLE_FIELD_EPG_ID, dbChannelModel.getEpgId());
        values.put(DB_TV_CHANNEL_TABLE_FIELD_LOGO_URL, dbChannelModel.getLogoUrl());
        values.put(DB_TV_CHANNEL_TABLE_FIELD_LOCKED, dbChannelModel.isLocked());
        // A missing watch end is stored as 0 rather than NULL.
        values.put(DB_TV_CHANNEL_TABLE_FIELD_WATCH_END, dbChannelModel.getWatchEnd() != null ? dbChannelModel.getWatchEnd().getTime() : 0L);
        values.put(DB_TV_CHANNEL_TABLE_FIELD_WATCH_ALL_TIME, dbChannelModel.getWatchAllTime());
        return values;
    }

    /**
     * Reads a row by plain column names, so the cursor must contain every tv_channel column under
     * its own name, or getColumnIndexOrThrow throws. A stored watch_end of 0 comes back as new
     * Date(0), not null.
     */
    public static DBChannelModel fillDBChannelModel(Cursor cursor){
        DBChannelModel dbChannelModel = new DBChannelModel();
        dbChannelModel.setId(cursor.getLong(cursor.getColumnIndexOrThrow(DB_TV_CHANNEL_TABLE_FIELD_ID)));
        dbChannelModel.setName(cursor.getString(cursor.getColumnIndexOrThrow(DB_TV_CHANNEL_TABLE_FIELD_NAME)));
        dbChannelModel.setEpgId(cursor.getString(cursor.getColumnIndexOrThrow(DB_TV_CHANNEL_TABLE_FIELD_EPG_ID)));
        dbChannelModel.setLogoUrl(cursor.getString(cursor.getColumnIndexOrThrow(DB_TV_CHANNEL_TABLE_FIELD_LOGO_URL)));
        // locked was written from a boolean as 1 or 0.
        dbChannelModel.setLocked(cursor.getInt(cursor.getColumnIndexOrThrow(DB_TV_CHANNEL_TABLE_FIELD_LOCKED)) > 0);
        dbChannelModel.setWatchEnd(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(DB_TV_CHANNEL_TABLE_FIELD_WATCH_END))));
        dbChannelModel.setWatchAllTime(cursor.getLong(cursor.getColumnIndexOrThrow(DB_TV_CHANNEL_TABLE_FIELD_WATCH_ALL_TIME)));
        return dbChannelModel;
    }

    /**
     * Adds the model's watch time to the total already stored for its id and writes the row back,
     * or inserts the model as a new row. Example: a stored 600,000 ms plus a model holding 300,000
     * ms writes 900,000. The passed model is changed to hold the summed total, and its watch end
     * replaces the stored one.
     */
    public static void addInWatchedList(DBHelper dbHelper, DBChannelModel dbChannelModel) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(DB_SQL_SELECT_CHANNELS_BY_ID, new String[] { String.valueOf(dbChannelModel.getId()) });
        if (cursor.moveToFirst()) {
            long allTime = cursor.getLong(cursor.getColumnIndexOrThrow(DB_TV_CHANNEL_TABLE_FIELD_WATCH_ALL_TIME));
            cursor.close();
            dbChannelModel.setWatchAllTime(dbChannelModel.getWatchAllTime() + allTime);
            updateDBChannel(dbHelper, dbChannelModel);
        } else {
            cursor.close();
            insertDBChannel(dbHelper, dbChannelModel);
        }

        db.close();
    }

    /**
     * Does not close the database, so a caller such as DBCatchUpUtils.insertCatchUp can keep
     * writing on the same connection; CONFLICT_IGNORE keeps any existing row with the same id
     * unchanged.
     */
    public static void insertIntoOpenedDBChannel(SQLiteDatabase db, DBChannelModel dbChannelModel){
        ContentValues contentValues = createDBChannelContentValues(dbChannelModel);
        db.insertWithOnConflict(DB_TABLE_TV_CHANNEL, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
    }

    private static void insertDBChannel(DBHelper dbHelper, DBChannelModel dbChannelModel) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        insertIntoOpenedDBChannel(db, dbChannelModel);
        db.close();
    }

    /**
     * Overwrites every column of the row with the model's id.
     */
    private static void updateDBChannel(DBHelper dbHelper, DBChannelModel dbChannelModel) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues data = createDBChannelContentValues(dbChannelModel);
        db.update(DB_TABLE_TV_CHANNEL, data, DB_TV_CHANNEL_TABLE_FIELD_ID + " = ?", new String[]{String.valueOf(dbChannelModel.getId())});
        db.close();
    }

    /**
     * Deletes the channel by id; catch-up rows reference this id with a declared cascading delete.
     */
    public static void deleteDBChannel(DBHelper dbHelper, long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(DB_TABLE_TV_CHANNEL, DB_TV_CHANNEL_TABLE_FIELD_ID + " = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    public static List<DBChannelModel> getLastWatchedChannels(DBHelper dbHelper) {
        return queryForChannels(dbHelper, DB_SQL_SELECT_LAST_WATCHED_CHANNELS);
    }

    public static List<DBChannelModel> getMostWatchedChannels(DBHelper dbHelper) {
        return queryForChannels(dbHelper, DB_SQL_SELECT_MOST_WATCHED_CHANNELS);
    }

    /**
     * Runs a parameterless query and maps each row with fillDBChannelModel; there is no row limit,
     * and an empty result gives an empty list.
     */
    private static List<DBChannelModel> queryForChannels(DBHelper dbHelper, String query) {
        List<DBChannelModel> dbChannelList = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DBChannelModel dbChannelModel = fillDBChannelModel(cursor);
                dbChannelList.add(dbChannelModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return dbChannelList;
    }
}

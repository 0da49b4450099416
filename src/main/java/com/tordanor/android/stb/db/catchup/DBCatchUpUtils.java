/*
 * Stores catch-up recordings in SQLite and reads back the watched ones together with their
 * channels. Writes go through createCatchUpContentValues, and inserting a catch-up first inserts
 * its channel row on the same open database so that catchup.channel_id has a parent row. Reading
 * joins catchup with tv_channel and splits each row into a DBChannelModel, built by
 * DBChannelUtils.fillDBChannelModel, and a CatchupHelper, packed together into a
 * DBChannelCatchUpModel. Every public method opens its own database from the DBHelper and closes
 * it before returning.
 */
package com.tordanor.android.stb.db.catchup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.stb.db.DBHelper;
import com.tordanor.android.stb.db.channels.DBChannelModel;
import com.tordanor.android.stb.db.channels.DBChannelUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBCatchUpUtils {
    private static final String DB_TABLE_CATCHUP = "catchup";

    private static final String DB_CATCHUP_TABLE_FIELD_ID = "id";
    private static final String DB_CATCHUP_TABLE_FIELD_NAME = "name";
    private static final String DB_CATCHUP_TABLE_FIELD_CHANNEL_ID = "channel_id";
    private static final String DB_CATCHUP_TABLE_FIELD_VIDEO_URL = "video_url";
    private static final String DB_CATCHUP_TABLE_FIELD_START_DATE = "start";
    private static final String DB_CATCHUP_TABLE_FIELD_END_DATE = "end";
    private static final String DB_CATCHUP_TABLE_FIELD_WATCHED = "watched";

    /**
     * Aliases for the catchup columns in the join query. tv_channel.* already yields id and name
     * columns, so without distinct names the catch-up values could not be told apart from the
     * channel's when the cursor is read by column name.
     */
    private static final String DB_CATCHUP_TABLE_FIELD_ID_ALIAS = "catch_up_id";
    private static final String DB_CATCHUP_TABLE_FIELD_NAME_ALIAS = "catch_up_name";
    private static final String DB_CATCHUP_TABLE_FIELD_CHANNEL_ID_ALIAS = "catch_up_channel_id";
    private static final String DB_CATCHUP_TABLE_FIELD_VIDEO_URL_ALIAS = "catch_up_video_url";
    private static final String DB_CATCHUP_TABLE_FIELD_START_DATE_ALIAS = "catch_up_start";
    private static final String DB_CATCHUP_TABLE_FIELD_END_DATE_ALIAS = "catch_up_end";
    private static final String DB_CATCHUP_TABLE_FIELD_WATCHED_ALIAS = "catch_up_watched";

    /**
     * Declares that removing or renumbering a channel row cascades to the catch-ups that reference
     * it through channel_id.
     */
    public static final String DB_SQL_CREATE_CATCHUP_TABLE = ""
            + "CREATE TABLE " + DB_TABLE_CATCHUP + "("
            + DB_CATCHUP_TABLE_FIELD_ID + " INTEGER PRIMARY KEY, "
            + DB_CATCHUP_TABLE_FIELD_NAME + " TEXT, "

            + DB_CATCHUP_TABLE_FIELD_CHANNEL_ID + " INTEGER, "
            + DB_CATCHUP_TABLE_FIELD_VIDEO_URL + " TEXT, "
            + DB_CATCHUP_TABLE_FIELD_START_DATE + " INTEGER, "
            + DB_CATCHUP_TABLE_FIELD_END_DATE + " INTEGER, "
            + DB_CATCHUP_TABLE_FIELD_WATCHED + " INTEGER, "

            + " FOREIGN KEY (" + DB_CATCHUP_TABLE_FIELD_CHANNEL_ID + ") REFERENCES " + DBChannelUtils.DB_TABLE_TV_CHANNEL + "(" + DBChannelUtils.DB_TV_CHANNEL_TABLE_FIELD_ID + ")" + " ON UPDATE CASCADE ON DELETE CASCADE "

            + ")";
    public static final String DB_SQL_DROP_CATCHUP_TABLE = " DROP TABLE IF EXISTS " + DB_TABLE_CATCHUP;


    /**
     * Row cap appended after LIMIT in the watched catch-ups query.
     */
    private static final String DB_SELECT_WATCHED_CATCHUPS_LIMIT = " 100 ";
    /**
     * Selects up to 100 catch-ups with watched = 1, each with every column of its channel; the
     * inner join drops catch-ups whose channel_id has no tv_channel row. watched and start are
     * left unqualified, which works because tv_channel has no columns by those names. Rows are
     * ordered by start ascending, so the earliest-starting watched catch-ups come first.
     */
    private static final String DB_SQL_SELECT_WATCHED_CATCHUPS =
            "SELECT "
                    + DBChannelUtils.DB_TABLE_TV_CHANNEL + ".*" + ", "

                    + DB_TABLE_CATCHUP + "." + DB_CATCHUP_TABLE_FIELD_ID + " AS " + DB_CATCHUP_TABLE_FIELD_ID_ALIAS + ", "
                    + DB_TABLE_CATCHUP + "." + DB_CATCHUP_TABLE_FIELD_NAME + " AS " + DB_CATCHUP_TABLE_FIELD_NAME_ALIAS + ", "
                    + DB_TABLE_CATCHUP + "." + DB_CATCHUP_TABLE_FIELD_CHANNEL_ID + " AS " + DB_CATCHUP_TABLE_FIELD_CHANNEL_ID_ALIAS + ", "
                    + DB_TABLE_CATCHUP + "." + DB_CATCHUP_TABLE_FIELD_VIDEO_URL + " AS " + DB_CATCHUP_TABLE_FIELD_VIDEO_URL_ALIAS + ", "
                    + DB_TABLE_CATCHUP + "." + DB_CATCHUP_TABLE_FIELD_START_DATE + " AS " + DB_CATCHUP_TABLE_FIELD_START_DATE_ALIAS + ", "
                    + DB_TABLE_CATCHUP + "." + DB_CATCHUP_TABLE_FIELD_END_DATE + " AS " + DB_CATCHUP_TABLE_FIELD_END_DATE_ALIAS + ", "
                    + DB_TABLE_CATCHUP + "." + DB_CATCHUP_TABLE_FIELD_WATCHED + " AS " + DB_CATCHUP_TABLE_FIELD_WATCHED_ALIAS

                    + " FROM " + DB_TABLE_CATCHUP
                    + " INNER JOIN " + DBChannelUtils.DB_TABLE_TV_CHANNEL + " ON " +
                    DBChannelUtils.DB_TABLE_TV_CHANNEL + "." + DBChannelUtils.DB_TV_CHANNEL_TABLE_FIELD_ID
                    + "="
                    + DB_TABLE_CATCHUP + "." + DB_CATCHUP_TABLE_FIELD_CHANNEL_ID

                    + " WHERE " + DB_CATCHUP_TABLE_FIELD_WATCHED + " = 1 "
                    + " ORDER BY " + DB_CATCHUP_TABLE_FIELD_START_DATE + " LIMIT "
                    + DB_SELECT_WATCHED_CATCHUPS_LIMIT;


    /**
     * Maps a catch-up to column values. Start and end are stored as epoch milliseconds from
     * Date.getTime(), so both dates must be non-null. The watched boolean is bound by SQLite as 1
     * or 0, which is what the watched = 1 filter matches.
     */
    private static ContentValues createCatchUpContentValues(Date localChannelStart, CatchupHelper catchup, boolean watched) {
        ContentValues values = new ContentValues();
        values.put(DB_CATCHUP_TABLE_FIELD_ID, catchup.getId());
        values.put(DB_CATCHUP_TABLE_FIELD_NAME, catchup.getName());
        values.put(DB_CATCHUP_TABLE_FIELD_CHANNEL_ID, catchup.getChannelId());
        values.put(DB_CATCHUP_TABLE_FIELD_VIDEO_URL, catchup.getVideoUrl());
        values.put(DB_CATCHUP_TABLE_FIELD_START_DATE, catchup.getStartDate().getTime());
        values.put(DB_CATCHUP_TABLE_FIELD_END_DATE, catchup.getEndDate().getTime());
        values.put(DB_CATCHUP_TABLE_FIELD_WATCHED, watched);
        return values;
    }

    public static void insertCatchUp(DBHelper dbHelper, Channel channel, Date localChannelStart, CatchupHelper catchup, boolean watched) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The channel row is built without watch times, so a new tv_channel row gets watch_end 0
        // and watch_all_time 0; CONFLICT_IGNORE keeps an existing channel row, with its watch
        // statistics, unchanged.
        DBChannelModel dbChannelModel = new DBChannelModel(channel);
        DBChannelUtils.insertIntoOpenedDBChannel(db, dbChannelModel);
        ContentValues data = createCatchUpContentValues(localChannelStart, catchup, watched);
        Log.d("DBCatchUpUtils", "insertCatchUp contentValues = " + data);
        // CONFLICT_IGNORE leaves an existing catch-up with the same id untouched, including its
        // watched flag; updateCatchUp is the way to change it.
        db.insertWithOnConflict(DB_TABLE_CATCHUP, null, data, SQLiteDatabase.CONFLICT_IGNORE);
        db.close();
    }

    /**
     * Overwrites every column of the catch-up row whose id matches catchup.getId(); if no such row
     * exists, nothing is written and no row is created.
     */
    public static void updateCatchUp(DBHelper dbHelper, Date localChannelStart, CatchupHelper catchup, boolean watched) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues data = createCatchUpContentValues(localChannelStart, catchup, watched);
        db.update(DB_TABLE_CATCHUP, data, DB_CATCHUP_TABLE_FIELD_ID + " = ?", new String[]{String.valueOf(catchup.getId())});
        db.close();
    }

    /**
     * Removes the catch-up with the given id; an unknown id deletes nothing.
     */
    public static void deleteCatchUp(DBHelper dbHelper, long catchUpId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(DB_TABLE_CATCHUP, DB_CATCHUP_TABLE_FIELD_ID + " = ?", new String[]{String.valueOf(catchUpId)});
        db.close();
    }

    /**
     * Returns the catch-ups picked by the watched query as channel and catch-up pairs, in query
     * order; an empty result gives an empty list.
     */
    public static List<DBChannelCatchUpModel> getLastWatchedCatchUp(DBHelper dbHelper) {
        List<DBChannelCatchUpModel> dbChannelCatchUpModels = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(DB_SQL_SELECT_WATCHED_CATCHUPS, null);
        Log.d("DBCatchUpUtils", "getLastWatchedCatchUp cursor = " + cursor.toString() + " " + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                // Channel fields are read by their plain tv_channel column names, which the
                // aliases keep free of clashes.
                DBChannelModel dbChannelModel = DBChannelUtils.fillDBChannelModel(cursor);
                CatchupHelper catchupHelper = new CatchupHelper();
                // catch_up_watched is not copied into the helper; every returned row has watched =
                // 1 because of the query's filter.
                catchupHelper.setId(cursor.getLong(cursor.getColumnIndexOrThrow(DB_CATCHUP_TABLE_FIELD_ID_ALIAS)));
                catchupHelper.setName(cursor.getString(cursor.getColumnIndexOrThrow(DB_CATCHUP_TABLE_FIELD_NAME_ALIAS)));
                catchupHelper.setChannelId(cursor.getLong(cursor.getColumnIndexOrThrow(DB_CATCHUP_TABLE_FIELD_CHANNEL_ID_ALIAS)));
                catchupHelper.setVideoUrl(cursor.getString(cursor.getColumnIndexOrThrow(DB_CATCHUP_TABLE_FIELD_VIDEO_URL_ALIAS)));
                catchupHelper.setStartDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(DB_CATCHUP_TABLE_FIELD_START_DATE_ALIAS))));
                catchupHelper.setEndDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(DB_CATCHUP_TABLE_FIELD_END_DATE_ALIAS))));

                DBChannelCatchUpModel dbChannelCatchUpModel = new DBChannelCatchUpModel();
                dbChannelCatchUpModel.setCatchupHelper(catchupHelper);
                dbChannelCatchUpModel.setChannel(dbChannelModel);
                Log.d("DBCatchUpUtils", "getLastWatchedCatchUp catchupHelper = " + catchupHelper);

                dbChannelCatchUpModels.add(dbChannelCatchUpModel);
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the database it came from.
        cursor.close();
        db.close();
        return dbChannelCatchUpModels;
    }
}

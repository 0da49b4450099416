/*
 * Stores vods in the vod SQLite table, together with whether each was watched, when its row was
 * last written, and its playback position. Every write builds its row with createVodContentValues,
 * which stamps watched_date with the current time and sets latest_position to 0 unless the
 * two-argument overload or setLatestPositionToVod overrides it. insertVod replaces any row with
 * the same id. Reads go through getVodCurrentPosition for one vod's position and
 * getLastWatchedMovies for the watched list, newest first. Each public method opens its own
 * database handle from the DBHelper and closes it before returning.
 */
package com.tordanor.android.stb.db.vods;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.data.VodResolution;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb.db.DBHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DBVodUtils {

    /**
     * These names must match the columns in DB_SQL_CREATE_VOD_TABLE, because every read looks them
     * up with getColumnIndexOrThrow.
     */
    private static final String DB_VOD_TABLE_FIELD_NAME               ="name";
    private static final String DB_VOD_TABLE_FIELD_ID                 ="id";
    private static final String DB_VOD_TABLE_FIELD_IMG                ="img";
    private static final String DB_VOD_TABLE_FIELD_DESCRIPTION        ="description";
    private static final String DB_VOD_TABLE_FIELD_DIRECTORS          ="directors";
    private static final String DB_VOD_TABLE_FIELD_STARS              ="stars";
    private static final String DB_VOD_TABLE_FIELD_YEAR               ="year";
    private static final String DB_VOD_TABLE_FIELD_RESOLUTION         ="resolution";
    private static final String DB_VOD_TABLE_FIELD_AGE_RATING         ="age_rating";
    private static final String DB_VOD_TABLE_FIELD_LENGTH             ="length";
    private static final String DB_VOD_TABLE_FIELD_PRICE              ="price";
    private static final String DB_VOD_TABLE_FIELD_ENABLED            ="enabled";
    private static final String DB_VOD_TABLE_FIELD_VIEWS              ="views";
    private static final String DB_VOD_TABLE_FIELD_TRAILERS_ENABLED   ="trailers_enabled";
    private static final String DB_VOD_TABLE_FIELD_NETWORKS           ="networks";

    /**
     * Viewing state rather than catalogue data: the watched flag, the last playback position, and
     * the time the row was last written.
     */
    private static final String DB_VOD_TABLE_FIELD_WATCHED            ="watched";
    private static final String DB_VOD_TABLE_FIELD_LATEST_POSITION    ="latest_position";
    private static final String DB_VOD_TABLE_FIELD_WATCHED_DATE      ="watched_date";

    private static final String DB_TABLE_VOD = "vod";

    /**
     * Lists only rows whose watched flag is 1, newest watched_date first; printToLog and
     * getLastWatchedMovies both use it, so they return rows in the same order.
     */
    private static final String DB_SQL_SELECT_WATCHED_VODS = "SELECT * FROM " + DB_TABLE_VOD + " WHERE " + DB_VOD_TABLE_FIELD_WATCHED + " = 1 ORDER BY " + DB_VOD_TABLE_FIELD_WATCHED_DATE + " DESC ";
    /**
     * String.format replaces %1$s with the vod id, so id 42 gives a query ending in "WHERE id = 42
     * ".
     */
    private static final String DB_SQL_SELECT_WATCHED_VOD_CURRENT_POSITION = "SELECT " + DB_VOD_TABLE_FIELD_LATEST_POSITION + " FROM " + DB_TABLE_VOD + " WHERE " + DB_VOD_TABLE_FIELD_ID + " = %1$s ";

    /**
     * resolution, enabled, trailers_enabled and watched are INTEGER columns that hold 1 or 0 from
     * the booleans put into ContentValues.
     */
    public static final String DB_SQL_CREATE_VOD_TABLE = "CREATE TABLE vod(id INTEGER PRIMARY KEY, " +
            "name TEXT, " +
            "img TEXT, " +
            "watched INTEGER, " +
            "watched_date INTEGER, " +
            "description TEXT, " +
            "directors TEXT, " +
            "stars TEXT, " +
            "year INTEGER, " +
            "resolution INTEGER, " +
            "age_rating TEXT, " +
            "length TEXT, " +
            "price REAL, " +
            "enabled INTEGER, " +
            "views INTEGER, " +
            "trailers_enabled INTEGER, " +
            "networks TEXT, " +
            "latest_position INTEGER " +
            ")";
    public static final String DB_SQL_DROP_VOD_TABLE = " DROP TABLE IF EXISTS vod";

    /**
     * Builds a full row for one vod; every insert and update below starts from it, so a column
     * added here reaches all writes.
     */
    private static ContentValues createVodContentValues(Vod vod) {
        ContentValues values = new ContentValues();
        values.put(DB_VOD_TABLE_FIELD_ID,               vod.getId());
        values.put(DB_VOD_TABLE_FIELD_NAME,             vod.getName());
        values.put(DB_VOD_TABLE_FIELD_IMG,              vod.getImageUrl());
        values.put(DB_VOD_TABLE_FIELD_DESCRIPTION,      vod.getDescription());
        values.put(DB_VOD_TABLE_FIELD_DIRECTORS,        vod.getDirectors());
        values.put(DB_VOD_TABLE_FIELD_STARS,            vod.getStars());
        values.put(DB_VOD_TABLE_FIELD_YEAR,             vod.getYear());
        // Stores only whether the resolution is HD: HD becomes 1, and any other value, including
        // null, becomes 0, which reads turn back into SD.
        values.put(DB_VOD_TABLE_FIELD_RESOLUTION,       VodResolution.HD.equals(vod.getResolution()));
        values.put(DB_VOD_TABLE_FIELD_AGE_RATING,       vod.getAgeRatings());
        values.put(DB_VOD_TABLE_FIELD_LENGTH,           vod.getLength());
        // getPrice() must not be null. The price is stored as a double, and 9.99 comes back
        // through BigDecimal.valueOf(double) as 9.99.
        values.put(DB_VOD_TABLE_FIELD_PRICE,            vod.getPrice().doubleValue());
        values.put(DB_VOD_TABLE_FIELD_ENABLED,          vod.isEnabled());
        values.put(DB_VOD_TABLE_FIELD_VIEWS,            vod.getViews());
        values.put(DB_VOD_TABLE_FIELD_TRAILERS_ENABLED, vod.isTrailersEnabled());
        values.put(DB_VOD_TABLE_FIELD_NETWORKS,         vod.getNetworks());
        values.put(DB_VOD_TABLE_FIELD_WATCHED,          vod.isWatched());
        // Every write through this method resets the saved position to 0, including updateVod;
        // only the two-argument overload and setLatestPositionToVod keep a real position.
        values.put(DB_VOD_TABLE_FIELD_LATEST_POSITION,  0);
        // The write time becomes watched_date, so any insert or update moves the vod to the front
        // of the watched list, provided its watched flag is set.
        values.put(DB_VOD_TABLE_FIELD_WATCHED_DATE,     DateFormatUtils.getCurrentTimeMillis());
        return values;
    }

    /**
     * Gives the same row as the one-argument version, but with latest_position overwritten, so the
     * position is the only difference between them.
     */
    private static ContentValues createVodContentValues(Vod vod, int currentPosition) {
        ContentValues values = createVodContentValues(vod);
        values.put(DB_VOD_TABLE_FIELD_LATEST_POSITION,  currentPosition);
        return values;
    }

    public static void insertVod(DBHelper dbHelper, Vod vod, int currentPosition) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = createVodContentValues(vod, currentPosition);
        // Replaces any existing row with the same id, so saving a vod again while it plays leaves
        // one row with the newest position and timestamp.
        db.insertWithOnConflict(DB_TABLE_VOD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public static void insertVod(DBHelper dbHelper, Vod vod) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = createVodContentValues(vod);
        // Because the position is 0 here, re-inserting a vod this way clears any saved position
        // for it.
        db.insertWithOnConflict(DB_TABLE_VOD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public static void updateVod(DBHelper dbHelper, Vod vod) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = createVodContentValues(vod);
        String sqlWhere = DB_VOD_TABLE_FIELD_ID + " = ?";
        String[] arguments = {String.valueOf(vod.getId())};
        // Rewrites every column of the matching row, which resets latest_position to 0; if no row
        // has this id, nothing is written.
        db.update(DB_TABLE_VOD, values, sqlWhere, arguments);
        db.close();
    }

    /**
     * Rewrites the whole row, not just the position, so watched and watched_date are refreshed
     * from the vod too; if the vod was never inserted, nothing is saved.
     */
    public static void setLatestPositionToVod(DBHelper dbHelper, Vod vod, int latestPositionSeconds) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = createVodContentValues(vod);
        values.put(DB_VOD_TABLE_FIELD_LATEST_POSITION,  latestPositionSeconds);
        String sqlWhere = DB_VOD_TABLE_FIELD_ID + " = ?";
        String[] arguments = {String.valueOf(vod.getId())};
        db.update(DB_TABLE_VOD, values, sqlWhere, arguments);
        db.close();
    }

    public static int getVodCurrentPosition(DBHelper dbHelper, Vod vod) {
        // Stays 0 when no row has this id, so a vod with no saved row starts from the beginning.
        int currentPosition = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(String.format(DB_SQL_SELECT_WATCHED_VOD_CURRENT_POSITION, vod.getId()), null);
        if (cursor.moveToFirst()) {
            // The query selects only latest_position, and the primary key on id allows at most one
            // matching row.
            currentPosition = cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_LATEST_POSITION));
        }
        cursor.close();
        db.close();
        return currentPosition;
    }

    public static void deleteVod(DBHelper dbHelper, long vodId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sqlWhere = DB_VOD_TABLE_FIELD_ID + " = ?";
        String[] arguments = {String.valueOf(vodId)};
        // Deleting an id with no row is a no-op.
        db.delete(DB_TABLE_VOD, sqlWhere, arguments);
        db.close();
    }

    /**
     * Logs each watched row in the same order as getLastWatchedMovies, with fields joined by " | "
     * and decoded the same way; watched_date is not logged.
     */
    public static void printToLog(DBHelper dbHelper) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(DB_SQL_SELECT_WATCHED_VODS, null);
        if (cursor.moveToFirst()) {
            do {
                // Every log line uses the tag "DBVodUtils" and the Log.d level.
                Log.d("DBVodUtils", " | " + cursor.getLong(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_ID)) +
                        " | " + cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_NAME)) +
                        " | " + cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_IMG)) +
                        " | " + cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_DESCRIPTION)) +
                        " | " + cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_DIRECTORS)) +
                        " | " + cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_STARS)) +
                        " | " + cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_YEAR)) +
                        " | " + (cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_RESOLUTION)) > 0 ? VodResolution.HD : VodResolution.SD) +
                        " | " + cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_AGE_RATING)) +
                        " | " + cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_LENGTH)) +
                        " | " + BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_PRICE))) +
                        " | " + (cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_ENABLED)) > 0) +
                        " | " + cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_VIEWS)) +
                        " | " + (cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_TRAILERS_ENABLED)) > 0) +
                        " | " + cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_NETWORKS)) +
                        " | " + (cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_WATCHED)) > 0) +
                        " | " + cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_LATEST_POSITION))
                );
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    /**
     * Returns the watched vods, the most recently watched first. An empty table gives an empty
     * list.
     */
    public static List<Vod> getLastWatchedMovies(DBHelper dbHelper) {
        List<Vod> vodList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(DB_SQL_SELECT_WATCHED_VODS,null);

        if (cursor.moveToFirst()) {
            do {
                // Rebuilds each Vod from its row. latest_position and watched_date are selected
                // but not copied into the Vod, so callers get the position with
                // getVodCurrentPosition.
                Vod vod = new Vod();
                vod.setId(cursor.getLong(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_ID)));
                vod.setName(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_NAME)));
                vod.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_IMG)));
                vod.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_DESCRIPTION)));
                vod.setDirectors(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_DIRECTORS)));
                vod.setStars(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_STARS)));
                vod.setYear(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_YEAR)));
                // Any nonzero stored value becomes HD and 0 becomes SD, which reverses the flag
                // written by createVodContentValues.
                vod.setResolution(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_RESOLUTION)) > 0 ? VodResolution.HD : VodResolution.SD);
                vod.setAgeRatings(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_AGE_RATING)));
                vod.setLength(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_LENGTH)));
                vod.setPrice(BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_PRICE))));
                // The 0 or 1 integer flags turn back into booleans by testing for a value greater
                // than 0.
                vod.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_ENABLED)) > 0);
                vod.setViews(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_VIEWS)));
                vod.setTrailersEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_TRAILERS_ENABLED)) > 0);
                vod.setNetworks(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_NETWORKS)));
                vod.setWatched(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_WATCHED)) > 0);
                vodList.add(vod);
            } while (cursor.moveToNext());
        }

        // Both the cursor and the database are closed before the list is returned, and the
        // returned Vods stay usable after that.
        cursor.close();
        db.close();
        return vodList;
    }

}

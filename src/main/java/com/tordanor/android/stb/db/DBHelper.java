/*
 * Creates the local SQLite schema that the database utilities work against. On first open it
 * builds the vod_category and vod tables inline, and the tv_channel and catchup tables from SQL
 * constants held by the channel and catch-up utility classes, so the helper and those classes must
 * agree on table and column names.
 */
package com.tordanor.android.stb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tordanor.android.stb.db.catchup.DBCatchUpUtils;
import com.tordanor.android.stb.db.channels.DBChannelUtils;

/**
 * Opens "tordanor.db" at schema version 1 and creates the vod, category, channel and catch-up
 * tables the first time the database is opened.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on
     * existing installs instead of onCreate.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "tordanor.db";

    public DBHelper(Context context) {
        // The application context is passed so the helper never holds on to an Activity or another
        // short-lived context.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only logs a copy of the vod statement; this string is not executed.
        Log.d("DB", " Create DB " + "CREATE TABLE vod(id INTEGER PRIMARY KEY, name TEXT, img TEXT, watched INTEGER, watched_date INTEGER, description TEXT, directors TEXT, stars TEXT, year INTEGER, resolution INTEGER, age_rating TEXT, length TEXT, price REAL, enabled INTEGER, views INTEGER, trailers_enabled INTEGER, networks TEXT, latest_position INTEGER )");
        db.execSQL(" CREATE TABLE vod_category(id INTEGER PRIMARY KEY, name TEXT )");
        db.execSQL(""
                + "CREATE TABLE vod(id INTEGER PRIMARY KEY, "
                + "name TEXT, "
                + "img TEXT, "
                + "watched INTEGER, "
                + "watched_date INTEGER, "
                + "description TEXT, "
                + "directors TEXT, "
                + "stars TEXT, "
                + "year INTEGER, "
                + "resolution INTEGER, "
                + "age_rating TEXT, "
                + "length TEXT, "
                + "price REAL, "
                + "enabled INTEGER, "
                + "views INTEGER, "
                + "trailers_enabled INTEGER, "
                + "networks TEXT, "
                + "latest_position INTEGER "
                + ")");
        // The catchup table built next declares a foreign key on tv_channel.id with cascading
        // update and delete.
        db.execSQL(DBChannelUtils.DB_SQL_CREATE_TV_CHANNEL_TABLE);
        db.execSQL(DBCatchUpUtils.DB_SQL_CREATE_CATCHUP_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only writes a log line; no table is dropped or altered when the version changes.
        Log.d("DB", " Update DB " + "CREATE TABLE vod(id INTEGER PRIMARY KEY, name TEXT, img TEXT, watched INTEGER, watched_date INTEGER, description TEXT, directors TEXT, stars TEXT, year INTEGER, resolution INTEGER, age_rating TEXT, length TEXT, price REAL, enabled INTEGER, views INTEGER, trailers_enabled INTEGER, networks TEXT, latest_position INTEGER )" + "   DROP TABLE IF EXISTS vod");

    }
}

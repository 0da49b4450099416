/*
 * Maps Category objects to and from rows of the vod_category SQLite table through a DBHelper.
 * Writes build their row with createVodCategoryContentValues, and reads rebuild each Category with
 * fillVodCategory, so both must keep using the column names from the CREATE statement. Each write
 * method opens a writable database and closes it before returning.
 */
package com.tordanor.android.stb.db.vods;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.stb.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class DBVodCategoryUtils {

    /**
     * id is the primary key, so the table holds at most one row per category id.
     */
    public static final String DB_SQL_CREATE_VOD_CATEGORY_TABLE = " CREATE TABLE vod_category(id INTEGER PRIMARY KEY, name TEXT )";
    public static final String DB_SQL_DROP_VOD_CATEGORY_TABLE = " DROP TABLE IF EXISTS vod_category";
    private static final String DB_TABLE_VOD_CATEGORY = "vod_category";
    private static final String DB_VOD_CATEGORY_TABLE_FIELD_ID = "id";
    private static final String DB_VOD_CATEGORY_TABLE_FIELD_NAME = "name";
    private static final String DB_SQL_SELECT_VOD_CATEGORY = " SELECT * FROM vod_category";


    /**
     * Both columns come from the category, so the row id is the object's id and is never assigned
     * by SQLite.
     */
    private static ContentValues createVodCategoryContentValues(Category category) {
        ContentValues values = new ContentValues();
        values.put(DB_VOD_CATEGORY_TABLE_FIELD_ID,              category.getId());
        values.put(DB_VOD_CATEGORY_TABLE_FIELD_NAME,            category.getName());

        return values;
    }

    /**
     * Reads the row the cursor currently points at; getColumnIndexOrThrow throws if the result
     * lacks an id or name column.
     */
    private static Category fillVodCategory(Cursor cursor) {
        Category category = new Category();
        category.setId(cursor.getLong(cursor.getColumnIndexOrThrow(DB_VOD_CATEGORY_TABLE_FIELD_ID)));
        category.setName(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_CATEGORY_TABLE_FIELD_NAME)));
        return category;
    }

    public static void insertVodCategory(DBHelper dbHelper, Category category) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = createVodCategoryContentValues(category);
        // With CONFLICT_REPLACE, inserting an id that is already present replaces that row instead
        // of failing, so inserting the same category twice leaves one row.
        db.insertWithOnConflict(DB_TABLE_VOD_CATEGORY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public static void updateVodCategory(DBHelper dbHelper, Category category) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = createVodCategoryContentValues(category);
        String sqlWhere = DB_VOD_CATEGORY_TABLE_FIELD_ID + " = ?";
        String[] arguments = {String.valueOf(category.getId())};
        // Matches on the category's own id; if no row has that id, nothing changes and no row is
        // added.
        db.update(DB_TABLE_VOD_CATEGORY, values, sqlWhere, arguments);
        db.close();
    }

    public static void deleteVodCategory(DBHelper dbHelper, long categoryId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sqlWhere = DB_VOD_CATEGORY_TABLE_FIELD_ID + " = ?";
        String[] arguments = {String.valueOf(categoryId)};
        db.delete(DB_TABLE_VOD_CATEGORY, sqlWhere, arguments);
        db.close();
    }

    public static List<Category> getVodCategories(DBHelper dbHelper) {
        List<Category> vodCategoryList = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(DB_SQL_SELECT_VOD_CATEGORY, null);

        // moveToFirst returns false on an empty result, so an empty table gives an empty list
        // without reading any row.
        if (cursor.moveToFirst()) {
            do {
                Category category = fillVodCategory(cursor);
                vodCategoryList.add(category);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return vodCategoryList;
    }
}

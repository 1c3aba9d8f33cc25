package com.velvaro.yunshanwu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "info" table of the store that DBAdapter uses; its columns stand in the order those reads expect.
 */
public class MyDBOpenHelper extends SQLiteOpenHelper {

    public MyDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + DBAdapter.DB_TABLE + "(" + DBAdapter.KEY_ID + " integer primary key autoincrement, " + DBAdapter.KEY_NAME + " text, " + DBAdapter.KEY_AGE + " integer, " + DBAdapter.KEY_HEIGHT + " real)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

package com.velvaro.yunshanwu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "jxmy" table of the store that OperationMuyu uses; its columns stand in the order those reads expect.
 */
public class SQLiteMuyuUtils extends SQLiteOpenHelper {

    public SQLiteMuyuUtils(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table jxmy(number text, uid text, content text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

package com.velvaro.yunshanwu.read;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "Book" table of the store that OperationBook uses; its columns stand in the order those reads expect.
 */
public class SQLiteBookUtils extends SQLiteOpenHelper {

    public SQLiteBookUtils(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table Book(bookId text, uid text, catalogId text, content text, textSize text, currentIndex integer, thisContent text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

/*
 * Keeps per-book reading state (user, catalog id, content, text size, current index and current
 * content) in the Book table of the SQLite database "book", opened through SQLiteBookUtils at
 * version 1. Each method builds its own helper, takes a writable database, does one operation and
 * closes the helper, so no connection or cursor lives past a call and the methods can run in any
 * order. Rows are addressed by bookId: dataAdd inserts one, dataUpdate overwrites every column of
 * the matching rows, dataDrop deletes them, and dataQuery returns every row as a JSONObject whose
 * keys are the column names.
 */
package com.velvaro.yunshanwu.read;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationBook {
    /**
     * Shared by all four methods, so they all read and write the same database file.
     */
    private static final String DB_NAME = "book";


    public OperationBook() {
    }


    //插入
    public Boolean dataAdd(Context context, String bookId,String uid,String catalogId,String content, String textSize, int currentIndex,String thisContent) {
        // An empty bookId returns false without opening the database; bookId must not be null
        // because equals is called on it.
        if (!bookId.equals("")) {
            SQLiteBookUtils dbh = new SQLiteBookUtils(context, DB_NAME, null, 1);
            SQLiteDatabase ld = dbh.getWritableDatabase();
            ContentValues args = new ContentValues();
            args.put("bookId", bookId);
            args.put("uid", uid);
            args.put("catalogId", catalogId);
            args.put("content", content);
            args.put("textSize", textSize);
            args.put("currentIndex", currentIndex);
            args.put("thisContent", thisContent);
            // SQLiteDatabase.insert returns -1 on failure, which becomes false; any other value is
            // the new row id and becomes true.
            long b = ld.insert("Book", null, args);
            dbh.close();
            if (b != -1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }



    //更新
    public Boolean dataUpdate(Context context, String bookId,String uid,String catalogId,String content, String textSize, int currentIndex,String thisContent) {
        // Unlike dataAdd there is no empty-bookId check; a bookId that was never added matches no
        // row, so the call returns false and inserts nothing.
        SQLiteBookUtils dbh = new SQLiteBookUtils(context, DB_NAME, null, 1);
        SQLiteDatabase ld = dbh.getWritableDatabase();
        ContentValues args = new ContentValues();
        // bookId is written back with the same value it is matched on, so the key of each updated
        // row stays the same.
        args.put("bookId", bookId);
        args.put("uid", uid);
        args.put("catalogId", catalogId);
        args.put("content", content);
        args.put("textSize", textSize);
        args.put("currentIndex", currentIndex);
        args.put("thisContent", thisContent);
        int n = ld.update("Book", args, "bookId = ?",
                new String[]{bookId});
        dbh.close();
        // update returns the number of affected rows; if several rows share the bookId, all are
        // overwritten and the result is still true.
        return n != 0;

    }




    //删除
    public Boolean dataDrop(Context context,String bookId) {
        SQLiteBookUtils dbh = new SQLiteBookUtils(context, DB_NAME, null, 1);
        SQLiteDatabase ld = dbh.getWritableDatabase();
        int b = ld.delete("Book", "bookId = ?", new String[]{bookId});
        dbh.close();
        // True when at least one row with this bookId was removed; zero matches give false.
        if (b >= 1) {
            return true;
        } else {
            return false;
        }
    }



    //查询
    public ArrayList<JSONObject> dataQuery(Context context) {
        SQLiteBookUtils dbh = new SQLiteBookUtils(context,DB_NAME,null,1);
        SQLiteDatabase ld = dbh.getWritableDatabase();
        // No selection and no ordering, so every row comes back in whatever order SQLite returns.
        Cursor cursor = ld.query("Book", null, null,null, null, null, null);
        cursor.moveToFirst();
        ArrayList<JSONObject> myList = new ArrayList<JSONObject>();
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        while(!cursor.isAfterLast()){
            // Columns are read by position 0 to 6 and mapped in that order to bookId, uid,
            // catalogId, content, textSize, currentIndex and thisContent.
            String bookId = cursor.getString(0);
            String uid = cursor.getString(1);
            String catalogId = cursor.getString(2);
            String content = cursor.getString(3);
            String textSize = cursor.getString(4);
            int currentIndex = cursor.getInt(5);
            String thisContent = cursor.getString(6);
            JSONObject msgJson = new JSONObject();
            try {
                msgJson.put("bookId", bookId);
                msgJson.put("uid", uid);
                msgJson.put("catalogId", catalogId);
                msgJson.put("content", content);
                msgJson.put("textSize", textSize);
                msgJson.put("currentIndex", currentIndex);
                msgJson.put("thisContent", thisContent);
                myList.add(msgJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        dbh.close();
        return myList;
    }
}

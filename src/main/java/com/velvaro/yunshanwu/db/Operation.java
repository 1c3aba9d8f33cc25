/*
 * Keeps a list of strings as one-column rows in the "user" table of the database named by DB_NAME,
 * with add, delete-by-value, read-all and update-by-value. Each method that touches the database
 * builds a new SQLiteUtils helper at version 1, opens a writable connection and closes it before
 * returning. No state is kept between calls, so they can come in any order.
 */
package com.velvaro.yunshanwu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 操作本地数据库  总共【5个】数据库操作
 *
 */
public class Operation {

    private static final String DB_NAME = "history";


    /**
     * 添加数据
     *
     * @param context
     * @param username
     * @return
     */
    public Boolean dataAdd(Context context, String username) {
        Boolean flag = false;
        // A null username throws NullPointerException here. An empty one returns false without
        // opening the database.
        if (!username.equals("")) {
            SQLiteUtils sqLiteUtils = new SQLiteUtils(context, DB_NAME, null, 1);
            SQLiteDatabase database = sqLiteUtils.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);
            //如果返回-1则不成功添加，否则返回了其他的id值，数据添加成功
            if (database.insert("user", null, values) != -1) {
                flag = true;
            }
            database.close();
        }
        return flag;
    }


    /**
     * 删除数据
     *
     * @param context
     * @param username
     * @return
     */
    public Boolean dataDrop(Context context, String username) {
        SQLiteUtils sqLiteUtils = new SQLiteUtils(context, DB_NAME, null, 1);
        SQLiteDatabase database = sqLiteUtils.getWritableDatabase();
        // Removes every row equal to the argument, so a value added twice goes at once. Returns
        // true when at least one row matched.
        int count = database.delete("user", "username = ?", new String[]{username});
        database.close();
        return count >= 1;
    }

    /**
     * 查询所有数据
     *
     * @param context
     * @return
     */
    public ArrayList<String> dataQuery(Context context) {
        SQLiteUtils sqLiteUtils = new SQLiteUtils(context, DB_NAME, null, 1);
        SQLiteDatabase database = sqLiteUtils.getWritableDatabase();
        //cursor用来临时存储从数据库中获得的数据
        Cursor cursor = database.query("user", null, null, null, null, null, null);
        //游标移动至首位
        cursor.moveToFirst();
        // On an empty table the cursor is already after the last row, so the loop never runs and
        // an empty list comes back.
        ArrayList<String> users = new ArrayList<>();
        //循环查询数据库                                                      如果不是最后一条
        while (!cursor.isAfterLast()) {
            // Column 0 is the table's first column, since the query selects all columns. Rows come
            // in SQLite's default order because no ORDER BY is given.
            users.add(cursor.getString(0));
            //游标移动到下一位
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return users;
    }


    /**
     * 修改数据
     *
     * @param context
     * @param username
     * @param password
     * @return
     */
    public Boolean dataUpdate(Context context, String username, String password) {
        SQLiteUtils sqLiteUtils = new SQLiteUtils(context, DB_NAME, null, 1);
        SQLiteDatabase database = sqLiteUtils.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("username", username);
        // The same username is written as is matched, so the result only tells whether a row with
        // that username exists. The password argument is never written.
        int count = database.update("user", values, "username = ?", new String[]{username});
        database.close();
        return count != 0;
    }


}

/*
 * Stores strings as rows in the "user" table of the "historyGoods" database, with add,
 * delete-by-value, read-all and update-by-value. Each method builds a new SQLiteUtils helper at
 * version 1, opens it writable and closes the helper before returning, so no connection is kept
 * between calls.
 */
package com.velvaro.yunshanwu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class OperationGoods {
    private static final String DB_NAME = "historyGoods";


    public Boolean dataAdd(Context context, String username) {
        Boolean flag = false;
        // A null value throws NullPointerException. An empty one returns false and opens nothing.
        if (!username.equals("")){
            SQLiteUtils sqLiteUtils = new SQLiteUtils(context,DB_NAME,null,1);
            SQLiteDatabase database = sqLiteUtils.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username",username);
            //如果返回-1则不成功添加，否则返回了其他的id值，数据添加成功
            if ( database.insert("user", null,values) != -1 ){
                flag = true;
            }
            sqLiteUtils.close();
        }
        return flag;
    }

    public Boolean dataDrop(Context context, String username) {
        SQLiteUtils sqLiteUtils = new SQLiteUtils(context,DB_NAME,null,1);
        SQLiteDatabase database = sqLiteUtils.getWritableDatabase();
        // All rows equal to the value are removed, including duplicates. True only when at least
        // one matched.
        boolean deleted = database.delete("user", "username = ?", new String[]{username}) >= 1;
        sqLiteUtils.close();
        return deleted;
    }

    public ArrayList<String> dataQuery(Context context) {
        SQLiteUtils sqLiteUtils = new SQLiteUtils(context,DB_NAME,null,1);
        SQLiteDatabase database = sqLiteUtils.getWritableDatabase();
        //cursor用来临时存储从数据库中获得的数据
        Cursor cursor = database.query("user",null,null,null,null,null,null);
        //游标移动至首位
        cursor.moveToFirst();
        ArrayList<String> users = new ArrayList<>();
        //循环查询数据库                                                      如果不是最后一条
        while (!cursor.isAfterLast()){
            // Takes column 0 of each row, in no set order. On an empty table the loop never runs.
            users.add(cursor.getString(0));
            //游标移动到下一位
            cursor.moveToNext();
        }
        cursor.close();
        sqLiteUtils.close();
        return users;
    }

    public Boolean dataUpdate(Context context, String username,String password) {
        SQLiteUtils sqLiteUtils = new SQLiteUtils(context,DB_NAME,null,1);
        SQLiteDatabase database = sqLiteUtils.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("username",username);
        // The written value equals the matched one, so true just means such a row exists. The
        // password argument is ignored.
        boolean updated = database.update("user",values,"username = ?",new String[]{username} )!= 0;
        sqLiteUtils.close();
        return updated;
    }


}

/*
 * Keeps records of three strings (number, uid, content) in the "jxmy" table of the "muyu"
 * database, and can add, delete by uid, read all as JSONObjects and update by uid. Each method
 * builds a SQLiteMuyuUtils helper at version 1, opens it writable and closes the connection before
 * returning. uid serves as the key for delete and update, so records meant to be handled one at a
 * time need distinct uids.
 */
package com.velvaro.yunshanwu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库操作，总共【5个】数据库
 */
public class OperationMuyu {

    private static final String DB_NAME = "muyu";


    /**
     * 添加数据
     *
     * @param context
     * @param number
     * @param uid     id
     * @param content
     * @return
     */
    public Boolean dataAdd(Context context, String number, String uid, String content) {
        Boolean flag = false;
        // Only number is checked. A null number throws NullPointerException, and an empty one
        // returns false without opening the database. uid and content are stored unchecked.
        if (!number.equals("")) {
            SQLiteMuyuUtils sqLiteUtils = new SQLiteMuyuUtils(context, DB_NAME, null, 1);
            SQLiteDatabase database = sqLiteUtils.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("number", number);
            values.put("uid", uid);
            values.put("content", content);
            //如果返回-1则不成功添加，否则返回了其他的id值，数据添加成功
            if (database.insert("jxmy", null, values) != -1) {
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
     * @param uid     通过uid来删除
     * @return
     */
    public Boolean dataDrop(Context context, String uid) {
        SQLiteMuyuUtils sqLiteUtils = new SQLiteMuyuUtils(context, DB_NAME, null, 1);
        SQLiteDatabase database = sqLiteUtils.getWritableDatabase();
        // Every row with this uid is removed, so two records sharing a uid go together. Returns
        // false when no row matched.
        boolean dropped = database.delete("jxmy", "uid = ?", new String[]{uid}) >= 1;
        database.close();
        return dropped;
    }


    /**
     * 查询所有数据
     *
     * @param context
     * @return
     */
    public ArrayList<JSONObject> dataQuery(Context context) {
        SQLiteMuyuUtils sqLiteUtils = new SQLiteMuyuUtils(context, DB_NAME, null, 1);
        SQLiteDatabase database = sqLiteUtils.getWritableDatabase();
        //cursor用来临时存储从数据库中获得的数据
        Cursor cursor = database.query("jxmy", null, null, null, null, null, null);
        //游标移动至首位
        cursor.moveToFirst();
        ArrayList<JSONObject> jsonObjects = new ArrayList<>();
        //循环查询数据库                                                      如果不是最后一条
        while (!cursor.isAfterLast()) {
            // Columns are read by position 0, 1 and 2 and labelled number, uid and content,
            // matching the order the add method names them.
            String number = cursor.getString(0);
            String uid = cursor.getString(1);
            String content = cursor.getString(2);
            // A NULL column read as null makes put drop that key instead of storing null. If put
            // throws, the row is skipped and the loop continues.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("number", number);
                jsonObject.put("uid", uid);
                jsonObject.put("content", content);
                jsonObjects.add(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //游标移动到下一位
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return jsonObjects;
    }


    /**
     * 修改数据 通过id修改
     *
     * @param context
     * @param number
     * @param uid     id   通过uid来修改
     * @param content
     * @return
     */
    public Boolean dataUpdate(Context context, String number, String uid, String content) {
        SQLiteMuyuUtils sqLiteUtils = new SQLiteMuyuUtils(context, DB_NAME, null, 1);
        SQLiteDatabase database = sqLiteUtils.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("uid", uid);
        values.put("content", content);
        // All three columns are overwritten on every row whose uid matches, so two records sharing
        // that uid both end up with the same number and content. Returns true when at least one
        // row matched.
        boolean updated = database.update("jxmy", values, "uid = ?", new String[]{uid}) != 0;
        database.close();
        return updated;
    }
}

/*
 * Stores shipping address records as seven string columns in the "yearaddress" table of a database
 * of the same name, and can add one, clear all, read all back as JSONObjects, or update by
 * address. Every method builds a SQLiteAddressUtils helper at version 1, opens it writable and
 * closes the helper before returning, so no connection outlives a call. dataQuery reads columns by
 * position 0 to 6 and gives each the key of the same name used on insert. Its keys are right only
 * while the table's columns stand in that order.
 */
package com.velvaro.yunshanwu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationAddress {
    private static final String DB_NAME = "yearaddress";

    /**
     * 添加数据
     * @param context
     * @param shippingName
     * @param shippingAddress
     * @param shippingMobile
     * @param shippingAreaId
     * @param shippingCityId
     * @param shippingProvinceId
     * @param provideAddress
     * @return
     */
    public Boolean dataAdd(Context context, String shippingName, String shippingAddress, String shippingMobile, String shippingAreaId, String shippingCityId, String shippingProvinceId, String provideAddress) {
        Boolean flag = false;
        // Only the name is checked. A null name throws NullPointerException, and an empty name
        // returns false with nothing opened. The other six values are stored as given.
        if (!shippingName.equals("")) {
            SQLiteAddressUtils sqLiteUtils = new SQLiteAddressUtils(context, DB_NAME, null, 1);
            SQLiteDatabase database = sqLiteUtils.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("shippingName", shippingName);
            values.put("shippingAddress", shippingAddress);
            values.put("shippingMobile", shippingMobile);
            values.put("shippingAreaId", shippingAreaId);
            values.put("shippingCityId", shippingCityId);
            values.put("shippingProvinceId", shippingProvinceId);
            values.put("provideAddress", provideAddress);
            //如果返回-1则不成功添加，否则返回了其他的id值，数据添加成功
            if (database.insert("yearaddress", null, values) != -1) {
                flag = true;
            }
            sqLiteUtils.close();
        }
        return flag;
    }

    /**
     * 删除所有数据
     * @param context
     * @return
     */
    public Boolean dataDrop(Context context) {
        SQLiteAddressUtils sqLiteUtils = new SQLiteAddressUtils(context, DB_NAME, null, 1);
        SQLiteDatabase database = sqLiteUtils.getWritableDatabase();
        // Passing null as the where clause deletes every row, and the call returns how many went.
        // On an already empty table this gives 0, so the method reports false.
        boolean deleted = database.delete("yearaddress", null, null) >= 1;
        sqLiteUtils.close();
        return deleted;
    }

    /**
     * 查询所有数据
     * @param context
     * @return
     */
    public ArrayList<JSONObject> dataQuery(Context context) {
        SQLiteAddressUtils sqLiteUtils = new SQLiteAddressUtils(context, DB_NAME, null, 1);
        SQLiteDatabase database = sqLiteUtils.getWritableDatabase();
        //cursor用来临时存储从数据库中获得的数据
        Cursor cursor = database.query("yearaddress", null, null, null, null, null, null);
        //游标移动至首位
        cursor.moveToFirst();
        // One JSONObject per row is collected. An empty table skips the loop and returns an empty
        // list.
        ArrayList<JSONObject> jsonObjects = new ArrayList<>();
        //循环查询数据库                                                      如果不是最后一条
        while (!cursor.isAfterLast()) {
            // Positions are fixed: 0 is the name, 1 the address, 2 the mobile, 3 to 5 the area,
            // city and province ids, and 6 the provided address.
            String shippingName = cursor.getString(0);
            String shippingAddress = cursor.getString(1);
            String shippingMobile = cursor.getString(2);
            String shippingAreaId = cursor.getString(3);
            String shippingCityId = cursor.getString(4);
            String shippingProvinceId = cursor.getString(5);
            String provideAddress = cursor.getString(6);
            // A SQL NULL read by getString comes back as null. JSONObject.put with a null value
            // removes the key, so such a row yields an object without that key rather than one
            // holding null.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("shippingName", shippingName);
                jsonObject.put("shippingAddress", shippingAddress);
                jsonObject.put("shippingMobile", shippingMobile);
                jsonObject.put("shippingAreaId", shippingAreaId);
                jsonObject.put("shippingCityId", shippingCityId);
                jsonObject.put("shippingProvinceId", shippingProvinceId);
                jsonObject.put("provideAddress", provideAddress);
                jsonObjects.add(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //游标移动到下一位
            cursor.moveToNext();
        }
        cursor.close();
        sqLiteUtils.close();
        return jsonObjects;
    }


    /**
     * 修改数据
     * @param context
     * @param address
     * @return
     */
    public Boolean dataUpdate(Context context, String address) {
        SQLiteAddressUtils sqLiteUtils = new SQLiteAddressUtils(context, DB_NAME, null, 1);
        SQLiteDatabase database = sqLiteUtils.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("address", address);
        // Rows are matched on the same value that is written, so the result is true when any row's
        // address equals the argument.
        boolean updated = database.update("yearaddress", values, "address = ?", new String[]{address}) != 0;
        sqLiteUtils.close();
        return updated;
    }


}

package com.velvaro.yunshanwu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "yearaddress" table of the store that OperationAddress uses; its columns stand in the order those reads expect.
 */
public class SQLiteAddressUtils extends SQLiteOpenHelper {

    public SQLiteAddressUtils(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table yearaddress(shippingName text, shippingAddress text, shippingMobile text, shippingAreaId text, shippingCityId text, shippingProvinceId text, provideAddress text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

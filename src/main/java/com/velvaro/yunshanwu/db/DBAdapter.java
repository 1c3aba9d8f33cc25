/*
 * Wraps one SQLite table, "info", whose rows hold an id, a name, an age and a height, and moves
 * rows in as JSONObjects and out as age lists or JSONObject arrays. The constructor builds the
 * helper, createDB opens the writable database into the shared db field, and every other data
 * method uses that field without checking it, so createDB must succeed first. close clears the
 * field, and createDB must be called again after it.
 */
package com.velvaro.yunshanwu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DBAdapter {

  private static final String DB_NAME = "book.db";         //数据库名称

  public static final String DB_TABLE = "info";            //表名

  private static final int DB_VERSION = 1;

  private Context  context           = null;

  private MyDBOpenHelper helper; //数据库帮助类的对象

  /**
   * Stays null until createDB succeeds and is set back to null by close().
   */
  private SQLiteDatabase db          = null; //数据库对象

  public static final String KEY_ID ="id";

  public static final String KEY_NAME ="name";

  public static final String KEY_AGE ="age";

  public static final String KEY_HEIGHT ="height";


  //创建数据库
  public boolean createDB() {
    boolean result = true;
    // Any failure while opening is caught and reported as false, and db keeps whatever value it
    // had before.
    try {
      db  = helper.getWritableDatabase();
    } catch (Exception e) {
      result = false;
    }
    return result;
  }

  //构造函数（创建了数据库帮助类对象）
  public DBAdapter(Context context) {
    this.context = context;
    helper = new MyDBOpenHelper(context, DB_NAME, null, DB_VERSION);
  }

  //插入方法
  public boolean insert(JSONObject people) throws JSONException {
    ContentValues values = new ContentValues();
    // Each getter throws JSONException if its key is missing or cannot be converted, so nothing is
    // written when the input is incomplete.
    values.put(KEY_NAME, people.getString("name"));
    values.put(KEY_AGE, people.getInt("age"));
    values.put(KEY_HEIGHT, people.getDouble("height"));
    // SQLiteDatabase.insert returns -1 on failure, so the result is false only in that case.
    return db.insert(DB_TABLE, null, values) != -1;
  }

  //查询方法1
  public ArrayList<Integer> query() {
    ArrayList<Integer> ages = new ArrayList<>();
    Cursor cursor = db.query(
            DB_TABLE,
            new String[] {KEY_ID, KEY_NAME, KEY_AGE, KEY_HEIGHT},
            null,
            null,
            null,
            null,
            null
    );
    if (cursor.getCount()!=0) {
      //因为游标默认开始位置是第一个元素的上一个，所以向下移动
      //移动到游标的下一位置，下一个如果不存在则会返回false，结束循环
      while (cursor.moveToNext()) {
        int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
        String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
        int age = cursor.getInt(cursor.getColumnIndex(KEY_AGE));
        float height = cursor.getFloat(cursor.getColumnIndex(KEY_HEIGHT));
        // Only the age is collected, in cursor order, so an empty table gives an empty list rather
        // than null.
        ages.add(age);
      }
    }
    //关闭游标
    cursor.close();
    return ages;
  }

  //修改
  public long updateData(long rowIndex, JSONObject people) throws JSONException {
    ContentValues values = new ContentValues();
    values.put(KEY_NAME, people.getString("name"));
    values.put(KEY_AGE, people.getInt("age"));
    values.put(KEY_HEIGHT, people.getDouble("height"));
    // rowIndex is a long, so the where clause only ever holds a number, for example "id=5"; the
    // result is the count of rows changed, and 0 if no id matches.
    int i = db.update(DB_TABLE, values, KEY_ID + "=" + rowIndex, null);
    return i;
  }

  //删除方法1 （根据唯一id删除记录）
  public long delete(long rowIndex) {  //rowIndex是唯一的id
    int i = db.delete(DB_TABLE, KEY_ID + "=" + rowIndex, null);
    return i;
  }

  //删除方法2（删除数据表的所有内容，不删除数据表本身）
  public long delete() {
    // A null where clause matches every row, so the table is emptied but kept, and the number of
    // deleted rows is returned.
    int i = db.delete(DB_TABLE, null, null);
    return i;
  }

  //条件查询
  public JSONObject[] getData(long age) throws JSONException {
    //条件
    String condition = KEY_AGE + ">=" + age;
    // For age 18 the filter reads "age>=18", so rows at exactly that age are included.
    Cursor cursor = db.query(
            DB_TABLE,
            new String[]{KEY_ID, KEY_NAME, KEY_AGE, KEY_HEIGHT},
            condition,
            null,
            null,
            null,
            null
    );
    //将cursor对象的内容封装到数组中返回
    try {
      return ConvertToPeople(cursor);
    } finally {
      // The cursor is closed even when conversion throws JSONException.
      cursor.close();
    }
  }

  //一般查询数据库时需要将Cursor中的数据取出放入对应的对象数组中，这里将方法独立出来。
  private JSONObject[] ConvertToPeople(Cursor cursor) throws JSONException {
      int resultCounts = cursor.getCount();
      // No match yields null instead of an empty array, so callers must check for null.
      if (resultCounts == 0 || !cursor.moveToFirst()) {
          return null;
      }
      JSONObject[] peoples = new JSONObject[resultCounts];
      for (int i = 0; i < resultCounts; i++) {
          peoples[i] = new JSONObject();
          // Column 0 is the id because KEY_ID comes first in the projection used by getData.
          peoples[i].put("ID", cursor.getInt(0));
          peoples[i].put("name", cursor.getString(cursor.getColumnIndex(KEY_NAME)));
          peoples[i].put("age", cursor.getInt(cursor.getColumnIndex(KEY_AGE)));
          peoples[i].put("height", cursor.getFloat(cursor.getColumnIndex(KEY_HEIGHT)));
          // The cursor advances after each object is filled, and the loop count, not moveToNext's
          // result, ends the loop.
          cursor.moveToNext();
      }
      return peoples;
  }

  //关闭数据库
  public void close() {
    if(db !=null) {
      db.close();
      // With db set to null, a second close() does nothing.
      db =null;
    }
  }

  //事务处理（删除数据表内容的例子）
  public void execTransaction(boolean shouldThrowException) {  //shouldThrowException是否回滚事务

      // 开启事务
      db.beginTransaction();

      // The delete runs inside the open transaction.
      delete();
      // When the flag is true, the transaction is never marked successful, so endTransaction rolls
      // the delete back; no exception is actually thrown.
      if (!shouldThrowException) {
          db.setTransactionSuccessful();    // 标记当前事务为执行成功
      }
      db.endTransaction();
  }

}

package com.evberix.zigui.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evberix.zigui.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人数据库
 */
public class UserDao {

    private static final String DB_NAME = "contacts.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "contacts";
    private static final String COLUMN_USERNAME = "username";
    private static final String COLUMN_NICK = "nick";
    private static final String COLUMN_CELLPHONE = "cellphone";
    private static final String COLUMN_AVATAR = "avatar";
    private static final String COLUMN_CLASS_ID = "classid";
    private static final String COLUMN_CLASS_NAME = "classname";
    private static final String COLUMN_GROUP = "isgroup";

    private final DbOpenHelper dbHelper;

    public UserDao(Context context) {
        dbHelper = new DbOpenHelper(context.getApplicationContext());
    }

    /**
     * 保存联系人列表
     */
    public void saveContactList(List<User> contactList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (User user : contactList) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_USERNAME, user.getUsername());
                values.put(COLUMN_NICK, user.getNick());
                values.put(COLUMN_CELLPHONE, user.getCellphone());
                values.put(COLUMN_AVATAR, user.getAvatar());
                values.put(COLUMN_CLASS_ID, user.getClassID());
                values.put(COLUMN_CLASS_NAME, user.getClassName());
                values.put(COLUMN_GROUP, user.getGroup());
                db.insert(TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbHelper.close();
        }
    }

    /**
     * 读取保存的联系人（按保存顺序）
     */
    public List<User> getContactList() {
        List<User> users = new ArrayList<User>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                User user = new User();
                user.setUsername(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_USERNAME)));
                user.setNick(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NICK)));
                user.setCellphone(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CELLPHONE)));
                user.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_AVATAR)));
                user.setClassID(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CLASS_ID)));
                user.setClassName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CLASS_NAME)));
                user.setGroup(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_GROUP)));
                users.add(user);
            }
        } finally {
            cursor.close();
            dbHelper.close();
        }
        return users;
    }

    /**
     * 删除所有联系人
     */
    public void deleteAllContact() {
        dbHelper.getWritableDatabase().delete(TABLE_NAME, null, null);
        dbHelper.close();
    }

    private static class DbOpenHelper extends SQLiteOpenHelper {

        DbOpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_USERNAME + " TEXT, "
                    + COLUMN_NICK + " TEXT, "
                    + COLUMN_CELLPHONE + " TEXT, "
                    + COLUMN_AVATAR + " TEXT, "
                    + COLUMN_CLASS_ID + " TEXT, "
                    + COLUMN_CLASS_NAME + " TEXT, "
                    + COLUMN_GROUP + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}

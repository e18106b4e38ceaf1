/*
 * Base for data-access classes: constructing it fetches the shared DBHelper and opens a writable
 * database, which subclasses reach through the protected database field.
 */
package com.alderen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBWrapper {

    protected SQLiteDatabase database;
    private DBHelper dbHelper;
    private Context mContext;

    public DBWrapper(Context context) {

        mContext = context;
        dbHelper = DBHelper.getHelper(mContext);
        open();
    }

    //=== Opening database
    public void open() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getHelper(mContext);
        }
        database = dbHelper.getWritableDatabase();
    }
}

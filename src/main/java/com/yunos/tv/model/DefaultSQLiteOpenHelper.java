/*
 * Opens a named, versioned database with the given cursor factory and does nothing when it is
 * created or upgraded. The tables are left to the SQLiteTableHelper subclasses.
 */
package com.yunos.tv.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database whose tables the SQLiteTableHelper subclasses create themselves.
 */
public class DefaultSQLiteOpenHelper extends SQLiteOpenHelper {

    public DefaultSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Nothing is created here; the table helpers create their own tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * A change of version leaves existing tables and data untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

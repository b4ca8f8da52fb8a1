/*
 * Wraps one table in a SQLite database and routes every read and write through a shared
 * SQLiteOpenHelper. Helpers are cached statically by database name, so all instances that name the
 * same database share one helper and its connection. Subclasses must call bindTable before any
 * statement, because every statement is built against the stored table name.
 */
package com.yunos.tv.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class SQLiteTableHelper {
    /**
     * Shared by all instances with no locking, and entries are never removed.
     */
    private static HashMap<String, SQLiteOpenHelper> dbHelperMap = new HashMap<String, SQLiteOpenHelper>();

    private String table = null;
    private SQLiteOpenHelper dbHelper = null;

    public SQLiteTableHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // For a name already cached, the context, factory and version passed here are ignored and
        // the first helper is reused.
        dbHelper = dbHelperMap.get(name);
        if (dbHelper ==  null) {
            dbHelper = new DefaultSQLiteOpenHelper(context, name, factory, version);
            dbHelperMap.put(name, dbHelper);
        }
    }

    public static void closeAll() {
        // Closes every cached helper but keeps them in the map, so later calls reopen through the
        // same helpers.
        Iterator<Map.Entry<String, SQLiteOpenHelper>> iter = dbHelperMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, SQLiteOpenHelper> entry = iter.next();
            entry.getValue().close();
        }
    }
    
    public final String getTableName() {
        return table;
    }

    protected final void bindTable(String table) {
        this.table = table;
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    protected final long insert(String nullColumnHack, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long result = db.insert(table, nullColumnHack, values);
        return result;
    }

    /**
     * Inserts a row, or replaces an existing row that conflicts with it on a unique key.
     */
    protected final long replace(String nullColumnHack, ContentValues initialValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long result = db.replace(table, nullColumnHack, initialValues);
        return result;
    }

    protected final int delete(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int result = db.delete(table, whereClause, whereArgs);
        return result;
    }

    protected final int update(ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int result = db.update(table, values, whereClause, whereArgs);
        return result;
    }

    protected final Cursor query(boolean distinct, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        // Reads go through the readable database; the caller owns the returned cursor and must
        // close it.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }
    
    public int getCount() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Counts every row of the bound table in a single query.
        Cursor cursor = db.rawQuery("select count(*) from "+table, null);

        int count = 0;
        if (cursor.moveToFirst())
            count = cursor.getInt(0);
        cursor.close();

        return count;
    }
    
    public int getCount(String role, String value) {
        // role and value are placed into the SQL as given, so a TEXT value must already be quoted,
        // for example by format.
        String sql = String.format("select count(*) from %s where %s=%s", table, role, value);
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
        int count = 0;
        if (cursor.moveToFirst())
            count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public void clear() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes all rows but keeps the table and its schema, unlike drop.
        db.execSQL("delete from "+table);
    }

    public void drop() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS "+table);
    }

    public SQLiteDatabase getReadableDatabase() {
        return dbHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }
    
    public void close() {
        // Closes the shared helper, which affects every instance that uses the same database name.
        dbHelper.close();
    }
    
    // Text values are quoted, with embedded single quotes doubled
    public static final String format(MetaType metaType, String value) {
        // For example, TEXT with O'Neil gives 'O''Neil', while an INTEGER value such as 42 is
        // returned unchanged.
        return (metaType == MetaType.TEXT) ? "'" + (value == null ? null : value.replace("'", "''")) + "'" : value;
    }
}

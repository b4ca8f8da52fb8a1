/*
 * Wraps one SQLite database behind a SqliteDBHelper, with subclasses supplying the version, table
 * classes and cursor factory. create has to run first, because the query, insert, update, delete
 * and SQL methods all forward to the helper it sets; DataBaseVisitQueue.getDataset calls it right
 * after construction. getTable builds a DataTable by reflection, creates its table when
 * sqlite_master lacks it, and attaches the table to this set. Table names found to exist are
 * remembered, so later checks skip the query.
 */
package com.yunos.tv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yunos.tv.lib.LogConst;
import com.yunos.tv.lib.ObjectUtil;
import com.yunos.tv.lib.StringUtil;
import com.yunos.tv.lib.ValueUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 数据库的封装类
 */
public abstract class DataSet {
    /**
     * Null until create is called.
     */
    private SqliteDBHelper dbHelper = null;

    protected abstract int getVersion();

    protected abstract List<Class<? extends DataTable>> getDbTables();

    protected abstract SQLiteDatabase.CursorFactory getCursoFactory();

    /**
     * 数据库的名称为类的全名
     */
    final String getDbName() {
        // Example: subclass a.b.MyDb yields a.b.MyDb.db; anonymous and local classes have no
        // canonical name and yield null.db.
        return new StringBuilder(String.valueOf(this.getClass().getCanonicalName())).append(".db").toString();
    }

    void execSQL(String sql, Object[] paras) {
        dbHelper.execSQL(sql, paras);
    }

    void query(SqliteDbCursorReader reader, String sql, String[] para) {
        dbHelper.query(reader, sql, para);
    }

    void query(SqliteDbCursorReader reader,
            boolean distinct,
            String table,
            String[] columns,
            String selection,
            String[] selectionArgs,
            String groupBy,
            String having,
            String orderBy,
            String limit) {
        dbHelper.query(reader, distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    int delete(String table, String whereClause) {
        return dbHelper.delete(table, whereClause);
    }

    long insert(String table, ContentValues value) {
        return dbHelper.insert(table, value);
    }

    int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return dbHelper.update(table, values, whereClause, whereArgs);
    }

    void create(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        dbHelper = SqliteDBHelper.createHelper(context, name, factory, version);
    }

    /**
     * Names of tables already confirmed present; entries are only ever added.
     */
    private Set<String> tables = new HashSet<String>();

    private final boolean isTableExits(final String tablename) {
        boolean b = tables.contains(tablename);
        if (b) {
            return true;
        }
        // The result turns true only when sqlite_master returns a row, which also caches the name.
        SqliteDbCursorReader r = new SqliteDbCursorReader() {
            @Override
            public void readCursor(Cursor c) {
                if (c.moveToFirst()) {
                    tables.add(tablename);
                    this.setResult(true);
                }
            }
        };
        // The false default covers the no-row case.
        r.setResult(false);

        String sql = "select *  from sqlite_master where name=?";
        dbHelper.query(r, sql, new String[] { tablename });
        b = Boolean.valueOf(r.getResult().toString());
        return b;
    }

    /**
     * 获取表主键字段的最大值
     */
    final int getKeyMaxID(String tableName, final String key) {
        // The result starts at -1 and is set to the first column of the first row, or 0 when there
        // is no row.
        SqliteDbCursorReader c = new SqliteDbCursorReader() {
            @Override
            public void readCursor(Cursor c) {
                if (c.moveToFirst()) {
                    this.setResult(c.getInt(0));
                } else {
                    this.setResult(0);
                }
            }
        };
        c.setResult(-1);
        // tableName and key are pasted into the SQL text, so both must be valid identifiers.
        dbHelper.query(c, "select max(" + key + ") mx from " + tableName, null);
        return ValueUtil.convertToInt(c.getResult());
    }

    /**
     * Logs and returns null when reflection fails or the table name is empty; otherwise it runs
     * createTable and attaches the table, even when creation was skipped for missing key fields.
     */
    synchronized DataTable getTable(Class<? extends DataTable> tbClass) {
        DataTable dt = (DataTable) ObjectUtil.newInstance(tbClass);
        if (dt == null || StringUtil.isEmpty(dt.getTableName())) {
            DatabaseErrorException.printException(this.getClass(), LogConst.TAG_DATABASE, null);
            dt = null;
        } else {
            createTable(dt);
            dt.attach(this);
        }
        return dt;
    }

    /**
     * 创建表
     */
    private void createTable(DataTable dt) {
        // An existing table is left untouched, so column changes in the DataTable are not applied
        // to it here.
        if (isTableExits(dt.getTableName()) == false) {
            ArrayList<DataColumn> cols = dt.getColumns();
            // An empty column list is only logged; creation still goes on.
            if (cols.size() == 0) {
                DatabaseErrorException.printException(this.getClass(), dt.getTableName() + LogConst.TAG_DATABASE,
                        null);
            }
            String keyfield = dt.getKeyFields();
            // Without key fields no table is created; setting dt to null only clears the local
            // variable.
            if (StringUtil.isEmpty(keyfield)) {
                DatabaseErrorException.printException(this.getClass(), dt.getTableName() + LogConst.TAG_DATABASE,
                        null);
                dt = null;
                return;
            }
            this.execSQL(dt.buildCreateSql(), null);
        }
    }
}

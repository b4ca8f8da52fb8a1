/*
 * Opens the SQLite file through SQLiteOpenHelper and runs each query, statement, insert, update or
 * delete under the helper's monitor. Each call opens the database, does its work and closes the
 * database again in finally. Errors are logged and not rethrown, so callers see a default result
 * instead: no reader call for queries, 0 for update and delete, -1 for insert. onCreate and
 * onUpgrade do nothing, so tables are not created here.
 */
package com.yunos.tv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.yunos.tv.lib.LogConst;

final class SqliteDBHelper extends SQLiteOpenHelper {

    private SqliteDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Factory for the private constructor; the database file is not opened until an operation asks
     * for it.
     */
    public static SqliteDBHelper createHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        SqliteDBHelper dbHelper = new SqliteDBHelper(context, name, factory, version);

        return dbHelper;
    }

    /**
     * 执行带结果的查询
     */
    public void query(SqliteDbCursorReader reader, String sql, String[] selectionArgs) {
        synchronized (this) {
            // Locks the same monitor again; Java monitors are reentrant, so this adds no second
            // lock.
            synchronized (this) {// 新建一个job线程进入同步方法的时候对库加锁
                if (reader == null) {
                    return;
                }
                SQLiteDatabase db = null;
                Cursor c = null;
                try {
                    db = getReadableDatabase();

                    if (db != null) {
                        c = db.rawQuery(sql, selectionArgs);
                        // A null cursor ends the call before the reader runs; the finally block
                        // still runs.
                        if (c == null) {
                            if (db != null) {
                                closeDatabase(db);
                            }
                            return;
                        }
                        // The reader must finish with the cursor before it returns, because
                        // finally closes it.
                        reader.readCursor(c);
                    }
                } catch (Exception e) {
                    Log.v(LogConst.TAG_DATABASE, "SqliteDBHelper.query");
                    DatabaseErrorException.printException(SqliteDBHelper.class, e.getMessage(), e);
                } finally {
                    closeDatabase(db);
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
    }

    /**
     * 执行带结果的查询
     * 
     * @param reader 读取Cursor的接口
     * @param table 表名
     * @param columns 列名数组
     * @param selection 查询条件 如 "id = ?"
     * @param selectionArgs 查询条件 对应的值 如 new String[] {"0"}
     * @param groupBy 分组的列 以逗号隔开 如 "id"
     * @param having 使用group by字句进行分组后的结果集进行过滤
     * @param orderBy 排序 , 之间用逗号隔开 如 "id desc, loginTime asc"(降序排列时，需要再次声明
     *            desc)
     * @param limit 分页查询 之间用逗号隔开 如 select id from table limit 10,15 查询跳过10条取15条记录
     */
    public void query(SqliteDbCursorReader reader, boolean distinct, String table,
            String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having,
            String orderBy, String limit) {
        synchronized (this) {
            synchronized (this) {// 新建一个job线程进入同步方法的时候对库加锁
                if (reader == null) {
                    return;
                }
                SQLiteDatabase db = null;
                Cursor c = null;
                try {
                    db = getReadableDatabase();

                    if (db != null) {
                        c = db.query(distinct, table, columns, selection, selectionArgs, groupBy,
                                having,
                                orderBy, limit);

                        // The reader runs only for a non-null cursor; null arguments such as
                        // groupBy or limit are passed to SQLiteDatabase.query unchanged.
                        if (c != null) {
                            reader.readCursor(c);
                        }
                    }
                } catch (Exception e) {
                    Log.v(LogConst.TAG_DATABASE, "SqliteDBHelper.query");
                    DatabaseErrorException.printException(SqliteDBHelper.class, e.getMessage(), e);
                } finally {
                    closeDatabase(db);
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
    }

    /**
     * 执行 insert、update、delete
     */
    public void execSQL(String sql, Object[] bindArgs) {
        synchronized (this) {
            synchronized (this) {// 新建一个job线程进入同步方法的时候对库加锁
                SQLiteDatabase db = null;
                try {
                    db = getWritableDatabase();
                    // Write-ahead logging is switched on for each statement before it runs.
                    db.enableWriteAheadLogging();
                    if (db != null) {
                        // A null bindArgs picks the form without arguments.
                        if (bindArgs == null) {
                            db.execSQL(sql);
                        } else {
                            db.execSQL(sql, bindArgs);
                        }
                    }
                } catch (Exception e) {
                    Log.v(LogConst.TAG_DATABASE, "SqliteDBHelper.execSQL");
                    // The logged message is the log tag followed by the failing SQL.
                    DatabaseErrorException.printException(getClass(), LogConst.TAG_DATABASE + sql, e);
                } finally {
                    closeDatabase(db);
                }
            }
        }
    }

    /**
     * 删除 delete
     * 
     * @param table 表名
     * @param whereClause 删除条件 如 "id = '0'"
     */
    public int delete(String table, String whereClause) {
        synchronized (this) {
            synchronized (this) {// 新建一个job线程进入同步方法的时候对库加锁
                SQLiteDatabase db = null;
                try {
                    db = getWritableDatabase();

                    if (db != null) {
                        return db.delete(table, whereClause, null);
                    }
                } catch (Exception e) {
                    Log.v(LogConst.TAG_DATABASE, "SqliteDBHelper.delete");
                    DatabaseErrorException.printException(SqliteDBHelper.class, e.getMessage(), e);
                } finally {
                    closeDatabase(db);
                }
            }
        }
        return 0;
    }

    /**
     * 添加insert
     */
    public long insert(String table, ContentValues values) {
        synchronized (this) {
            synchronized (this) {// 新建一个job线程进入同步方法的时候对库加锁
                SQLiteDatabase db = null;
                try {
                    db = getWritableDatabase();
                    if (db != null) {
                        return db.insert(table, null, values);
                    }
                } catch (Exception e) {
                    Log.v(LogConst.TAG_DATABASE, "SqliteDBHelper.insert");
                    DatabaseErrorException.printException(SqliteDBHelper.class, e.getMessage(), e);
                } finally {
                    try {
                        // The caller's ContentValues is emptied on every path, so it cannot be
                        // reused after this call.
                        values.clear();
                    } catch (Exception e2) {
                        Log.v(LogConst.TAG_DATABASE, "SqliteDBHelper.insert2");
                    }
                    closeDatabase(db);
                }
            }
        }
        return -1L;
    }

    /**
     * 修改数据 update
     * 
     * @param table 表名
     * @param values key-value值对的容器
     * @param whereClause 修改条件 如 "id = ?"
     * @param whereArgs where之后的替换 如 new String[] {"0"}
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (this) {
            synchronized (this) {// 新建一个job线程进入同步方法的时候对库加锁
                SQLiteDatabase db = null;
                try {
                    db = getWritableDatabase();
                    if (db != null) {
                        return db.update(table, values, whereClause, whereArgs);
                    }
                } catch (Exception e) {
                    Log.v(LogConst.TAG_DATABASE, "SqliteDBHelper.update");
                    DatabaseErrorException.printException(SqliteDBHelper.class, e.getMessage(), e);
                } finally {
                    try {
                        values.clear();
                    } catch (Exception e2) {
                        Log.v(LogConst.TAG_DATABASE, "SqliteDBHelper.update2");
                    }
                    closeDatabase(db);
                }
            }
        }
        return 0;
    }

    /**
     * close SQLiteDatabase
     */
    private static void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.close();
            } catch (Exception ex2) {
                Log.v(LogConst.TAG_DATABASE, "SqliteDBHelper.closeDatabase");
            }
        }

    }
}

/*
 * Keeps one table's column layout and an in-memory list of rows, reads rows from the attached
 * DataSet, and writes each row's pending change back as insert, update or delete SQL. Subclasses
 * supply the table name, the key columns, the column list and the identity flag; the constructor
 * reads them once and caches them. attach must be called before select or update, which otherwise
 * only log an error or throw. select replaces the row list through DataRowReader, and update
 * passes the table to DataBaseVisitQueue; both hold one lock that every DataTable shares.
 */
package com.yunos.tv.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.yunos.tv.lib.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rows are kept in memory with a state byte; writeDatabase turns each state into SQL: 2 insert, 1
 * update, 3 delete, 0 nothing. Written rows go back to 0, and deleted ones leave the list.
 */
public abstract class DataTable {

    private ArrayList<DataColumn> cols;
    private ArrayList<DataRow> rows;
    /**
     * Cached from isIdentity; when false and the key is a single column, writeDatabase assigns key
     * values itself.
     */
    private boolean identity = false;
    private String tableName;
    /**
     * Key column names joined by commas; a comma means a composite key, and each name must equal a
     * column name exactly, since it is compared with equals.
     */
    private String keyFields;
    /**
     * Set by attach; while null, select and update cannot reach any database.
     */
    private DataSet db;
    /**
     * Static, so select and update calls on all tables run one at a time.
     */
    private static Object lock = new Object();

    protected abstract String getKeyFields();

    public abstract String getTableName();

    protected boolean isIdentity() {
        return false;
    }

    protected int getVer() {
        return 1;
    }

    /**
     * The abstract getters run here, before a subclass's own field initializers, so their
     * overrides must not rely on subclass fields; an empty table name is only logged and the
     * object is still built.
     */
    protected DataTable() {
        tableName = getTableName();
        keyFields = getKeyFields();
        identity = isIdentity();
        cols = new ArrayList<DataColumn>();
        onCreateColumns(cols);
        rows = new ArrayList<DataRow>();
        if (StringUtil.isEmpty(tableName)) {
            DatabaseErrorException.printException(DataTable.class, "Table struct is fail", null);
        }
    }

    protected abstract void onCreateColumns(ArrayList<DataColumn> cols);

    /**
     * The row is not added to the list; the caller must pass it to addRow before writeDatabase
     * will insert it.
     */
    public final DataRow newRow() {
        DataRow row = new DataRow(cols, this);
        // 新建行
        row.setState(DataRow.ADD);
        return row;
    }

    /**
     * Removing a row here only drops it from memory and issues no delete; an out-of-range index is
     * logged, not thrown.
     */
    public final void removeAt(int index) {
        if (index >= 0 && index < rows.size()) {
            rows.remove(index);
        } else {
            DatabaseErrorException.printException(DataTable.class,
                    "error at removeAt(index): index over", null);
        }
    }

    public final void addRow(DataRow row) {
        rows.add(row);
    }

    public final int getRowsCount() {
        return rows.size();
    }

    /**
     * Returns the live list, so changes to it are what writeDatabase later writes.
     */
    public final List<DataRow> getRows() {
        return rows;
    }

    public final int getColumnsSize() {
        return cols.size();
    }

    public final ArrayList<DataColumn> getColumns() {
        return cols;
    }

    /**
     * Replaces the table's rows with the cursor's rows.
     */
    private class DataRowReader extends SqliteDbCursorReader {

        @Override
        void readCursor(Cursor c) {
            // Clearing first means an empty result leaves the table empty.
            rows.clear();
            if (c.getCount() == 0) {
                return;
            }
            String[] columns = c.getColumnNames();
            while (c.moveToNext()) {
                // Read rows are marked NORMAL so the next writeDatabase does not insert them
                // again.
                DataRow row = newRow();
                // 从数据库读出的行，无改动
                row.setState(DataRow.NORMAL);
                for (String colName : columns) {
                    // Each value is read as a string under the cursor's own column name, so with
                    // raw SQL an alias becomes the cell name.
                    row.setValueAt(colName, c.getString(c.getColumnIndex(colName)));
                }
                rows.add(row);
            }
        }
    }

    protected abstract Class<? extends DataSet> getDatabase();

    /**
     * Posts to the DbManager handler, which runs on the thread DbManager.instance() starts.
     */
    public void updateAsynchronous() {
        // Returns at once; update later runs on the manager's thread.
        DbManager.instance().update(this);
    }

    public void update() {
        // A DatabaseErrorException has already logged itself when it was built, so it is caught
        // here without more handling.
        synchronized (DataTable.lock) {
            if (db == null) {
                DatabaseErrorException.printException(getClass(), "no attach database!", null);
            } else {
                try {
                    DataBaseVisitQueue.instance().updateDataTable(this);
                } catch (DatabaseErrorException e) {
                }
            }
        }
    }

    void attach(DataSet db) {
        this.db = db;
    }

    public void select(String sql) {
        select(sql, null);
    }

    public void select(String sql, String[] selectionArgs) {
        synchronized (DataTable.lock) {
            if (db == null) {
                DatabaseErrorException.printException(getClass(), "no attach database!", null);
            } else {
                db.query(new DataRowReader(), sql, selectionArgs);
            }
        }
    }

    /**
     * Reads only the declared columns, in the order of cols; throws when there are no columns or
     * no attached database.
     */
    public void select(boolean distinct, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit) throws DatabaseErrorException {
        synchronized (DataTable.lock) {
            int count = cols.size();
            if (count == 0) {
                throw new DatabaseErrorException(getClass(), "table " + tableName
                        + " has none column");
            }

            if (db == null) {
                throw new DatabaseErrorException(getClass(), "database is not exist");
            }

            // Cleared before the query, so a query that fails leaves the table empty instead of
            // stale.
            rows.clear();
            String[] columns = new String[count];
            for (int i = 0; i < count; i++) {
                columns[i] = cols.get(i).getColName();
            }
            db.query(new DataRowReader(), distinct, tableName, columns, selection, selectionArgs,
                    groupBy, having, orderBy,
                    limit);
        }
    }

    /**
     * Needs an attached database, since db is used directly.
     */
    void writeDatabase() {
        int count = rows.size();
        if (count == 0) {
            return;
        }

        // mxid stays -1 for identity tables and composite keys, which turns key assignment off.
        // With a single key "id" whose maximum from getKeyMaxID is 7, mxid becomes 8, so the first
        // added row gets 8 and the next 9.
        int mxid = -1;
        DataRow row;

        if (!identity) {// 非自增时，非复合主键
            if (keyFields.indexOf(',') < 0) {// 不是主键组合时，
                mxid = db.getKeyMaxID(tableName, keyFields);
                mxid++;// 最大值 +1
            }
        }

        // rows.size() is read on each pass because deletes shrink the list.
        for (int r = 0; r < rows.size(); r++) {
            row = rows.get(r);

            switch (row.getState()) {
                case DataRow.ADD: {
                    insertInner(mxid, row);
                    // mxid moves on for every added row, even one that brought its own key value.
                    if (mxid != -1) {
                        mxid++;// mxid=-1时，不进行自增模拟
                    }
                    break;
                }
                case DataRow.EDIT: {
                    updateInner(row);
                    break;
                }
                case DataRow.DELETE: {
                    deleteInner(row);
                    // Stepping r back makes the next pass read the row that moved into this index;
                    // with rows [A deleted, B], B moves to 0 and r goes -1 then 0.
                    rows.remove(r--);
                    break;
                }
            } // end switch
            // The helpers' boolean results are not checked, so every row kept in the list ends as
            // NORMAL after this pass.
            row.setState(DataRow.NORMAL);

        }// for end
    }

    /**
     * 创建建表 SQL。
     */
    String buildCreateSql() {
        // Produces "create table name ( decl,decl)". A single key column gets "primary key", and
        // also "autoincrement" for identity tables; a composite key is declared after the columns.
        StringBuilder builder = new StringBuilder();
        builder.append("create table ");
        builder.append(tableName);
        builder.append(" ( ");

        String colName;

        for (DataColumn col : cols) {
            colName = col.getColName();
            builder.append(col.buildDeclareSql());

            // The primary key clause goes inline only for a single key, because a composite
            // keyFields contains a comma and never equals one column name.
            if (keyFields.equals(colName)) {
                builder.append(" primary key");
                if (identity) {
                    builder.append(" autoincrement");
                }
            }

            builder.append(",");
        }
        if (keyFields.indexOf(',') >= 0) {
            // For a composite key such as "a,b" this appends "primary key (a,b),".
            builder.append("primary key (").append(keyFields).append("),");
        }

        // Drops the trailing comma that follows the last entry.
        builder = new StringBuilder(builder.substring(0, builder.length() - 1));

        builder.append(")");
        return builder.toString();
    }

    /**
     * Builds the where text with each key value in quotes and any quote doubled; for keys "a,b"
     * with values 1 and x'y it gives "a='1' and b='x''y'". A null value becomes the text null.
     */
    private boolean deleteInner(DataRow row) {
        boolean ok = false;
        String[] keys = keyFields.split(",");

        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            builder.append(" and ");
            builder.append(key);
            builder.append("='");
            builder.append(String.valueOf(row.getValueAt(key)).replace("'", "''"));
            builder.append("'");
        }
        try {
            // substring(5) removes the leading " and " of the first term.
            db.delete(tableName, builder.toString().substring(5));
            ok = true;
        } catch (Exception ex) {
            DatabaseErrorException.printException(getClass(), ex.getMessage(), ex);
        }
        return ok;
    }

    /**
     * All non-null values are stored as strings. Null cells are left out, so the database default
     * applies, except a single key, which takes mxid when mxid is not -1.
     */
    private boolean insertInner(int mxid, DataRow row) {
        boolean ok;
        ContentValues values = new ContentValues();

        String colName;
        Object rawValue;

        for (DataColumn col : cols) {
            colName = col.getColName();
            // With mxid at -1 a single key column is left out so the database picks its value; for
            // a composite key this test never matches, so every column is written.
            if (mxid == -1 && keyFields.equals(colName)) {// mxid 为 -1 时不写入单一主键字段
                continue;
            }

            rawValue = row.getValueAt(colName);
            // A key value already set on the row wins over mxid.
            if (rawValue == null && mxid != -1 && keyFields.equals(colName)) {
                rawValue = mxid;
            }
            if (rawValue != null) {
                values.put(colName, rawValue.toString());
            }
        }// for end
        try {
            db.insert(tableName, values);
            ok = true;
        } catch (Exception ex) {
            DatabaseErrorException.printException(getClass(), ex.getMessage(), ex);
            ok = false;
        }
        return ok;
    }

    private boolean updateInner(DataRow row) {
        boolean ok = false;
        ContentValues values = new ContentValues();

        StringBuilder clause = new StringBuilder();
        // Gives "a=? and b=?" for keys "a,b", with the row's key values as arguments in the same
        // order.
        String[] fields = keyFields.split(",");
        String[] whereArgs = new String[fields.length];

        for (int i = 0; i < fields.length; i++) {
            if (i == 0) {
                clause.append(fields[i]);
            } else {
                clause.append(" and ");
                clause.append(fields[i]);
            }
            clause.append("=?");
            whereArgs[i] = String.valueOf(row.getValueAt(fields[i]));
        }

        String colName;
        Object rawValue;

        for (DataColumn col : cols) {
            colName = col.getColName();

            // Key columns are never written, so an update cannot move a row to another key.
            if (Arrays.asList(fields).contains(colName)) {
                continue;
            }

            // 未改动的字段不更新
            if (row.cellStateAt(colName) == DataRow.CELL_NORMAL) {
                continue;
            }
            rawValue = row.getValueAt(colName);

            if (rawValue != null) {
                String sVal = rawValue.toString();
                // A column type not listed here leaves that column out of the update.
                switch (col.getColType()) {
                    case COL_STRING:
                    case COL_TEXT: {
                        values.put(colName, sVal);
                        break;

                    }
                    case COL_INT: {
                        values.put(colName, Integer.valueOf(sVal));
                        break;
                    }
                    case COL_BLOB: {
                        values.put(colName, sVal);
                        break;
                    }
                }// end switch
            } // end if
        }// for end

        // No changed cells means no SQL is sent, and false is returned.
        if (values.size() == 0) {
            return ok;
        }

        try {
            db.update(tableName, values, clause.toString(), whereArgs);
            ok = true;
        } catch (IllegalArgumentException ex) {

        } catch (Exception ex) {
            DatabaseErrorException.printException(getClass(), ex.getMessage(), ex);
        }

        return ok;
    }
}

/*
 * Stores rows of one SQLite table as a list indexed from zero and exposes them through the DataSet
 * interface. bindTable builds a create statement from the column map and constraints, binds the
 * table name in SQLiteTableHelper, and caches the row count. The constructor always calls
 * bindTable, so every other method can rely on header and count being set. Each row carries an
 * ItemIndex primary key equal to its position, assigned from count on insert, so index lookups
 * become key queries. count is a cached copy of the table's row count that addItem and clear keep
 * in step, with asserts checking it against the database.
 */
package com.yunos.tv.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SQLiteDataSet extends SQLiteTableHelper implements DataSet {
    /**
     * Name of the integer primary key column; bindTable makes it the first column, and get relies
     * on that when it reads column 0.
     */
    public static final String KEY_INDEX = "ItemIndex";

    /**
     * Cached row count, read by getCount and contains instead of querying the table; it is also
     * the next ItemIndex to assign. drop sets it to -1.
     */
    private volatile int count;

    /**
     * Column name to type map given to bindTable; get uses it to choose the cursor getter for each
     * column.
     */
    private HashMap<String, MetaType> header;


    public SQLiteDataSet(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, 
            String table, HashMap<String, MetaType> header, List<String> constraintList) {
        super(context, name, factory, version);
        bindTable(table, header, constraintList);
    }
    
    public void bindTable(String table, HashMap<String, MetaType> header, List<String> constraintList) {
        StringBuilder stringBuilder = new StringBuilder("create table if not exists ");
        stringBuilder.append(table);
        stringBuilder.append("(");
        stringBuilder.append(KEY_INDEX);
        stringBuilder.append(" integer primary key");
        // Columns follow the map's iteration order, so with a HashMap the column order need not
        // match the order the caller used; a type outside the four cases gets a column with no
        // declared type.
        Iterator<Map.Entry<String, MetaType>> iter = header.entrySet().iterator();
        while (iter.hasNext()) {
            stringBuilder.append(",");
            Map.Entry<String, MetaType> item = iter.next();
            stringBuilder.append(item.getKey());
            MetaType dataType = item.getValue();
            switch(dataType) {
            case INTEGER:
                stringBuilder.append(" integer");
                break;
            case REAL:
                stringBuilder.append(" real");
                break;
            case TEXT:
                stringBuilder.append(" text");
                break;
            case BLOB:
                stringBuilder.append(" blob");
                break;
            default:
                break;
            }
        }
        // Constraints are appended verbatim as table-level clauses, so unique(name) would end the
        // statement with ", unique(name))".
        if (constraintList!=null) {
            for (String constraint : constraintList) {
                stringBuilder.append(",");
                stringBuilder.append(constraint);
            }
        }
        stringBuilder.append(")");
        String createSql = stringBuilder.toString();
        SQLiteDatabase db = getWritableDatabase();
        // Because of "if not exists", an existing table is reused as it is, even if its columns
        // differ from header.
        db.execSQL(createSql);
        super.bindTable(table);
        
        this.header = header;
        // The count comes from the table, so rows left from an earlier run are counted and new
        // items continue from that index.
        this.count = super.getCount();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void clear() {
        // Skipped when count is already 0, so an empty table is not touched.
        if (count > 0) {
            super.clear();
            count = 0;
            assert ( super.getCount() == count) : "super.getCount()==count"; 
        }
    }

    @Override
    public boolean addItem(ContentValues data) {
        // Writes into the caller's ContentValues, overwriting any KEY_INDEX already there; the new
        // row takes the next position, so with 3 rows it gets ItemIndex 3.
        data.put(KEY_INDEX, count);

        boolean success = true;
        long lrc = insert(null, data);
        // insert returns -1 on failure, such as a constraint violation; count then stays unchanged
        // so positions stay contiguous.
        if (lrc == -1) {
            // 添加数据失败
            success = false;
        } else {
            count++;
            assert ( super.getCount() == count) : "super.getCount()==count"; 
        }

        return success;
    }

    @Override
    public boolean updateItem(int index, ContentValues data) {
        // Only indices 0 to count-1 are accepted, and data must not carry KEY_INDEX, since the
        // index is the row's identity.
        if (!contains(index))
            throw new IndexOutOfBoundsException();
        assert ( data.get(KEY_INDEX) == null) : "data.get(KEY_INDEX) == null"; 

        boolean success = true;
        int irc = update(data, KEY_INDEX+"="+String.valueOf(index), null);
        // Success means exactly one row changed; the key is unique, so 0 means no row was updated.
        if (irc != 1) {
            success = false;
        }

        return success;
    }
    
    @Override
    public int updateItem(String role, String value, ContentValues data) {
        assert ( header.containsKey(role)) : "header.containsKey(role)"; 
        assert ( data.get(KEY_INDEX) == null) : "data.get(KEY_INDEX) == null"; 
        
        // Updates every row whose role column equals value, passed as a bound argument, and
        // returns how many rows changed; the local count shadows the field and leaves it
        // untouched.
        int count = update(data, role + "=?", new String[]{value});
        return count;
    }

    @Override
    public ContentValues getItemData(int index) {
        if (!contains(index))
            throw new IndexOutOfBoundsException();

        ContentValues dataItem = null;
        // Selects all columns of the row whose key equals index; with null columns they come in
        // table order, KEY_INDEX first.
        Cursor cursor = query(false, null, KEY_INDEX+"="+String.valueOf(index), null, null, null, null, null);
        assert ( cursor.getCount() == 1) : "cursor.getCount() == 1"; 
        Result result = null;
        
        if (cursor.moveToFirst()) {
            result = get(cursor);
            assert ( result.index == index) : "result.index == index"; 
        }
        cursor.close();

        // Null is returned only when the cursor had no row.
        if (result != null) {
            dataItem = result.values;
        }

        return dataItem;
    }

    @Override
    public ContentValues[] getItemData(int start, int end) {
        // end is exclusive and -1 means up to count, so start 2 and end -1 with 5 rows covers
        // indices 2 to 4.
        if (end == -1)
            end = count;

        ContentValues[] dataItems = null;
        if ( (start < 0) || (start > end) || (end > count) ) {
            throw new IndexOutOfBoundsException();
        }
        // An empty range or an empty table returns null, not an empty array.
        if ((count > 0) && (start != end)) {
            // between is inclusive, hence end-1: start 2 and end 5 select keys 2, 3 and 4 into an
            // array of length 3.
            Cursor cursor = query(false, null, KEY_INDEX+" between "+String.valueOf(start)+" and "+String.valueOf(end-1), null, null, null, null, null);
            assert ( cursor.getCount() == end - start) : "cursor.getCount() == end - start";
            dataItems = new ContentValues[end - start];
            
            if (cursor.moveToFirst()) {
                do {
                    // Rows are placed by their own key, not by cursor order, so key 3 with start 2
                    // lands in slot 1; slots with no matching row stay null.
                    Result result = get(cursor);
                    if (result.values != null)
                        dataItems[result.index-start] = result.values;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return dataItems;
    }

    /**
     * After drop, count is -1, so this is false for every index.
     */
    public boolean contains(int index) {
        return ((index>=0) && (index<count));
    }

    /**
     * Turns the current cursor row into its key plus a ContentValues of the remaining columns; the
     * cursor must have KEY_INDEX as column 0.
     */
    public Result get(Cursor cursor) {
        Result result = new Result();
        assert ( cursor.getColumnName(0).equals(KEY_INDEX)) : "cursor.getColumnName(0).equals(KEY_INDEX)";
        result.index = cursor.getInt(0);
        result.values = new ContentValues();
        int colCount = cursor.getColumnCount();
        for (int i=1; i<colCount; ++i) {
            // NULL columns are left out of the ContentValues rather than stored as null.
            if (cursor.isNull(i))
                continue;
            String columnName = cursor.getColumnName(i);
            // Each column name must be a key of header, because its type picks the getter: INTEGER
            // is read as long and REAL as double.
            MetaType dataType = header.get(columnName);
            switch(dataType) {
            case INTEGER:
                result.values.put(columnName, cursor.getLong(i));
                break;
            case REAL:
                result.values.put(columnName, cursor.getDouble(i));
                break;
            case TEXT:
                result.values.put(columnName, cursor.getString(i));
                break;
            case BLOB:
                result.values.put(columnName, cursor.getBlob(i));
                break;
            default:
                break;
            }
        }
        
        return result;
    }

    @Override
    public List<Integer> match(String role, String value) {
        assert ( header.containsKey(role)) : "header.containsKey(role)"; 
        
        // Only KEY_INDEX is fetched, and value is a bound argument, so it needs no quoting.
        Cursor cursor = query(false, new String[]{KEY_INDEX}, role + "=?", new String[]{value}, null, null, null, null);

        assert ( cursor.getColumnName(0).equals(KEY_INDEX)) : "cursor.getColumnName(0).equals(KEY_INDEX)";
        // Stays null when nothing matches, so callers get null rather than an empty list.
        ArrayList<Integer> result = null;
        if (cursor.moveToFirst()) {
            result = new ArrayList<Integer>(cursor.getCount());
            do {
                result.add(Integer.valueOf(cursor.getInt(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        
        return result;
    }
    
    @Override
    public int getCount(String role, String value) {
        assert ( header.containsKey(role)) : "header.containsKey(role)"; 

        // Counts with a bound argument instead of the helper's formatted query, so value is passed
        // raw, without quoting.
        Cursor cursor = query(false, new String[]{"count(*)"}, role + "=?", new String[]{value}, null, null, null, null);
        int result = 0;
        if (cursor.moveToFirst())
            result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    @Override
    public final void drop() {
        // Marks the set unusable: getCount reports -1 and contains rejects every index.
        count = -1;
        super.drop();
    }

    @Override
    public String getName() {
        return super.getTableName();
    }

    @Override
    public void destroy() {
        drop();
    }
    

    /**
     * Pairs a row's KEY_INDEX with its column values, as returned by get.
     */
    private static class Result {
        public int index;
        public ContentValues values;
    }
}

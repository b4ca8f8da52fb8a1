/*
 * Stores one table row as cells keyed by column name, an insertion-ordered list of the same cells
 * for serialization, and a row state of NORMAL, EDIT, ADD or DELETE. Values are set and read by
 * column index or name; changing an existing cell's value marks that cell CELL_EDIT, which
 * cellStateAt reports. write and read exchange the row state, the cell count and each cell in
 * DataCell's format, and read matches each cell's column by name against this row's column list.
 */
package com.yunos.tv.database;

import android.util.Log;

import com.yunos.tv.lib.LogConst;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public final class DataRow {
    protected final static byte NORMAL = 0;
    protected final static byte ADD = 2;
    protected final static byte DELETE = 3;
    protected final static byte EDIT = 1;

    public final static byte CELL_EDIT = 1;
    public final static byte CELL_NORMAL = 0;

    private ArrayList<DataColumn> cols = null;
    /**
     * Keyed by the column's own name; getCol matches names ignoring case, but lookups here are
     * exact.
     */
    private HashMap<String, DataCell> values = null;
    private byte state = NORMAL;
    /**
     * Holds cells in the order they were first set or read; write walks this list, so serialized
     * order follows it rather than column order.
     */
    private ArrayList<DataCell> valuesList = null;
    private DataTable table;

    protected DataRow(ArrayList<DataColumn> cols, DataTable table) {
        this.cols = cols;
        values = new HashMap<String, DataCell>(cols.size());
        valuesList = new ArrayList<DataCell>();
        this.table = table;
    }

    public DataTable getDataTable() {
        return this.table;
    }

    /**
     * An out-of-range index throws; an in-range column that was never set returns null.
     */
    public final Object getValueAt(int colIndex) throws DatabaseErrorException {
        if (colIndex < 0 || colIndex >= cols.size()) {
            throw new DatabaseErrorException(this.getClass(), "table is not have column" + String.valueOf(colIndex));
        }
        DataColumn col = cols.get(colIndex);
        return getValueAt(col.getColName());
    }

    /**
     * Exact-name lookup: for a column named title, getValueAt("TITLE") returns null even though
     * setValueAt("TITLE", v) stores the value.
     */
    public final Object getValueAt(String colName) {
        Object value = null;
        if (values.containsKey(colName) == false) {
            value = null;
        } else {
            DataCell cell = values.get(colName);
            value = cell.getValue();
        }
        return value;
    }

    public final void setValueAt(int colIndex, Object value) throws DatabaseErrorException {
        if (colIndex < 0 || colIndex >= cols.size()) {
            throw new DatabaseErrorException(this.getClass(), "table is not have column" + String.valueOf(colIndex));
        }
        DataColumn col = cols.get(colIndex);
        this.setValueAt(col, value);
    }

    /**
     * Unknown names are ignored because getCol returns null.
     */
    public final void setValueAt(String colName, Object value) {
        DataColumn col = this.getCol(colName);
        if (col != null) {
            this.setValueAt(col, value);
        }
    }

    /**
     * 更新行
     */
    public final void edit() {
        this.state = EDIT;
    }

    /**
     * 删除行
     */
    public final void delete() {
        this.state = DELETE;
    }
    
    /**
     * The first assignment creates the cell in CELL_NORMAL state; later ones mark CELL_EDIT only
     * when the value differs by equals. Example: set 5, then 5 again stays CELL_NORMAL, then 6
     * gives CELL_EDIT. The row state is left as is; edit() changes it.
     */
    protected final void setValueAt(DataColumn col, Object value) {
        DataCell cell = values.get(col.getColName());
        if (cell == null) {
            cell = new DataCell();
            cell.setValue(value);
            cell.setColumn(col);
            values.put(col.getColName(), cell);
            valuesList.add(cell);
        } else if ((cell.getValue() != null && cell.getValue().equals(value) == false)
                || (cell.getValue() == null && cell.getValue() != value)) {
            cell.setState(DataRow.CELL_EDIT);
            cell.setValue(value);
        }
    }

    /**
     * 获取列的更新状态
     */
    protected final byte cellStateAt(String colName) {
        DataCell cell = values.get(colName);
        return cell == null ? DataRow.CELL_NORMAL : cell.getState();
    }

    protected byte getState() {
        return state;
    }

    protected void setState(byte state) {
        this.state = state;
    }

    /**
     * Linear, case-insensitive scan; null when no column matches.
     */
    private DataColumn getCol(String colName) {
        DataColumn d = null;
        for (DataColumn x : cols) {
            if (x.getColName().equalsIgnoreCase(colName)) {
                d = x;
                break;
            }
        }
        return d;
    }

    /**
     * Layout: state byte, int cell count, then each cell. Any exception, runtime ones from
     * DataCell.write included, is logged and wrapped.
     */
    protected static void write(DataOutputStream stream, DataRow row) throws DatabaseErrorException {
        try {
            stream.writeByte(row.state);
            int len = row.valuesList.size();
            stream.writeInt(len);
            for (int i = 0; i < len; i++) {
                DataCell cell = row.valuesList.get(i);
                DataCell.write(stream, cell);
            }
        } catch (Exception e) {
            Log.v(LogConst.TAG_DATABASE, "DataRow.write");
            throw new DatabaseErrorException(DataRow.class, row.getDataTable().getTableName() + "write datarow to bytearray error", e);
        }
    }

    /**
     * Cells are added on top of any the row already holds.
     */
    protected static void read(DataInputStream stream, DataRow row) throws DatabaseErrorException {
        try {
            row.state = stream.readByte();
            int len = stream.readInt();
            for (int i = 0; i < len; i++) {
                DataCell cell = new DataCell();
                DataCell.read(stream, cell);
                // A stored name missing from this row's columns yields null, and setColumn(null)
                // then throws NullPointerException, which passes through the IOException handler
                // unwrapped.
                DataColumn col = row.getCol(cell.getColName());
                cell.setColumn(col);
                row.values.put(cell.getColName(), cell);
                row.valuesList.add(cell);
            }
        } catch (IOException e) {
            Log.v(LogConst.TAG_DATABASE, "DataRow.read");
            throw new DatabaseErrorException(DataRow.class, "read datarow from bytearray error", e);
        }
    }
}

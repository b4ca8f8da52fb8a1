/*
 * Holds one column value of a row together with its column, type code and edit state, and converts
 * it to and from a binary stream. write emits a type code byte, a state byte, the column name as
 * UTF, then the value in a type-specific encoding; read consumes the same layout and decodes the
 * value by the stored type code. read leaves the column unset, so callers attach it afterwards
 * with setColumn, as DataRow.read does.
 */
package com.yunos.tv.database;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class DataCell {
    private Object value = null;
    private byte columnType;
    private String colName;
    private byte state;
    private DataColumn column;

    public DataCell() {
        value = null;
        state = DataRow.CELL_NORMAL;
    }

    protected final String getColName() {
        return colName;
    }

    protected final byte getState() {
        return state;
    }

    protected final void setState(byte s) {
        this.state = s;
    }

    protected final DataColumn getColumn() {
        return column;
    }

    /**
     * Copies the name and type code from the column so write can emit them; col must not be null.
     */
    protected final void setColumn(DataColumn col) {
        this.colName = col.getColName();
        this.columnType = col.getColType().getCode();
        this.column = col;
    }

    protected final Object getValue() {
        return value;
    }

    protected final void setValue(Object o) {
        this.value = o;
    }

    /**
     * Null values are replaced inside the cell before encoding: 0 for numeric kinds, an empty
     * string for text, and a one-element zero byte array for blobs, so the cell keeps that value
     * afterwards.
     */
    protected static void write(DataOutputStream stream, DataCell cell) throws DatabaseErrorException {
        try {
            stream.writeByte(cell.columnType);
            stream.writeByte(cell.state);
            stream.writeUTF(cell.colName);

            switch (cell.column.getColType()) {
                case COL_INT:
                    if (cell.value == null)
                        cell.value = 0;
                    // Numbers go through their string form, so a Long 7 or the String "7" both
                    // encode as int 7; a non-numeric string throws NumberFormatException, which
                    // the IOException handler does not catch.
                    stream.writeInt(Integer.valueOf(cell.value.toString()));
                    break;
                case COL_REAL:
                    if (cell.value == null)
                        cell.value = 0;
                    // Same string conversion as for ints, e.g. the Double 1.5 is written as float
                    // 1.5.
                    stream.writeFloat(Float.valueOf(cell.value.toString()));
                    break;
                case COL_STRING:
                case COL_TEXT:
                    if (cell.value == null)
                        cell.value = "";
                    // writeUTF fails with an IOException when the encoded text exceeds 65535
                    // bytes; it is wrapped below.
                    stream.writeUTF(cell.value.toString());
                    break;
                case COL_BLOB:
                    if (cell.value == null)
                        cell.value = new byte[1];
                    byte[] data = (byte[]) cell.value;
                    // Blobs are length-prefixed: a 4-byte count followed by the raw bytes; a value
                    // that is not a byte[] throws ClassCastException.
                    stream.writeInt(data.length);
                    stream.write(data);
                    break;
                case COL_NUMERIC:
                    if (cell.value == null)
                        cell.value = 0;
                    stream.writeDouble(Double.valueOf(cell.value.toString()));
                    break;
            }
        } catch (IOException e) {
            throw new DatabaseErrorException(DataCell.class, "database row transfer to bytearray error", e);
        }
    }

    protected static DataCell read(DataInputStream stream, DataCell cell) throws DatabaseErrorException {
        try {
            cell.columnType = stream.readByte();
            cell.state = stream.readByte();
            cell.colName = stream.readUTF();
            // A code with no match gives null, and switching on null throws NullPointerException.
            DataColumnTypeEnum t = DataColumnTypeEnum.getDataTypeByCode(cell.columnType);
            switch (t) {
                case COL_INT:
                    cell.value = stream.readInt();
                    break;
                case COL_REAL:
                    cell.value = stream.readFloat();
                    break;
                case COL_STRING:
                case COL_TEXT:
                    cell.value = stream.readUTF();
                    break;
                case COL_BLOB:
                    int len = stream.readInt();
                    byte[] data = new byte[len];
                    // When fewer than len bytes arrive, the mismatch is reported through
                    // printException and the array, with its unread tail left zero, is still
                    // stored.
                    if (stream.read(data, 0, len) != len) {
                        DatabaseErrorException.printException(DataCell.class, "read blob data error", null);
                    }
                    cell.value = data;
                    break;
                case COL_NUMERIC:
                    cell.value = stream.readDouble();
                    break;
            }
        } catch (IOException e) {
            throw new DatabaseErrorException(DataCell.class, "read database row form bytearray error", e);
        }
        return cell;
    }
}

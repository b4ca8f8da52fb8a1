/*
 * Lists the column storage kinds, each with a one-byte code used as the type tag in DataCell's
 * binary format and the Java type it maps to. getDataTypeByCode scans every value in order and
 * returns null when no code matches, such as 0 or 7.
 */
package com.yunos.tv.database;

public enum DataColumnTypeEnum {
    /**
     * 整型数据存储
     */
    COL_INT(1, int.class),
    /**
     * 字符串
     */
    COL_STRING(2, String.class),
    /**
     * 二进制数据
     */
    COL_BLOB(3, byte[].class),
    /**
     * 文本字段
     */
    COL_TEXT(4, String.class),
    /**
     * 数字型
     */
    COL_NUMERIC(5, double.class),
    /**
     * 浮点型
     */
    COL_REAL(6, float.class);

    private DataColumnTypeEnum(int type, Class<?> dclass) {
        this.code = (byte) type;
        this.dataType = dclass;
    }

    private byte code;
    private Class<?> dataType;

    public final byte getCode() {
        return code;
    }

    public final Class<?> getDataType() {
        return dataType;
    }

    public static DataColumnTypeEnum getDataTypeByCode(byte code) {
        DataColumnTypeEnum t = null;
        for (DataColumnTypeEnum x : DataColumnTypeEnum.values()) {
            if (x.getCode() == code) {
                t = x;
                break;
            }
        }
        return t;
    }
}

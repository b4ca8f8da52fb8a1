/*
 * Describes one table column: name, storage type, declared length and whether null is allowed,
 * with the shorter constructors defaulting length to 0 and allowNull to true. buildDeclareSql
 * turns it into a SQL column declaration fragment.
 */
package com.yunos.tv.database;

public final class DataColumn {
    private String colName = null;
    private DataColumnTypeEnum colType = DataColumnTypeEnum.COL_STRING;
    private int length = 0;
    private boolean allowNull = true;

    public DataColumn(String colName, DataColumnTypeEnum colType, int length, boolean allowNull) {
        this.colName = colName;
        this.colType = colType;
        this.length = length;
        this.allowNull = allowNull;
    }

    public DataColumn(String colName, DataColumnTypeEnum colType, int length) {
        this(colName, colType, length, true);
    }

    public DataColumn(String colName, DataColumnTypeEnum colType) {
        this(colName, colType, 0);
    }

    public final String getColName() {
        return colName;
    }

    public final DataColumnTypeEnum getColType() {
        return colType;
    }

    public final int getLength() {
        return length;
    }

    public final boolean getAllowNull() {
        return allowNull;
    }

    /**
     * 创建列的声明语句
     */
    protected final String buildDeclareSql() {
        // Example: name title, COL_STRING, length 64, allowNull false gives "title varchar(64) not
        // null ". COL_NUMERIC and COL_REAL take the default branch and get no type keyword, e.g.
        // "score ".
        StringBuilder sb = new StringBuilder();
        sb.append(this.colName);
        switch (this.colType) {
            case COL_INT:
                sb.append(" INTEGER ");
                break;
            case COL_STRING:
                // With the default length 0 this emits varchar(0).
                sb.append(" varchar(" + this.length + ") ");
                break;
            case COL_BLOB:
                sb.append(" BLOB ");
                break;
            case COL_TEXT:
                sb.append(" TEXT ");
                break;
            default:
                break;
        }
        if (this.allowNull == false) {
            sb.append("not null ");
        }
        return sb.toString();
    }

}

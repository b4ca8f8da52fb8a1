/*
 * Value types a schema can give a column; createSchema uses TEXT.
 */
package com.yunos.tv.model;

public enum MetaType {
    INTEGER, REAL, TEXT, BLOB
}

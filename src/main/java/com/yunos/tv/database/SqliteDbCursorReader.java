/*
 * Callback that SqliteDBHelper.query hands an open cursor to, with a result slot a reader may set
 * and read back.
 */
package com.yunos.tv.database;

import android.database.Cursor;

abstract class SqliteDbCursorReader {

    abstract void readCursor(Cursor c);

    private Object result;

    final Object getResult() {
        return result;
    }

    final void setResult(Object result) {
        this.result = result;
    }
}

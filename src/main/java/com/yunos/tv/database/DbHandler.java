/*
 * Handler on the manager's looper that runs DataTable.update for ACTION_UPDATE_TABLE messages,
 * whose obj must be a DataTable; other codes do nothing.
 */
package com.yunos.tv.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class DbHandler extends Handler {

    public static final int ACTION_CREATE_DATABASE = 1;// 预留
    public static final int ACTION_CREATE_TABLE = 2;// 预留
    public static final int ACTION_UPDATE_TABLE = 3;

    public DbHandler(Context context, Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ACTION_UPDATE_TABLE: {
                ((DataTable) msg.obj).update();
            }
        }
    }
}

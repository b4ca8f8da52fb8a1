/*
 * Process-wide singleton that owns a background thread with its own Looper and DbHandler.
 * updateAsynchronous reaches update here, which waits until run has built the handler and then
 * posts the table, so database writes for posted tables run on that thread. setApplicationContext
 * and setApplicationPath forward to DataBaseVisitQueue, and getDataTable looks a table up through
 * it, giving null when the lookup fails.
 */
package com.yunos.tv.database;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

/**
 * 使用顺序：1. setApplicationContext 2. setApplicationPath 3. getDataTable
 */
public final class DbManager implements Runnable {
    private Looper looper;
    private Context context;
    private DbHandler handler;
    private static final String THREAD_NAME = "DatabasesListener";
    /**
     * Built on the first instance() call, which also starts the thread that runs run.
     */
    private static DbManager manager = null;

    protected DbManager() {
    };

    /**
     * 框架启动入口。
     */
    public static DbManager instance() {
        if (manager == null) {
            manager = new DbManager();
            new Thread(manager).start();
        }

        // Makes sure DataBaseVisitQueue exists whenever the manager is handed out.
        DataBaseVisitQueue.instance();
        return manager;
    }

    /**
     * 数据库管理，只有应用启动时调用一次，才能执行。
     * 
     * @param context
     */
    public void setApplicationContext(Context context) {
        this.context = context;
        DataBaseVisitQueue.instance().setApplicationContext(context);
    }

    /**
     * 数据库管理，只有应用启动时调用一次，才能执行。 设置应用的存放路径。
     */
    public void setApplicationPath(String applicationPath) {
        DataBaseVisitQueue.instance().setApplicationPath(applicationPath);
    }

    @Override
    public void run() {
        Thread.currentThread().setName(DbManager.THREAD_NAME);
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        looper = Looper.myLooper();

        // A new thread normally has no Looper yet, so one is prepared here before the handler is
        // built.
        if (looper == null) {
            Looper.prepare();
            looper = Looper.myLooper();
        }

        // Creates the handler under the same monitor as update, and wakes an update waiting for it.
        synchronized (this) {
            // The handler is built on this thread so its messages run here; it ignores the
            // context, which may still be null.
            handler = new DbHandler(context, looper);
            notifyAll();
        }

        // Blocks here, handling posted messages for the life of the thread.
        Looper.loop();
    }

    /**
     * Waits until run has created the handler, then hands the table to the manager's thread.
     */
    public void update(DataTable table) {
        synchronized (this) {
            // The loop covers spurious wakeups; an interrupt is ignored and waiting goes on.
            while (handler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            Message msg = handler.obtainMessage(DbHandler.ACTION_UPDATE_TABLE, table);
            handler.sendMessage(msg);
        }
    }

    public DataTable getDataTable(Class<? extends DataSet> db,
            Class<? extends DataTable> tb) {
        synchronized (this) {
            DataTable dt;

            try {
                dt = DataBaseVisitQueue.instance().getDataset(db).getTable(tb);
            } catch (DatabaseErrorException e) {
                dt = null;
            }
            return dt;
        }
    }

}

/*
 * Keeps one shared registry that opens each DataSet subclass once per existing database file and
 * lets only one write run at a time per database class. getDataset builds the DataSet by
 * reflection, calls create with the stored application context, and caches it by class; the cached
 * entry is reused only while its file still exists under the application path's databases folder.
 * updateDataTable makes sure the table's database is open, claims that database class in
 * opeatorTable, writes the table, and releases the claim in finally. getDataset and hasDataset
 * read the context and path given to the setters.
 */
package com.yunos.tv.database;

import android.content.Context;

import com.yunos.tv.lib.ObjectUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class DataBaseVisitQueue {
    /**
     * Lazily created single instance, guarded by the obj lock in instance().
     */
    private static DataBaseVisitQueue queue = null;
    private Map<Class<? extends DataSet>, DataSet> databases = new HashMap<Class<? extends DataSet>, DataSet>();
    private String applicationPath = null;
    private Context context = null;
    private static Object obj = new Object();

    private DataBaseVisitQueue() {
    }

    public static DataBaseVisitQueue instance() {
        synchronized (obj) {
            if (queue == null) {
                queue = new DataBaseVisitQueue();
            }
        }
        return queue;
    }

    public void setApplicationContext(Context context) {
        this.context = context;
    }

    public void setApplicationPath(String path) {
        applicationPath = path;
    }

    /**
     * Re-creates the DataSet whenever hasDataset reports false, including when a cached entry's
     * file has been deleted; the new instance replaces the old one in the map. Throws when
     * reflection returns null.
     */
    public synchronized DataSet getDataset(Class<? extends DataSet> dclass) throws DatabaseErrorException {
        if (!hasDataset(dclass)) {
            synchronized (this) {
                DataSet db = (DataSet) ObjectUtil.newInstance(dclass);
                if (db == null) {
                    throw new DatabaseErrorException(this.getClass(), "can not create database", null);
                }
                db.create(context, db.getDbName(), db.getCursoFactory(), db.getVersion());
                databases.put(dclass, db);
            }
        }
        return databases.get(dclass);
    }

    private boolean hasDataset(Class<? extends DataSet> dclass) {
        boolean result = false;
        if (databases.containsKey(dclass)) {
            // Example: path /data/data/app and DataSet class a.b.MyDb gives
            // /data/data/app/databases/a.b.MyDb.db; a null path gives a path starting with "null"
            // that will not exist, so the set is re-created on each call.
            File f = new File(this.applicationPath + File.separator + "databases" + File.separator
                    + databases.get(dclass).getDbName());
            result = f.exists(); // 判断数据库文件是否存在
        }
        return result;
    }

    /**
     * Database classes being written right now; while a class is here, other updateDataTable calls
     * on the same database wait.
     */
    Set<Class<? extends DataSet>> opeatorTable = new HashSet<Class<? extends DataSet>>();

    /**
     * Waits on this monitor in 2 ms steps until no other writer holds the table's database class,
     * then claims it. Interruptions are swallowed and the loop keeps waiting.
     */
    private void synchronizedDataTable(DataTable dt) throws DatabaseErrorException {
        synchronized (this) {
            if (this.opeatorTable.contains(dt.getDatabase()) == true) {
                do {
                    try {
                        this.wait(2);
                    } catch (InterruptedException e) {
                    }
                } while (this.opeatorTable.contains(dt.getDatabase()));
            }
            this.opeatorTable.add(dt.getDatabase());
        }
    }

    public void updateDataTable(DataTable dt) throws DatabaseErrorException {
        // Puts this table's DataSet in the cache before the write.
        this.getDataset(dt.getDatabase());
        this.synchronizedDataTable(dt);
        try {
            dt.writeDatabase();
        } finally {
            // Releasing in finally keeps a failed write from blocking later writers on the same
            // database.
            synchronized (this) {
                this.opeatorTable.remove(dt.getDatabase());
            }
        }
    }
}

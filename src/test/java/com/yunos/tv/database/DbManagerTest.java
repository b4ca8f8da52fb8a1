/*
 * Exercises DbManager's table layer against a SQLite database described by MusicDb. Each table
 * class fixes a table name, key fields and columns. The SongTable subclasses keep its three
 * columns and database but change the key, or make it an identity key, so each test probes one key
 * rule. Rows are staged with newRow and addRow, changed with edit or delete, written with update
 * or updateAsynchronous, and read back with select through names. setUp points the shared
 * DbManager at the application's context and data directory before any table is fetched.
 */
package com.yunos.tv.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    public static class MusicDb extends DataSet {
        protected int getVersion() {
            return 1;
        }

        protected List<Class<? extends DataTable>> getDbTables() {
            // Only these two tables are listed here, although every table class below also names
            // MusicDb as its database.
            return Arrays.<Class<? extends DataTable>>asList(SongTable.class, TagTable.class);
        }

        protected SQLiteDatabase.CursorFactory getCursoFactory() {
            return null;
        }
    }

    public static class SongTable extends DataTable {
        /**
         * A two-column key: several songs share album_id 7 and are told apart by id.
         */
        protected String getKeyFields() {
            return "album_id,id";
        }

        public String getTableName() {
            return "song";
        }

        protected void onCreateColumns(ArrayList<DataColumn> cols) {
            cols.add(new DataColumn("album_id", DataColumnTypeEnum.COL_INT));
            cols.add(new DataColumn("id", DataColumnTypeEnum.COL_INT));
            cols.add(new DataColumn("name", DataColumnTypeEnum.COL_STRING, 32));
        }

        protected Class<? extends DataSet> getDatabase() {
            return MusicDb.class;
        }
    }

    public static class TagTable extends SongTable {
        protected String getKeyFields() {
            return "id";
        }

        public String getTableName() {
            return "tag";
        }

        /**
         * The identity flag combined with the id key lets the database assign ids, as the second
         * test shows.
         */
        protected boolean isIdentity() {
            return true;
        }
    }

    public static class AlbumTable extends SongTable {
        /**
         * The key name album_id contains the column name id, which is the case the test on
         * AlbumTable covers.
         */
        protected String getKeyFields() {
            return "album_id";
        }

        public String getTableName() {
            return "album";
        }
    }

    public static class NamedTable extends SongTable {
        protected String getKeyFields() {
            // The key is the string column name, which the test on NamedTable leaves unset.
            return "name";
        }

        public String getTableName() {
            return "named";
        }
    }

    public static class NoKeyTable extends SongTable {
        protected String getKeyFields() {
            // An empty key list; the last test expects no table to be created for it.
            return "";
        }

        public String getTableName() {
            return "nokey";
        }
    }

    private DbManager manager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        manager = DbManager.instance();
        manager.setApplicationContext(app);
        manager.setApplicationPath(app.getApplicationInfo().dataDir);
    }

    /**
     * Runs the select into the table, then joins each row's id and name with no separator, so id 1
     * with name "s1" gives "1s1". The trailing space is trimmed.
     */
    private static String names(DataTable table, String sql) {
        table.select(sql);
        StringBuilder names = new StringBuilder();
        for (DataRow row : table.getRows()) {
            names.append(row.getValueAt("id")).append(row.getValueAt("name")).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void rowsAreInsertedThenChangedAndDeletedOnTheManagersThread() throws Exception {
        DataTable songs = manager.getDataTable(MusicDb.class, SongTable.class);
        for (int id = 1; id <= 3; id++) {
            DataRow row = songs.newRow();
            row.setValueAt("album_id", 7);
            row.setValueAt("id", id);
            row.setValueAt("name", "s" + id);
            songs.addRow(row);
        }
        // One update writes all three staged rows.
        songs.update();
        assertEquals("1s1 2s2 3s3", names(songs, "select * from song order by id"));

        // Row 0 is renamed and row 1 deleted; both changes go out together in the asynchronous
        // write.
        DataRow first = songs.getRows().get(0);
        first.setValueAt("name", "first");
        first.edit();
        songs.getRows().get(1).delete();
        songs.updateAsynchronous();
        // A second table object reads the database so the check sees written data rather than the
        // first object's rows. It polls every 10 ms and fails after 10 seconds.
        DataTable reader = manager.getDataTable(MusicDb.class, SongTable.class);
        long deadline = System.currentTimeMillis() + 10000;
        while (!names(reader, "select * from song order by id").equals("1first 3s3")) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    @Test
    public void identityKeysAreGivenByTheDatabaseAndWrittenRowsAreNotWrittenAgain() {
        DataTable tags = manager.getDataTable(MusicDb.class, TagTable.class);
        for (String name : new String[] {"a", "b"}) {
            DataRow row = tags.newRow();
            row.setValueAt("album_id", 1);
            row.setValueAt("name", name);
            tags.addRow(row);
            // Each row is written on its own with id unset, so the database gives them 1 and 2 in
            // order.
            tags.update();
        }
        assertEquals("1a 2b", names(tags, "select * from tag order by id"));
        tags.getRows().get(0).delete();
        tags.update();
        // After the delete is written, the table's own row list holds one row, and the database
        // keeps only "2b".
        assertEquals(1, tags.getRows().size());
        assertEquals("2b", names(tags, "select * from tag"));
    }

    @Test
    public void aSingleKeyLeftUnsetTakesTheNextKey() {
        DataTable named = manager.getDataTable(MusicDb.class, NamedTable.class);
        for (int id = 1; id <= 2; id++) {
            DataRow row = named.newRow();
            row.setValueAt("id", id);
            // The name key is never set. The expected "11 22" means each row got the name "1" and
            // then "2".
            named.addRow(row);
        }
        named.update();
        assertEquals("11 22", names(named, "select * from named order by id"));
    }

    @Test
    public void aColumnWhoseNameIsInsideTheKeyNameIsUpdated() {
        DataTable albums = manager.getDataTable(MusicDb.class, AlbumTable.class);
        DataRow row = albums.newRow();
        row.setValueAt("album_id", 7);
        row.setValueAt("id", 5);
        albums.addRow(row);
        albums.update();
        names(albums, "select * from album");
        // The id is set as the string "6" while the album_id key stays 7. The read-back "6null"
        // shows the id changed and the never-set name is null.
        albums.getRows().get(0).setValueAt("id", "6");
        albums.getRows().get(0).edit();
        albums.update();
        assertEquals("6null", names(albums, "select * from album"));
    }

    @Test
    public void aTableWithoutKeyFieldsIsLeftUncreated() {
        DataTable table = manager.getDataTable(MusicDb.class, NoKeyTable.class);
        // sqlite_master lists the database's tables, so zero rows means no table named nokey
        // exists.
        table.select("select * from sqlite_master where name='nokey'");
        assertEquals(0, table.getRowsCount());
    }

    @Test
    public void aFailedDeleteOrUpdateReportsNoRows() throws Exception {
        // The DataSet is taken straight from DataBaseVisitQueue. Deleting from or updating a table
        // that doesn't exist is expected to return 0 rows.
        DataSet db = DataBaseVisitQueue.instance().getDataset(MusicDb.class);
        ContentValues values = new ContentValues();
        values.put("name", "x");
        assertEquals(0, db.delete("missing", "id='1'"));
        assertEquals(0, db.update("missing", values, "id=?", new String[] {"1"}));
    }
}

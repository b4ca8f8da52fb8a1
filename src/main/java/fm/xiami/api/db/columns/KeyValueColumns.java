/*
 * Column names for a key-value table. KEY is marked unique, and besides the value and expiry
 * columns it declares two spare backup columns, one with the default type and one INTEGER.
 */
package fm.xiami.api.db.columns;

import android.provider.BaseColumns;

import fm.xiami.annotation.Column;

/**
 * Columns of a key-value table, used to store strings temporarily.
 */
public class KeyValueColumns implements BaseColumns {
    
    @Column(unique = true)
    public static final String KEY = "_key";
    
    @Column
    public static final String VAULE = "_value";
    
    @Column
    public static final String EXPIREDAT = "_expired_at";
    
    @Column
    public static final String BACKUP1 = "backup1";
    
    @Column(type = Column.Type.INTEGER)
    public static final String BACKUP_INT1 = "backup_int1";
}

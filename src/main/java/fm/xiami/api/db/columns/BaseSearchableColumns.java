/*
 * Column-name constants for a searchable table, on top of the BaseColumns names; SEARCHABLE
 * carries the @Column mark, ROWID does not.
 */
package fm.xiami.api.db.columns;

import android.provider.BaseColumns;

import fm.xiami.annotation.Column;

public interface BaseSearchableColumns extends BaseColumns {
    @Column
    public static final String SEARCHABLE = "searchable";
    public static final String ROWID = "rowid";
}

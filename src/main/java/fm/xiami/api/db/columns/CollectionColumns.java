/*
 * Collection table column names, each marked @Column; the id is declared INTEGER, while the name
 * and logo columns take the annotation's default type.
 */
package fm.xiami.api.db.columns;

import android.provider.BaseColumns;

import fm.xiami.annotation.Column;

public interface CollectionColumns extends BaseColumns {
    @Column(type = Column.Type.INTEGER)
    public static final String COLLECTION_ID = "collection_id";
    @Column
    public static final String COLLECTION_NAME = "collection_name";
    @Column
    public static final String COLLECTION_LOGO = "collection_logo";    
}

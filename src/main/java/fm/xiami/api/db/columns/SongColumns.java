/*
 * Column names for a song table, each marked @Column. SONG_ID and SONG_TYPE are declared INTEGER,
 * the rest keep the default type, and LYRIC_URL maps to the column name lrc_url.
 */
package fm.xiami.api.db.columns;

import android.provider.BaseColumns;

import fm.xiami.annotation.Column;

public interface SongColumns extends BaseColumns {
    @Column(type = Column.Type.INTEGER)
    public static final String SONG_ID = "song_id";

    @Column
    public static final String SONG_NAME = "song_name";

    @Column
    public static final String SINGERS = "singers";

    @Column(type = Column.Type.INTEGER)
    public static final String SONG_TYPE = "song_type";

    @Column
    public static final String MP3_URL = "mp3_url";
    
    @Column
    public static final String LYRIC_URL = "lrc_url";
}

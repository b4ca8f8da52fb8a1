/*
 * Feeds replies in the status-wrapped format to SongsParser, RadioParser and ShareServiceParser,
 * checks the fields they map, and checks that a failed status raises ResponseFailException
 * carrying the reply's msg.
 */
package fm.xiami.api.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import fm.xiami.api.ShareService;
import fm.xiami.api.Song;
import fm.xiami.exception.ResponseFailException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseJSONParserTest {
    /**
     * One song object, reused in the song list and inside the radio.
     */
    private static final String SONG = "{\"song_id\":3001,\"album_id\":2001,\"artist_id\":1001,\"name\":\"Wind\","
            + "\"logo\":\"http://h/c.png\",\"location\":\"http://h/a.wav\",\"album_name\":\"Al\","
            + "\"artist_name\":\"Ar\",\"lyric\":\"http://h/a.lrc\",\"grade\":2}";

    @Test
    public void oldRepliesParseAndAFailedStatusThrowsItsMessage() throws Exception {
        List<Song> songs = new SongsParser().parse("{\"status\":\"ok\",\"songs\":[" + SONG + "]}");
        // location maps to the file URL, lyric to the lyric file and grade to the song type.
        assertEquals("http://h/a.wav", songs.get(0).getFileUrl());
        assertEquals("http://h/a.lrc", songs.get(0).getLrcFile());
        assertEquals(2, songs.get(0).getSongType());
        assertNotNull(new RadioParser().parse("{\"status\":\"ok\",\"radio\":{\"id\":11,\"name\":\"R\","
                + "\"logo\":\"http://h/r.png\",\"songs\":[" + SONG + "]}}"));
        List<ShareService> services = new ShareServiceParser().parse("{\"status\":\"ok\",\"services\":[{"
                + "\"name\":\"W\",\"service_id\":\"sina\",\"binded\":\"true\",\"nickname\":\"N\",\"service_icon\":\"i\"}]}");
        // binded arrives as the string true and is read as Boolean.TRUE.
        assertEquals(Boolean.TRUE, services.get(0).getIsBinded());
        try {
            new SongsParser().parse("{\"status\":\"failed\",\"msg\":\"no songs\"}");
            // Reached only if the failed reply parses instead of throwing.
            fail();
        } catch (ResponseFailException e) {
            assertEquals("no songs", e.getMessage());
        }
    }
}

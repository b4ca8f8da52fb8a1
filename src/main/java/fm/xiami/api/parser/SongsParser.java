/*
 * Parses the songs array of a response into a Song list through the shared parseSongs helper.
 */
package fm.xiami.api.parser;

import fm.xiami.api.Song;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse xiami songs API response
 */
public class SongsParser extends BaseJSONParser<List<Song>> {
    @Override
    public List<Song> parse(JSONObject jo) throws JSONException {
        return parseSongs(jo.getJSONArray("songs"));
    }
}

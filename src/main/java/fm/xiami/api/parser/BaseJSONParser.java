/*
 * Shared base for JSON response parsers. parse(String) turns the text into a JSONObject and lets
 * checkStatus reject any response whose status is not ok. It then hands the object to the
 * subclass's parse(JSONObject). The static parseSongs and the instance parseSimpleSongs convert a
 * JSONArray of song objects into Song lists for subclasses to reuse. No state is kept between
 * calls.
 */
package fm.xiami.api.parser;

import fm.xiami.api.Song;
import fm.xiami.exception.ResponseFailException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class should not be instantiated. Define some JSON parse helper methods and status code
 */
@Deprecated
public abstract class BaseJSONParser<T> implements Parser<T> {
    
    /**
     * Returns true only when status equals "ok" exactly. For {"status":"fail","msg":"x"} it throws
     * ResponseFailException("x"), and a missing status or msg field raises JSONException instead.
     */
    public static boolean checkStatus(JSONObject jo) throws JSONException, ResponseFailException {
        String status = jo.getString("status");
        if (!"ok".equals(status)) {
            String msg = jo.getString("msg");
            throw new ResponseFailException(msg);
        }
        return true;
    }
    
    @Override
    public T parse(String jsonStr) throws JSONException, ResponseFailException {
        JSONObject jo = new JSONObject(jsonStr);
        return checkStatus(jo) ? parse(jo) : null;
    }

    /**
     * Each listed field is required: a missing or ill-typed one throws JSONException and the whole
     * list is lost. grade is optional and leaves the song type unset when absent. An empty array
     * gives an empty list.
     */
    public static List<Song> parseSongs(JSONArray jArray) throws JSONException {
        List<Song> songs = new ArrayList<Song>();
        int size = jArray.length();
        for (int i = 0; i < size; i++) {
            Song song = new Song();
            JSONObject jo = jArray.getJSONObject(i);
            song.setSongId(jo.getInt("song_id"));
            song.setAlbumId(jo.getInt("album_id"));
            song.setArtistId(jo.getInt("artist_id"));
            song.setName(jo.getString("name"));
            song.setCover(jo.getString("logo"));
            song.setFileUrl(jo.getString("location"));
            song.setAlbumName(jo.getString("album_name"));
            song.setArtistName(jo.getString("artist_name"));
            song.setLrcFile(jo.getString("lyric"));
            if(jo.has("grade")){
            	song.setSongType(jo.getInt("grade"));
            }
            songs.add(song);
        }
        return songs;
    }
    
    /**
     * Lighter variant that fills only id, name and artist name; the other Song fields are not set
     * here.
     */
    public List<Song> parseSimpleSongs(JSONArray jArray) throws JSONException {
    	List<Song> songs = new ArrayList<Song>();
    	int size = jArray.length();
    	for (int i = 0; i < size; i++) {
    		Song song = new Song();
    		JSONObject jo = jArray.getJSONObject(i);
    		song.setSongId(jo.getInt("song_id"));
    		song.setName(jo.getString("name"));
    		song.setArtistName(jo.getString("artist_name"));
    		songs.add(song);
    	}
    	return songs;
    }
}

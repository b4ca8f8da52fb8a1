/*
 * Part of the local stand-in for the remote music API and its web host (see LocalApiServer): the
 * catalog that every reply is computed from, read from catalog.json beside this class, with the
 * row shapes that the app's parsers read.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalog {

    final JsonObject root;
    final String apiKey;
    final String apiSecret;
    final JsonObject user;
    final Map<Integer, JsonObject> artists = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> albums = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> songs = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> collects = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> radios = new LinkedHashMap<Integer, JsonObject>();

    static Catalog load() throws IOException {
        try (InputStream in = Catalog.class.getResourceAsStream("catalog.json")) {
            if (in == null) {
                throw new IOException("catalog.json is not on the class path");
            }
            return new Catalog(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject());
        }
    }

    private Catalog(JsonObject root) {
        this.root = root;
        apiKey = root.get("api_key").getAsString();
        apiSecret = root.get("api_secret").getAsString();
        user = root.getAsJsonObject("user");
        index(artists, root.getAsJsonArray("artists"));
        index(albums, root.getAsJsonArray("albums"));
        index(songs, root.getAsJsonArray("songs"));
        index(collects, root.getAsJsonArray("collects"));
        for (JsonElement g : root.getAsJsonArray("radio_groups")) {
            for (JsonElement r : g.getAsJsonObject().getAsJsonArray("radios")) {
                JsonObject radio = r.getAsJsonObject();
                radio.addProperty("type", g.getAsJsonObject().get("type").getAsInt());
                radios.put(id(radio), radio);
            }
        }
    }

    private static void index(Map<Integer, JsonObject> map, JsonArray items) {
        for (JsonElement e : items) {
            map.put(id(e.getAsJsonObject()), e.getAsJsonObject());
        }
    }

    static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    static String name(JsonObject o) {
        return o.get("name").getAsString();
    }

    JsonObject albumOf(JsonObject song) {
        return albums.get(song.get("album").getAsInt());
    }

    JsonObject artistOf(JsonObject album) {
        return artists.get(album.get("artist").getAsInt());
    }

    String lang(JsonObject o) {
        return o.has("lang") ? o.get("lang").getAsString() : lang(albumOf(o));
    }

    /** A song's plays; for an album, artist, collect or radio the sum of its songs' plays. */
    int plays(JsonObject o) {
        if (o.has("plays")) {
            return o.get("plays").getAsInt();
        }
        int sum = 0;
        for (JsonObject song : o.has("songs") ? songsOf(o) : songs.values()) {
            JsonObject album = albumOf(song);
            if (o.has("songs") || album == o || artistOf(album) == o) {
                sum += plays(song);
            }
        }
        return sum;
    }

    List<JsonObject> songsOfAlbum(JsonObject album) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject song : songs.values()) {
            if (song.get("album").getAsInt() == id(album)) {
                list.add(song);
            }
        }
        return list;
    }

    List<JsonObject> songsOf(JsonObject collectOrRadio) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : collectOrRadio.getAsJsonArray("songs")) {
            list.add(songs.get(e.getAsInt()));
        }
        return list;
    }

    /** Most played first. */
    Comparator<JsonObject> byPlays() {
        return Comparator.comparingInt((JsonObject o) -> plays(o)).reversed();
    }

    /** The colour of a cover: kind is artist, album, collect, radio, user or service. */
    String color(String kind, String key) {
        JsonObject o = null;
        switch (kind) {
            case "artist": o = artists.get(Integer.valueOf(key)); break;
            case "album": o = albums.get(Integer.valueOf(key)); break;
            case "collect": o = collects.get(Integer.valueOf(key)); break;
            case "radio": o = radios.get(Integer.valueOf(key)); break;
            case "user": o = key.equals(user.get("user_id").getAsString()) ? user : null; break;
            case "service": o = service(key); break;
            default: break;
        }
        return o == null ? null : o.get("color").getAsString();
    }

    JsonObject service(String serviceId) {
        for (JsonElement e : user.getAsJsonArray("services")) {
            if (e.getAsJsonObject().get("service_id").getAsString().equals(serviceId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String cover(String base, String kind, Object id) {
        return base + "/cover/" + kind + "/" + id + "_1.png";
    }

    // Row shapes. Where the app's readers of one reply use different key names, both are sent.

    JsonObject artistRow(JsonObject a, String base) {
        JsonObject row = new JsonObject();
        row.addProperty("artist_id", id(a));
        row.addProperty("artist_name", name(a));
        row.addProperty("name", name(a));
        row.addProperty("logo", cover(base, "artist", id(a)));
        return row;
    }

    JsonObject albumRow(JsonObject al, String base) {
        JsonObject row = albumPart(al, base);
        row.addProperty("title", name(al));
        row.addProperty("is_play", songsOfAlbum(al).isEmpty() ? 0 : 1);
        return row;
    }

    /** The album and artist keys that album and song rows share. */
    private JsonObject albumPart(JsonObject al, String base) {
        JsonObject a = artistOf(al);
        JsonObject row = new JsonObject();
        row.addProperty("album_id", id(al));
        row.addProperty("album_name", name(al));
        row.addProperty("artist_id", id(a));
        row.addProperty("artist_name", name(a));
        row.addProperty("logo", cover(base, "album", id(al)));
        row.addProperty("album_logo", cover(base, "album", id(al)));
        return row;
    }

    JsonObject songRow(JsonObject s, String base) {
        JsonObject row = albumPart(albumOf(s), base);
        row.addProperty("song_id", id(s));
        row.addProperty("id", id(s));
        row.addProperty("name", name(s));
        row.addProperty("song_name", name(s));
        row.addProperty("singers", row.get("artist_name").getAsString());
        row.addProperty("listen_file", base + "/audio/" + id(s) + ".wav");
        row.addProperty("location", base + "/audio/" + id(s) + ".wav");
        row.addProperty("lyric", base + "/lyric/" + id(s) + ".lrc");
        return row;
    }

    JsonArray songRows(List<JsonObject> list, String base) {
        JsonArray rows = new JsonArray();
        for (JsonObject s : list) {
            rows.add(songRow(s, base));
        }
        return rows;
    }

    JsonObject collectRow(JsonObject c, String base) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id(c));
        row.addProperty("name", name(c));
        row.addProperty("logo", cover(base, "collect", id(c)));
        return row;
    }

    JsonObject radioRow(JsonObject r, String base) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id(r));
        row.addProperty("name", name(r));
        row.addProperty("type", r.get("type").getAsInt());
        row.addProperty("logo", cover(base, "radio", id(r)));
        return row;
    }

    JsonObject userRow(String base) {
        JsonObject row = new JsonObject();
        for (String key : new String[] {"user_id", "email", "nick_name"}) {
            row.add(key, user.get(key));
        }
        String avatar = cover(base, "user", user.get("user_id").getAsString());
        row.addProperty("avatar", avatar);
        row.addProperty("avatar_url", avatar);
        return row;
    }
}

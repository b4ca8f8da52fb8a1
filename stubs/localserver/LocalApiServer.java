/*
 * Stands in for the remote music API server and its web host, which can't be reached from here.
 * A small HTTP server on 127.0.0.1 (any free port) answers the API methods, the token endpoint and
 * the /app/android/ pages that the app calls, and the cloud zone's storage service under /api/zone/.
 * Each reply is computed from the request and from the
 * catalog in catalog.json beside this class. It also serves the covers (solid-colour PNGs), the
 * audio (short WAV tones) and the lyrics (LRC) that its replies point at, and an avatar uploaded
 * to it. start() points both host settings at it. A new endpoint is one more entry in mMethods,
 * mPages or listen().
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class LocalApiServer {

    private static final int PAGE_SIZE = 20;
    private static final int ARTIST_ALBUMS_PAGE_SIZE = 10;
    private static final int RECOMMEND_SIZE = 10;
    private static final int COVER_SIZE = 160;
    private static final int AUDIO_RATE = 8000;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static String sBaseUrl;

    private final Catalog mCatalog;
    private final Map<String, ApiMethod> mMethods = new HashMap<String, ApiMethod>();
    private final Map<String, WebPage> mPages = new HashMap<String, WebPage>();
    private final Map<String, Grant> mAccessTokens = new HashMap<String, Grant>();
    private final Map<String, Grant> mRefreshTokens = new HashMap<String, Grant>();
    private final List<JsonObject> mPosts = new ArrayList<JsonObject>();
    /** The cloud zone's tokens and when they expire. */
    private final Map<String, Long> mZoneTokens = new HashMap<String, Long>();
    /** The uploaded avatar: its content type and its bytes as ISO-8859-1 text. */
    private String[] mAvatar;
    private final SecureRandom mRandom = new SecureRandom();

    /**
     * Starts the server once per class loader, sets the system properties api.host and web.host to
     * its base URL and returns that URL (http://127.0.0.1:port).
     */
    public static synchronized String start() {
        if (sBaseUrl == null) {
            try {
                sBaseUrl = new LocalApiServer(Catalog.load()).listen();
            } catch (IOException e) {
                throw new IllegalStateException("the local API server did not start", e);
            }
        }
        System.setProperty("api.host", sBaseUrl);
        System.setProperty("web.host", sBaseUrl);
        return sBaseUrl;
    }

    /** One API method: the data of its reply. */
    interface ApiMethod {
        JsonElement call(Request r) throws Failure;
    }

    /** One /app/android/ page: adds its members to a reply that holds "status". */
    interface WebPage {
        void fill(Request r, JsonObject reply) throws Failure;
    }

    interface Route {
        void handle(Request r) throws IOException;
    }

    /** A refused request; the message is the error code of the reply. */
    static final class Failure extends Exception {
        Failure(String code) {
            super(code);
        }
    }

    private static final class Grant {
        String accessToken;
        String refreshToken;
        long expiresAt;
    }

    private LocalApiServer(Catalog catalog) {
        mCatalog = catalog;
        final Catalog c = catalog;
        mMethods.put("Rank.Artist", r -> rows("artists", sorted(inLanguage(c.artists.values(), r), c.byPlays()),
                r, PAGE_SIZE, c::artistRow));
        mMethods.put("Rank.Album", r -> rows("albums", sorted(inLanguage(c.albums.values(), r), c.byPlays()),
                r, PAGE_SIZE, c::albumRow));
        mMethods.put("Rank.Song", r -> rows("songs", sorted(inLanguage(c.songs.values(), r), c.byPlays()),
                r, PAGE_SIZE, c::songRow));
        mMethods.put("Rank.getNewAlbum", r -> rows("albums", sorted(inLanguage(c.albums.values(), r), newest()),
                r, PAGE_SIZE, c::albumRow));
        mMethods.put("Artists.albums", r -> rows("albums", albumsOf(find(c.artists, r, "id")),
                r, PAGE_SIZE, c::albumRow));
        mMethods.put("Albums.detail", r -> {
            JsonObject album = find(c.albums, r, "id");
            JsonObject data = c.albumRow(album, r.base);
            data.add("songs", c.songRows(c.songsOfAlbum(album), r.base));
            return data;
        });
        mMethods.put("Collects.detail", r -> collect(find(c.collects, r, "id"), r));
        mMethods.put("Radios.info", r -> {
            JsonArray groups = new JsonArray();
            for (JsonElement e : c.root.getAsJsonArray("radio_groups")) {
                JsonObject group = new JsonObject();
                group.addProperty("type_name", Catalog.name(e.getAsJsonObject()));
                group.add("type", e.getAsJsonObject().get("type"));
                JsonArray radios = new JsonArray();
                for (JsonElement radio : e.getAsJsonObject().getAsJsonArray("radios")) {
                    radios.add(c.radioRow(radio.getAsJsonObject(), r.base));
                }
                group.add("radios", radios);
                groups.add(group);
            }
            return groups;
        });
        mMethods.put("Radios.detail", r -> {
            JsonObject radio = find(c.radios, r, "id");
            if (radio.get("type").getAsInt() != r.intParam("type", radio.get("type").getAsInt())) {
                throw new Failure("not_found");
            }
            JsonObject data = c.radioRow(radio, r.base);
            data.add("songs", c.songRows(c.songsOf(radio), r.base));
            return data;
        });
        mMethods.put("Recommend.getSongList", r -> {
            List<JsonObject> songs = new ArrayList<JsonObject>(c.songs.values());
            Collections.shuffle(songs, mRandom);
            return c.songRows(page(songs, 1, r.intParam("limit", RECOMMEND_SIZE)), r.base);
        });
        mMethods.put("Members.showUser", r -> {
            signedIn(r);
            return user(r);
        });
        mMethods.put("Members.avatar", r -> {
            signedIn(r);
            String[] avatar = r.formFile("avatar");
            if (avatar == null) {
                throw new Failure("no_avatar");
            }
            synchronized (this) {
                mAvatar = avatar;
            }
            return user(r);
        });
        mMethods.put("Share.getSetting", r -> {
            signedIn(r);
            JsonObject data = shared(r, "id");
            JsonArray services = new JsonArray();
            for (JsonElement e : c.user.getAsJsonArray("services")) {
                JsonObject service = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                for (String key : new String[] {"name", "service_id", "binded", "nickname"}) {
                    row.add(key, service.get(key));
                }
                row.addProperty("service_icon",
                        Catalog.cover(r.base, "service", service.get("service_id").getAsString()));
                services.add(row);
            }
            data.add("services", services);
            return data;
        });
        mMethods.put("Share.post", r -> {
            signedIn(r);
            JsonObject post = shared(r, "object_id");
            JsonArray to = new JsonArray();
            for (String[] p : r.query) {
                if (p[0].startsWith("shareTo[") && p[0].endsWith("]") && "on".equals(p[1])) {
                    String id = p[0].substring("shareTo[".length(), p[0].length() - 1);
                    JsonObject service = c.service(id);
                    if (service == null || !service.get("binded").getAsBoolean()) {
                        throw new Failure("service_not_binded");
                    }
                    to.add(id);
                }
            }
            if (to.size() == 0) {
                throw new Failure("no_service");
            }
            String message = r.param("message");
            post.addProperty("message", message == null || message.isEmpty()
                    ? post.get("msg").getAsString() : message);
            post.add("shared_to", to);
            synchronized (mPosts) {
                post.addProperty("post_id", mPosts.size() + 1);
                mPosts.add(post);
            }
            return post;
        });

        mPages.put("music-hotplay", (r, reply) ->
                reply.add("songs", c.songRows(page(sorted(c.songs.values(), c.byPlays()), 1, PAGE_SIZE), r.base)));
        mPages.put("music-hotalbums", (r, reply) -> reply.add("albums", rows(
                page(sorted(c.albums.values(), c.byPlays()), 1, PAGE_SIZE), r, this::hotAlbumRow)));
        mPages.put("music-hotartists", (r, reply) -> reply.add("artists", rows(
                page(sorted(c.artists.values(), c.byPlays()), 1, PAGE_SIZE), r, c::artistRow)));
        mPages.put("music-stylealbum", (r, reply) ->
                reply.add("albums", rows(inStyle(r.requiredInt("sid")), r, c::albumRow)));
        mPages.put("music-styleartist", (r, reply) -> {
            List<JsonObject> artists = new ArrayList<JsonObject>();
            for (JsonObject album : inStyle(r.requiredInt("sid"))) {
                if (!artists.contains(c.artistOf(album))) {
                    artists.add(c.artistOf(album));
                }
            }
            reply.add("artists", rows(artists, r, c::artistRow));
        });
        mPages.put("collect", (r, reply) -> reply.add("collect", collect(find(c.collects, r, "id"), r)));
        mPages.put("search-part", (r, reply) -> reply.add("data", search(r)));
        mPages.put("artist-albums", (r, reply) -> reply.add("albums", rows(
                page(albumsOf(find(c.artists, r, "id")), r.intParam("page", 1), ARTIST_ALBUMS_PAGE_SIZE),
                r, c::albumRow)));
    }

    private String listen() throws IOException {
        final HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        route(server, "/api", this::api);
        route(server, "/api/oauth2/token", this::token);
        route(server, "/app/android/", this::page);
        route(server, "/api/zone/", this::zone);
        route(server, "/cover/", this::cover);
        route(server, "/audio/", this::audio);
        route(server, "/lyric/", this::lyric);
        route(server, "/avatar/", this::avatar);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "local-api-server");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes the daemon flag of the thread that starts the server, so the
        // server never keeps a finished run alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void route(HttpServer server, String path, final Route route) {
        server.createContext(path, ex -> {
            try {
                route.handle(new Request(ex));
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        });
    }

    // The API: GET or POST http://host/api?method=...&api_key=...&call_id=...&api_sig=...

    private void api(Request r) throws IOException {
        if (!r.path.equals("/api")) {
            r.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject reply = new JsonObject();
        try {
            if (!signature(r.query).equals(r.param("api_sig"))) {
                throw new Failure("invalid_signature");
            }
            if (!mCatalog.apiKey.equals(r.param("api_key"))) {
                throw new Failure("invalid_api_key");
            }
            ApiMethod method = mMethods.get(r.param("method"));
            if (method == null) {
                throw new Failure("invalid_method");
            }
            JsonElement data = method.call(r);
            reply.addProperty("status", "ok");
            reply.add("data", data);
            reply.addProperty("err", "");
        } catch (Failure f) {
            reply.addProperty("status", "failed");
            reply.add("data", new JsonObject());
            reply.addProperty("err", f.getMessage());
        }
        r.sendJson(200, reply);
    }

    /**
     * md5 of the sorted params (all but access_token and api_sig) as key+value, then the secret.
     * A list param arrives as name[k]=v: its name counts once, with its values joined by ",".
     */
    private String signature(List<String[]> query) {
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (String[] p : query) {
            String key = p[0];
            int open = key.indexOf('[');
            if (key.equals("access_token") || key.equals("api_sig")) {
                continue;
            } else if (open > 0 && key.endsWith("]")) {
                key = key.substring(0, open);
                sorted.put(key, sorted.containsKey(key) ? sorted.get(key) + "," + p[1] : p[1]);
            } else {
                sorted.put(key, p[1]);
            }
        }
        StringBuilder raw = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            raw.append(e.getKey()).append(e.getValue());
        }
        return md5(raw + mCatalog.apiSecret);
    }

    private void signedIn(Request r) throws Failure {
        String token = r.param("access_token");
        if (token == null) {
            throw new Failure("need_login");
        }
        synchronized (this) {
            Grant grant = mAccessTokens.get(token);
            if (grant == null || grant.expiresAt < System.currentTimeMillis()) {
                throw new Failure("invalid_grant");
            }
        }
    }

    // The token endpoint: POST form grant_type=password|refresh_token|access_token, client_id.

    private synchronized void token(Request r) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String[] p : pairs(new String(r.ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))) {
            form.put(p[0], p[1]);
        }
        // Errors are 400s: the HTTP client reads no error body from a 401 without a challenge.
        String error = null;
        Grant old = null;
        if (!"POST".equals(r.ex.getRequestMethod())) {
            error = "invalid_request";
        } else if (!mCatalog.apiKey.equals(form.get("client_id"))) {
            error = "invalid_client";
        } else if ("password".equals(form.get("grant_type"))) {
            String email = mCatalog.user.get("email").getAsString();
            String password = md5(mCatalog.user.get("password").getAsString());
            if (!email.equalsIgnoreCase(String.valueOf(form.get("username")))
                    || !password.equals(form.get("password"))) {
                error = "invalid_grant";
            }
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            old = mRefreshTokens.get(form.get("refresh_token"));
            error = old == null ? "invalid_grant" : null;
        } else if ("access_token".equals(form.get("grant_type"))) {
            old = mAccessTokens.get(form.get("access_token"));
            error = old == null ? "token_not_exist" : null;
        } else {
            error = "unsupported_grant_type";
        }
        JsonObject reply = new JsonObject();
        if (error != null) {
            reply.addProperty("error", error);
            r.sendJson(400, reply);
            return;
        }
        if (old != null) {
            mAccessTokens.remove(old.accessToken);
            mRefreshTokens.remove(old.refreshToken);
        }
        Grant grant = new Grant();
        grant.accessToken = newToken();
        grant.refreshToken = newToken();
        int expiresIn = mCatalog.root.get("token_expires_in").getAsInt();
        grant.expiresAt = System.currentTimeMillis() + expiresIn * 1000L;
        mAccessTokens.put(grant.accessToken, grant);
        mRefreshTokens.put(grant.refreshToken, grant);
        reply.addProperty("access_token", grant.accessToken);
        reply.addProperty("refresh_token", grant.refreshToken);
        reply.addProperty("expires_in", expiresIn);
        reply.addProperty("token_type", "bearer");
        r.sendJson(200, reply);
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        return hex(bytes);
    }

    // The cloud zone: token (a new token), list?type=AUDIO|IMAGE|VIDEO&page=&size=&token= and the
    // media that the app names by an item's id, file?id=&token= and thumb?id=&token=. A token that
    // is unknown or expired is refused with a 401.

    private void zone(Request r) throws IOException {
        String what = r.path.substring("/api/zone/".length());
        JsonObject reply = new JsonObject();
        long now = System.currentTimeMillis();
        Long expires;
        synchronized (mZoneTokens) {
            if (what.equals("token")) {
                String token = newToken();
                mZoneTokens.put(token, now + mCatalog.root.get("token_expires_in").getAsInt() * 1000L);
                reply.addProperty("token", token);
                r.sendJson(200, reply);
                return;
            }
            expires = mZoneTokens.get(r.param("token"));
        }
        JsonObject zone = mCatalog.root.getAsJsonObject("zone");
        String type = r.param("type");
        JsonObject item = null;
        for (String t : zone.keySet()) {
            for (JsonElement e : zone.getAsJsonArray(t)) {
                if (e.getAsJsonObject().get("id").getAsString().equals(r.param("id"))) {
                    item = e.getAsJsonObject();
                }
            }
        }
        JsonObject song = item != null && item.has("song") ? mCatalog.songs.get(item.get("song").getAsInt()) : null;
        try {
            if (expires == null || expires < now) {
                reply.addProperty("error", "invalid_token");
                r.sendJson(401, reply);
            } else if (what.equals("list") && type != null && zone.has(type)) {
                List<JsonObject> items = new ArrayList<JsonObject>();
                for (JsonElement e : zone.getAsJsonArray(type)) {
                    items.add(e.getAsJsonObject());
                }
                reply.addProperty("total", items.size());
                reply.add("items", rows(page(items, r.intParam("page", 1), r.intParam("size", PAGE_SIZE)), r,
                        (o, base) -> zoneRow(type, o)));
                r.sendJson(200, reply);
            } else if (what.equals("file") && song != null) {
                r.send(200, "audio/wav", wav(song.get("seconds").getAsInt(), song.get("tone").getAsInt()));
            } else if (item != null && (what.equals("thumb")
                    || what.equals("file") && zone.getAsJsonArray("IMAGE").contains(item))) {
                String color = song != null ? mCatalog.color("album", song.get("album").getAsString())
                        : item.get("color").getAsString();
                r.send(200, "image/png", png(Integer.parseInt(color.substring(1), 16)));
            } else {
                r.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Failure f) {
            reply.addProperty("error", f.getMessage());
            r.sendJson(400, reply);
        }
    }

    /** A zone item as the app's parser of its type reads it; each names its id differently. */
    private JsonObject zoneRow(String type, JsonObject item) {
        JsonObject song = item.has("song") ? mCatalog.songs.get(item.get("song").getAsInt()) : null;
        String title = song != null ? Catalog.name(song) : item.get("title").getAsString();
        JsonObject row = new JsonObject();
        row.addProperty(type.equals("AUDIO") ? "nodeid" : type.equals("IMAGE") ? "id" : "nodeId",
                item.get("id").getAsString());
        row.addProperty("title", title);
        row.addProperty("path", "/" + type.toLowerCase(Locale.ROOT) + "/" + title);
        row.addProperty("size", song != null ? 44 + 2 * AUDIO_RATE * song.get("seconds").getAsInt()
                : item.get("size").getAsInt());
        row.addProperty("uploadDate", item.get("uploaded").getAsString());
        row.addProperty("modifyDate", item.get("uploaded").getAsString());
        return row;
    }

    // The web host's pages: GET http://host/app/android/<page>?..., replies {"status":..., ...}.

    private void page(Request r) throws IOException {
        WebPage page = mPages.get(r.path.substring("/app/android/".length()));
        if (page == null) {
            r.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ok");
        try {
            page.fill(r, reply);
        } catch (Failure f) {
            reply = new JsonObject();
            reply.addProperty("status", "failed");
            reply.addProperty("msg", f.getMessage());
        }
        r.sendJson(200, reply);
    }

    private JsonArray search(Request r) throws Failure {
        String key = r.param("key");
        if (key == null) {
            throw new Failure("missing_param");
        }
        key = key.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<JsonObject>();
        BiFunction<JsonObject, String, JsonObject> row;
        switch (String.valueOf(r.param("type"))) {
            case "songs":
                for (JsonObject s : mCatalog.songs.values()) {
                    JsonObject album = mCatalog.albumOf(s);
                    if (matches(key, s, album, mCatalog.artistOf(album))) {
                        found.add(s);
                    }
                }
                row = mCatalog::songRow;
                break;
            case "albums":
                for (JsonObject album : mCatalog.albums.values()) {
                    if (matches(key, album, mCatalog.artistOf(album))) {
                        found.add(album);
                    }
                }
                row = this::searchAlbumRow;
                break;
            case "collects":
                for (JsonObject collect : mCatalog.collects.values()) {
                    if (matches(key, collect)) {
                        found.add(collect);
                    }
                }
                row = mCatalog::collectRow;
                break;
            default:
                throw new Failure("invalid_type");
        }
        return rows(page(sorted(found, mCatalog.byPlays()), r.intParam("page", 1), PAGE_SIZE), r, row);
    }

    private static boolean matches(String key, JsonObject... items) {
        for (JsonObject o : items) {
            if (Catalog.name(o).toLowerCase(Locale.ROOT).contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** The hot albums page names the artist "name". */
    private JsonObject hotAlbumRow(JsonObject album, String base) {
        JsonObject row = mCatalog.albumRow(album, base);
        row.addProperty("name", Catalog.name(mCatalog.artistOf(album)));
        return row;
    }

    /** Search names the album "id" and "name". */
    private JsonObject searchAlbumRow(JsonObject album, String base) {
        JsonObject row = mCatalog.albumRow(album, base);
        row.addProperty("id", Catalog.id(album));
        row.addProperty("name", Catalog.name(album));
        return row;
    }

    // Queries shared by the API and the pages.

    private JsonObject collect(JsonObject collect, Request r) {
        JsonObject data = mCatalog.collectRow(collect, r.base);
        data.add("songs", mCatalog.songRows(mCatalog.songsOf(collect), r.base));
        return data;
    }

    /** The type param: "all" (or absent, or music_all) or a language such as huayu or music_huayu. */
    private List<JsonObject> inLanguage(Collection<JsonObject> items, Request r) {
        String type = r.param("type");
        String lang = type == null ? "all" : type.replaceFirst("^music_", "");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject o : items) {
            if (lang.equals("all") || lang.equals(mCatalog.lang(o))) {
                list.add(o);
            }
        }
        return list;
    }

    private List<JsonObject> inStyle(int sid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject album : mCatalog.albums.values()) {
            if (album.has("style") && album.get("style").getAsInt() == sid) {
                list.add(album);
            }
        }
        return sorted(list, mCatalog.byPlays());
    }

    private List<JsonObject> albumsOf(JsonObject artist) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject album : mCatalog.albums.values()) {
            if (mCatalog.artistOf(album) == artist) {
                list.add(album);
            }
        }
        return sorted(list, newest());
    }

    private static Comparator<JsonObject> newest() {
        return Comparator.comparing((JsonObject o) -> o.get("released").getAsString()).reversed();
    }

    /** The song, album, artist, collect or radio that a share names, with its hint and image. */
    private JsonObject shared(Request r, String idKey) throws Failure {
        JsonElement kind = mCatalog.root.getAsJsonObject("share_types").get(String.valueOf(r.requiredInt("type")));
        if (kind == null) {
            throw new Failure("invalid_type");
        }
        String msg;
        String img;
        switch (kind.getAsString()) {
            case "song": {
                JsonObject song = find(mCatalog.songs, r, idKey);
                JsonObject album = mCatalog.albumOf(song);
                msg = "《" + Catalog.name(song) + "》- " + Catalog.name(mCatalog.artistOf(album));
                msg = r.param("radio_id") != null
                        ? "在电台「" + Catalog.name(find(mCatalog.radios, r, "radio_id")) + "」听到" + msg
                        : "分享歌曲" + msg;
                img = Catalog.cover(r.base, "album", Catalog.id(album));
                break;
            }
            case "album": {
                JsonObject album = find(mCatalog.albums, r, idKey);
                msg = "分享专辑《" + Catalog.name(album) + "》- " + Catalog.name(mCatalog.artistOf(album));
                img = Catalog.cover(r.base, "album", Catalog.id(album));
                break;
            }
            case "artist":
                msg = "分享艺人 " + Catalog.name(find(mCatalog.artists, r, idKey));
                img = Catalog.cover(r.base, "artist", r.param(idKey));
                break;
            case "collect":
                msg = "分享精选集《" + Catalog.name(find(mCatalog.collects, r, idKey)) + "》";
                img = Catalog.cover(r.base, "collect", r.param(idKey));
                break;
            default:
                msg = "分享电台「" + Catalog.name(find(mCatalog.radios, r, idKey)) + "」";
                img = Catalog.cover(r.base, "radio", r.param(idKey));
                break;
        }
        JsonObject data = new JsonObject();
        data.addProperty("msg", msg);
        data.addProperty("img_url", img);
        return data;
    }

    private static JsonObject find(Map<Integer, JsonObject> items, Request r, String idKey) throws Failure {
        JsonObject o = items.get(r.requiredInt(idKey));
        if (o == null) {
            throw new Failure("not_found");
        }
        return o;
    }

    private static List<JsonObject> sorted(Collection<JsonObject> items, Comparator<JsonObject> order) {
        List<JsonObject> list = new ArrayList<JsonObject>(items);
        list.sort(order);
        return list;
    }

    /** Page numbers start at 1. */
    private static List<JsonObject> page(List<JsonObject> items, int page, int limit) {
        int from = Math.max(0, (page - 1) * limit);
        if (limit <= 0 || from >= items.size()) {
            return Collections.emptyList();
        }
        return items.subList(from, Math.min(items.size(), from + limit));
    }

    private static JsonObject rows(String key, List<JsonObject> items, Request r, int pageSize,
            BiFunction<JsonObject, String, JsonObject> row) throws Failure {
        JsonObject data = new JsonObject();
        data.add(key, rows(page(items, r.intParam("page", 1), r.intParam("limit", pageSize)), r, row));
        return data;
    }

    private static JsonArray rows(List<JsonObject> items, Request r, BiFunction<JsonObject, String, JsonObject> row) {
        JsonArray rows = new JsonArray();
        for (JsonObject o : items) {
            rows.add(row.apply(o, r.base));
        }
        return rows;
    }

    // Media: covers, audio and lyrics named by the replies.

    /** /cover/<kind>/<id>[_<size>].<ext>: a solid square of the item's colour as PNG. */
    private void cover(Request r) throws IOException {
        String[] parts = r.path.split("/");
        String color = null;
        if (parts.length == 4) {
            try {
                color = mCatalog.color(parts[2], parts[3].replaceFirst("(_\\d+)?\\.\\w+$", ""));
            } catch (NumberFormatException e) {
                color = null;
            }
        }
        if (color == null) {
            r.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            r.send(200, "image/png", png(Integer.parseInt(color.substring(1), 16)));
        }
    }

    /** /audio/<songId>.wav: a tone as long as the song; a song with no length has no audio. */
    private void audio(Request r) throws IOException {
        JsonObject song = song(r, "/audio/", ".wav");
        if (song != null && song.has("seconds")) {
            r.send(200, "audio/wav", wav(song.get("seconds").getAsInt(), song.get("tone").getAsInt()));
        } else if (song != null) {
            r.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The user's row; an uploaded avatar takes the place of the catalog's picture. */
    private synchronized JsonObject user(Request r) {
        JsonObject row = mCatalog.userRow(r.base);
        if (mAvatar != null) {
            String url = r.base + "/avatar/" + row.get("user_id").getAsString();
            row.addProperty("avatar", url);
            row.addProperty("avatar_url", url);
        }
        return row;
    }

    /** /avatar/<userId>: the uploaded avatar. */
    private synchronized void avatar(Request r) throws IOException {
        if (mAvatar == null) {
            r.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            r.send(200, mAvatar[0], mAvatar[1].getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /** /lyric/<songId>.lrc: the song's LRC text. */
    private void lyric(Request r) throws IOException {
        JsonObject song = song(r, "/lyric/", ".lrc");
        if (song != null) {
            r.send(200, "text/plain; charset=UTF-8",
                    song.get("lyric").getAsString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject song(Request r, String prefix, String suffix) throws IOException {
        String id = r.path.substring(prefix.length());
        JsonObject song = id.matches("\\d+" + suffix.replace(".", "\\."))
                ? mCatalog.songs.get(Integer.valueOf(id.substring(0, id.length() - suffix.length()))) : null;
        if (song == null) {
            r.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        return song;
    }

    static byte[] png(int rgb) throws IOException {
        byte[] row = new byte[1 + COVER_SIZE * 3];
        for (int x = 0; x < COVER_SIZE; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < COVER_SIZE; y++) {
                z.write(row);
            }
        }
        ByteBuffer header = ByteBuffer.allocate(13).putInt(COVER_SIZE).putInt(COVER_SIZE);
        header.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(d, "IHDR", header.array());
        chunk(d, "IDAT", pixels.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** 16-bit mono PCM. */
    static byte[] wav(int seconds, int tone) {
        int samples = AUDIO_RATE * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples);
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 1).putShort((short) 1).putInt(AUDIO_RATE).putInt(2 * AUDIO_RATE);
        b.putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * tone * i / AUDIO_RATE)));
        }
        return b.array();
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Decoded key/value pairs of a query string or form body, in their order. */
    static List<String[]> pairs(String raw) {
        List<String[]> pairs = new ArrayList<String[]>();
        if (raw == null) {
            return pairs;
        }
        for (String part : raw.split("&")) {
            if (!part.isEmpty()) {
                int eq = part.indexOf('=');
                pairs.add(new String[] {decode(eq < 0 ? part : part.substring(0, eq)),
                        decode(eq < 0 ? "" : part.substring(eq + 1))});
            }
        }
        return pairs;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static final class Request {
        final HttpExchange ex;
        final String path;
        /** The server as the client named it, for the URLs in the replies. */
        final String base;
        final List<String[]> query;

        Request(HttpExchange ex) {
            this.ex = ex;
            path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            query = pairs(ex.getRequestURI().getRawQuery());
        }

        String param(String key) {
            for (String[] p : query) {
                if (p[0].equals(key)) {
                    return p[1];
                }
            }
            return null;
        }

        /**
         * The named file of a multipart/form-data body: its content type and its bytes as
         * ISO-8859-1 text, or null.
         */
        String[] formFile(String name) throws Failure {
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            int at = type.indexOf("boundary=");
            if (at < 0) {
                return null;
            }
            String boundary = "--" + type.substring(at + "boundary=".length()).split(";")[0].replace("\"", "");
            String body;
            try {
                body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                throw new Failure("bad_body");
            }
            for (String part : body.split(Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                String head = end < 0 ? "" : part.substring(0, end).toLowerCase(Locale.ROOT);
                if (head.contains("name=\"" + name + "\"") && part.endsWith("\r\n")) {
                    Matcher m = Pattern.compile("content-type: *([^\r\n]+)").matcher(head);
                    return new String[] {m.find() ? m.group(1) : "application/octet-stream",
                            part.substring(end + 4, part.length() - 2)};
                }
            }
            return null;
        }

        int intParam(String key, int fallback) throws Failure {
            String value = param(key);
            if (value == null || value.isEmpty()) {
                return fallback;
            }
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                throw new Failure("invalid_param");
            }
        }

        int requiredInt(String key) throws Failure {
            if (param(key) == null) {
                throw new Failure("missing_param");
            }
            return intParam(key, 0);
        }

        void send(int status, String type, byte[] body) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }

        void sendJson(int status, JsonElement json) throws IOException {
            send(status, "application/json; charset=UTF-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }
    }
}

/*
 * Routes a Uri to an abstract handler by its host. The constructor maps each Host constant's name
 * to that constant. dispatch looks up uri.getHost() in that map, calls onHandle only on an exact,
 * case-sensitive match and returns false for any other host.
 */
package fm.xiami.api;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public abstract class SchemeURL {

    public static final String PARAMETER_ACTION = "action";

    public static enum Action {

        DOWNLOAD, FAVORITE
    }

    public static enum Host {
        song, album, artist, collect, setting, login, register, back, music, local, space, vip, radio, search, player,
        /**
         * This annotation marks only the show constant.
         */
        @Deprecated
        show, open, share
    }

    private final Map<String, Host> mHosts;

    public SchemeURL() {
        final Map<String, Host> names = new HashMap<String, Host>();
        for (final Host host : Host.values()) {
            names.put(host.name(), host);
        }
        this.mHosts = names;
    }

    public abstract boolean onHandle(Host host, Uri uri);

    public boolean dispatch(Uri uri) {
        final String h = uri.getHost();
        return mHosts.containsKey(h) ? onHandle(mHosts.get(h), uri) : false;
    }
}

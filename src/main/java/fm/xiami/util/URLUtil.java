/*
 * Writes the query-string part of a URL from name/value entries, escaping both names and values
 * with the Google HTTP client's query escaper.
 */
package fm.xiami.util;

import com.google.api.client.util.escape.CharEscapers;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class URLUtil {
    private URLUtil() {
    }

    /**
     * Appends the entries as a query string ("?a=1&b=2"), escaped as GenericUrl does; null values
     * are left out and each element of a collection value becomes its own parameter.
     */
    public static void addQueryParams(Set<Map.Entry<String, Object>> entries, StringBuilder out) {
        // Only the first parameter actually written gets '?', even when earlier entries were
        // skipped for being null.
        boolean first = true;
        for (Map.Entry<String, Object> entry : entries) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            String name = CharEscapers.escapeUriQuery(entry.getKey());
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : Collections.singleton(value);
            for (Object v : values) {
                out.append(first ? '?' : '&').append(name);
                first = false;
                String s = CharEscapers.escapeUriQuery(String.valueOf(v));
                // A value that escapes to an empty string writes the bare name: {a: ""} gives
                // "?a". An empty collection writes nothing for its name.
                if (s.length() != 0) {
                    out.append('=').append(s);
                }
            }
        }
    }
}

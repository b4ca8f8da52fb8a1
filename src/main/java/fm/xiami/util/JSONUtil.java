/*
 * Gson setup and array parsing for the API's JSON. createGson maps underscored keys to camel-case
 * fields. parseList turns a JsonElement array into a list, calling a caller-supplied
 * JsonItemParser once per element in order.
 */
package fm.xiami.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public final class JSONUtil {
    private JSONUtil() {
    }

    public interface JsonItemParser<T> {
        T parse(JsonElement elem);
    }

    /**
     * The API's keys are lower case with underscores (song_id, service_icon), the beans' fields
     * camel case (songId, serviceIcon).
     */
    public static Gson createGson() {
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    }

    /**
     * Parses each element of a JSON array; anything else gives an empty list.
     */
    public static <T> List<T> parseList(JsonElement array, JsonItemParser<T> parser) {
        List<T> list = new ArrayList<T>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement elem : array.getAsJsonArray()) {
                // Each result is added as it is, so a parser that returns null leaves a null
                // entry, and the list keeps the array's length.
                list.add(parser.parse(elem));
            }
        }
        return list;
    }
}

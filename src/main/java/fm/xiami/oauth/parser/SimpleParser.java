/*
 * Turns a Gson JsonElement into a T with a Gson built by JSONUtil.createGson. It converts by a
 * plain Class or by a reflective Type, depending on which constructor was used.
 */
package fm.xiami.oauth.parser;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import fm.xiami.util.JSONUtil;

import java.lang.reflect.Type;

public class SimpleParser<T> implements JSONUtil.JsonItemParser<T> {
    Gson mGson = JSONUtil.createGson();
    Class<T> mClass;
    Type mType;
    
    public SimpleParser(Class<T> clazz) {
        mClass = clazz;
    }
    
    public SimpleParser(Type type) {
        mType = type;
    }
    
    @Override
    public T parse(JsonElement elem) {
        T result = null;
        // The Class form is tried first. A Type, which can describe a parameterized generic, is
        // used only when no Class was given. If neither was set, the result is null.
        if (mClass != null) {
            result = mGson.fromJson(elem, mClass);
        } else if (mType != null) {
            result = mGson.fromJson(elem, mType);
        }
        return result;
    }
}

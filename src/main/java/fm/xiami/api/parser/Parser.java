package fm.xiami.api.parser;

import fm.xiami.exception.ResponseFailException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * parse(String) is expected to check the response status before handing the object to
 * parse(JSONObject), as BaseJSONParser does.
 */
@Deprecated
public interface Parser<T> {
    
    /**
     * Parse by json string
     * @param jsonStr
     * @return
     * @throws JSONException
     * @throws ResponseFailException 
     */
    public T parse(String jsonStr) throws JSONException, ResponseFailException;
    
    /**
     * Parse by <code> JSONObject </code>
     * @param jo
     * @return
     * @throws JSONException
     */
    public T parse(JSONObject jo) throws JSONException, ResponseFailException;
}

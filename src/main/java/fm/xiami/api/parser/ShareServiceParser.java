/*
 * Builds one ShareService per entry of the services array, in array order. Every field is
 * required, so a missing one throws JSONException and no list is returned, while an empty array
 * yields an empty list.
 */
package fm.xiami.api.parser;

import fm.xiami.api.ShareService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareServiceParser extends BaseJSONParser<List<ShareService>> {
    
    @Override
    public List<ShareService> parse(JSONObject jo) throws JSONException {
        List<ShareService> shareList = new ArrayList<ShareService>();
        JSONArray jArray = jo.getJSONArray("services");
        for (int i = 0; i < jArray.length(); i++) {
            ShareService shareService = new ShareService();
            JSONObject jobj = jArray.getJSONObject(i);
            shareService.setName(jobj.getString("name"));
            shareService.setServiceId(jobj.getString("service_id"));
            // binded must be a JSON boolean or a "true"/"false" string that getBoolean accepts;
            // anything else throws.
            shareService.setIsBinded(jobj.getBoolean("binded"));
            shareService.setNickname(jobj.getString("nickname"));
            shareService.setServiceIcon(jobj.getString("service_icon"));
            shareList.add(shareService);
        }
        return shareList;
    }
}

/*
 * Turns the radio object of a response into a Radio, reading its name, id and logo and passing its
 * songs array to parseSongs; any missing field throws JSONException.
 */
package fm.xiami.api.parser;

import fm.xiami.api.Radio;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioParser extends BaseJSONParser<Radio> {
    @Override
    public Radio parse(JSONObject jo) throws JSONException {
        Radio radio = new Radio();
        JSONObject rj = jo.getJSONObject("radio");
        String name = rj.getString("name");
        int id = rj.getInt("id");
        String logo = rj.getString("logo");
        radio.setId(id);
        radio.setLogo(logo);
        radio.setName(name);
        radio.setSongs(parseSongs(rj.getJSONArray("songs")));
        return radio;
    }
}

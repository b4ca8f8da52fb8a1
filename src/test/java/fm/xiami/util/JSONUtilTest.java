/*
 * Parses a JSON object shaped like the share setting data with SimpleParser. It checks that
 * underscore keys such as img_url and service_id fill the camel-case bean getters. The nested
 * services array is then parsed item by item through JSONUtil.parseList. This is a plain JUnit
 * test that needs no Android runtime.
 */
package fm.xiami.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import fm.xiami.api.ShareObject;
import fm.xiami.api.ShareService;
import fm.xiami.oauth.parser.SimpleParser;

import org.junit.Test;

import java.util.List;

public class JSONUtilTest {

    /** Share.getSetting's data, parsed as the share popup parses it. */
    @Test
    public void underscoreKeysFillTheBeansAndAMissingListIsEmpty() {
        JsonElement data = JsonParser.parseString("{\"msg\":\"Say it\",\"img_url\":\"http://h/c.jpg\","
                + "\"services\":[{\"name\":\"Weibo\",\"service_id\":\"sina\",\"binded\":true,"
                + "\"service_icon\":\"http://h/i.png\"}]}");
        ShareObject share = new SimpleParser<ShareObject>(ShareObject.class).parse(data);
        List<ShareService> services = JSONUtil.parseList(share.getServcies(),
                new SimpleParser<ShareService>(ShareService.class));

        assertEquals("Say it", share.getMsg());
        assertEquals("http://h/c.jpg", share.getImgUrl());
        assertEquals(1, services.size());
        assertEquals("sina", services.get(0).getServiceId());
        assertEquals("http://h/i.png", services.get(0).getServiceIcon());
        // The flag comes back boxed, so it is compared with Boolean.TRUE.
        assertEquals(Boolean.TRUE, services.get(0).getIsBinded());

        // With no services key at all, parseList must return an empty list and not fail.
        ShareObject none = new SimpleParser<ShareObject>(ShareObject.class)
                .parse(JsonParser.parseString("{\"msg\":\"\"}"));
        assertTrue(JSONUtil.parseList(none.getServcies(),
                new SimpleParser<ShareService>(ShareService.class)).isEmpty());
    }
}

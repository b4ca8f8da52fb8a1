/*
 * Holds the share settings. services stays a raw JsonElement, so its shape is left to the code
 * that reads getServcies.
 */
package fm.xiami.api;

import com.google.gson.JsonElement;

/**
 * Share.getSetting's data: the hint text, the item's picture and the list of share services.
 */
public class ShareObject {
    private String msg;
    private String imgUrl;
    private JsonElement services;

    public JsonElement getServcies() {
        return services;
    }

    public String getMsg() {
        return msg;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}

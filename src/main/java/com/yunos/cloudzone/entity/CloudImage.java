/*
 * Holds one cloud image entry as a serializable value object, filled from server JSON by
 * parseFromJSONObject and read through the ZoneItem getters. Equality uses objId alone.
 */
package com.yunos.cloudzone.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class CloudImage implements ZoneItem,Serializable {
    
    private static final long serialVersionUID = 2633998080502445190L;
    public String objId;
    public String path;
    public String url;
    public String thumbUrl;
    public String title;
    public String displayName;
    public long dateTaken;
    public String uploadDate;
    public int size;
    public String param;
    public String modifydate;
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o instanceof CloudImage) {
            CloudImage item = (CloudImage) o;
            // Needs a non-null objId on this object, which parseFromJSONObject always supplies
            // through optString.
            return objId.equals(item.getObjId());
        }
        return false;
    }


    public static CloudImage parseFromJSONObject(JSONObject json) {
        CloudImage photo = new CloudImage();
        // The id is read from the "id" key, not a node id. path, url, thumbUrl, displayName and
        // dateTaken keep their defaults here, so the URL getters return null unless those fields
        // are set elsewhere.
        photo.objId = json.optString("id");
        photo.title = json.optString("title");
        photo.uploadDate=json.optString("uploadDate");
        photo.size=json.optInt("size");
        photo.param=json.optString("param");
        photo.modifydate=json.optString("modifyDate");
        return photo;
    }


    @Override
    public String getUrl() {
        return this.url;
    }


    @Override
    public String getObjId() {
        return this.objId;
    }


    @Override
    public String getThumbUrl() {
        return this.thumbUrl;
    }


    @Override
    public String getTitle() {
        return this.title;
    }
}

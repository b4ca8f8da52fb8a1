/*
 * Holds one cloud video entry as a serializable value object, filled from server JSON by
 * parseFromJSONObject and read through the ZoneItem getters. Equality uses objId alone, so two
 * entries with the same node id compare equal.
 */
package com.yunos.cloudzone.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class CloudVideo implements ZoneItem ,Serializable{
    
    
    private static final long serialVersionUID = 5907479706928145434L;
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
        if (o instanceof CloudVideo) {
            CloudVideo item = (CloudVideo) o;
            // Needs a non-null objId on this object; parseFromJSONObject always sets one, since
            // optString never yields null for a missing key.
            return objId.equals(item.getObjId());
        }
        return false;
    }


    public static CloudVideo parseFromJSONObject(JSONObject json) {
        CloudVideo video = new CloudVideo();
        // The id is read from "nodeId" in camel case, unlike the audio entry's "nodeid". url,
        // thumbUrl, displayName and dateTaken are left at their defaults, so getUrl and
        // getThumbUrl return null until set elsewhere.
        video.objId = json.optString("nodeId");
        video.title = json.optString("title");
        video.path=json.optString("path");
        video.size=json.optInt("size");
        video.param=json.optString("param");
        video.modifydate=json.optString("modifyDate");
        video.uploadDate=json.optString("uploadDate");
        return video;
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

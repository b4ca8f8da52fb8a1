/*
 * Holds one cloud audio entry as a serializable value object, filled from a server JSON object by
 * parseFromJSONObject and read through the ZoneItem getters. Equality uses objId alone, so two
 * parsed entries with the same node id are equal whatever their other fields hold.
 */
package com.yunos.cloudzone.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class CloudAudio implements ZoneItem, Serializable {
    
    private static final long serialVersionUID = -3604423170195028712L;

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
        if (o instanceof CloudAudio) {
            CloudAudio item = (CloudAudio) o;
            // Needs a non-null objId on this object; parseFromJSONObject always sets one, because
            // optString gives a non-null string for a missing key.
            return objId.equals(item.getObjId());
        }
        return false;
    }


    public static CloudAudio parseFromJSONObject(JSONObject json) {
        CloudAudio audio = new CloudAudio();
        // The id is read from "nodeid", all in lower case. A missing string key gives an empty
        // string and a missing size gives 0. url, thumbUrl, displayName and dateTaken stay at
        // their defaults, so getUrl and getThumbUrl return null unless they are set elsewhere.
        audio.objId = json.optString("nodeid");
        audio.title = json.optString("title");
        audio.path=json.optString("path");
       
        audio.uploadDate=json.optString("uploadDate");
        audio.size=json.optInt("size");
        audio.param=json.optString("param");
        audio.modifydate=json.optString("modifyDate");
        return audio;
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

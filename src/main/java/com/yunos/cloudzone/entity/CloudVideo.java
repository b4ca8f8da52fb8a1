package com.yunos.cloudzone.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A cloud video entry. Equality goes by object id only.
 */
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
            return objId.equals(item.getObjId());
        }
        return false;
    }


    /**
     * The id comes from "nodeId" with a capital I, whereas audio uses "nodeid", and key lookup is
     * case sensitive. Missing keys give empty strings and a missing size gives 0.
     */
    public static CloudVideo parseFromJSONObject(JSONObject json) {
        CloudVideo photo = new CloudVideo();
        photo.objId = json.optString("nodeId");
        photo.title = json.optString("title");
        photo.path=json.optString("path");
        photo.size=json.optInt("size");
        photo.param=json.optString("param");
        photo.modifydate=json.optString("modifyDate");
        photo.uploadDate=json.optString("uploadDate");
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

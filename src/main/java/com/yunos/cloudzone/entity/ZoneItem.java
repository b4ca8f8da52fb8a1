/*
 * Lets cloud entries be read alike: id, title, URL, thumbnail URL.
 */
package com.yunos.cloudzone.entity;

public interface ZoneItem{
    public String getUrl();
    public String getObjId();
    public String getThumbUrl();
    public String getTitle();
}

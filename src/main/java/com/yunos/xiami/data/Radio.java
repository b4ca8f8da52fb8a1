/*
 * Holds one radio's id, name, type and cover address, and exposes them through IImagable so a
 * radio can be shown like other items with a cover. getCover and getSnapCover return the same
 * cover value, and the cover file name is built from the radio id.
 */
package com.yunos.xiami.data;

public class Radio implements IImagable {
    int radioId;
    String radioName;
    int radioTypeId;
    String radioTypeName;
    String cover;

    public int getRadioId() {
        return radioId;
    }

    public void setRadioId(int radioId) {
        this.radioId = radioId;
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public int getRadioTypeId() {
        return radioTypeId;
    }

    public void setRadioTypeId(int radioTypeId) {
        this.radioTypeId = radioTypeId;
    }

    public String getRadioTypeName() {
        return radioTypeName;
    }

    public void setRadioTypeName(String radioTypeName) {
        this.radioTypeName = radioTypeName;
    }

    @Override
    public String getCover() {
        return cover;
    }

    @Override
    public String getSnapCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    @Override
    public String getCoverFileName() {
        // For example, radioId 42 gives "radio_42". Radios with equal ids therefore share one
        // cover file name.
        return String.format("radio_%d", getRadioId());
    }

    @Override
    public String getItemName() {
        return radioName;
    }
}

/*
 * Carries a short group summary from JSON (id, name, cover path, template id), plus picB, raw
 * picture bytes held beside it without @Expose.
 */
package com.meltalia.duanqu.model.response.group;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class JsonSimpleUserGroup implements Serializable{

    private static final long serialVersionUID = 1L;

    @Expose private int id;
    @Expose private String groupName;
    @Expose private String coverPic;
    /**
     * Package-private, unlike its neighbours, so same-package code can set it without the setter.
     */
    @Expose int templateId;
    /**
     * Not transient, so Java serialization of this Serializable class writes the picture bytes
     * too.
     */
    private byte[] picB;


    public byte[] getPicB() {
        return picB;
    }

    public void setPicB(byte[] picB) {
        this.picB = picB;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }
}

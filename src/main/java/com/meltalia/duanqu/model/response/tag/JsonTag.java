/*
 * One tag with its picture and size as a tag list reply gives it, filled by Gson and changeable
 * through setters. index and pageNo lack @Expose, so expose-only Gson skips them and the client
 * sets them. Serializable lets a tag go through Java serialization; JsonTagListInfo holds a list
 * of these.
 */
package com.meltalia.duanqu.model.response.tag;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

public class JsonTag implements Serializable {
    private static final long serialVersionUID = 1L;
    @Expose private int tagId;
    @Expose private String tagName;
    @Expose private String picUrl;
    @Expose private int width;
    @Expose private int height;
    @Expose private int updateNum;
    /**
     * A String, not an int or boolean, so compare its text; null when absent.
     */
    @Expose private String isCheck;
    /**
     * Both start at 0 after parsing.
     */
    private int index;
    private int pageNo;

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getUpdateNum() {
        return updateNum;
    }

    public void setUpdateNum(int updateNum) {
        this.updateNum = updateNum;
    }

    public String getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(String isCheck) {
        this.isCheck = isCheck;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }
}

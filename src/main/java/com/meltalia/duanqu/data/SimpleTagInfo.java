/*
 * Plain id and name pair for a tag, with setters so the client can build one itself as well as
 * read it from JSON.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;

public class SimpleTagInfo {
    @Expose private int tagId;
    @Expose private String tagName;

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
}

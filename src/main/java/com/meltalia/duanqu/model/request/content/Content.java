/*
 * Base request body for a new post: title, group, position and author, which PictureContent and
 * VolumContent extend with their own media fields. Every field is exposed to Gson, so all of them
 * go into the JSON.
 */
package com.meltalia.duanqu.model.request.content;

import com.google.gson.annotations.Expose;

public class Content {
    @Expose private String title;
    @Expose private int groupId;
    /**
     * Stored as float, so coordinates keep only about seven significant digits.
     */
    @Expose private float longitude;
    @Expose private float latitude;
    @Expose private int userId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}

package com.meltalia.duanqu.model.response.group;

import com.google.gson.annotations.Expose;

/**
 * The group a content belongs to; userId is its creator.
 */
public class JsonContentGroup extends JsonGroup {
    @Expose private int userId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}

package com.meltalia.duanqu.model.request.group;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.group.JsonGroup;

/**
 * A group as the client creates or edits it.
 */
public class Group extends JsonGroup {
    @Expose private int userId;

    public void setUserId(int userId) {
        this.userId = userId;
    }
}

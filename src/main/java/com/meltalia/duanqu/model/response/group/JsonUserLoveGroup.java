package com.meltalia.duanqu.model.response.group;

import com.google.gson.annotations.Expose;

/**
 * A group a user loves or created; userId is its creator.
 */
public class JsonUserLoveGroup extends JsonGroup {
    @Expose private int userId;

    public void setUserId(int userId) {
        this.userId = userId;
    }
}

/*
 * One member of a group: the member record id, a relation string, and the JsonUser it refers to,
 * all filled from JSON and read-only.
 */
package com.meltalia.duanqu.model.response.group;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.user.JsonUser;

public class JsonGroupMember {
    @Expose private int id;
    @Expose private String relation;
    @Expose private JsonUser user;

    public int getId() {
        return id;
    }

    public String getRelation() {
        return relation;
    }

    public JsonUser getUser() {
        return user;
    }
}

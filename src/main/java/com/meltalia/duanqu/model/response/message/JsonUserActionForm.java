/*
 * One activity entry as the action list reply carries it: a JsonUser, an actionText string, a
 * time, and a target given by objectId with an objectType string. All fields are exposed and
 * settable, so an entry can also be built or edited on the client. ReturnUserActionListInfo holds
 * a list of these.
 */
package com.meltalia.duanqu.model.response.message;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.user.JsonUser;

public class JsonUserActionForm {
    @Expose private long id;
    @Expose private String actionText;
    @Expose private long createTime;
    @Expose private int objectId;
    /**
     * A string, not an int code, so callers compare it by text.
     */
    @Expose private String objectType;
    @Expose private JsonUser user;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public JsonUser getUser() {
        return user;
    }

    public void setUser(JsonUser user) {
        this.user = user;
    }
}

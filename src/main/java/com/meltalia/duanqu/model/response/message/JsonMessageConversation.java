/*
 * Read-only summary of one conversation as a reply gives it: a JsonUser, a content string, time
 * and msgType, plus an updateNum count. Its id is a long, unlike JsonMessage's int conversationId.
 */
package com.meltalia.duanqu.model.response.message;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.user.JsonUser;

public class JsonMessageConversation {
    @Expose private long id;
    @Expose private JsonUser jsonUser;
    @Expose private String content;
    @Expose private long createTime;
    @Expose private int msgType;
    @Expose private int updateNum;

    public long getId() {
        return id;
    }

    public JsonUser getJsonUser() {
        return jsonUser;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getUpdateNum() {
        return updateNum;
    }
}

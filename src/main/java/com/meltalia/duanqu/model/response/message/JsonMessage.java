/*
 * One message with id, text, time, type and a JsonUser, filled from JSON and editable through
 * setters; MessageNotification extends it for status bar notices. conversationId has no @Expose,
 * so expose-only Gson skips it and the client sets it itself.
 */
package com.meltalia.duanqu.model.response.message;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.user.JsonUser;

public class JsonMessage {
    @Expose private int id;
    @Expose private String content;
    @Expose private long createTime;
    /**
     * The msgType values are spelled out on MessageNotification.
     */
    @Expose private int msgType;
    @Expose private JsonUser jsonUser;
    /**
     * 0 until setConversationId runs.
     */
    private int conversationId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public JsonUser getJsonUser() {
        return jsonUser;
    }

    public void setJsonUser(JsonUser jsonUser) {
        this.jsonUser = jsonUser;
    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }
}

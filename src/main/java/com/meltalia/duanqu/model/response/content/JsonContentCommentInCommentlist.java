/*
 * Holds one entry of a comment list as Gson reads it: the comment id, sender and receiver users,
 * the text, a long creation time and two int like flags. Every field is @Expose, and the class is
 * Serializable, so an entry can also be stored or passed whole.
 */
package com.meltalia.duanqu.model.response.content;

import com.meltalia.duanqu.model.response.user.JsonUser;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 评论列表信息中一条的数据
 */
public class JsonContentCommentInCommentlist implements Serializable {

    /**
     * Fixed serial version; Java deserialization rejects stored copies whose value differs, so
     * change it only when old data must stop loading.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    private int id;
    @Expose
    private JsonUser sender;
    @Expose
    private JsonUser receiver;
    @Expose
    private String content;
    @Expose
    private long createTime;
    /**
     * Both like flags are plain ints, and their setters store any value unchecked.
     */
    @Expose
    private int isBak;          //我是否赞过这条评论
    @Expose
    private int canBak;         //是否可以赞我自己


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public JsonUser getSender() {
        return sender;
    }

    public void setSender(JsonUser sender) {
        this.sender = sender;
    }

    public JsonUser getReceiver() {
        return receiver;
    }

    public void setReceiver(JsonUser receiver) {
        this.receiver = receiver;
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

    public int getIsBak() {
        return isBak;
    }

    public void setIsBak(int isBak) {
        this.isBak = isBak;
    }

    public int getCanBak() {
        return canBak;
    }

    public void setCanBak(int canBak) {
        this.canBak = canBak;
    }
}

/*
 * One comment embedded in a post's comments list; Gson fills the exposed fields, and every field
 * has a setter, so a comment can also be built on the client. Implements Serializable because
 * AbstractJsonContent, which holds a list of these, is Serializable, and serialising a post walks
 * into each comment.
 */
package com.meltalia.duanqu.model.response.content;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

public class JsonContentComment implements Serializable {
    private static final long serialVersionUID = 1L;
    @Expose private int id;
    @Expose private String content;
    @Expose private long createTime;
    /**
     * Int flag with no values named here; 0 when absent.
     */
    @Expose private int isBak;
    @Expose private int senderId;
    @Expose private String senderName;
    @Expose private int receiverId;
    /**
     * Both receiver fields read 0 and null when the reply omits them.
     */
    @Expose private String receiverName;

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

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getIsBak() {
        return isBak;
    }

    public void setIsBak(int isBak) {
        this.isBak = isBak;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }
}

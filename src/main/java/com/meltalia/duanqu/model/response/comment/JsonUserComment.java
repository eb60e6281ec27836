/*
 * Read-only view of one comment as a reply lists it: Gson fills the exposed fields, and only
 * avatarB has a setter, for bytes the client supplies after parsing. This class gives no meaning
 * to the isBak and canBak values.
 */
package com.meltalia.duanqu.model.response.comment;

import com.google.gson.annotations.Expose;

public class JsonUserComment {
    @Expose private int id;
    @Expose private int contentId;
    @Expose private int groupId;
    @Expose private int senderId;
    @Expose private String senderName;
    @Expose private String senderHead;
    @Expose private String content;
    @Expose private long createTime;
    @Expose private int isBak;
    @Expose private int canBak;
    @Expose private String preContent;
    private byte[] avatarB;

    public int getId() {
        return id;
    }

    public int getContentId() {
        return contentId;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderHead() {
        return senderHead;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getIsBak() {
        return isBak;
    }

    public int getCanBak() {
        return canBak;
    }

    public String getPreContent() {
        return preContent;
    }

    public byte[] getAvatarB() {
        return avatarB;
    }

    public void setAvatarB(byte[] avatarB) {
        this.avatarB = avatarB;
    }
}

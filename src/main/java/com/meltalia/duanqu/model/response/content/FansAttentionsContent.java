/*
 * One row of a fan or followed-user list, read from JSON. Ids, name, head and interests are
 * read-only; only isAttention and isFriend have setters, so a row can be updated in place.
 * JsonGroupSeeMember reuses these fields.
 */
package com.meltalia.duanqu.model.response.content;

import com.google.gson.annotations.Expose;

public class FansAttentionsContent {
    @Expose private int id;
    @Expose private int userId;
    @Expose private String nickName;
    @Expose private String userHead;
    @Expose private String interests;
    /**
     * Int flags rather than booleans; both read 0 when absent.
     */
    @Expose private int isAttention;
    @Expose private int isFriend;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserHead() {
        return userHead;
    }

    public String getInterests() {
        return interests;
    }

    public int getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(int isAttention) {
        this.isAttention = isAttention;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }
}

/*
 * A user record with id, avatar, nickname, creation time, phone, status and email, each readable
 * and settable and all exposed to Gson; DuanquLoginUser extends it. Nothing here checks values, so
 * whatever the JSON or the caller puts in is kept as is.
 */
package com.meltalia.duanqu.model.request.user;

import com.google.gson.annotations.Expose;

public class User {
    @Expose private int userId;
    @Expose private String head;
    @Expose private String nickName;
    @Expose private long createTime;
    @Expose private String mobile;
    /**
     * A bare int code with no values named here; it stays 0 when absent from the JSON.
     */
    @Expose private int status;
    @Expose private String email;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

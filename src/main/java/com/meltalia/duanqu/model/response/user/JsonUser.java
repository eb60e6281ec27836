/*
 * A user as other replies embed it, with id, nickname and head string from JSON; headB has no
 * @Expose and holds bytes the client sets later. Serializable so AbstractJsonContent, which holds
 * one, can be serialized with it.
 */
package com.meltalia.duanqu.model.response.user;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

public class JsonUser implements Serializable {
    private static final long serialVersionUID = 1L;
    @Expose private int userId;
    @Expose private String nickName;
    @Expose private String head;
    private byte[] headB;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public byte[] getHeadB() {
        return headB;
    }

    public void setHeadB(byte[] headB) {
        this.headB = headB;
    }
}

/*
 * A contact entry parsed from JSON: id, nickname and head string are exposed and read-only, while
 * headB is set later by the client and is not serialised under expose-only Gson.
 */
package com.meltalia.duanqu.model.response.contacts;

import com.google.gson.annotations.Expose;

public class Contacts {
    @Expose private int mobileUserId;
    @Expose private String nickName;
    @Expose private String head;
    private byte[] headB;

    public int getMobileUserId() {
        return mobileUserId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHead() {
        return head;
    }

    public byte[] getHeadB() {
        return headB;
    }

    public void setHeadB(byte[] headB) {
        this.headB = headB;
    }
}

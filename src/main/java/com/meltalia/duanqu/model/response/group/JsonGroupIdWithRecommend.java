/*
 * Pairs a group id with an int recommendation flag, both read by Gson.
 */
package com.meltalia.duanqu.model.response.group;

import com.google.gson.annotations.Expose;

public class JsonGroupIdWithRecommend {
    @Expose private int groupId;
    /**
     * Named isReCommend, so by default Gson maps it to that exact JSON key.
     */
    @Expose private int isReCommend;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getIsReCommend() {
        return isReCommend;
    }

    public void setIsReCommend(int isReCommend) {
        this.isReCommend = isReCommend;
    }
}

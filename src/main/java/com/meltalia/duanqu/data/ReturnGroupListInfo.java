/*
 * A group list reply: a list of JsonGroup with a count and a long time, both read from the reply.
 * A time like this is what GroupListTimeStore.saveGroupListTime stores for each tag.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import java.util.List;

public class ReturnGroupListInfo extends ReturnSimpleInfo {
    @Expose private int count;
    @Expose private long time;
    @Expose private List<JsonGroup> list;

    public int getCount() {
        return count;
    }

    public long getTime() {
        return time;
    }

    public List<JsonGroup> getList() {
        return list;
    }
}

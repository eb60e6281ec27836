/*
 * A tag list reply: a list of JsonTag with a count and a long time, all read from the reply.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.tag.JsonTag;
import java.util.List;

public class ReturnTagListInfo extends ReturnSimpleInfo {
    @Expose private int count;
    @Expose private long time;
    @Expose private List<JsonTag> list;

    /**
     * Unlike most of the replies, this one has setters, so it can also be filled in code as well
     * as from a reply; count has a setter but no getter.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<JsonTag> getList() {
        return list;
    }

    public void setList(List<JsonTag> list) {
        this.list = list;
    }
}

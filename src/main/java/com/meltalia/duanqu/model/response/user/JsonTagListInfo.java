/*
 * A tag list reply: totalNum, a long time value and the JsonTag list, all read-only; tags is null
 * when the reply omits it.
 */
package com.meltalia.duanqu.model.response.user;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.tag.JsonTag;
import java.util.List;

public class JsonTagListInfo {
    @Expose private int totalNum;
    @Expose private long time;
    @Expose private List<JsonTag> tags;

    public int getTotalNum() {
        return totalNum;
    }

    public long getTime() {
        return time;
    }

    public List<JsonTag> getTags() {
        return tags;
    }
}

/*
 * A reply with a list of FansAttentionsContent and a count. Both are taken from the reply as sent,
 * with no check between them.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.content.FansAttentionsContent;
import java.util.List;

public class ReturnFansAttentionsInfo extends ReturnSimpleInfo {
    @Expose private int count;
    @Expose private List<FansAttentionsContent> list;

    public int getCount() {
        return count;
    }

    public List<FansAttentionsContent> getList() {
        return list;
    }
}

/*
 * A reply with a list of JsonMessageConversation and a long time. Both are read from the reply;
 * time reads 0 when absent.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.message.JsonMessageConversation;
import java.util.List;

public class ReturnMessageConversationListInfo extends ReturnSimpleInfo {
    @Expose private long time;
    @Expose private List<JsonMessageConversation> list;

    public long getTime() {
        return time;
    }

    public List<JsonMessageConversation> getList() {
        return list;
    }
}

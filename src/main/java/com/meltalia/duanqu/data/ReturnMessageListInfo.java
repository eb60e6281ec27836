/*
 * A reply carrying only a list of JsonMessage, with no count or time.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.message.JsonMessage;
import java.util.List;

public class ReturnMessageListInfo extends ReturnSimpleInfo {
    @Expose private List<JsonMessage> list;

    public List<JsonMessage> getList() {
        return list;
    }
}

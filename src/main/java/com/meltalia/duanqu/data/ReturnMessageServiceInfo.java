/*
 * A reply with a list of MessageNotification and a long time. Each is read from the reply, with 0
 * or null when absent.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.content.MessageNotification;
import java.util.List;

public class ReturnMessageServiceInfo extends ReturnSimpleInfo {
    @Expose private long time;
    @Expose private List<MessageNotification> list;

    public long getTime() {
        return time;
    }

    public List<MessageNotification> getList() {
        return list;
    }
}

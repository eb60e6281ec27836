package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;

public class ReturnAddMessageInfo extends ReturnSimpleInfo {
    @Expose private SentMessage object;

    public SentMessage getObject() {
        return object;
    }

    /** The id and the server time the sent message was stored under. */
    public static class SentMessage {
        @Expose private int id;
        @Expose private long time;

        public int getId() {
            return id;
        }

        public long getTime() {
            return time;
        }
    }
}

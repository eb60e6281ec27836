/*
 * Pairs a tag id with a long time value, settable in code and read from or written to JSON through
 * the exposed fields.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;

public class TagIdTimeInfo {
    @Expose private int tagId;
    @Expose private long time;

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

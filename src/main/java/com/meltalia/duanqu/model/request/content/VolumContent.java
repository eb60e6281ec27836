/*
 * Audio post: playTime is exposed to Gson, while the raw clip in data has no @Expose and stays out
 * of that JSON.
 */
package com.meltalia.duanqu.model.request.content;

import com.google.gson.annotations.Expose;

public class VolumContent extends Content {
    private byte[] data;
    @Expose private int playTime;

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}

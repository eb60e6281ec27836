package com.meltalia.duanqu.model.request.content;

public class VolumContent extends Content {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}

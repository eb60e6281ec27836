/*
 * Picture content the client sends: it holds the image's bytes plus its width and height, and only
 * the width and height carry Gson's @Expose mark.
 */
package com.meltalia.duanqu.model.request.content;

import com.google.gson.annotations.Expose;

public class PictureContent extends Content {
    private byte[] picB;
    @Expose private int width;
    @Expose private int height;

    public byte[] getPicB() {
        return picB;
    }

    public void setPicB(byte[] picB) {
        this.picB = picB;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}

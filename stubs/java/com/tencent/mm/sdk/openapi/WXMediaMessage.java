// Stand-in for the WeChat SDK's message: title, description, thumbnail bytes and its object
// (a WXWebpageObject or a WXTextObject).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    public Object mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(WXWebpageObject webpage) {
        mediaObject = webpage;
    }
}

package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's shared web page (outside SDK, not served). */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject() {
    }

    public WXWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }
}

// Stand-in for the old WeChat SDK's WXMediaMessage (title, description, thumbnail and the shared object).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    /**
     * No methods here, unlike the SDK's.
     */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    /** Kept by reference: fields set on it after construction are sent. */
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}

// Stand-in for the old WeChat SDK's WXImageObject (a shared picture). The stand-in hands no picture to WeChat (a
// picture share is only recorded in WXAPIFactory.lastRequest), so nothing of the bitmap is kept.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public WXImageObject(Bitmap bitmap) {
    }
}

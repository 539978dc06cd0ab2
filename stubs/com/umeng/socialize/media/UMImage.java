// Stand-in for UMeng social SDK's UMImage (not served by any registry): an image (URL) attached to a share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String imageUrl;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

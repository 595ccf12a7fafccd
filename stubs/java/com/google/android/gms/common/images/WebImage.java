// Stand-in for Play services' WebImage (play-services-base, not served on Maven Central): an image
// URL for cast metadata.
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {

    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }
}

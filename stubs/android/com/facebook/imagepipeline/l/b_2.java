// Stand-in for the image loader's image request (obfuscated name kept): no registry serves that
// build.
package com.facebook.imagepipeline.l;

import android.net.Uri;

/** An image request: an app resource or a Uri; a() builds it. */
public class b_2
{
    public int resId;
    public Uri uri;

    public static b_2 a(int resId)
    {
        b_2 request = new b_2();
        request.resId = resId;
        return request;
    }

    public static b_2 a(Uri uri)
    {
        b_2 request = new b_2();
        request.uri = uri;
        return request;
    }

    /**
     * Returns itself; Fresco's build() returns a separate ImageRequest.
     */
    public b_2 a()
    {
        return this;
    }
}

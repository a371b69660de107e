// Stand-in for the image loader's controller and its builder (obfuscated name kept): no registry
// serves that build.
package com.facebook.drawee.a.a;

import android.net.Uri;

import com.facebook.imagepipeline.l.b_2;

/** Collects what to show; c() gives the controller that SimpleDraweeView shows. */
public class c_2
{
    public b_2 request;

    public c_2 a(b_2 request)
    {
        this.request = request;
        return this;
    }

    public c_2 a(Uri uri)
    {
        return a(b_2.a(uri));
    }

    /** Whether a tap retries a failed load: a load here does not fail later. */
    public c_2 a(boolean tapToRetry)
    {
        return this;
    }

    /** The controller it replaces, whose work it could reuse: none is kept. */
    public c_2 a(c_2 oldController)
    {
        return this;
    }

    /**
     * Gives the builder itself as controller; Fresco's build() creates a separate controller.
     */
    public c_2 c()
    {
        return this;
    }
}

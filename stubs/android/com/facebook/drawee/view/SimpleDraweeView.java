// Stand-in for the image loader's image view: no registry serves that build.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

/** Shows what its controller asks for: an app resource, or a Uri through ImageView. */
public class SimpleDraweeView extends ImageView
{
    private c_2 controller;

    public SimpleDraweeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public c_2 getController()
    {
        return controller;
    }

    public void setController(c_2 controller)
    {
        this.controller = controller;
        // A null controller throws here, while Fresco's setController accepts null.
        if (controller.request.uri != null)
            setImageURI(controller.request.uri);
        else
            setImageResource(controller.request.resId);
    }
}

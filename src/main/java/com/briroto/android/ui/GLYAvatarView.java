/*
 * Displays images like GLYImageView but overrides releaseImage to do nothing, so an image that is
 * replaced or dropped on detach stays loaded.
 */
package com.briroto.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.briroto.android.api.GImage;

public class GLYAvatarView extends GLYImageView
{
    public GLYAvatarView(Context context)
    {
        super(context);
    }

    public GLYAvatarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GLYAvatarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void releaseImage(GImage image)
    {
        // images are left loaded
    }
}

package com.briroto.android.ui;

import android.graphics.drawable.BitmapDrawable;

import com.briroto.android.core.GDrawable;

/**
 * Android view of a GDrawable.
 */
public interface GDrawableExt extends GDrawable
{
    /**
     * The Android bitmap behind this drawable, for use with views.
     */
    public BitmapDrawable getImage();
}

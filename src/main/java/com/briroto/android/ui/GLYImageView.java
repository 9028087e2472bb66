/*
 * Shows a GImage in an ImageView and follows its state: the image's bitmap once one is available,
 * a failed drawable on failure, or a default drawable when there is nothing else to show.
 * attachImage swaps the image and listener registration and may start a load. After that,
 * eventsOccurred re-reads the image state on each matching event. Subclasses can override
 * onLoading, onComplete, releaseImage and showFailedImage. Because setRawImage ignores null, an
 * unset default or failed drawable leaves whatever is already shown.
 */
package com.briroto.android.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;

public class GLYImageView extends ImageView implements GEventListener
{
    //=========================================================================
    // Construction
    //=========================================================================

    public GLYImageView(Context context)
    {
        super(context);
    }

    //=========================================================================
    // Methods
    //=========================================================================

    public void attachImage(GImage image)
    {
        // Attaching the image that is already attached does nothing: no reload, no listener
        // change.
        if ((image != _image))
        {
            if (_image != null)
            {
                ((GEventSink)_image).removeListener(this);
                // The old image is unhooked before it is released, so its later events cannot
                // reach this view.
                releaseImage(_image);
            }

            if (image == null)
            {
                // With no default drawable set, this leaves the previous picture on screen.
                setRawImage(_defaultDrawable);
                _image = null;
                return;
            }
            else
            {
                _image = image;
                _image.addListener(this);

                int state = _image.getState();

                // 3: failed, 1: loading, 0: not loaded yet
                if (3 == state)
                {
                    showFailedImage();
                }
                else if (1 == state)
                {
                    // Shows whatever the image already has, or the default, then calls the loading
                    // hook.
                    onComplete();
                    onLoading();
                }
                else if (0 == state)
                {
                    onComplete();
                    // The return value of load() is ignored here, unlike in eventsOccurred. The
                    // listener added above lets eventsOccurred handle later updates.
                    _image.load();
                }
                else
                {
                    onComplete();
                }
            }
        }
    }

    protected void onLoading()
    {
        // does nothing by default
    }

    protected void onComplete()
    {
        if (_image == null)
        {
            setRawImage(_defaultDrawable);
            return;
        }

        // The image's drawable must be a GDrawableExt, or the cast throws.
        GDrawableExt drawable = (GDrawableExt)_image.getDrawable();

        if (drawable == null)
        {
            // When no bitmap is ready, the current picture is kept; the default is used only if
            // the view is empty.
            if (getDrawable() == null)
            {
                setRawImage(_defaultDrawable);
            }

            return;
        }

        BitmapDrawable bitmap = drawable.getImage();

        if (bitmap == null)
        {
            if (getDrawable() == null)
            {
                setRawImage(_defaultDrawable);
            }

            return;
        }

        setImageDrawable(bitmap);
    }

    protected void releaseImage(GImage image)
    {
        image.unload();
    }

    protected void showFailedImage()
    {
        setRawImage(_failedDrawable);
    }

    public GImage getImage()
    {
        return _image;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        if (_image != null)
        {
            ((GEventSink)_image).removeListener(this);
            // The image is released and forgotten, so reattaching the view to a window does not
            // bring it back without another attachImage call.
            releaseImage(_image);

            _image = null;
        }
    }

    public void setDefault(BitmapDrawable _default)
    {
        // The check is by reference and runs before the field changes. For example, with no
        // default yet and an empty view, both sides are null, so the new default is shown at once.
        boolean isCurrent = (getDrawable() == _defaultDrawable);

        _defaultDrawable = _default;

        if (isCurrent)
        {
            // Unlike setRawImage, this also applies a null default, which clears the view.
            setImageDrawable(_defaultDrawable);
        }
    }

    public void setFailed(BitmapDrawable failed)
    {
        boolean isCurrent = (getDrawable() == _failedDrawable);

        _failedDrawable = failed;

        if (isCurrent)
        {
            setImageDrawable(_failedDrawable);
        }
    }

    /**
     * Sets an image that is already prepared for display.
     * @param image The image to show; null is ignored.
     */
    public void setRawImage(BitmapDrawable image)
    {
        if (image != null)
        {
            setImageDrawable(image);
        }
    }

    //=========================================================================
    // Methods - GEventListener
    //=========================================================================

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
    {
        // Only type 7 events with bit 1 set are handled; all other events are ignored.
        if ((7 == type) && ((code & 1) != 0))
        {
            if (_image == null)
            {
                onComplete();
                return;
            }

            int state = _image.getState();

            if (3 == state)
            {
                showFailedImage();
            }
            else if (1 == state)
            {
                onLoading();
            }
            else if (0 == state)
            {
                if (!_image.load())
                {
                    // A load that does not start falls back to showing the current bitmap or the
                    // default.
                    onComplete();
                }
            }
            else
            {
                onComplete();
            }
        }
    }

    //=========================================================================
    // Members
    //=========================================================================

    private GImage _image;

    private BitmapDrawable _defaultDrawable;
    private BitmapDrawable _failedDrawable;

    //=========================================================================
    // Construction
    //=========================================================================

    public GLYImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GLYImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}

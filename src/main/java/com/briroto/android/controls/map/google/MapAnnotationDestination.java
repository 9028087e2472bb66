/*
 * Shows a destination on a Google map as a pin marker plus a second marker that carries a rendered
 * title bubble. Numeric property ids passed to the setProperty overloads change the pin's
 * visibility, opacity and icon, and the bubble's title, color, text size, background and
 * visibility; most of them then hand the id on to MapAnnotation. updateBubble rebuilds the bubble
 * by inflating a layout, measuring it, drawing an optional nine-patch background and the view into
 * a bitmap, and anchoring that bitmap above the pin using the icon height. Both markers come from
 * outside, and setBubbleMarker must run before setMarker because setMarker immediately calls
 * updateBubble, which uses the bubble marker.
 */
package com.briroto.android.controls.map.google;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.controls.map.glympsemap.BrirotoMapCommon;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;
import com.briroto.android.ui.GDrawableExt;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapAnnotationDestination extends MapAnnotation
{
    public MapAnnotationDestination()
    {
       super(3);
       // A size of -1 keeps the layout's own text size, since updateBubble only applies sizes
       // above zero.
       _titleTextSize = -1;
       _iconHeight = 0;
       _showBubble = false;
       _titleColor = Color.WHITE;
    }

    @Override
    public void setPosition(GLatLng position)
    {
        super.setPosition(position);

        // Update bubble marker
        if(this.marker != null)
        {
            // The null check is on marker, not _bubbleMarker, so this assumes setBubbleMarker was
            // called before setMarker; otherwise it throws here.
            _bubbleMarker.setPosition(new LatLng(position.getLatitude(), position.getLongitude()));
        }
    }

    @Override
    public void setProperty(int id, boolean value)
    {
        // Visibility
        if(3 == id)
        {
            if(this.marker != null)
            {
                this.marker.setVisible(value);
            }
        }
        // Bubble visibility
        else if(11 == id)
        {
            // updateBubble hides the bubble marker when the flag is false, so this one call both
            // shows and hides the bubble.
            _showBubble = value;
            updateBubble();
        }

        // The base class still sees every id after the local handling, including ids this class
        // ignores.
        super.setProperty(id, value);
    }

    @Override
    public void setProperty(int id, float value)
    {
        switch(id)
        {
            // Opacity
            case 9:
                this.marker.setAlpha(value);
                break;
        }

        super.setProperty(id, value);
    }

    @Override
    public void setProperty(int id, String value)
    {
        switch(id)
        {
            // Title
            case 2:
                // A null title becomes empty, which updateBubble treats as "no bubble".
                if(value == null) value="";
                if(value != _title)
                {
                    _title = value;
                    // While the bubble is hidden the new title is only stored; it is rendered the
                    // next time the bubble is switched on.
                    if(_showBubble) updateBubble();
                }
                break;
            // Title text color
            case 13:
                if(value != null)
                {
                    // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                    // IllegalArgumentException for strings it cannot read. The bubble is
                    // re-rendered even when hidden, which simply hides it again.
                    _titleColor = Color.parseColor(value);
                    updateBubble();
                }
                break;
        }

        super.setProperty(id, value);
    }

    @Override
    public void setProperty(int id, long value)
    {
        switch(id)
        {
            // Title text size
            case 12:
                // Applied in pixels (COMPLEX_UNIT_PX) and only picked up by the next updateBubble
                // call; no re-render happens here.
                _titleTextSize = value;
                break;
        }
    }

    @Override
    public void setProperty(int id, GCommon value)
    {
        switch(id)
        {
            // Icon
            case 7:
                if(value != null)
                {
                    BitmapDrawable drawable = ((GDrawableExt)value).getImage();
                    Bitmap bitmap = drawable.getBitmap();

                    bitmap.getWidth();
                    // The icon height is kept so updateBubble can lift the bubble clear of the top
                    // of the pin.
                    _iconHeight = bitmap.getHeight();

                    // Assumes setMarker has already run; marker is dereferenced without a null
                    // check.
                    this.marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    // The bubble anchor depends on the icon height, so the bubble is re-rendered
                    // after every icon change.
                    updateBubble();
                }
                break;
            // Bubble image
            case 14:
                if(value != null)
                {
                    BitmapDrawable drawable = ((GDrawableExt)value).getImage();
                    // The bitmap is stretched as a nine-patch behind the bubble on each render.
                    _bubbleBackground = drawable.getBitmap();
                    updateBubble();
                }
                break;
        }

        super.setProperty(id, value);
    }

    @Override
    public void setValid(boolean valid)
    {
        if(valid != this.valid)
        {
            this.valid = valid;
            // Both markers must already be set; the bubble is only shown when it has a title and
            // _showBubble is true.
            this.marker.setVisible(valid);
            if(valid)
            {
                updateBubble();
            }
            else
            {
                _bubbleMarker.setVisible(false);
            }
        }
    }

    @Override
    public boolean isMarkerOwner(Marker marker)
    {
        // Only the pin marker matches; the bubble marker returns false here.
        return marker.equals(this.marker);
    }

    @Override
    public void remove()
    {
        if(this.marker != null)
        {
            this.marker.remove();
        }

        if(_bubbleMarker != null)
        {
            _bubbleMarker.remove();
        }
    }

    @Override
    public void setMarker(Marker marker)
    {
        // Bottom-centre anchoring puts the pin's tip on the position.
        marker.setAnchor(0.5f, 1.0f);
        this.marker = marker;
        // updateBubble reads _bubbleMarker, so setBubbleMarker must already have been called.
        updateBubble();
    }

    public void setBubbleMarker(Marker marker)
    {
        _bubbleMarker = marker;
    }

    private void updateBubble()
    {
        // Check if this should be visible
        if((_showBubble == false) || (_title == null) || _title.equals("")) {
            _bubbleMarker.setVisible(false);
            return;
        }

        // Create this view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every render, with no parent, so no state carries over between
        // renders.
        View view = inflater.inflate(R.layout.google_bubble_destination, null);

        // Update title
        TextView title = (TextView)view.findViewById(R.id.textViewDestinationTitle);
        if(_titleTextSize > 0)
        {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, _titleTextSize);
        }

        title.setText(_title);
        title.setTextColor(_titleColor);

        // Measure
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // With UNSPECIFIED the size argument of 1 is ignored and the view takes its wrap-content
        // size.
        view.measure(View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED));

        // Render
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if(_bubbleBackground != null)
        {
            int bubbleBackgroundWidth = _bubbleBackground.getWidth();
            int bubbleBackgroundHeight = _bubbleBackground.getHeight();
            // Worked example: a 41-pixel-wide background gives ceil(20.5) - 1 = 20 and a far edge
            // of 41 - 20 = 21, a one-pixel span in the middle; a 40-pixel width gives 19 and 21, a
            // two-pixel span.
            int xCapPadding = ((int) Math.ceil(((double) bubbleBackgroundWidth) / 2)) - 1;
            int yCapPadding = ((int) Math.ceil(((double) bubbleBackgroundHeight) / 2)) - 1;

            NinePatchDrawable bubble = BrirotoMapCommon.createNinePathWithCapInsets(context.getResources(),
                    _bubbleBackground, yCapPadding, xCapPadding,
                    bubbleBackgroundHeight - yCapPadding, bubbleBackgroundWidth - xCapPadding, null);

            // The background fills the whole measured view and is drawn first so the text lands on
            // top of it.
            bubble.setBounds(new Rect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight()));
            bubble.draw(canvas);
        }

        // The view must be laid out before draw, or its children have no positions.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);

        // Set, and show while valid
        _bubbleMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));

        // Anchor values above 1 raise the bitmap above the point. For example, a 60 px icon, a 100
        // px bubble and density 2 give 0.6 + 0.14, so v = 1.74 and the bubble's bottom sits 74 px
        // above the position: the full pin height plus 14 px.
        float imageAdjust = _iconHeight / (float) view.getMeasuredHeight();
        float arrowOffset = 7f * this.context.getResources().getDisplayMetrics().density;
        float arrowAndTackAdjust = arrowOffset / view.getMeasuredHeight();
        _bubbleMarker.setAnchor(0.5f, 1.0f + arrowAndTackAdjust + imageAdjust);
        // The bubble follows validity, so an invalid annotation never shows it even with a title.
        _bubbleMarker.setVisible(this.valid);
    }

    private long _titleTextSize;
    private String _title;
    private int _titleColor;

    private int _iconHeight;
    private boolean _showBubble;
    /**
     * Null means no background is drawn and only the view's own pixels make up the bubble.
     */
    private Bitmap _bubbleBackground;
    private Marker _bubbleMarker;
}

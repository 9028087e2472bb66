/*
 * Shows a destination as two HERE markers at one coordinate: the icon marker inherited from
 * MapAnnotation and a label marker drawn above it. Title, text color, text size, icon and
 * background arrive through setProperty and are stored in fields, and most of these setters then
 * call refreshBubble. refreshBubble renders an inflated layout into a bitmap and sets it as the
 * label icon. The label shows only while the annotation is valid, the info bubble is requested and
 * the title is non-empty. A pooled task applies the label anchor again half a second after each
 * render.
 */
package com.briroto.android.controls.map.here;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.controls.map.glympsemap.BrirotoMapCommon;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;
import com.briroto.android.hal.BrirotoThreadPool;
import com.briroto.android.ui.GDrawableExt;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;

public class MapAnnotationDestination extends MapAnnotation
{
    public MapAnnotationDestination()
    {
        // Type 3; the label marker sits at z-index 3, above the icon marker's 2, so the label is
        // drawn over the icon.
        super(3);
        labelMarker = new MapMarker();
        labelMarker.setZIndex(3);
    }

    private Bitmap bubbleBackground; // this is a nine patch, need to convert
    private Bitmap icon;
    private String title;
    /**
     * Stays -1 until set, and only a positive value is applied to the text.
     */
    private long titleTextSize = -1;
    private int titleTextColor = Color.WHITE;
    /**
     * Stays 0 until an icon is given, so until then the label anchor offset is only the label
     * height.
     */
    private int iconHeight = 0;
    private PointF anchorPoint;

    @Override
    public void setPosition(GLatLng position)
    {
        // Both markers always get the same coordinate.
        super.setPosition(position);
        if (labelMarker != null)
        {
            labelMarker.setCoordinate(new GeoCoordinate(position.getLatitude(), position.getLongitude()));
        }
    }

    @Override
    public void setValid(boolean valid)
    {
        if (valid != this.valid)
        {
            this.valid = valid;
            marker.setVisible(valid);
            // the label only shows when its own settings allow it
            if (valid)
            {
                refreshBubble();
            }
            else
            {
                labelMarker.setVisible(false);
            }
        }
    }

    @Override
    public void setProperty(int option, boolean value)
    {
        // For option 11 the label is redrawn only on an actual change, and the call to super then
        // also shows or hides the marker's own info bubble.
        if (11 == option && infoBubbleVisible != value) {
            infoBubbleVisible = value;
            refreshBubble();
        }
        super.setProperty(option, value);
    }

    @Override
    public void setProperty(int option, String value)
    {
        if (option == 2)
        {
            // A null title is stored as empty, which hides the label, and an unchanged title skips
            // the redraw.
            if (value == null) value = "";
            if (!value.equals(title))
            {
                title = value;
                refreshBubble();
            }
        }
        else if (option == 13) {
            if (value != null)
            {
                // Color.parseColor throws IllegalArgumentException for a color string it cannot
                // parse.
                titleTextColor = Color.parseColor(value);
                refreshBubble();
            }
        }

        super.setProperty(option, value);
    }

    @Override
    public void setProperty(int option, long value)
    {
        if (option == 12) {
            // The size is only stored and takes effect at the next redraw set off by another
            // setter, applied in pixels.
            titleTextSize = value;
        }
    }

    @Override
    public void setProperty(int option, GCommon value)
    {
        if (option == 7) {
            if (value != null)
            {
                GDrawableExt drawable = (GDrawableExt)value;
                Bitmap bmp = drawable.getImage().getBitmap();
                int w = bmp.getWidth();
                int h = bmp.getHeight();
                // The icon height is kept so refreshBubble can lift the label above the icon.
                iconHeight = h;
                icon = bmp;
                refreshIcon();
                refreshBubble();
            }
        }
        else if (option == 14) {
            if (value != null)
            {
                GDrawableExt drawable = (GDrawableExt)value;
                // Background bitmap, stretched later as a nine-patch behind the label text.
                bubbleBackground = drawable.getImage().getBitmap();
                refreshBubble();
            }
        }

        super.setProperty(option, value);
    }

    @Override
    public void addToMap(Map map)
    {
        super.addToMap(map);
        // The label marker is added with the icon marker, and removeFromMap takes both off the
        // map.
        map.addMapObject(labelMarker);
    }

    @Override
    public void removeFromMap(Map map)
    {
        super.removeFromMap(map);
        map.removeMapObject(labelMarker);
    }

    private void refreshIcon() {
        // apply our icon
        applyIcon(icon);
    }

    private void applyIcon(Bitmap bitmap)
    {
        // A null bitmap leaves the current marker icon unchanged.
        if (bitmap != null)
        {
            // Create the overlay icon image
            Image overlayIcon = new Image();
            overlayIcon.setBitmap(bitmap);

            // Set the icon
            marker.setIcon(overlayIcon);

            // Set the anchor point (bottom middle of the icon)
            marker.setAnchorPoint(new PointF(overlayIcon.getWidth() / 2, overlayIcon.getHeight()));
        }
    }

    private void refreshBubble() {
        // check for valid label
        boolean showBubble = infoBubbleVisible;
        // The label needs both a requested bubble and a non-empty title.
        showBubble &= !(title == null || title.equals(""));

        if (!showBubble) {
            // hide and return
            labelMarker.setVisible(false);
            return;
        }

        // we have a destination label. draw the bubble
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each refresh inflates a fresh layout, and nothing is cached between renders.
        View layout = inflater.inflate(R.layout.here_bubble_destination, null);

        // get a reference to the textview
        TextView tv = (TextView)layout.findViewById(R.id.textViewHereDestinationTitle);
        if (titleTextSize > 0) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        tv.setText(title);
        tv.setTextColor(titleTextColor);

        // set layout params
        LinearLayout.LayoutParams vglp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(vglp);
        // UNSPECIFIED specs let the layout take its natural size, which becomes the bitmap size.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED),
                       View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED));
        Bitmap textBubbleBitmap = Bitmap.createBitmap(layout.getMeasuredWidth(),
                                                      layout.getMeasuredHeight(),
                                                      Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(textBubbleBitmap);

        if (bubbleBackground != null) {
            int w = bubbleBackground.getWidth();
            int h = bubbleBackground.getHeight();
            // Insets come from the bitmap midpoint; a 21x31 background gives hh 10 and vv 15, and
            // the remaining values 16 and 11.
            int hh = (int)Math.ceil((double)w/2.0)-1;
            int vv = (int)Math.ceil((double)h/2.0)-1;
            NinePatchDrawable ninePatchDraw = BrirotoMapCommon.createNinePathWithCapInsets(
                    context.getResources(),
                    bubbleBackground,
                    vv, hh, h-vv, w-hh,
                    null);

            // draw background to canvas
            Rect rect = new Rect(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
            ninePatchDraw.setBounds(rect);
            ninePatchDraw.draw(c);
        }

        // The layout is laid out at its measured size and drawn after the background, so the text
        // lands on top of it.
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        layout.draw(c);

        // Create the overlay icon image
        Image overlayIcon = new Image();
        overlayIcon.setBitmap(textBubbleBitmap);
        labelMarker.setIcon(overlayIcon);

        // bottom of the label sits on top of the icon
        float offset = iconHeight + layout.getMeasuredHeight();
        float density = context.getResources().getDisplayMetrics().density;

        float anchor_x = (overlayIcon.getWidth() / 2);
        // Anchor y is label height plus icon height, so with a 40-pixel icon and a 30-pixel label
        // the label spans from 70 to 40 pixels above the coordinate and ends at the top of the
        // bottom-anchored icon.
        anchorPoint = new PointF(anchor_x, offset);
        labelMarker.setAnchorPoint(anchorPoint);
        // The label follows the valid flag, so a refresh while invalid keeps it hidden.
        labelMarker.setVisible(this.valid);

        // re-apply the anchor point after a short delay
        BrirotoThreadPool.instance().submit(new AnchorUpdater());
    }

    /**
     * Submitted to BrirotoThreadPool, so it runs there and not on the thread that called
     * refreshBubble.
     */
    private class AnchorUpdater implements Runnable
    {
        @Override
        public void run() {
            // wait 500 ms, then set the anchor point again
            try
            {
                // An interrupt only shortens the wait, and the anchor is still applied again.
                Thread.sleep(500);
            }
            catch (InterruptedException e) {}
            // Reads anchorPoint when it runs, so it applies the latest refresh's anchor, which may
            // be newer than the one it was scheduled for.
            if (labelMarker != null && anchorPoint != null)
            {
                labelMarker.setAnchorPoint(anchorPoint);
            }
        }
    }

    /**
     * Second marker that carries the rendered title bubble.
     */
    protected MapMarker labelMarker;
}

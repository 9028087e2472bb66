/*
 * Destination annotation using two MySpin markers, a bottom-anchored pin and a bubble marker
 * carrying the title. updateBubble renders the bubble by inflating a layout, filling in the title,
 * measuring it, drawing an optional nine-patch background and the view into a bitmap, and setting
 * that bitmap as the bubble marker's icon, anchored above the pin. The property setters store
 * title, size, color, icon height, bubble image and visibility, and most of them rebuild the
 * bubble right away. The bubble marker must be attached before setMarker, which already calls
 * updateBubble.
 */
package com.briroto.android.briroto.partners.bosch.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.myspin.serversdk.maps.MySpinBitmapDescriptorFactory;
import com.bosch.myspin.serversdk.maps.MySpinLatLng;
import com.bosch.myspin.serversdk.maps.MySpinMarker;
import com.briroto.android.auto.R;
import com.briroto.android.controls.map.glympsemap.BrirotoMapCommon;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.ui.GDrawableExt;

public class MapAnnotationDestination extends MapAnnotation
{


    private MySpinMarker bubbleMarker;
    /**
     * -1 means no explicit size; updateBubble applies it in pixels only when it is above zero, and
     * setting it does not rebuild the bubble, so it takes effect at the next rebuild.
     */
    private long titleTextSize;
    private String title;
    /**
     * Pixel height of the pin icon from property 7; updateBubble uses it to lift the bubble clear
     * of the pin.
     */
    private int markerHeight;
    /**
     * Set through property 11; together with a non-empty title it decides whether updateBubble
     * draws the bubble.
     */
    private boolean bubbleVisible;
    private int titleColor;
    private Bitmap bubbleImage;

    public MapAnnotationDestination() {

        super(3);

        titleTextSize = -1;
        markerHeight = 0;
        bubbleVisible = false;
        titleColor = Color.WHITE;
    }

    @Override
    public void remove() {

        // Remove both the bubble and marker from the map

        if (marker != null) {
            marker.remove();
        }

        if (bubbleMarker != null) {
            bubbleMarker.remove();
        }
    }

    public void setBubbleMarker(MySpinMarker bubbleMarker)
    {
        this.bubbleMarker = bubbleMarker;
    }

    @Override
    public void setPosition(GLatLng pos) {
        // The bubble marker is moved with the pin so the anchor offsets keep it above the pin.
        super.setPosition(pos);
        if (this.marker != null) {
            this.bubbleMarker.setPosition(new MySpinLatLng(pos.getLatitude(), pos.getLongitude()));
        }
    }

    @Override
    public void setProperty(int property, float value) {
        super.setProperty(property, value);
    }

    @Override
    public void setProperty(int property, boolean value) {

        // Marker visibility
        if (3 == property) {
            // Property 3 shows or hides only the pin; the bubble keeps its own visibility.
            if (this.marker != null) {
                this.marker.setVisible(value);
            }
        }
        // Bubble visibility
        else if (11 == property) {
            // updateBubble shows the bubble, or hides it when it is turned off.
            this.bubbleVisible = value;
            updateBubble();
        }

        super.setProperty(property, value);
    }

    @Override
    public void setProperty(int property, long value) {

        // Title text size
        if (12 == property) {
            this.titleTextSize = value;
        }

    }

    @Override
    public void setProperty(int property, String value) {

        // Title
        if (2 == property) {
            // An empty title, when the bubble is on, makes updateBubble hide the bubble.
            if (value == null) {
                value = "";
            }

            if (value != this.title) {
                this.title = value;

                // Update the bubble ourselves
                if (this.bubbleVisible) {
                    updateBubble();
                }
            }
        }

        // Title color
        else if (13 == property) {
            if (value != null) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse,
                // which leaves the previous titleColor in place.
                titleColor = Color.parseColor(value);
                updateBubble();
            }
        }

        super.setProperty(property, value);
    }

    @Override
    public void setProperty(int property, GCommon value) {

        // Icon of the marker
        if (7 == property && value != null) {

            // The cast requires a GDrawableExt; only the icon's height is kept here, for the
            // bubble offset.
            Bitmap markerBitmap = ((GDrawableExt) (GDrawable) value).getImage().getBitmap();
            markerBitmap.getWidth();
            this.markerHeight = markerBitmap.getHeight();
            updateBubble();
        }

        // Image for the bubble
        else if (14 == property && value != null) {
            // Kept as the source for the nine-patch background drawn behind the bubble text.
            this.bubbleImage = ((GDrawableExt) (GDrawable) value).getImage().getBitmap();
            updateBubble();
        }

        super.setProperty(property, value);
    }

    @Override
    public boolean isMarkerOwner(MySpinMarker marker) {
        return marker.equals(this.marker);
    }

    @Override
    public void setMarker(MySpinMarker marker)
    {
        // Anchor (0.5, 1) puts the pin's bottom center on the position, so the pin rises above it
        // as the bubble anchor math assumes.
        marker.setAnchor(0.5f, 1);
        this.marker = marker;
        // Runs updateBubble, so bubbleMarker must already be set.
        updateBubble();
    }

    @Override
    public void setValid(boolean valid) {
        // Invalidating hides the bubble without changing bubbleVisible, so revalidating restores
        // it through updateBubble.
        if (valid != this.valid) {
            this.valid = valid;
            this.marker.setVisible(valid);
            // the bubble only shows when it is enabled and has a title
            if (valid) {
                updateBubble();
            } else {
                this.bubbleMarker.setVisible(false);
            }
        }
    }

    /**
     * Rebuilds the bubble from scratch on every call, inflating a new view and drawing a new
     * bitmap.
     */
    private void updateBubble() {

        // Only show the bubble when it is enabled and there is a title
        if (this.bubbleVisible && this.title != null && !this.title.equals("")) {

            // Initialize our bubble layout
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View bubbleView = (View) inflater.inflate(R.layout.google_bubble_destination, null);

            // Populate our bubble information
            TextView titleTextView = (TextView) bubbleView.findViewById(R.id.textViewDestinationTitle);
            if (titleTextSize > 0) {
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            }

            titleTextView.setText(title);
            titleTextView.setTextColor(titleColor);

            // Measure and layout our bubble
            bubbleView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            // Measure the bubble
            bubbleView.measure(
                    View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED));

            // Create a bitmap and add our view to it
            Bitmap bubbleBitmap = Bitmap.createBitmap(
                    bubbleView.getMeasuredWidth(),
                    bubbleView.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);

            // The bitmap takes the size from the UNSPECIFIED measure pass, which is the layout's
            // natural wrap-content size; the 1 passed as size is ignored in that mode.
            Canvas bubbleCanvas = new Canvas(bubbleBitmap);

            // Draw the background
            if (this.bubbleImage != null) {

                int width = this.bubbleImage.getWidth();
                int height = this.bubbleImage.getHeight();
                // Example: a 41 by 30 image gives horizontalCenter ceil(20.5) - 1 = 20 and
                // verticalCenter ceil(15) - 1 = 14, so the insets passed are 14, 20, 16 and 21.
                int horizontalCenter = (int) Math.ceil(width / 2.0) - 1;
                int verticalCenter = (int) Math.ceil(height / 2.0) - 1;

                NinePatchDrawable npd = BrirotoMapCommon.createNinePathWithCapInsets(
                        context.getResources(),
                        this.bubbleImage,
                        verticalCenter,
                        horizontalCenter,
                        height - verticalCenter,
                        width - horizontalCenter,
                        null);

                // Stretched to the bubble's full measured size and drawn before the view, so the
                // text lands on top of it.
                npd.setBounds(new Rect(0, 0, bubbleView.getMeasuredWidth(), bubbleView.getMeasuredHeight()));

                npd.draw(bubbleCanvas);
            }

            // Lay out the bubble
            bubbleView.layout(0, 0, bubbleView.getMeasuredWidth(), bubbleView.getMeasuredHeight());

            // Draw the image
            bubbleView.draw(bubbleCanvas);

            // Set the anchor
            float percentOffsetV = (float) markerHeight / (float) bubbleView.getMeasuredHeight();
            // An anchor above 1 lifts the bubble by that fraction of its own height, stacking the
            // pin height plus 7 dp of gap. Example: a 60 px bubble, 48 px pin and density 2 give 1
            // + 0.8 + 14/60 ≈ 2.033, putting the bubble's bottom 62 px above the position.
            float percentPaddingV = (7.0f * context.getResources().getDisplayMetrics().density) / (float) bubbleView.getMeasuredHeight();

            // Update the marker
            this.bubbleMarker.setIcon(MySpinBitmapDescriptorFactory.fromBitmap(bubbleBitmap));
            this.bubbleMarker.setAnchor(0.5f, percentPaddingV + 1 + percentOffsetV);
            // Shown only while the annotation is valid, so a rebuild on an invalid annotation
            // keeps the bubble hidden.
            this.bubbleMarker.setVisible(this.valid);
        }

        // Hide the bubble if it is up
        else {
            this.bubbleMarker.setVisible(false);
        }
    }
}

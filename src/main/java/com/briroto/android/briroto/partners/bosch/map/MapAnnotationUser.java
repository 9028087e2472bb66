/*
 * Shows a user on the map as two MySpin markers: a centred icon marker and a second marker that
 * carries a rendered text bubble above it. The property setters store the title, subtitle, text
 * size, icon height and bubble background, and most of them call updateBubble. updateBubble
 * inflates a layout, measures it, draws a stretched nine-patch background and the text into a
 * bitmap, and anchors that bitmap above the icon. setBubbleMarker has to run before setMarker,
 * because setMarker calls updateBubble and every path through updateBubble touches the bubble
 * marker. The valid flag and the bubble-enabled flag together decide whether the bubble is shown.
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
import com.briroto.android.core.GLatLng;
import com.briroto.android.ui.GDrawableExt;

public class MapAnnotationUser extends MapAnnotation
{
    public MapAnnotationUser()
    {
        super(2);

        // Default values
        m_title = "";
        m_subtitle = "";
        m_textSize = -1;
        m_heightIcon = 0;
        // The bubble starts disabled, so no bubble bitmap is built until property 11 turns it on.
        m_bubbleEnabled = false;
    }

    /**
     * Centres the icon marker on its position with anchor (0.5, 0.5), which the bubble offset in
     * updateBubble assumes, then rebuilds or hides the bubble.
     */
    @Override
    public void setMarker(MySpinMarker marker)
    {
        // Remember the marker
        marker.setAnchor(0.5f, 0.5f);
        this.marker = marker;

        updateBubble();
    }

    /**
     * Stores the marker that carries the bubble bitmap; setPosition moves it, updateBubble and
     * setValid show or hide it, and remove deletes it.
     */
    public void setBubbleMarker(MySpinMarker marker)
    {
        m_bubbleMarker = marker;
    }

    /**
     * Title (2) and subtitle (10) are normalised so that null becomes an empty string, which
     * updateBubble treats as absent and hides that text line; the bubble is rebuilt only while it
     * is enabled. Every id is also passed on to the base class.
     */
    @Override
    public void setProperty(int propertyId, String value)
    {
        if (2 == propertyId)
        {

            String newTitle = (value != null) ? value : "";
            if (newTitle != m_title)
            {
                m_title = newTitle;
                if (m_bubbleEnabled)
                {
                    updateBubble();
                }
            }
        }
        else if (10 == propertyId)
        {
            String newSubtitle = (value != null) ? value : "";
            if (newSubtitle != m_subtitle)
            {
                m_subtitle = newSubtitle;
                if (m_bubbleEnabled)
                {
                    updateBubble();
                }
            }
        }
        else if (13 == propertyId)
        {
            if (value != null)
            {
                // An unparseable colour string throws IllegalArgumentException from
                // Color.parseColor before the rebuild runs.
                Color.parseColor(value);
                updateBubble();
            }
        }

        super.setProperty(propertyId, value);
    }

    /**
     * Both branches cast data to GDrawableExt. Property 7 keeps only the icon's pixel height,
     * which lifts the bubble above the icon; property 14 keeps the whole bitmap as the bubble's
     * nine-patch background. Null data skips the update but is still passed to the base class.
     */
    @Override
    public void setProperty(int propertyId, GCommon data)
    {
        if (7 == propertyId)
        {
            if (null != data)
            {
                Bitmap bitmap = ((GDrawableExt)data).getImage().getBitmap();
                bitmap.getWidth();
                m_heightIcon = bitmap.getHeight();
                
                updateBubble();
            }
        }
        else if (14 == propertyId)
        {
            if (null != data)
            {
                m_iconBitmap = ((GDrawableExt)data).getImage().getBitmap();
                updateBubble();
            }
        }

        super.setProperty(propertyId, data);
    }

    @Override
    public void setProperty(int propertyId, float value)
    {
        if (1 == propertyId)
        {
            checkValidFloat(value);
        }
        super.setProperty(propertyId, value);
    }

    /**
     * Only the text size (12) is kept, in pixels. It takes effect at the next updateBubble call,
     * and a value of zero or less keeps the layout's own text size.
     */
    @Override
    public void setProperty(int propertyId, long value)
    {
        if (12 == propertyId)
        {
            m_textSize = value;
        }
    }

    /**
     * Property 3 toggles only the icon marker's visibility, while property 11 enables or disables
     * the bubble.
     */
    @Override
    public void setProperty(int propertyId, boolean value)
    {
        if (3 == propertyId)
        {
            // Requires setMarker to have run; marker is not null-checked here.
            this.marker.setVisible(value);
        }
        else if (11 == propertyId)
        {
            // updateBubble shows the bubble, or hides it when it is disabled.
            m_bubbleEnabled = value;
            updateBubble();
        }

        super.setProperty(propertyId, value);
    }

    /**
     * After the base class handles the position, the bubble marker is moved to the same latitude
     * and longitude, converted to MySpinLatLng.
     */
    @Override
    public void setPosition(GLatLng latLng)
    {
        super.setPosition(latLng);

        if (null != this.marker)
        {
            // Guarded by marker but uses m_bubbleMarker, so both markers must be set together.
            m_bubbleMarker.setPosition(
                    new MySpinLatLng(latLng.getLatitude(), latLng.getLongitude()));
        }
    }

    @Override
    public boolean isMarkerOwner(MySpinMarker marker)
    {
        // Matches the icon marker only; m_bubbleMarker is not compared.
        return marker.equals(this.marker);
    }

    @Override
    public void remove()
    {
        // Each marker is null-checked separately, so remove works whether or not setMarker and
        // setBubbleMarker have run.
        if (null != this.marker)
        {
            this.marker.remove();
        }
        if (null != m_bubbleMarker)
        {
            m_bubbleMarker.remove();
        }
    }

    @Override
    public void setValid(boolean isValid)
    {
        // Checking against valid first means repeated calls with the same flag neither touch the
        // markers nor rebuild the bubble bitmap.
        if (isValid != valid)
        {
            valid = isValid;
            this.marker.setVisible(isValid);
            // the bubble only shows when it is enabled and has text
            if (isValid)
            {
                updateBubble();
            }
            else
            {
                m_bubbleMarker.setVisible(false);
            }
        }
    }

    private void checkValidFloat(float value)
    {
        if (Float.isNaN(value))
        {
            return;
        }
    }

    /**
     * Renders the bubble when it is enabled and at least one of title and subtitle is non-empty;
     * otherwise it hides the bubble marker. A rendered bubble's visibility then follows valid, so
     * an invalid annotation still builds the bitmap but keeps it hidden.
     */
    private void updateBubble()
    {
        Bitmap bmpUserSet = null;

        if (m_bubbleEnabled && ( m_title.equals("") == false || m_subtitle.equals("") == false))
        {
            
            //  Create text bubble - first we have to layout the items in our bubble
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The view is inflated with no parent, so its layout params are set explicitly below
            // before measuring.
            View v = vi.inflate(R.layout.google_bubble_user, null);
            TextView textTitle = (TextView) v.findViewById(R.id.textViewUserTitle);
            // An empty line is set to GONE rather than INVISIBLE so that it takes no space in the
            // measured size.
            if (m_title.equals(""))
            {
                textTitle.setVisibility(View.GONE);
            } else {
                textTitle.setVisibility(View.VISIBLE);
            }
            if (m_textSize > 0)
            {
                textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_textSize);
            }
            textTitle.setText(m_title);
            TextView textSub = (TextView) v.findViewById(R.id.textViewUserSubtitle);
            if (m_subtitle.equals(""))
            {
                textSub.setVisibility(View.GONE);
            } else {
                textSub.setVisibility(View.VISIBLE);
            }
            if (m_textSize > 0)
            {
                textSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_textSize);
            }
            textSub.setText(m_subtitle);
            
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // UNSPECIFIED lets the view take its natural wrap-content size; the size 1 passed with
            // it is ignored.
            v.measure(View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED));
            
            //  Then we draw the stretched bubble background behind the items
            Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            // Without a background bitmap, the bubble shows only the text on a transparent
            // ARGB_8888 bitmap.
            if (m_iconBitmap != null)
            {
                int iconWidth = m_iconBitmap.getWidth();
                int iconHeight = m_iconBitmap.getHeight();
                // The insets sit near the icon's middle pixel. For example, a 21 by 31 icon gives
                // a horizontal inset of 10 and a vertical inset of 15, and the last two size
                // arguments become 16 and 11.
                int capInsetHorizontal = (int)Math.ceil(iconWidth / 2.0) - 1;
                int capInsetVertical = (int)Math.ceil(iconHeight / 2.0) - 1;
                NinePatchDrawable dr = BrirotoMapCommon.createNinePathWithCapInsets(context.getResources(), m_iconBitmap, capInsetVertical, capInsetHorizontal, iconHeight-capInsetVertical, iconWidth-capInsetHorizontal, null);
                // The background fills the whole measured bubble and is stretched from the icon's
                // size.
                dr.setBounds(new Rect(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight()));
                dr.draw(c);
            }
            
            //  Then we draw the items on top of the background
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(c);
            
            bmpUserSet = b;
            m_bubbleMarker.setIcon(MySpinBitmapDescriptorFactory.fromBitmap(bmpUserSet));
            
            // The anchor y is 1 plus half the icon height plus a 7 dp gap, each taken as a
            // fraction of the bubble height. A 50 px bubble, a 40 px icon and density 2 give 1 +
            // 0.4 + 0.28 = 1.68, which puts the anchor 34 px below the bubble's bottom edge so the
            // bubble clears the centred icon.
            final float iconScaledOffset = m_heightIcon / 2.0f / bmpUserSet.getHeight();
            final float bubbleScaledOffset = 7.0f * context.getResources().getDisplayMetrics().density / bmpUserSet.getHeight();
            m_bubbleMarker.setAnchor(0.5f, bubbleScaledOffset + 1 + iconScaledOffset);
            // Follows valid, so after setValid(false) a rebuilt bubble stays hidden.
            m_bubbleMarker.setVisible(valid);
        }
        else
        {
            m_bubbleMarker.setVisible(false);
        }
    }

    private String m_title;
    private String m_subtitle;
    private long m_textSize;
    private Bitmap m_iconBitmap;
    private int m_heightIcon;
    private MySpinMarker m_bubbleMarker;
    private boolean m_bubbleEnabled;
}

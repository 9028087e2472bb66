/*
 * Shows at most one information bubble on the map at a time. The bubble is a view, either supplied
 * by the host's InfoBubbleAdapter or built as a white rounded box with a title and an optional
 * subtitle. It is measured, drawn into a bitmap and placed as a top-most MapMarker next to a
 * source marker. The static show, hide, refresh, updateCoordinate and getMarker all act on one
 * static instance under one lock, and show dismisses the previous bubble first. Construction runs
 * createView, measureBubble and createMarker in that order, and release removes the marker from
 * its MarkerHost.
 */
package app.geo.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;

import java.util.ArrayList;
import java.util.List;

public class InfoBubble {

    private final String title, subtitle;
    /**
     * marker is the bubble's own map marker and stays null when no view was made; sourceMarker is
     * the marker the bubble belongs to, and it drives the anchor and the transparency.
     */
    private MapMarker marker = null, sourceMarker;
    private View bubbleView = null;
    private MarkerHost host = null;
    /**
     * hasCustomBubble means the adapter supplied the whole view and hasCustomContents means it
     * supplied only the inner contents; either one stops the title and subtitle from being filled
     * in, and hasCustomBubble also leaves out the drawn pointer.
     */
    private boolean hasCustomBubble = false, hasCustomContents;

    private static InfoBubble instance;
    /**
     * Guards instance; Java monitors are re-entrant, so the nested synchronized blocks reached
     * through show, dismiss, dismissMarker and hide do not deadlock.
     */
    private static Object lock = new Object();

    public static int show(Context context, MarkerHost host, MapMarker sourceMarker, GeoCoordinate coords, String title, String subtitle) {
        synchronized (lock) {
            dismiss();
            instance = new InfoBubble(context, host, sourceMarker, coords, title, subtitle);
            // Returns the new marker's hash code as a handle, or 0 when no marker was created.
            return instance.marker == null ? 0 : instance.marker.hashCode();
        }
    }

    /**
     * Does nothing when the current bubble has no marker; a bubble made without a view has a null
     * marker.
     */
    public static void updateCoordinate(GeoCoordinate coords) {
        synchronized (lock) {
            if (instance != null && instance.marker != null) {
                instance.marker.setCoordinate(coords);
            }
        }
    }

    public static void hide() {
        synchronized (lock) {
            if (instance != null) {
                instance.release();
                instance = null;
            }
        }
    }

    public static MapMarker getMarker() {
        synchronized (lock) {
            return instance == null ? null : instance.marker;
        }
    }

    /**
     * Re-applies the anchor and transparency taken from the source marker, so that changes to that
     * marker's icon size or transparency carry over to the bubble.
     */
    public static void refresh() {
        synchronized (lock) {
            if (instance != null && instance.marker != null) {
                instance.updateAnchor();
                instance.updateTransparency();
            }
        }
    }

    private static class BorderedShapeDrawable extends ShapeDrawable {

        private final Paint fillPaint = new Paint(getPaint());
        private final Paint strokePaint;

        public BorderedShapeDrawable(RectShape shape) {
            super(shape);
            fillPaint.setColor(Color.WHITE);
            strokePaint = new Paint(getPaint());
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(1);
            strokePaint.setColor(Color.BLACK);
        }

        @Override
        protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
            // Resizes the shape to the canvas clip before each draw, then fills it white and
            // outlines it in black with a one-pixel stroke; the paint argument is not used.
            shape.resize(canvas.getClipBounds().right, canvas.getClipBounds().bottom);
            shape.draw(canvas, fillPaint);
            shape.draw(canvas, strokePaint);
        }
    }

    private ShapeDrawable createBackground() {
        float radius = 6;
        // Eight values give each of the four corners an x and a y radius of 6 pixels; no inner
        // shape is cut out.
        BorderedShapeDrawable shapeDrawable = new BorderedShapeDrawable(
                new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
        shapeDrawable.setPadding(5, 5, 5, 5);
        return shapeDrawable;
    }

    private InfoBubble(Context context, MarkerHost host, MapMarker sourceMarker, GeoCoordinate coords, String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        this.host = host;
        this.sourceMarker = sourceMarker;
        // With no host, or with neither a title nor an adapter, the bubble keeps no view and no
        // marker, so show returns 0.
        if (host == null || (title == null && host.getInfoBubbleAdapter() == null)) {
            return;
        }
        createBubble(context, sourceMarker);
        if (bubbleView != null) {
            createMarker(coords);
        }
    }

    private void createBubble(Context context, MapMarker markerSource) {
        if (bubbleView == null) {
            bubbleView = createView(context, markerSource);
            if (bubbleView != null && !hasCustomBubble && !hasCustomContents && title != null) {
                bubbleView.setVisibility(View.INVISIBLE);
                // Ids 1 and 2 are the title and subtitle views that createView builds for the
                // default layout; the subtitle view exists only when the subtitle is non-empty,
                // which matches the check below.
                TextView text = (TextView) bubbleView.findViewById(1);
                if (text != null) {
                    text.setText(title);
                }
                if (!TextUtils.isEmpty(subtitle)) {
                    text = (TextView) bubbleView.findViewById(2);
                    if (text != null) {
                        text.setText(subtitle);
                        text.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Measuring and laying out gives the view the width and height that createMarker uses for
        // the bitmap.
        measureBubble(context);
        bubbleView.setVisibility(View.VISIBLE);
    }

    private void release() {
        // Removing the marker from the host takes the bubble off the map; host is cleared in every
        // case.
        if (marker != null) {
            if (host != null) {
                host.removeMarker(marker);
            }
            marker = null;
        }
        host = null;
    }

    private void updateAnchor() {
        if (sourceMarker != null) {
            MapMarker bubbleMarker = marker;
            PointF anchor = sourceMarker.getAnchorPoint();
            // Centres the bubble over the source icon and puts its bottom edge the source anchor's
            // y above the coordinate: with a source anchor of (16,32), a source icon 32 wide and a
            // 200 by 120 bubble, x = 16 + 100 - 16 = 100 and y = 32 + 120 = 152, which is set as
            // (101,152).
            int x = (int) anchor.x + (int) bubbleMarker.getIcon().getWidth() / 2
                    - (int) sourceMarker.getIcon().getWidth() / 2;
            int y = (int) anchor.y + (int) bubbleMarker.getIcon().getHeight();
            marker.setAnchorPoint(new PointF(x + 1, y));
        }
    }

    private void updateTransparency() {
        if (sourceMarker != null) {
            marker.setTransparency(sourceMarker.getTransparency());
        }
    }

    private static void dismiss() {
        synchronized (lock) {
            if (instance != null) {
                instance.dismissMarker();
            }
        }
    }

    private void dismissMarker() {
        synchronized (lock) {
            if (sourceMarker != null) {
                // With a source marker the bubble is closed through that marker's hideInfoBubble;
                // otherwise hide releases it directly.
                sourceMarker.hideInfoBubble();
            } else {
                hide();
            }
        }
    }

    @SuppressLint("NewApi")
    private View createView(Context context, MapMarker marker) {
        // The adapter is asked first for a whole bubble and then for contents only; the default
        // title and subtitle layout is built only when both are missing.
        Map.InfoBubbleAdapter adapter = host.getInfoBubbleAdapter();
        View bubbleView = adapter == null ? null : adapter.getInfoBubble(marker);
        if (bubbleView == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setPadding(4, 4, 4, 4);
            layout.setBackground(createBackground());
            layout.setOrientation(LinearLayout.VERTICAL);
            View contents = adapter == null ? null : adapter.getInfoBubbleContents(marker);
            if (contents == null) {
                TextView title = new TextView(context);
                title.setPadding(4, 4, 4, 4);
                title.setTextColor(Color.BLACK);
                title.setTextSize(16);
                title.setTypeface(null, Typeface.BOLD);
                title.setId(1);
                layout.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                if (!TextUtils.isEmpty(subtitle)) {
                    TextView subtitle = new TextView(context);
                    subtitle.setPadding(4, 4, 4, 4);
                    subtitle.setTextColor(Color.BLACK);
                    subtitle.setTextSize(14);
                    subtitle.setId(2);
                    layout.addView(subtitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            } else {
                hasCustomContents = true;
                // A view may have only one parent, so the contents are detached from any earlier
                // parent before being added here.
                ViewGroup parent = (ViewGroup) contents.getParent();
                if (parent != null) {
                    parent.removeView(contents);
                }
                layout.addView(contents);
            }
            // The rounded box is wrapped in a FrameLayout, and that container becomes the bubble
            // view.
            FrameLayout container = new FrameLayout(context);
            container.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            bubbleView = container;
        } else {
            hasCustomBubble = true;
        }
        return bubbleView;
    }

    private void measureBubble(Context context) {
        if (bubbleView == null) {
            return;
        }
        int vspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // the bubble takes at most five sixths of the screen width
        int hspec = context.getResources().getDisplayMetrics().widthPixels * 5 / 6;
        // hspec holds a pixel width, not a measure spec. Every TextView in the tree, including
        // those in adapter views, is capped at hspec minus 10 so that text wraps; on a
        // 1080-pixel-wide screen hspec is 900 and the cap is 890.
        List<TextView> tv = (List<TextView>) (List) findViews(bubbleView, TextView.class);
        for (TextView v : tv) {
            v.setMaxWidth(hspec - 10);
        }
        // Both dimensions are measured with no limit; the width is then clamped to hspec and the
        // view is laid out at that size.
        bubbleView.measure(vspec, vspec);
        int w = bubbleView.getMeasuredWidth() < hspec ? bubbleView.getMeasuredWidth() : hspec, h = bubbleView.getMeasuredHeight();
        bubbleView.layout(0, 0, w, h);
    }

    /**
     * Collects matching views depth first, each child before its parent; the root itself is
     * included if it matches.
     */
    private List<View> findViews(View view, Class<?> clazz) {
        List<View> views = new ArrayList<View>();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; ++i) {
                    views.addAll(findViews(group.getChildAt(i), clazz));
                }
            }
        }
        if (clazz.isInstance(view)) {
            views.add(view);
        }
        return views;
    }

    private void createMarker(GeoCoordinate coords) {
        // right is the pointer's height and base width in pixels; the default bubble's bitmap gets
        // that much extra height to hold it.
        int right = 20;
        int h = bubbleView.getHeight();
        if (!hasCustomBubble) {
            h += right;
        }
        Bitmap bmp = Bitmap.createBitmap(bubbleView.getWidth(), h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.translate(-bubbleView.getScrollX(), -bubbleView.getScrollY());
        bubbleView.draw(canvas);

        if (!hasCustomBubble) {
            // draw the pointer below the bubble
            Path p = new Path();
            // Draws a triangle with its apex at the bitmap's bottom centre: for a 200 by 120
            // bitmap with a view height of 100, the points are (90,100), (100,120) and (110,100).
            p.moveTo((bmp.getWidth() - right) / (float) 2, bmp.getHeight() - right);
            p.lineTo(bmp.getWidth() / (float) 2, bmp.getHeight());
            p.lineTo((bmp.getWidth() + right) / (float) 2, bmp.getHeight() - right);
            Paint fill = new Paint();
            fill.setColor(Color.WHITE);
            canvas.drawPath(p, fill);
            Paint stroke = new Paint(fill);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(1);
            stroke.setColor(Color.BLACK);
            canvas.drawPath(p, stroke);
            p = new Path();
            // Paints a white line along the view's last pixel row across the pointer's base,
            // covering the box's black border there so that the pointer joins the box.
            p.moveTo((bmp.getWidth() - right) / (float) 2, bmp.getHeight() - right - 1);
            p.lineTo((bmp.getWidth() + right) / (float) 2, bmp.getHeight() - right - 1);
            fill = new Paint(stroke);
            fill.setColor(Color.WHITE);
            canvas.drawPath(p, fill);
        }

        Image image = new Image();
        image.setBitmap(bmp);
        // The bitmap becomes the marker icon; transparency and anchor follow the source marker,
        // and the maximum z-index keeps the bubble above other markers.
        marker = new MapMarker(coords, image);
        if (sourceMarker != null) {
            marker.setTransparency(sourceMarker.getTransparency());
        }
        updateAnchor();
        marker.setZIndex(Integer.MAX_VALUE);
        host.addMarker(marker);
    }
}

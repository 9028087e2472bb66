/*
 * Draws a circular countdown dial and turns touch, rotary-knob and clock input into a timer
 * duration in milliseconds. While the duration is unset (below zero), the view shows a slider
 * whose thumb must be dragged to the end of its track. After that, touches on the ring pick an
 * angle, which the segment table maps to 5-minute steps below one hour and 15-minute steps up to
 * four hours. applyDuration is the only place the duration is assigned: it clamps it, optionally
 * moves the angle, informs the listener and starts the once-a-second TickTask. In countdown mode
 * that task recomputes the duration from an absolute end time read from RpcDatastore, and
 * layoutDial must have run before onDraw or touch handling use the cached geometry.
 */
package com.briroto.android.briroto.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.briroto.android.api.GBriroto;
import com.briroto.android.auto.R;
import com.briroto.android.briroto.Auto;
import com.briroto.android.briroto.automode.service.RpcDatastore;
import com.briroto.android.hal.Reflection;
import com.briroto.android.lib.Debug;

import java.lang.reflect.Method;
import java.util.Vector;

public class TimerControl extends View {
    public static final int ROTARY_LEFT                 = 1;
    public static final int ROTARY_RIGHT                = 2;

    /**
     * Looks up MotionEvent.getActionMasked by reflection, so the action can be read even where
     * that method does not exist; if the lookup or the call fails it falls back to getAction.
     */
    private static class ActionMaskHelper {
        private static boolean initialized = false;
        private static Method getActionMaskedMethod = null;

        private static void loadGetActionMasked() {
            // The flag is set before the lookup, so a failed lookup is not retried on every event.
            if (!initialized) {
                initialized = true;
                try {
                    getActionMaskedMethod = MotionEvent.class.getMethod("getActionMasked", new Class[0]);
                } catch (Throwable e) {}
            }
        }

        private static int getActionCompat(MotionEvent event) {
            loadGetActionMasked();
            if (null != getActionMaskedMethod) {
                try {
                    return (Integer) getActionMaskedMethod.invoke(event, new Object[0]);
                } catch (Throwable e) {}
            }
            return event.getAction();
        }
    }

    /**
     * Receives duration changes from applyDuration, expire-time changes from
     * notifyExpireTimeChanged and, from onTouchEvent, the end of a gesture that changed the dial.
     */
    public interface TimerListener {
        void onDurationChanged(int duration);
        void onExpireTimeChanged(long timeExpires);
        void onUserActionComplete();
    }

    /**
     * One point of the piecewise-linear map between dial angle in radians and duration in
     * milliseconds; major points also get a numeric label around the dial.
     */
    private class Segment {
        private boolean major;
        private double angle;
        private int duration;

        private Segment(boolean major, double angle, int duration) {
            this.major = major;
            this.angle = angle;
            this.duration = duration;
        }
    }

    /**
     * Reposts itself every second until cancelTick removes it; scheduleTick keeps at most one
     * instance queued through the tickTask field.
     */
    private class TickTask implements Runnable {
        @Override
        public void run() {
            refreshCountdown();
            postDelayed(this, 1000);
        }
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Handle initial touch
            if (isUnset()) {
                // A down outside the slider hitbox or the ring returns false, so onTouchEvent does
                // not stop the parents from intercepting the gesture.
                return handleSliderTouch(e.getX(), e.getY());
            } else {
                // approximate widens the hit ring inward to a third of the inner radius, and
                // keepBounds skips the wrap check so a first touch can land anywhere on the ring.
                return handleDialTouch(e.getX(), e.getY(), true, true);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Handle tap
            if (!isUnset()) {
                // A tap uses the strict ring, and returning false leaves the tap unconsumed.
                handleDialTouch(e.getX(), e.getY(), false, true);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Handle touch motions
            if (isUnset()) {
                return handleSliderTouch(e2.getX(), e2.getY());
            } else {
                // Drags use the wheel check (keepBounds false), so moving across the zero angle
                // stays pinned at the end it came from instead of jumping between four hours and
                // zero.
                return handleDialTouch(e2.getX(), e2.getY(), true, false);
            }
        }
    }

    private GBriroto briroto;
    private GestureDetector gestureDetector;
    private TimerListener listener;

    // Content area inside paddings
    private float contentWidth;
    private float contentHeight;
    /**
     * Smaller side of the content area; it sets the text size and the outer hit limit in
     * handleDialTouch.
     */
    private float contentSize;

    // Paddings, along with dial position, decide wheel position in view
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    // Dial position, these are include paddings
    private float centerX;
    private float centerY;
    private float dialLeft;
    private float dialTop;
    private float dialRight;
    private float dialBottom;

    // Relative measures
    private float baseTextSize;
    private float symbolWidth;
    private float lineHeight;
    private float dialSize;
    private float dialRadius;
    private float innerRadius;
    private float trackRadius;
    private float tickLabelRadius;
    private float labelRadius;
    private float thumbRadius;

    // Reusable objects
    private Paint textPaint;
    private Drawable dialBackground;
    private Drawable clipBackground;
    private Drawable fillDrawable;
    private Drawable thumbDrawable;
    /**
     * Kept in ascending order of both angle and duration, which interpolateAngle and
     * findNearestSegment rely on when they scan it front to back.
     */
    private Vector<Segment> segments;

    // Mutable state
    private double angle;
    private float sliderPosition;
    /**
     * Milliseconds; -1 means unset, which switches drawing and touch to slider mode. Because
     * applyDuration clamps at zero, the value never returns below zero once it has been set.
     */
    private int duration = -1;
    /**
     * Absolute end time on the RpcDatastore clock; a positive value means countdown mode, while
     * zero means the duration is fixed and the end time moves with the clock.
     */
    private long modifyTime;
    /**
     * Last expire time reported to the listener, so notifyExpireTimeChanged only fires when the
     * value changes.
     */
    private long expireTime;
    /**
     * Set by setModifyMode and cleared by setDurationMode; it chooses the label shown for zero
     * minutes.
     */
    private boolean expired;
    /**
     * Set by the touch handlers and consumed on ACTION_UP or ACTION_CANCEL to snap the dial and
     * report the end of the gesture.
     */
    private boolean userChanged;

    // Tick timer
    private TickTask tickTask;

    // Size limits
    private int minWidth;
    private int minHeight;
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;

    public TimerControl(Context context) {
        this(context, null);
    }

    public TimerControl(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.brirotoTimerStyle);
    }

    public TimerControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Force no hardware acceleration
        Reflection._View.setLayerType(this, 1, null);

        // Get view properties
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BrirotoTimer, defStyle, 0);
        // Indexes 0 and 1 follow the attribute order in R.styleable.BrirotoTimer; without
        // attributes the defaults stay Integer.MAX_VALUE.
        maxWidth = a.getDimensionPixelSize(0, maxWidth);
        maxHeight = a.getDimensionPixelSize(1, maxHeight);
        a.recycle();

        // Initialize members
        gestureDetector = new GestureDetector(context, new GestureHandler());

        // Load assets
        Resources r = getResources();
        dialBackground = r.getDrawable(R.drawable.timer_g_bg);
        clipBackground = r.getDrawable(R.drawable.timer_c_bg);
        fillDrawable = r.getDrawable(R.drawable.gtimer_blue_bg_v3);
        thumbDrawable = r.getDrawable(R.drawable.timer_thumb);

        // Initialize interpolation segments
        segments = new Vector<Segment>();
        // Angles rise by π/12 per 5 minutes up to π at one hour, then by π/16 per 15 minutes up to
        // 7π/4 at four hours, so the first hour fills half the circle. Angles run clockwise from
        // the positive x axis, matching atan2 in screen coordinates where y grows downward.
        segments.addElement(new Segment(true, 0.0, 0 * 60 * 1000));
        segments.addElement(new Segment(false, 0.2617993877991494, 5 * 60 * 1000));
        segments.addElement(new Segment(false, 0.5235987755982988, 10 * 60 * 1000));
        segments.addElement(new Segment(true, 0.7853981633974483, 15 * 60 * 1000));
        segments.addElement(new Segment(false, 1.0471975511965976, 20 * 60 * 1000));
        segments.addElement(new Segment(false, 1.308996938995747, 25 * 60 * 1000));
        segments.addElement(new Segment(true, 1.5707963267948966, 30 * 60 * 1000));
        segments.addElement(new Segment(false, 1.832595714594046, 35 * 60 * 1000));
        segments.addElement(new Segment(false, 2.0943951023931953, 40 * 60 * 1000));
        segments.addElement(new Segment(true, 2.356194490192345, 45 * 60 * 1000));
        segments.addElement(new Segment(false, 2.6179938779914944, 50 * 60 * 1000));
        segments.addElement(new Segment(false, 2.8797932657906435, 55 * 60 * 1000));
        segments.addElement(new Segment(true, 3.141592653589793, 60 * 60 * 1000));
        segments.addElement(new Segment(false, 3.3379421944391554, 75 * 60 * 1000));
        segments.addElement(new Segment(false, 3.5342917352885173, 90 * 60 * 1000));
        segments.addElement(new Segment(false, 3.730641276137879, 105 * 60 * 1000));
        segments.addElement(new Segment(true, 3.9269908169872414, 120 * 60 * 1000));
        segments.addElement(new Segment(false, 4.123340357836604, 135 * 60 * 1000));
        segments.addElement(new Segment(false, 4.319689898685965, 150 * 60 * 1000));
        segments.addElement(new Segment(false, 4.516039439535327, 165 * 60 * 1000));
        segments.addElement(new Segment(true, 4.71238898038469, 180 * 60 * 1000));
        segments.addElement(new Segment(false, 4.908738521234052, 195 * 60 * 1000));
        segments.addElement(new Segment(false, 5.105088062083414, 210 * 60 * 1000));
        segments.addElement(new Segment(false, 5.301437602932776, 225 * 60 * 1000));
        segments.addElement(new Segment(true, 5.497787143782138, 240 * 60 * 1000));
    }

    /**
     * Caches all geometry from the current size and padding; it is called from onSizeChanged and
     * setPadding, and onDraw depends on it because textPaint is created here.
     */
    private void layoutDial() {
        // Cache padding and bounds
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();
        contentWidth = Math.max(0, getWidth() - (paddingLeft + paddingRight));
        contentHeight = Math.max(0, getHeight() - (paddingTop + paddingBottom));
        contentSize = (float)Math.min(contentWidth, contentHeight);

        // Cache center point
        centerX = paddingLeft + contentWidth / 2;
        centerY = paddingTop + contentHeight / 2;

        // Compute drawing parameters
        baseTextSize = contentSize / 14;
        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(baseTextSize);
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setTypeface(pickTypeface(1));
        textPaint.setShadowLayer(1.0f, 0.0f, 1.0f, Color.WHITE);
        float spacing = baseTextSize / 2.5f;
        // Reserves horizontal room for the widest of a digit, a check mark or a cross, so labels
        // beside the dial fit inside the content area.
        symbolWidth = Math.max(Math.max(textPaint.measureText("1"), textPaint.measureText(String.valueOf('\u2714'))),
                               textPaint.measureText(String.valueOf('\u2718')));
        lineHeight = baseTextSize;

        // For a 280 by 280 content area, baseTextSize is 20, spacing 8 and lineHeight 20, so the
        // vertical bound is 280 - 56 = 224 and the horizontal one is 280 - 2·(symbolWidth + 8);
        // the smaller one wins.
        dialSize = Math.min(contentWidth - (symbolWidth + spacing) * 2,
                            contentHeight - (lineHeight + spacing) * 2);
        dialRadius = dialSize / 2;

        // With dialRadius 100, innerRadius is 60, the thumb runs on trackRadius 80 midway through
        // the ring, and thumbRadius is 20·1.1 = 22.
        innerRadius = dialRadius * 0.6f;
        trackRadius = (dialRadius + innerRadius) / 2;
        tickLabelRadius = dialRadius + spacing;
        labelRadius = spacing + dialRadius + lineHeight / 2;
        thumbRadius = ((dialRadius - innerRadius) / 2) * 1.1f;

        dialLeft = centerX - dialRadius;
        dialRight = centerX + dialRadius;
        dialTop = centerY - dialRadius;
        dialBottom = centerY + dialRadius;
    }

    /**
     * Compares against the last value sent, so ticks with an unchanged end time send nothing; with
     * no listener, expireTime is not updated either.
     */
    private void notifyExpireTimeChanged() {
        if (null != listener) {
            long timeExpires = getExpireTime();
            if (expireTime != timeExpires) {
                expireTime = timeExpires;
                listener.onExpireTimeChanged(timeExpires);
            }
        }
    }

    private long getTime() {
        return RpcDatastore.instance().getBrirotoTime();
    }

    /**
     * lo ends on the last segment at or below the duration and hi on the first at or above it. For
     * 70 minutes these are 60 (π) and 75 (π + π/16), giving π + (10/15)·(π/16). An exact match
     * makes lo equal to hi and returns that angle directly, which avoids dividing by zero.
     */
    private double interpolateAngle(int duration) {
        Segment lo = segments.firstElement();
        Segment hi = segments.lastElement();
        for (Segment s: segments) {
            if (duration >= s.duration) {
                lo = s;
            }
            if (duration <= s.duration) {
                hi = s;
                break;
            }
        }
        if (hi.duration > lo.duration) {
            return (lo.angle * (hi.duration - duration) + hi.angle * (duration - lo.duration)) / (hi.duration - lo.duration);
        } else {
            return hi.angle;
        }
    }

    /**
     * minS ends on the last segment below the angle and maxS on the first at or above it, and a
     * tie goes to minS. For example, 0.2 rad lies 0.2 past zero but only about 0.06 short of π/12,
     * so it picks the 5-minute segment. Angles past the last segment give the last one, and angles
     * at or below zero give the first.
     */
    private Segment findNearestSegment(double angle) {
        Segment minS = segments.firstElement();
        Segment maxS = segments.lastElement();
        for (Segment s: segments) {
            if (angle > s.angle) {
                minS = s;
            } else if (angle <= s.angle) {
                maxS = s;
                break;
            }
        }
        return (angle - minS.angle > maxS.angle - angle) ? maxS : minS;
    }

    private Typeface pickTypeface(int style) {
        if (1 == style) {
            return Auto.getAppTypefaceBold();
        }
        return Auto.getAppTypeface();
    }

    /**
     * Accepts points between the inner radius (or a third of it when approximate) and
     * contentSize/1.8 from the center. It sets the duration of the nearest segment but keeps the
     * raw angle, so the fill follows the finger while the number snaps.
     */
    private boolean handleDialTouch(float x, float y, boolean approximate, boolean keepBounds) {
        // Check if touch is within the dial ring
        double dist = Math.sqrt((centerX - x) * (centerX - x) + (centerY - y) * (centerY - y));
        if (dist < (approximate ? (innerRadius / 3) : innerRadius) || dist > (contentSize / 1.8f)) {
            return false;
        }

        // Compute appropriate solution and trim to good values
        boolean changed = false;
        // atan2 returns -π to π, so negative angles are moved into 0 to 2π.
        double angle = Math.atan2((double)(y - centerY), (double)(x - centerX));
        while (angle > 2 * Math.PI) angle -= 2 * Math.PI;
        while (angle < 0) angle += 2 * Math.PI;
        // Touches from 15π/8 onward snap to zero, and those between 7π/4 and 15π/8 pin to four
        // hours, splitting the unused gap at the top end of the dial.
        if (angle >= (15 * Math.PI / 8)) {
            angle = segments.firstElement().angle;
        } else if (angle > segments.lastElement().angle) {
            angle = segments.lastElement().angle;
        }

        // If touched boundary we have wheel effect
        if (!keepBounds) {
            if ((this.angle < (float)(0.25 * Math.PI)) && (angle > (float)(1.5 * Math.PI))) {
                angle = segments.firstElement().angle;
            } else if ((this.angle > (float)(1.5 * Math.PI)) && (angle < (float)(0.25 * Math.PI))) {
                angle = segments.lastElement().angle;
            }
        }

        // Set new state
        if (this.angle != angle) {
            this.angle = angle;
            changed = true;
        }
        // Touching the dial leaves countdown mode, so later ticks only report the end time and no
        // longer overwrite the chosen duration.
        clearModifyTime();
        userChanged = true;
        changed |= applyDuration(findNearestSegment(angle).duration, false);
        if (changed) {
            invalidate();
        }
        return true;
    }

    /**
     * The hit area is a box around the track, from the center to trackRadius, padded by 1.2 thumb
     * radii; the x position becomes sliderPosition from 0 to 1.
     */
    private boolean handleSliderTouch(float x, float y) {
        RectF hitbox = new RectF(
            centerX - thumbRadius * 1.2f, centerY - thumbRadius * 1.2f,
            centerX + trackRadius + thumbRadius * 1.2f, centerY + thumbRadius * 1.2f
        );
        if (!hitbox.contains(x, y)) {
            return false;
        }

        // Clamp values
        boolean changed = false;
        float min = centerX;
        float max = centerX + trackRadius;
        if (x < min) {
            x = min;
        } else if (x > max) {
            x = max;
        }

        // Compute slider position
        float sliderPosition = (x - min) / trackRadius;
        if (this.sliderPosition != sliderPosition) {
            this.sliderPosition = sliderPosition;
            changed = true;
        }

        // User moved slider to the end, treat this as start
        if (x >= max) {
            clearModifyTime();
            userChanged = true;
            changed |= applyDuration(segments.firstElement().duration, true);
        }

        if (changed) {
            invalidate();
        }
        return true;
    }

    private boolean hasModifyTime() {
        return (modifyTime > 0);
    }

    private boolean isUnset() {
        return (duration < 0);
    }

    /**
     * Clamps the duration to 0 through 240 minutes and optionally moves the angle to match. On a
     * real change it calls onDurationChanged and then reports the expire time. It always calls
     * scheduleTick, and it returns whether anything drawn changed so callers can decide whether to
     * invalidate.
     */
    private boolean applyDuration(int duration, boolean setAngle) {
        boolean changed = false;
        if (duration > segments.lastElement().duration) {
            duration = segments.lastElement().duration;
        }
        if (duration < segments.firstElement().duration) {
            duration = segments.firstElement().duration;
        }
        if (setAngle) {
            double angle = interpolateAngle(duration);
            if (this.angle != angle) {
                this.angle = angle;
                changed = true;
            }
        }
        if (this.duration != duration) {
            this.duration = duration;
            if (null != listener) {
                listener.onDurationChanged(duration);
            }
            notifyExpireTimeChanged();
            changed = true;
        }
        scheduleTick();
        return changed;
    }

    private void scheduleTick() {
        // Ticks run in countdown mode, or whenever a listener waits on a set duration, since the
        // end time then moves with the clock every second.
        if ((null == tickTask) && (hasModifyTime() || ((null != listener) && !isUnset()))) {
            postDelayed((tickTask = new TickTask()), 1000);
        }
    }

    private void clearModifyTime() {
        modifyTime = 0;
    }

    private void cancelTick() {
        if (null != tickTask) {
            removeCallbacks(tickTask);
            tickTask = null;
        }
    }

    /**
     * In countdown mode the remaining time is modifyTime minus now, floored at zero; for example,
     * 90 seconds left becomes 90000 ms, and the angle is interpolated to match. Otherwise the
     * duration is fixed and only the derived end time needs reporting.
     */
    private void refreshCountdown() {
        if (hasModifyTime()) {
            int duration = 0;
            long time = getTime();
            if (modifyTime > time) {
                duration = (int)(modifyTime - time);
            }
            if (applyDuration(duration, true)) {
                invalidate();
            }
        } else {
            notifyExpireTimeChanged();
        }
    }

    /**
     * Draws the text twice, with a dark shadow above and a light one below, offset by textSize/32
     * capped at one pixel; the paint keeps the light shadow layer afterwards.
     */
    void drawShadowText(Canvas canvas, float x, float y, Paint paint, String text) {
        float span = Math.min(paint.getTextSize() / 32, 1);
        int shadowColor0 = Color.rgb(109, 109, 109);
        int shadowColor1 = Color.rgb(252, 252, 252);
        paint.setShadowLayer(span, 0.0f, -span, shadowColor0);
        canvas.drawText(text, x, y, paint);
        paint.setShadowLayer(span, 0.0f, +span, shadowColor1);
        canvas.drawText(text, x, y, paint);
    }

    public int getDuration() {
        return this.duration;
    }

    /**
     * In countdown mode the end time is modifyTime; otherwise it is now plus the duration, or zero
     * while unset.
     */
    public long getExpireTime() {
        long timeExpires = modifyTime;
        if (timeExpires <= 0) {
            if (duration >= 0) {
                timeExpires = this.getTime() + (long)duration;
            } else {
                timeExpires = 0;
            }
        }
        return timeExpires;
    }

    /**
     * ROTARY_RIGHT adds five minutes and any other value subtracts five. applyDuration clamps the
     * result, so turning left while unset (-1) gives zero and leaves slider mode.
     */
    public void knobTurn(int direction) {
        // Set new state
        long diff = (ROTARY_RIGHT == direction) ? (5 * 60 * 1000) : (-5 * 60 * 1000);
        clearModifyTime();
        applyDuration((int)(this.getDuration() + diff), true);
        invalidate();
    }

    /**
     * Removes the listener and the queued tick, so nothing reposts after detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        setListener(null);
        cancelTick();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Compute thumb drawing position
        float thumbX = centerX;
        float thumbY = centerY;
        // When unset, onDraw shows the dial background, a hint and the thumb on the slider track.
        // Otherwise it shows the filled sector up to the angle, the duration text and the thumb on
        // the ring.
        if (isUnset()) {
            // Draw background
            dialBackground.setBounds((int)dialLeft, (int)dialTop, (int)(dialRight + 0.5f), (int)(dialBottom + 0.5f));
            dialBackground.draw(canvas);

            // Initialize label parameters
            textPaint.setTextSize(dialSize / 16);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.rgb(255, 255, 255));
            textPaint.setTypeface(pickTypeface(0));

            // Draw slider message
            float x = centerX + (dialRadius + thumbRadius * 0.75f) / 2;
            float y = centerY + dialSize / 16 / 2.65f;
            drawShadowText(canvas, x, y, textPaint, getResources().getString(R.string.timer_slide_to_set));

            // Override thumb position
            thumbX = centerX + sliderPosition * trackRadius;
        } else {
            // Create dial path for clipping
            Path path = new Path();
            path.moveTo(centerX, centerY);
            path.lineTo(centerX + dialRadius * 1.1f, centerY - dialSize / 4);
            float degrees = (float)(angle * 180 / Math.PI);
            path.arcTo(new RectF(dialLeft - 1, dialTop - 1, dialRight + 1, dialBottom + 1), 0.0f, degrees);

            // Draw background
            clipBackground.setBounds((int)dialLeft, (int)dialTop, (int)(dialRight + 0.5f), (int)(dialBottom + 0.5f));
            clipBackground.draw(canvas);

            // Draw clipped foreground
            canvas.save();
            try {
                canvas.clipPath(path);
                fillDrawable.setBounds(
                    (int)dialLeft, (int)dialTop,
                    (int)(dialRight + 0.5f), (int)(dialBottom + 0.5f)
                );
                fillDrawable.draw(canvas);
            } catch (Throwable e) {
                Debug.ex(e, false);
            }
            canvas.restore();

            // Render hours and minutes
            int duration = (int)((this.duration + (60 * 1000 - 1)) / (60 * 1000));
            int hours = duration / 60;
            int minutes = duration % 60;
            int nameId = 0;
            String name = null;
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.rgb(55, 55, 55));
            // Whole hours and plain minutes use a large number with a unit below it. Mixed values
            // use a single h:mm line and leave nameId at 0, so the two-line block is skipped.
            if (hours > 0) {
                if (minutes > 0) {
                    // Draw hours and minutes label
                    textPaint.setTextSize(dialSize / 4.5f);
                    float x = centerX;
                    float y = centerY + (dialSize / 4.5f) / 2.65f;
                    drawShadowText(canvas, x, y, textPaint, String.format("%d:%02d", hours, minutes));
                } else {
                    // Draw hours label
                    name = String.valueOf(hours);
                    nameId = (1 == hours) ? R.string.timer_hour : R.string.timer_hours;
                }
            } else if (minutes > 0) {
                // Draw minutes label
                name = String.valueOf(minutes);
                nameId = (1 == minutes) ? R.string.timer_minute : R.string.timer_minutes;
            } else if (expired) {
                // Draw expire now
                name = String.valueOf(0);
                nameId = R.string.timer_expire_now;
            } else {
                // Draw immediate check in
                name = String.valueOf(0);
                nameId = R.string.timer_check_in;
            }

            // Draw value and unit labels
            if (nameId > 0) {
                float size0 = dialSize / 3.5f;
                float size1 = dialSize / 14;
                textPaint.setTextSize(size0);
                float x = centerX;
                float y = centerY - (size0 + size1) / 2 + size0 - size0 * 0.15f;
                drawShadowText(canvas, x, y, textPaint, String.valueOf(name));
                textPaint.setColor(Color.rgb(51, 51, 51));
                textPaint.setTypeface(pickTypeface(0));
                textPaint.setTextSize(size1);
                x = centerX;
                y = centerY + (size0 + size1) / 2 - size0 * 0.1f;
                drawShadowText(canvas, x, y, textPaint, getResources().getString(nameId));
            }

            // Compute thumb position
            thumbX = centerX + trackRadius * (float)Math.cos(angle);
            thumbY = centerY + trackRadius * (float)Math.sin(angle);
        }

        // Update thumb position
        thumbDrawable.setBounds(
            (int)(thumbX - thumbRadius), (int)(thumbY - thumbRadius),
            (int)(thumbX + thumbRadius + 0.5f), (int)(thumbY + thumbRadius + 0.5f)
        );

        // Draw thumb
        thumbDrawable.draw(canvas);

        // Render notches labels
        textPaint.setTypeface(pickTypeface(1));
        textPaint.setTextSize(baseTextSize);
        // Only major segments (0, 15, 30 and 45 minutes, and 1 to 4 hours) get a label, showing
        // hours for an hour or more and minutes otherwise.
        for (Segment s: segments) {
            if (!s.major) {
                continue;
            }

            // x uses tickLabelRadius but y uses labelRadius, which is half a line further out,
            // keeping labels above and below clear of the dial. The alignment then makes left-side
            // labels end at the point and right-side labels start there.
            float x = centerX + tickLabelRadius * (float)Math.cos(s.angle);
            float y = centerY + labelRadius * (float)Math.sin(s.angle);
            y += (baseTextSize / 2.65f);
            String text = null;
            if (s.duration > 0) {
                int h = (int)(s.duration / (60 * 60 * 1000));
                int m = (int)(s.duration / (60 * 1000)) % 60;
                if (h > 0) {
                    text = String.valueOf(h);
                } else {
                    text = String.valueOf(m);
                }
            } else {
                text = String.valueOf(0);
            }
            // Labels above the current duration are grey and reached ones are blue; while unset
            // (-1), every label is grey.
            textPaint.setColor((s.duration > duration) ? Color.rgb(74, 85, 92) : Color.rgb(0, 101, 163));
            textPaint.setTextAlign(((centerX - x) > 1) ? Paint.Align.RIGHT : ((x - centerX) > 1) ? Paint.Align.LEFT : Paint.Align.CENTER);
            drawShadowText(canvas, x, y, textPaint, text);
        }
    }

    /**
     * Honors EXACTLY and AT_MOST specs through the min and max limits, and otherwise makes the
     * content square. The missing or larger side is set from the other side plus its padding; for
     * AT_MOST 400 by 600 with no padding, the height becomes 400.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Take widget and padding size properties
        int minWidth = this.minWidth;
        int maxWidth = this.maxWidth;
        int minHeight = this.minHeight;
        int maxHeight = this.maxHeight;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // React on mode and clamp
        if (MeasureSpec.EXACTLY == widthMode) {
            minWidth = maxWidth = w;
        } else if (MeasureSpec.AT_MOST == widthMode) {
            maxWidth = w;
        }
        if (MeasureSpec.EXACTLY == heightMode) {
            minHeight = maxHeight = h;
        } else if (MeasureSpec.AT_MOST == heightMode) {
            maxHeight = h;
        }

        // Compute layout
        int dialWidth = 0;
        int dialHeight = 0;
        int marginWidth = (paddingLeft + paddingRight);
        int marginHeight = (paddingTop + paddingBottom);
        // With no size hint in either direction, the default View measurement is used.
        if ((w <= 0) && (h <= 0)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        } else {
            dialWidth = Math.max(0, w - marginWidth);
            dialHeight = Math.max(0, h - marginHeight);
        }

        // Ensure at least one dimension
        if ((w > 0) && ((h <= 0) || (dialWidth <= dialHeight))) {
            // Width less than height, width is guaranted, check height
            if ((h <= 0) || ((w > 0) && (dialHeight > dialWidth))) {
                h = dialWidth + marginHeight;
            }
        } else {
            // Height less than width
            w = dialHeight + marginWidth;
        }

        // Clamp computed size to limits
        w = Math.min(Math.max(w, minWidth), maxWidth);
        h = Math.min(Math.max(h, minHeight), maxHeight);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutDial();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Gestures the detector consumes stop every ancestor from intercepting, so scrolling
     * containers do not steal a drag. On up or cancel, an unset slider springs back to zero, while
     * a changed dial snaps to the nearest segment and reports onUserActionComplete once.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return false;
        }

        int action = ActionMaskHelper.getActionCompat(event);
        if (gestureDetector.onTouchEvent(event)) {
            ViewParent parent = getParent();
            while (null != parent) {
                parent.requestDisallowInterceptTouchEvent(true);
                parent = parent.getParent();
            }
            return true;
        }

        // Other unconsumed events are still claimed, so the rest of the gesture keeps arriving.
        if ((MotionEvent.ACTION_CANCEL != action) && (MotionEvent.ACTION_UP != action)) {
            return true;
        }

        if (isUnset()) {
            if (0.0f != sliderPosition) {
                sliderPosition = 0.0f;
                invalidate();
            }
        } else if (userChanged) {
            Segment segment = findNearestSegment(angle);
            if (null != segment) {
                clearModifyTime();
                if (applyDuration(segment.duration, true)) {
                    invalidate();
                }

                // Inform that user action is complete
                if (null != this.listener) {
                    listener.onUserActionComplete();
                }
                userChanged = false;
            }
        }
        return true;
    }

    /**
     * Leaves countdown mode and sets a fixed duration, moving the angle to match.
     */
    public void setDurationMode(int duration) {
        expired = false;
        clearModifyTime();
        if (applyDuration(duration, true)) {
            invalidate();
        }
    }

    public void setBriroto(GBriroto briroto) {
        this.briroto = briroto;
    }

    /**
     * A new listener starts ticks if a duration is set, so it receives expire-time updates;
     * setting null does not cancel a queued tick.
     */
    public void setListener(TimerListener listener) {
        this.listener = listener;
        if (null != listener) {
            scheduleTick();
        }
    }

    /**
     * Stored so onMeasure can clamp to it.
     */
    @Override
    public void setMinimumHeight(int minHeight) {
        this.minHeight = minHeight;
        super.setMinimumHeight(minHeight);
    }

    /**
     * Stored so onMeasure can clamp to it.
     */
    @Override
    public void setMinimumWidth(int minWidth) {
        this.minWidth = minWidth;
        super.setMinimumWidth(minWidth);
    }

    /**
     * Enters countdown mode toward an absolute end time: refreshCountdown derives the duration at
     * once, and ticks keep it current.
     */
    public void setModifyMode(long time) {
        expired = true;
        modifyTime = time;
        refreshCountdown();
        scheduleTick();
    }

    /**
     * Recomputes the geometry at once, since padding shifts the dial center.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        layoutDial();
    }
}

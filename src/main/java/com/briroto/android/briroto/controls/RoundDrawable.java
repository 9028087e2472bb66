/*
 * Draws a bitmap clipped to a circle over a white disc, ringed by a brand-colored stroke. On draw,
 * the bitmap is rescaled to a square whose side is the canvas's smaller side. It is painted
 * through a clamped BitmapShader created on the first draw. Intrinsic size stays that of the
 * bitmap passed in. The setters change the three Paints and mostly request a redraw.
 */
package com.briroto.android.briroto.controls;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.briroto.android.auto.R;
import com.briroto.android.briroto.Auto;
import com.briroto.android.briroto.BrirotoHelpers;

public class RoundDrawable extends Drawable
{
    /**
     * The float from convertPixelsToDip is truncated toward zero by the int cast.
     */
    private static final int borderWidth = (int)BrirotoHelpers.convertPixelsToDip(1.25f);
    private final int intrinsicWidth;
    private final int intrinsicHeight;
    private final Paint fillPaint;
    private final Paint backgroundPaint;
    private final Paint borderPaint;
    private Bitmap bitmap;
    private BitmapShader shader;

    public RoundDrawable(Bitmap bitmap)
    {
        this.bitmap = bitmap;
        fillPaint = new Paint();
        backgroundPaint = new Paint();
        borderPaint = new Paint();

        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);

        backgroundPaint.setColor(Auto.get().getResources().getColor(R.color.white));
        backgroundPaint.setAntiAlias(true);

        borderPaint.setColor(Auto.get().getResources().getColor(R.color.briroto_brand_circular_avatar_border));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setAntiAlias(true);

        // Captured before draw rescales the bitmap, so intrinsic size stays the original
        // dimensions.
        intrinsicWidth = bitmap.getWidth();
        intrinsicHeight = bitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Size of diamater of circle fit within canvas.
        int size = Math.min(canvas.getWidth(), canvas.getHeight());

        // Skip scaling bitmap if it has already been scaled.
        if (bitmap.getWidth() != size || bitmap.getHeight() != size) {
            // Scaling to size by size stretches a non-square bitmap to a square.
            bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
        }
        // Built once, after the first scaling, so the shader samples the scaled bitmap.
        if (shader == null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            fillPaint.setShader(shader);
        }

        // Draw border antialiased.
        float cx = size / 2;
        float cy = size / 2;
        // Inset 6 px from the edge. For a 100 px canvas, cx is 50 and radius 44. size / 2 is
        // integer division, so 101 px also gives 50.
        float radius = cx - 6.0f;
        // Half the stroke is added so the stroke's inner edge sits on the disc's rim, not over the
        // image.
        float boarderRadius = radius + (borderPaint.getStrokeWidth() / 2);

        // Order matters: ring, then white disc, then bitmap, so transparent bitmap pixels show
        // white, not the canvas.
        canvas.drawCircle(cx, cy, boarderRadius, borderPaint);
        canvas.drawCircle(cx, cy, radius, backgroundPaint);

        // draw bitmap.
        canvas.drawCircle(cx, cy, radius, fillPaint);
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public int getIntrinsicHeight()
    {
        return intrinsicHeight;
    }

    public int getIntrinsicWidth()
    {
        return intrinsicWidth;
    }

    /**
     * Reported translucent because everything outside the circle is left undrawn.
     */
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Only the fill and background take the alpha; the border stays opaque. invalidateSelf runs
     * once for each paint that changed.
     */
    public void setAlpha(int alpha)
    {
        if (fillPaint.getAlpha() != alpha) {
            fillPaint.setAlpha(alpha);
            invalidateSelf();
        }

        if (backgroundPaint.getAlpha() != alpha) {
            backgroundPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    public void setAntiAlias(boolean aa)
    {
        fillPaint.setAntiAlias(aa);
        backgroundPaint.setAntiAlias(aa);
        invalidateSelf();
    }

    public void setBackgroundColor(int color)
    {
        backgroundPaint.setColor(color);
        invalidateSelf();
    }

    public void setBorderColor(int color)
    {
        borderPaint.setColor(color);
        invalidateSelf();
    }

    public void setBorderWidth(int border)
    {
        borderPaint.setStrokeWidth(border);
        invalidateSelf();
    }

    /**
     * Border is left unfiltered, and no redraw is requested here.
     */
    public void setColorFilter(ColorFilter filter)
    {
        fillPaint.setColorFilter(filter);
        backgroundPaint.setColorFilter(filter);
    }

    public void setDither(boolean dither)
    {
        fillPaint.setDither(dither);
        backgroundPaint.setDither(dither);
        invalidateSelf();
    }

    public void setFilterBitmap(boolean filter)
    {
        fillPaint.setFilterBitmap(filter);
        backgroundPaint.setFilterBitmap(filter);
        invalidateSelf();
    }

}

package com.briroto.android.controls.map.glympsemap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GDrawable;
import com.briroto.android.map.MapConstants;
import com.briroto.android.ui.GDrawableExt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Drawable helpers shared by every map provider.
 */
public class BrirotoMapCommon
{
    /**
     * Loads a stock drawable: the MapConstants.DRAWABLE_* identifiers map to the plain markers
     * and bubble, any other identifier is looked up as a drawable resource name.
     * Returns null when nothing matches.
     */
    public static GDrawable getStockDrawable(Context context, String identifier)
    {
        if (context == null || identifier == null)
        {
            return null;
        }

        Resources resources = context.getResources();
        // Stock identifiers take precedence over a resource of the same name.
        int id = stockDrawableId(identifier);
        if (id == 0)
        {
            // A result of 0 means there is no drawable by that name in the app's package.
            id = resources.getIdentifier(identifier, "drawable", context.getPackageName());
        }
        if (id == 0)
        {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
        if (bitmap == null)
        {
            // Not a bitmap resource (e.g. a vector or shape): render it at its own size.
            Drawable drawable = resources.getDrawable(id, context.getTheme());
            if (drawable == null)
            {
                return null;
            }
            if (drawable instanceof BitmapDrawable)
            {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
            else
            {
                // Drawables without an intrinsic size report -1. The size is raised to at least 1
                // pixel because createBitmap rejects sizes of zero or less.
                int width = Math.max(1, drawable.getIntrinsicWidth());
                int height = Math.max(1, drawable.getIntrinsicHeight());
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Bounds must be set before drawing. Default bounds are empty, so nothing would be
                // drawn.
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
            }
        }
        return CoreFactory.createDrawable(bitmap);
    }

    private static int stockDrawableId(String identifier)
    {
        if (identifier.equals(MapConstants.DRAWABLE_DEFAULT_DOT_COLORABLE()))           return R.drawable.marker_dot_plain;
        if (identifier.equals(MapConstants.DRAWABLE_DEFAULT_ARROW_COLORABLE()))         return R.drawable.marker_arrow_plain;
        if (identifier.equals(MapConstants.DRAWABLE_DEFAULT_AIRPLANE_COLORABLE()))      return R.drawable.marker_inflight_plain;
        if (identifier.equals(MapConstants.DRAWABLE_DEFAULT_DESTINATION_COLORABLE()))   return R.drawable.marker_destination_plain;
        if (identifier.equals(MapConstants.DRAWABLE_DEFAULT_BUBBLE()))                  return R.drawable.bubble_default;
        return 0;
    }

    /**
     * Returns a new drawable with the shape of the source filled with the colour ("#RRGGBB" or
     * "#AARRGGBB"); the source is left unchanged. The source itself is returned when it has no
     * image or no colour is given.
     */
    public static GDrawable recolorDrawable(Context context, GDrawable source, String color)
    {
        if (!(source instanceof GDrawableExt) || color == null)
        {
            return source;
        }
        BitmapDrawable image = ((GDrawableExt) source).getImage();
        Bitmap bitmap = (image != null) ? image.getBitmap() : null;
        if (bitmap == null)
        {
            return source;
        }

        // The output keeps the source size. ARGB_8888 keeps the alpha channel, which gives the
        // fill its shape.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // SRC_IN keeps each source pixel's alpha and replaces its colour, so a half-transparent
        // edge pixel becomes the fill colour at half alpha. parseColor throws on a string it
        // cannot parse.
        paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return CoreFactory.createDrawable(result);
    }

    /**
     * Builds a nine-patch from a plain bitmap: the area between the given rows (top..bottom) and
     * columns (left..right) stretches, the borders around it keep their size. No content padding.
     */
    public static NinePatchDrawable createNinePathWithCapInsets(Resources res, Bitmap bitmap, int top, int left, int bottom, int right, String srcName)
    {
        // The size is 4 one-byte counts, 7 ints of offsets and padding, 4 division ints and 9
        // colour ints: 4 + 28 + 16 + 36 = 84 bytes. The platform reads the chunk in native byte
        // order.
        ByteBuffer chunk = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
        chunk.put((byte) 1);    // serialized
        chunk.put((byte) 2);    // x divisions
        chunk.put((byte) 2);    // y divisions
        chunk.put((byte) 9);    // colours (3 x 3 regions)
        chunk.putInt(0);        // x divisions offset (unused when serialized)
        chunk.putInt(0);        // y divisions offset (unused when serialized)
        chunk.putInt(0);        // padding left
        chunk.putInt(0);        // padding right
        chunk.putInt(0);        // padding top
        chunk.putInt(0);        // padding bottom
        chunk.putInt(0);        // colours offset (unused when serialized)
        // The x division pair comes first, then the y pair. For a 30-pixel-wide bitmap with left
        // 10 and right 20, the columns between them stretch and the 10 columns on each side keep
        // their size.
        chunk.putInt(left);
        chunk.putInt(right);
        chunk.putInt(top);
        chunk.putInt(bottom);
        for (int i = 0; i < 9; ++i)
        {
            chunk.putInt(1);    // no colour: every region is drawn from the bitmap
        }
        return new NinePatchDrawable(res, bitmap, chunk.array(), new Rect(), srcName);
    }
}

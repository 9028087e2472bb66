/*
 * Applies a typeface loaded from the app assets to spanned text, for both drawing and measuring,
 * with subpixel text turned on. Typefaces are shared through a static LRU cache of twelve entries
 * keyed by asset path, so repeated spans for one font load it once.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.collection.LruCache;

public class TypefaceSpan extends MetricAffectingSpan {
    private static LruCache<String, Typeface> cache = new LruCache<String, Typeface>(12);
    private Typeface typeface;

    public TypefaceSpan(Context context, String typefaceName) {
        typeface = cache.get(typefaceName);
        if (null == typeface) {
            Context app = context.getApplicationContext();
            AssetManager assets = app.getAssets();
            typeface = Typeface.createFromAsset(assets, typefaceName);
            cache.put(typefaceName, typeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint p) {
        p.setTypeface(typeface);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        // Applying the same typeface and flags when measuring keeps layout widths consistent with
        // the drawn glyphs.
        p.setTypeface(typeface);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}

/*
 * Null-tolerant helpers for text and visibility. Most of them write to a view only when the value
 * differs from what it already shows.
 */
package com.briroto.android.util;

import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.briroto.android.coreui.FormattedTextBuilder;

public abstract class ViewUtils
{
    public static String clean(String str)
    {
        // Trims, then maps null to an empty string, so the result is never null.
        return safeStr((str != null) ? str.trim() : str);
    }

    public static String safeStr(String str)
    {
        return (str != null) ? str : "";
    }

    public static void setText(TextView dest, int resId)
    {
        if (dest != null)
        {
            // Compares against the resource string first and skips setText when the text already
            // matches.
            if (!dest.getText().toString().equals(safeStr(dest.getResources().getString(resId))))
            {
                dest.setText(resId);
            }
        }
    }

    public static void setText(TextView dest, String text)
    {
        if (dest != null)
        {
            // Null text compares as empty, so setting null on an empty view is skipped.
            if (!dest.getText().toString().equals(safeStr(text)))
            {
                dest.setText(text);
            }
        }
    }

    public static void setText(TextView dest, FormattedTextBuilder source)
    {
        if ((dest != null) && (source != null))
        {
            Spanned spanned = source.toSpanned();
            // Spanned text is always applied; there is no comparison with the current text.
            dest.setText(spanned, TextView.BufferType.SPANNABLE);
        }
    }

    public static void setText(TextView dest, Spanned spanned)
    {
        if ((dest != null) && (spanned != null))
        {
            dest.setText(spanned, TextView.BufferType.SPANNABLE);
        }
    }

    public static void setVisibility(View v, int visibility)
    {
        if (v != null)
        {
            // Setting the same visibility again is skipped.
            if (v.getVisibility() != visibility)
            {
                v.setVisibility(visibility);
            }
        }
    }
}

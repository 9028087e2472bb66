package com.briroto.android.briroto;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briroto.android.api.GInvite;
import com.briroto.android.auto.R;
import com.briroto.android.coreui.FormattedTextBuilder;
import com.briroto.android.briroto.automode.service.RpcDatastore;
import com.briroto.android.briroto.controls.RoundedBrirotoImageView;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Convenience methods for using Briroto.
 */
public abstract class BrirotoHelpers
{
    // 0 = not yet determined, 1 = imperial, 2 = metric
    private static int metricLocaleState = 0;

    /**
     * Trims surrounding whitespace; a null input comes back through Helpers.safeStr rather than
     * being trimmed.
     */
    public static String clean(String str)
    {
        if (str != null)
        {
            str = str.trim();
        }

        return Helpers.safeStr(str);
    }


    /**
     * Folds line breaks into commas and collapses repeated spaces and commas, so "1 Main
     * St\r\n\r\nSpringfield" becomes "1 Main St, Springfield". Null or empty input is returned
     * unchanged.
     */
    public static String cleanAddress(String str)
    {
        if (!Helpers.isEmpty(str))
        {
            // CRLF must be replaced before the lone CR and LF, or each line break would turn into
            // two commas.
            str = str.replace("\r\n", ",");
            str = str.replace('\r', ',');
            str = str.replace('\n', ',');
            str = str.replace('\t', ' ');
            str = str.trim();

            // One replace pass only halves a run of spaces (four become two), so it repeats until
            // no double space is left.
            while (str.indexOf("  ") >= 0)
            {
                str = str.replace("  ", " ");
            }

            // Spaces next to commas are removed before comma runs are collapsed, so ", ," is also
            // reduced to a single comma.
            str = str.replace(" ,", ",");
            str = str.replace(", ", ",");

            while (str.indexOf(",,") >= 0)
            {
                str = str.replace(",,", ",");
            }

            // Each comma gets exactly one following space, which normalizes the separator format.
            str = str.replace(",", ", ");
        }

        return str;
    }


    /**
     * Converts a value in density independent pixels into pixel screen values.
     *
     * @param dipValue The density independent pixel value.
     *
     * @return The pixel value for the screen this app is running on.
     */
    public static float convertDipToPixels(float dipValue)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue, Auto.get().getResources().getDisplayMetrics());
    }


    /**
     * Multiplies the value by the display density and adds half a pixel.
     *
     * @param pixelValue The value to scale.
     *
     * @return The scaled value.
     */
    public static float convertPixelsToDip(float pixelValue)
    {
        // Despite the name, this scales by density just like dip to pixels, and it adds 0.5 so a
        // later int cast rounds to the nearest value. At density 2.0, 10 gives 20.5.
        final float scale = Auto.get().getResources().getDisplayMetrics().density;
        return (pixelValue * scale) + 0.5f;
    }


    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        // A BitmapDrawable's own bitmap is returned without copying, so callers share it with the
        // drawable.
        if (drawable instanceof BitmapDrawable)
        {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        // Drawables with no intrinsic size report -1, and createBitmap then throws.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Failures in formatting, including a null object, are swallowed, so debug logging can never
     * break the caller.
     */
    public static void dumpJson(String label, JSONObject obj)
    {
        try
        {
            String message = "{" + label + "}\n" + obj.toString(4);
            Debug.log(Log.VERBOSE, message);
        }
        catch (Throwable t)
        {
        }
    }


    public static String forceGroupName(String str)
    {
        return forceGroupName(str, '!');
    }


    /**
     * Returns null for a missing key, a null object or any other failure, instead of throwing.
     */
    public static String getJsonString(JSONObject obj, String key)
    {
        String result = null;

        try
        {
            result = obj.getString(key);
        }
        catch (Throwable t)
        {
        }

        return result;
    }


    public static Intent getLocationSettingsIntent()
    {
        return new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }


    /**
     * Rounds up to whole minutes, and the result never reports seconds.
     */
    public static String getPrettyDurationString(long milliseconds)
    {
        return getPrettyDurationString(false, milliseconds, 0);
    }


    /**
     * Formats a duration as a readable days, hours and minutes string.
     */
    public static String getPrettyDurationString(boolean showSeconds, long durationMs, long expires)
    {

        // check for a ticket which doesn't end
        if (showSeconds && (-1 == durationMs))
        {
            // If the ticket has already expired, the remaining time stays zero.
            durationMs = 0;
            long now = RpcDatastore.instance().getBrirotoTime();

            if (expires > now)
            {
                durationMs = expires - now;
            }
        }

        // Negative durations are clamped so the math below never yields negative units.
        if (durationMs <= 0)
        {
            durationMs = 0;
        }

        // round up to the next full minute
        durationMs += 59999L;

        // print the days, hours and minutes, suppressing zero values
        // to make it easier to read
        int days = (int)(durationMs / 86400000L);
        // The int cast happens before the modulo. The cast only truncates once durations exceed
        // roughly 24 days.
        int hours = (int)(durationMs / 3600000L) % 24;
        int minutes = (int)(durationMs / 60000L) % 60;


        StringBuilder sb = new StringBuilder();
        // display days if there are any
        if (days > 0)
        {
            sb.append(Auto.get().getResources().getQuantityString(R.plurals.common_days_1d, days, days));
        }
        if (hours > 0)
        {
            sb.append((sb.length() > 0 ? ", " : "") +
                    Auto.get().getResources().getQuantityString(R.plurals.common_hours_1d, hours, hours));
        }

        if (minutes > 0 || showSeconds)
        {
            sb.append((sb.length() > 0 ? ", " : "") +
                            Auto.get().getResources().getQuantityString(R.plurals.common_minutes_1d, minutes, minutes));
        }

        // This is reached only for zero duration without showSeconds.
        if (sb.length() <= 0)
        {
            sb.append(Auto.get().getString(R.string.briroto_configurator_an_instant).toLowerCase());
        }

        return sb.toString();
    }


    /**
     * The result is computed once and cached. Later locale changes are not seen until the process
     * restarts.
     */
    public static boolean isMetricLocale()
    {
        if (0 == metricLocaleState)
        {
            String country = null;
            Locale locale = Localization.getSystemLocale();
            if (null != locale)
            {
                country = locale.getCountry();
            }

            // An empty or unknown country counts as imperial, the same as US, MM and LR.
            if (!Helpers.isEmpty(country) && !country.equalsIgnoreCase("US") && !country.equalsIgnoreCase("MM") && !country.equalsIgnoreCase("LR"))
            {
                metricLocaleState = 2;
            }
            else
            {
                metricLocaleState = 1;
            }
        }

        return (2 == metricLocaleState);
    }


    /**
     * Compares case-insensitively, and two nulls count as equal. The second clause covers the case
     * where a is null and b is not, and it yields false there.
     */
    public static boolean safeEqualsCheckForNull(String a, String b)
    {
        return ((a == null && b == null) ||
                (a != null && a.equalsIgnoreCase(b)) ||
                (b != null && b.equalsIgnoreCase(a)));
    }


    /**
     * Converts a long to an int. If the long cannot be represented
     * perfectly by an int, throws an IllegalArgumentException
     */
    public static int safeLongToInt(long i)
    {
        // The long's value is checked against the int range before the cast, so no silent
        // wraparound happens.
        if (i < Integer.MIN_VALUE || i > Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException(i + " cannot be cast to int without changing its value.");
        }

        return (int) i;
    }


    /**
     * Safely set hint for edit text from resource.
     */
    public static void setHint(final EditText view, final int resID)
    {
        if (null == view)
        {
            return;
        }

        String str = null;
        try
        {
            // A missing resource is logged and the hint is cleared to null rather than throwing.
            str = view.getResources().getString(resID);
        }
        catch (Resources.NotFoundException nfe)
        {
            Debug.ex(nfe, false);
        }

        view.setHint(str);
    }


    public static boolean setPhoto(RoundedBrirotoImageView view, InviteBuilder invite, boolean defDisplay)
    {
        return setPhoto(view, invite.getInvite(), defDisplay);
    }


    /**
     * Returns false when only a fallback image could be shown. A type 1 invite always counts as
     * false, so with defDisplay its icon is overwritten by the user circle.
     */
    public static boolean setPhoto(RoundedBrirotoImageView view, GInvite invite, boolean defDisplay)
    {
        boolean result = true;
        switch (invite.getType())
        {
            case 1:
                view.setImageResource(R.drawable.icon);
                result = false;
                break;
            case 5:
                view.setImageResource(R.drawable.social_facebook);
                break;
            case 4:
                view.setImageResource(R.drawable.social_twitter);
                break;
            case 6:
                view.setImageResource(R.drawable.x_photo_link);
                break;
            case 7:
                view.setImageResource(R.drawable.ic_circle_group);
                break;
            case 9:
                view.setImageResource(R.drawable.ic_circle_clipboard);
                break;
            case 10:
                view.setImageResource(R.drawable.social_evernote);
                break;
            default:
                // Other types depend on the view managing to attach invite-specific imagery.
                if (!view.attachInvite(invite))
                {
                    result = false;
                }
                break;
        }

        if (!result && defDisplay)
        {
            view.setImageResource(R.drawable.ic_circle_user);
        }

        return result;
    }


    /**
     * Same rule as the String overload, applied to the text of each sequence.
     */
    public static boolean safeEqualsCheckForNull(CharSequence a, CharSequence b)
    {
        return ((a == null && b == null) ||
                (a != null && a.toString().equalsIgnoreCase(b == null ? null : b.toString())) ||
                (b != null && b.toString().equalsIgnoreCase(a == null ? null : a.toString())));
    }


    /**
     * Safely set text for button from resource.
     */
    public static void setText(final Button view, final int resID)
    {
        if (null == view)
        {
            return;
        }

        String str = null;
        try
        {
            str = view.getResources().getString(resID);
        }
        catch (Resources.NotFoundException nfe)
        {
            Debug.ex(nfe, false);
        }

        view.setText(str);
    }


    /**
     * Safely set text for button.
     */
    public static void setText(final Button view, final String str)
    {
        if (null == view)
        {
            return;
        }

        view.setText(str);
    }


    /**
     * Safely set text for button and hide it when the text is empty.
     */
    public static void setTextAndVisibility(final Button view, final String str)
    {
        if (null == view)
        {
            return;
        }

        setText(view, str);

        // Visibility is decided from the view's resulting text, not from str, so it reflects what
        // is actually shown.
        if (TextUtils.isEmpty(view.getText()))
        {
            setVisibility(view, View.GONE);
        }
        else
        {
            setVisibility(view, View.VISIBLE);
        }
    }


    /**
     * Safely set text for text view and hide it when the text is empty.
     */
    public static void setTextAndVisibility(final TextView view, final String str)
    {
        if (null == view)
        {
            return;
        }

        setText(view, str);

        if (TextUtils.isEmpty(view.getText()))
        {
            setVisibility(view, View.GONE);
        }
        else
        {
            setVisibility(view, View.VISIBLE);
        }
    }


    /**
     * Safely set text for text view, only if it differs from the current text.
     */
    public static void setText(final TextView view, final String str)
    {
        // Skipping identical text avoids resetting the cursor and firing text watchers needlessly.
        // A null str compares as the safe string form.
        if (null == view || view.getText().toString().equals(Helpers.safeStr(str)))
        {
            return;
        }

        // for empty text on an editable view, the Editable object is cleared;
        // otherwise, plain text is set
        if (null != str && TextUtils.isEmpty(str) && null != view.getEditableText())
        {
            TextKeyListener.clear(view.getEditableText());
        }
        else
        {
            view.setText(str);
        }
    }


    /**
     * Safely set text for text view from resource.
     */
    public static void setText(final TextView view, final int resID)
    {
        if (null == view)
        {
            return;
        }

        String str = null;
        try
        {
            str = view.getResources().getString(resID);
        }
        catch (Resources.NotFoundException nfe)
        {
            Debug.ex(nfe, false);
        }

        view.setText(str);
    }


    /**
     * Safely set text for button from resource and hide it when the text is empty.
     */
    public static void setTextAndVisibility(final Button view, final int resID)
    {
        if (null == view)
        {
            return;
        }

        setText(view, resID);

        if (TextUtils.isEmpty(view.getText()))
        {
            setVisibility(view, View.GONE);
        }
        else
        {
            setVisibility(view, View.VISIBLE);
        }
    }


    public static boolean setPhoto(RoundedBrirotoImageView view, TicketBuilder ticket, boolean defDisplay)
    {
        return setPhoto(view, ticket.getInvites(), defDisplay);
    }


    /**
     * Safely set spannable text for text view.
     */
    public static void setText(final TextView view, final FormattedTextBuilder builder)
    {
        if (null == view || null == builder)
        {
            return;
        }

        view.setText(builder.toSpanned(), TextView.BufferType.SPANNABLE);
    }


    /**
     * The first invite that yields a real photo wins. Each one is tried without a default so the
     * fallback is applied only once, at the end.
     */
    public static boolean setPhoto(RoundedBrirotoImageView view, List<InviteBuilder> invites, boolean defDisplay)
    {
        boolean result = false;
        List<InviteBuilder> inviteList = Helpers.emptyIfNull(invites);
        for (InviteBuilder invite : inviteList)
        {
            if (setPhoto(view, invite, false))
            {
                result = true;
                break;
            }
        }

        if (!result && defDisplay)
        {
            view.setImageResource(R.drawable.ic_circle_user);
            // Unlike the single-invite overload, showing the default here counts as success.
            result = true;
        }

        return result;
    }


    /**
     * Safely set spannable text for text view.
     */
    public static void setText(final TextView view, final Spanned str)
    {
        if (null == view || null == str)
        {
            return;
        }

        view.setText(str, TextView.BufferType.SPANNABLE);
    }


    /**
     * Safely set text for text view from resource and hide it when the text is empty.
     */
    public static void setTextAndVisibility(final TextView view, final int resID)
    {
        if (null == view)
        {
            return;
        }

        setText(view, resID);

        if (TextUtils.isEmpty(view.getText()))
        {
            setVisibility(view, View.GONE);
        }
        else
        {
            setVisibility(view, View.VISIBLE);
        }
    }


    /**
     * Method that maps contact source to corresponding title string resource id.
     *
     * @return -1 if it's not handled
     */
    public static int getTitleResId(int contactSource)
    {
        switch (contactSource)
        {
            case InviteBuilder.SOURCE_RECENTLY_USED:
                return R.string.contact_picker_header_recents;
            case InviteBuilder.SOURCE_RECENTLY_CALLED:
                return R.string.contact_picker_header_recently_contacted;
            case InviteBuilder.SOURCE_LINKED_ACCOUNT:
                return R.string.contact_picker_header_linked_accounts;
            case InviteBuilder.SOURCE_SHARE_VIA:
                return R.string.contact_picker_header_share_via;
            case InviteBuilder.SOURCE_CONTACTS:
                return R.string.contact_picker_header_contacts;
            default:
                return -1;
        }
    }


    /**
     * Safely set visibility for view, only if it differs from the current one.
     */
    public static void setVisibility(final View view, final int visibility)
    {
        // Setting the same visibility again is skipped, so no redundant layout work is requested.
        if (null == view || view.getVisibility() == visibility)
        {
            return;
        }

        view.setVisibility(visibility);
    }


    /**
     * URL-encode a string unless decoding it gives
     * a different string back.
     */
    public static String urlEncode(String str)
    {
        // Strings that decoding changes are treated as already encoded and need no encoding, which
        // avoids double-encoding text that is already encoded. A null str throws.
        if (!str.equals(Helpers.urlDecode(str)))
        {
            return (str);
        }

        return (Helpers.urlEncode(str));
    }


    public static String forceGroupName(String str, char c)
    {
        // strip off any prefix string
        if (!Helpers.isEmpty(str))
        {
            // Removes any mix of leading '!' and '#' markers, with spaces between them, so "#
            // !team" becomes "team".
            for (str = str.trim(); ((str.startsWith("!")) || (str.startsWith("#")));)
            {
                str = str.substring(1).trim();
            }
        }

        // add prefix only if non-zero
        return (0 != c) ? (c + Helpers.safeStr(str)) : Helpers.safeStr(str);
    }
}

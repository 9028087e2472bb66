/*
 * Turns the device call log into a list of invites, one for each distinct number called within the
 * lookback window. The query is ordered newest first, and duplicates are dropped by normalized
 * number. As a result each number keeps its newest entry, and the invites come out in order of
 * most recent call. Any failure returns what was gathered so far.
 */
package com.briroto.android.hal;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.lib.ContactPhone;
import com.briroto.android.lib.Debug;

import java.util.HashSet;

/**
 * Reads the device call log. Each number within the lookback becomes one SMS invite (type 3)
 * carrying the cached contact name, the most recent call first.
 */
class PhoneHistoryProvider implements GPhoneHistoryProvider
{
    private static final String[] PROJECTION =
    {
        CallLog.Calls.NUMBER,
        CallLog.Calls.CACHED_NAME,
        CallLog.Calls.DATE,
    };

    public PhoneHistoryProvider(Context context)
    {
        _context = context;
    }

    @Override
    public void setLookback(long lookback)
    {
        _lookback = lookback;
    }

    @Override
    public GArray<GInvite> getCallLog()
    {
        GVector<GInvite> invites = new GVector<GInvite>();
        // The window is counted back from now. With the default one-day lookback, only calls in
        // the last 24 hours match.
        long since = System.currentTimeMillis() - _lookback;
        Cursor c = null;
        try
        {
            ContentResolver resolver = _context.getContentResolver();
            c = resolver.query(CallLog.Calls.CONTENT_URI, PROJECTION, CallLog.Calls.DATE + " >= ?",
                new String[] { Long.toString(since) }, CallLog.Calls.DATE + " DESC");
            if (null == c)
            {
                return invites;
            }

            HashSet<String> seen = new HashSet<String>();
            while (c.moveToNext())
            {
                String number = c.getString(0);
                String normalized = ContactPhone.getNormalizedAddress(number);
                // Numbers that normalize to empty are skipped. seen.add fails for a repeat, so
                // only the first and newest call per number is used.
                if (Helpers.isEmpty(normalized) || !seen.add(normalized))
                {
                    continue;
                }
                String name = c.getString(1);
                // An empty cached name becomes null, so the invite carries no name rather than an
                // empty one.
                invites.addElement(BrirotoFactory.createInvite(3, Helpers.isEmpty(name) ? null : name, number));
            }
        }
        catch (SecurityException e)
        {
            // No READ_CALL_LOG permission: nothing to report.
            Debug.log(3, "[PhoneHistoryProvider] Call log not readable");
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }
        finally
        {
            if (null != c)
            {
                c.close();
            }
        }
        return invites;
    }

    private Context _context;
    /**
     * 86,400,000 ms is one day. It applies until setLookback() is called.
     */
    private long _lookback = 86400000L;
}

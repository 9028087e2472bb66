/*
 * Builds the list of starred contacts' phone numbers with their call ranks and hands it to a
 * listener. start() stores the listener and handler; refresh() either re-delivers the cached list
 * or runs query() on the thread pool; deliver() then applies the result on the handler and
 * notifies the listener. A generation counter shared by refresh(), stop() and deliver() drops
 * results from a load that stop() has cancelled. _loading keeps a second load from starting while
 * one is still running.
 */
package com.briroto.android.hal;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GHandler;
import com.briroto.android.lib.ContactPhone;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GPhoneFavorite;
import com.briroto.android.lib.LibFactory;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Phone numbers of the starred contacts. Each favourite gets a monthly use rank from the call log
 * of the last 30 days: 1 for the most called number, 2 for the next, and 0 for numbers not called.
 * The query runs on the thread pool and the result is delivered on the handler.
 */
class PhoneFavoriteProvider implements GPhoneFavoriteProvider
{
    /**
     * 30 days in milliseconds (2,592,000,000); the 30L keeps the product in long arithmetic.
     */
    private static final long MONTH = 30L * 24 * 60 * 60 * 1000;

    public PhoneFavoriteProvider(Context context)
    {
        _context = context;
    }

    @Override
    public void start(GPhoneFavoriteListener listener, GHandler handler)
    {
        _listener = listener;
        _handler = handler;
    }

    @Override
    public void stop()
    {
        _listener = null;
        _handler = null;
        // Bumping the generation makes any load still in flight fail the check in deliver(), so
        // its result is discarded. Clearing _loading lets the next refresh() start a new load.
        _generation++;
        _loading = false;
    }

    @Override
    public void refresh(boolean force)
    {
        // A refresh while a load is running is dropped, not queued; the running load's delivery
        // will notify the listener.
        if (_loading)
        {
            return;
        }
        // A cached list is re-delivered through the same handler path, so the listener is always
        // called the same way. A null cache or force=true reloads.
        if (!force && (null != _favorites))
        {
            deliver(_favorites, _generation);
            return;
        }

        _loading = true;
        // The generation is captured now so the worker's result can be matched against _generation
        // when it lands.
        final int generation = _generation;
        BrirotoThreadPool.instance().submit(new Runnable()
        {
            @Override
            public void run()
            {
                deliver(query(), generation);
            }
        });
    }

    @Override
    public GArray<GPhoneFavorite> getPhoneFavorites()
    {
        return _favorites;
    }

    private void deliver(final GVector<GPhoneFavorite> favorites, final int generation)
    {
        // The handler is read once here, before the task is built; stop() may clear the field at
        // any time.
        GHandler handler = _handler;
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                // The generation differs only when stop() ran after this load began. In that case
                // the result is thrown away and the state stop() set is left alone.
                if (generation != _generation)
                {
                    return;
                }
                _loading = false;
                _favorites = favorites;
                GPhoneFavoriteListener listener = _listener;
                if (null != listener)
                {
                    listener.phoneFavoritesReady(PhoneFavoriteProvider.this);
                }
            }
        };
        if (null != handler)
        {
            handler.post(task);
        }
        else
        {
            // With no handler the result is applied on the calling thread, which may be the pool
            // thread.
            task.run();
        }
    }

    private GVector<GPhoneFavorite> query()
    {
        GVector<GPhoneFavorite> favorites = new GVector<GPhoneFavorite>();
        ContentResolver resolver = _context.getContentResolver();
        HashMap<String, Integer> ranks = callRanks(resolver);
        Cursor c = null;
        try
        {
            c = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
                ContactsContract.CommonDataKinds.Phone.STARRED + " = ?", new String[] { "1" },
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            if (null == c)
            {
                return favorites;
            }
            // The cursor is sorted by display name, so when two starred entries share a normalized
            // number, the first name alphabetically is kept.
            HashSet<String> seen = new HashSet<String>();
            while (c.moveToNext())
            {
                String name = c.getString(0);
                String number = c.getString(1);
                String normalized = ContactPhone.getNormalizedAddress(number);
                if (Helpers.isEmpty(normalized) || !seen.add(normalized))
                {
                    continue;
                }
                // Ranks are keyed by normalized number, so a call logged as "+1 555…" and a
                // contact stored as "555…" match only if normalization makes them equal. A number
                // with no calls in the window gets 0.
                Integer rank = ranks.get(normalized);
                favorites.addElement(LibFactory.createPhoneFavorite(name, number, (null == rank) ? 0 : rank.intValue()));
            }
        }
        catch (SecurityException e)
        {
            // Missing contacts permission ends the scan with whatever was read so far, usually an
            // empty list. The same holds for the general catch below.
            Debug.log(3, "[PhoneFavoriteProvider] Contacts not readable");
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
        return favorites;
    }

    /**
     * Rank (1 = most calls) of every number called in the last 30 days, by normalized number.
     */
    private static HashMap<String, Integer> callRanks(ContentResolver resolver)
    {
        final HashMap<String, Integer> counts = new HashMap<String, Integer>();
        Cursor c = null;
        try
        {
            c = resolver.query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER },
                CallLog.Calls.DATE + " >= ?", new String[] { Long.toString(System.currentTimeMillis() - MONTH) }, null);
            // A null cursor skips the loop and leaves the counts empty.
            while ((null != c) && c.moveToNext())
            {
                String normalized = ContactPhone.getNormalizedAddress(c.getString(0));
                if (!Helpers.isEmpty(normalized))
                {
                    Integer count = counts.get(normalized);
                    counts.put(normalized, (null == count) ? 1 : count + 1);
                }
            }
        }
        catch (Throwable t)
        {
            // Without the call log every rank stays 0.
        }
        finally
        {
            if (null != c)
            {
                c.close();
            }
        }

        java.util.ArrayList<String> numbers = new java.util.ArrayList<String>(counts.keySet());
        // Sorts in descending order of call count. For example, counts {A:5, B:2} sort to A, B and
        // give A rank 1 and B rank 2. Collections.sort is stable, so numbers with equal counts
        // keep the map's iteration order and get distinct consecutive ranks.
        java.util.Collections.sort(numbers, new java.util.Comparator<String>()
        {
            @Override
            public int compare(String a, String b)
            {
                return counts.get(b) - counts.get(a);
            }
        });
        HashMap<String, Integer> ranks = new HashMap<String, Integer>();
        for (int ii = 0; ii < numbers.size(); ++ii)
        {
            ranks.put(numbers.get(ii), ii + 1);
        }
        return ranks;
    }

    private Context _context;
    private volatile GHandler _handler;
    private volatile GPhoneFavoriteListener _listener;
    private volatile GVector<GPhoneFavorite> _favorites;
    private volatile boolean _loading;
    /**
     * Written on the handler thread and in stop(), and read in the pool task's path. Volatile
     * makes each write visible across those threads.
     */
    private volatile int _generation;
}

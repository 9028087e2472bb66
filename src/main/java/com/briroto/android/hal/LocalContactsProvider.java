/*
 * Loads the device address book into PersonLocal entries and tells a listener when a new list is
 * ready. start records the listener and handler, turns on a contacts observer and begins a load;
 * refresh runs query on the shared thread pool, and deliver hands the result back through the
 * handler. A generation counter, bumped by stop, drops the results of loads begun before stop, and
 * the _loading and _dirty flags fold overlapping refresh requests into one follow-up load.
 */
package com.briroto.android.hal;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GHandler;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GPerson;
import com.briroto.android.lib.PersonLocal;

import java.io.InputStream;
import java.util.HashMap;

/**
 * People from the device contacts: display name, given and family name and company. Loads run on
 * the thread pool and complete on the handler. While active, a change in the contacts reloads
 * them; a change seen while inactive reloads on the next activation.
 */
class LocalContactsProvider implements GContactsProvider
{
    /**
     * Column order fixes the cursor indexes query reads: 0 is the contact id, 1 the display name.
     */
    private static final String[] CONTACT_PROJECTION =
    {
        ContactsContract.Contacts._ID,
        ContactsContract.Contacts.DISPLAY_NAME,
    };

    /**
     * query reads these by index: 0 contact id, 1 mime type, 2 DATA1 (company on an organization
     * row), 3 and 4 DATA2 and DATA3 (given and family name on a structured-name row).
     */
    private static final String[] DATA_PROJECTION =
    {
        ContactsContract.Data.CONTACT_ID,
        ContactsContract.Data.MIMETYPE,
        ContactsContract.Data.DATA1,
        ContactsContract.Data.DATA2,
        ContactsContract.Data.DATA3,
    };

    public LocalContactsProvider(Context context)
    {
        _context = context;
    }

    /**
     * The listener is stored before setActive, because setActive reloads a dirty list only when a
     * listener is present.
     */
    @Override
    public void start(GContactsListener listener, GHandler handler)
    {
        _listener = listener;
        _handler = handler;
        setActive(true);
        refresh();
    }

    @Override
    public void stop()
    {
        setActive(false);
        _listener = null;
        _handler = null;
        // Bumping the generation makes a load still on the pool discard its result in deliver;
        // clearing _loading lets the next start load at once.
        _generation++;
        _loading = false;
    }

    @Override
    public void refresh()
    {
        // A load is already running, so the list is only marked dirty and deliver starts one more
        // load when it finishes; two queries never run at once.
        if (_loading)
        {
            _dirty = true;
            return;
        }
        _loading = true;
        _dirty = false;
        // The generation at submit time travels with the load so deliver can tell whether stop
        // happened meanwhile.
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
    public void setActive(boolean active)
    {
        // Repeated calls with the same value do nothing, so the observer is never registered
        // twice.
        if (active == _active)
        {
            return;
        }
        _active = active;
        ContentResolver resolver = _context.getContentResolver();
        try
        {
            if (active)
            {
                if (null == _observer)
                {
                    // Made once and reused across activations; its callbacks run on the main
                    // looper.
                    _observer = new ContentObserver(new Handler(Looper.getMainLooper()))
                    {
                        @Override
                        public void onChange(boolean selfChange)
                        {
                            contactsChanged();
                        }
                    };
                }
                // Passing true also reports changes to uris below the contacts uri.
                resolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, _observer);
                // Catches up on changes seen while inactive.
                if (_dirty && (null != _listener))
                {
                    refresh();
                }
            }
            else if (null != _observer)
            {
                resolver.unregisterContentObserver(_observer);
            }
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }
    }

    @Override
    public GVector<GPerson> getPeople()
    {
        // Null until the first load is delivered; after that each load replaces the whole vector.
        return _people;
    }

    @Override
    public GCommon loadAvatar(long id)
    {
        InputStream in = null;
        try
        {
            // Asks for the high-resolution photo when one exists; a contact without a photo, a
            // bitmap that fails to decode, or any thrown error gives null.
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            in = ContactsContract.Contacts.openContactPhotoInputStream(_context.getContentResolver(), uri, true);
            if (null == in)
            {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return (null == bitmap) ? null : HalFactory.createDrawable(bitmap);
        }
        catch (Throwable t)
        {
            return null;
        }
        finally
        {
            if (null != in)
            {
                try
                {
                    in.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Reloads at once when active with a listener; otherwise only marks the list dirty, so
     * setActive or the finishing load picks the change up.
     */
    private void contactsChanged()
    {
        if (_active && (null != _listener))
        {
            refresh();
        }
        else
        {
            _dirty = true;
        }
    }

    /**
     * Called on a pool thread; with a handler the result is applied on that handler's thread,
     * otherwise directly on the pool thread.
     */
    private void deliver(final GVector<GPerson> people, final int generation)
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                // A load begun before stop is dropped without touching the current state.
                if (generation != _generation)
                {
                    return;
                }
                // Cleared before the listener runs, so a refresh called from the listener starts a
                // real load.
                _loading = false;
                _people = people;
                GContactsListener listener = _listener;
                if (null != listener)
                {
                    listener.contactsProviderUpdateComplete(LocalContactsProvider.this);
                }
                // A change arrived during the load.
                if (_dirty && _active && (null != _listener))
                {
                    refresh();
                }
            }
        };
        // Copied to a local because stop may clear the field from another thread.
        GHandler handler = _handler;
        if (null != handler)
        {
            handler.post(task);
        }
        else
        {
            task.run();
        }
    }

    /**
     * Reads every contact; an unreadable contacts store (no permission) gives an empty list.
     */
    private GVector<GPerson> query()
    {
        // Contacts are read in two passes: data rows first, collected per contact id, then contact
        // rows joined with them.
        GVector<GPerson> people = new GVector<GPerson>();
        ContentResolver resolver = _context.getContentResolver();
        Cursor c = null;
        try
        {
            // Names and companies from the data rows, by contact id.
            HashMap<Long, String[]> details = new HashMap<Long, String[]>();
            c = resolver.query(ContactsContract.Data.CONTENT_URI, DATA_PROJECTION,
                ContactsContract.Data.MIMETYPE + " IN (?, ?)",
                new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE }, null);
            while ((null != c) && c.moveToNext())
            {
                long id = c.getLong(0);
                String[] entry = details.get(id);
                if (null == entry)
                {
                    entry = new String[3];
                    details.put(id, entry);
                }
                // Each entry holds given name, family name and company; a later structured-name
                // row overwrites the names, while the first organization row with a non-null
                // company is kept.
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(c.getString(1)))
                {
                    entry[0] = c.getString(3);
                    entry[1] = c.getString(4);
                }
                else if (null == entry[2])
                {
                    entry[2] = c.getString(2);
                }
            }
            if (null != c)
            {
                // Closed before the variable is reused for the second query.
                c.close();
            }

            // Sorted by id, so people come out in ascending contact id order.
            c = resolver.query(ContactsContract.Contacts.CONTENT_URI, CONTACT_PROJECTION, null, null,
                ContactsContract.Contacts._ID + " ASC");
            while ((null != c) && c.moveToNext())
            {
                long id = c.getLong(0);
                String name = c.getString(1);
                String[] entry = details.get(id);
                String first = (null == entry) ? null : entry[0];
                String last = (null == entry) ? null : entry[1];
                String company = (null == entry) ? null : entry[2];
                // A contact with no display name, no name row and no company is left out; one with
                // only a company is kept.
                if (Helpers.isEmpty(name) && Helpers.isEmpty(first) && Helpers.isEmpty(last) && Helpers.isEmpty(company))
                {
                    continue;
                }
                people.addElement(new PersonLocal(id, first, last, name, company));
            }
        }
        catch (SecurityException e)
        {
            // A missing contacts permission is logged, not thrown; people already added before the
            // failure stay in the result.
            Debug.log(3, "[LocalContactsProvider] Contacts not readable");
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }
        finally
        {
            // Closes whichever cursor is still open when an exception ends a loop early.
            if ((null != c) && !c.isClosed())
            {
                c.close();
            }
        }
        return people;
    }

    private Context _context;
    private volatile GHandler _handler;
    private volatile GContactsListener _listener;
    private volatile GVector<GPerson> _people;
    private ContentObserver _observer;
    private boolean _active;
    private volatile boolean _loading;
    /**
     * Set when a refresh or change arrives during a load or while inactive; cleared when a new
     * load starts.
     */
    private volatile boolean _dirty;
    private volatile int _generation;
}

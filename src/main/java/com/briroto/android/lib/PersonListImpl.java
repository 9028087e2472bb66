/*
 * Filters people against a query derived from the name given at construction, and keeps the result
 * for getPeople. search replaces the held list with the people whose normalized name, first name,
 * last name or company starts with the query, keeping the input order. It then fires event 65539
 * with code 1 and this list as the parameter. abort makes later searches do nothing and detaches
 * the listeners and the GBrirotoPrivate. The job queue and sort order are only stored and handed
 * back.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;
import java.util.Locale;

/**
 * The people whose name, first name, last name or company starts with the searched text (all
 * people for an empty text), in the order given. A finished search raises SEARCH_COMPLETED (1) on
 * the persons listener (65539).
 */
class PersonListImpl implements GPersonListPrivate
{
    public PersonListImpl(GBrirotoPrivate briroto, GJobQueue jobQueue, String name, int sortOrder)
    {
        _briroto = briroto;
        _jobQueue = jobQueue;
        _name = name;
        // The query is the name trimmed and lowercased with the root locale, so a name of only
        // spaces gives an empty query that matches everyone.
        _query = Helpers.safeTrim(Helpers.safeStr(name)).toLowerCase(Locale.ROOT);
        _sortOrder = sortOrder;
        _people = new GVector<GPerson>();
        _sink = new CommonSink(Helpers.staticString("PersonList"));
    }

    @Override public String getName() { return _name; }
    @Override public int getSortOrder() { return _sortOrder; }
    /**
     * Each search swaps in a new vector, so a list fetched earlier keeps the old result.
     */
    @Override public GArray<GPerson> getPeople() { return _people; }

    public GJobQueue getJobQueue()
    {
        return _jobQueue;
    }

    @Override
    public void search(GVector<GPerson> people)
    {
        // A null input leaves the previous result in place and fires nothing.
        if (_aborted || (null == people))
        {
            return;
        }
        GVector<GPerson> found = new GVector<GPerson>();
        for (int ii = 0, count = people.size(); ii < count; ++ii)
        {
            GPerson person = people.elementAt(ii);
            if (matches(person))
            {
                found.addElement(person);
            }
        }
        // The field is assigned only after the whole scan, so readers never see a partly filled
        // list.
        _people = found;
        // After abort _briroto is null, but the _aborted check above already returns before this
        // point.
        if (null != _briroto)
        {
            eventsOccurred(_briroto, 65539, 1, Helpers.wrapThis(this));
        }
    }

    private boolean matches(GPerson person)
    {
        if (0 == _query.length())
        {
            return true;
        }
        // Stops at the first field that matches: the query "jo" matches a person whose last name
        // is "Jones" even when the name "Bob Jones" does not start with it.
        return startsWith(person.getNormalizedName()) || startsWith(person.getNormalizedFirstName())
            || startsWith(person.getNormalizedLastName()) || startsWith(person.getNormalizedCompany());
    }

    private boolean startsWith(String value)
    {
        // Both sides are lowercased with the root locale, so matching ignores case; a null field
        // never matches.
        return (null != value) && value.toLowerCase(Locale.ROOT).startsWith(_query);
    }

    /**
     * Later searches are ignored and the listeners dropped.
     */
    @Override
    public void abort()
    {
        _aborted = true;
        _sink.removeAllListeners();
        _briroto = null;
    }

    @Override public boolean addListener(GEventListener listener) { return _sink.addListener(listener); }
    @Override public boolean removeListener(GEventListener listener) { return _sink.removeListener(listener); }
    @Override public GArray<GEventListener> getListeners() { return _sink.getListeners(); }
    @Override public void associateContext(long key, Object context) { _sink.associateContext(key, context); }
    @Override public Object getContext(long key) { return _sink.getContext(key); }
    @Override public boolean hasContext(long key) { return _sink.hasContext(key); }
    @Override public void clearContext(long key) { _sink.clearContext(key); }
    @Override public Enumeration<Long> getContextKeys() { return _sink.getContextKeys(); }
    @Override public void deriveContext(GEventSink sink) { _sink.deriveContext(sink); }

    @Override
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object param)
    {
        _sink.eventsOccurred(Helpers.wrapThis(this), briroto, listener, events, param);
    }

    private GBrirotoPrivate _briroto;
    private GJobQueue _jobQueue;
    private String _name;
    private String _query;
    private int _sortOrder;
    private boolean _aborted;
    private GVector<GPerson> _people;
    private CommonSink _sink;
}

/*
 * Keeps the list of groups, saved routes and tag image paths, and writes all three together into
 * one storage file under the library prefix. start() binds the briroto instance and loads the
 * file. Each change made while started raises a group event on the manager's sink and rewrites the
 * file, and stop() saves once more before it detaches the groups and drops the listeners. Names
 * pass through clean() and validateGroupName() before viewGroup() creates a group in state 2 and
 * fetches its members, and checkServerSyncComplete() reports sync once no group is left in state
 * 2.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * The groups (tags) the user views or owns, persisted in "groups_v2", plus the routes saved with
 * them. Group list events: GROUPS_GROUP_ADDED/REMOVED (9, 4/8), GROUPS_SYNCED_WITH_SERVER (9, 0x20),
 * premium name confirmed / not confirmed (9, 0x40/0x80).
 */
class GroupManagerImpl implements GGroupManagerPrivate
{
    /**
     * Storage name used by start(), which opens it under the prefix, and by deleteStored().
     */
    private static final String FILE_NAME = "groups_v2";
    /**
     * Counted after clean(), so a leading '!' and surrounding spaces do not count toward it.
     */
    private static final int MIN_NAME_LENGTH = 3;

    private CommonSink _sink = new CommonSink(Helpers.staticString("GroupManager"));
    private Storage _storage = new Storage();
    /**
     * Null before start() and after stop(); most methods test it and do nothing while it is null,
     * and save() then writes nothing.
     */
    private GBrirotoPrivate _briroto;
    /**
     * These three vectors are returned as they are by their getters, so callers see later changes.
     */
    private GVector<GGroup> _groups = new GVector<GGroup>();
    private GVector<GDefinedRoute> _routes = new GVector<GDefinedRoute>();
    private GVector<String> _imagePaths = new GVector<String>();
    /**
     * Only checkServerSyncComplete() sets this, and nothing in this class clears it, so the sync
     * event fires at most once per instance.
     */
    private boolean _synced;

    /**
     * Static, so the stored file can be deleted without an instance; lists already loaded in
     * memory are not touched.
     */
    public static void deleteStored(GDirectory directory, String prefix)
    {
        directory.deleteFile(ConfigStorage.buildFileName(prefix, Helpers.staticString(FILE_NAME)));
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        // Assigned before load() so each decoded group gets this instance through setBriroto
        // instead of null.
        _briroto = briroto;
        _storage.open(briroto.getContextHolder(), briroto.getPrefix(), null, Helpers.staticString(FILE_NAME));
        load();
    }

    @Override
    public void stop()
    {
        // Makes stop() a no-op before start() or on a second call.
        if (null == _briroto)
        {
            return;
        }
        // Must run before _briroto is cleared, because save() does nothing once it is null.
        save();
        for (GGroup group : _groups)
        {
            ((GGroupPrivate)group).setBriroto(null);
        }
        _storage.stop();
        _sink.removeAllListeners();
        _briroto = null;
    }

    @Override
    public GArray<GGroup> getGroups()
    {
        return _groups;
    }

    /**
     * Returns the known group of that name, or adds a new one in state ADDING and fetches it.
     */
    @Override
    public GGroup viewGroup(String groupName)
    {
        // Any nonzero result (too short, bad character, digits only) gives no group and a null
        // return.
        if (GROUP_NAME_OK != validateGroupName(groupName))
        {
            return null;
        }
        // Example: "  !Hikers " becomes "Hikers", which matches a stored "hikers" because the
        // lookup ignores case.
        String name = clean(groupName);
        GGroup known = findGroupByName(name);
        if (null != known)
        {
            return known;
        }
        GGroupPrivate group = LibFactory.createGroup();
        group.setName(name);
        // Code equals the cleaned name, so groupEvents() later finds a non-empty code.
        group.setCode(name);
        // State 2 keeps checkServerSyncComplete() from reporting sync while this group is in it.
        group.setState(2);
        addGroup(group);
        // Starts fetching members; this does nothing while the manager is not started.
        viewGroup(group);
        return group;
    }

    private static final int GROUP_NAME_OK = 0;

    /**
     * 0 valid, 1 too short, 2 invalid character, 3 only digits. A leading '!' is allowed.
     */
    @Override
    public int validateGroupName(String name)
    {
        // The checks run on the cleaned text: "!abc" passes as "abc", while "!!abc" keeps one '!'
        // and fails with 2.
        String cleaned = clean(name);
        // A null name cleans to null and counts as too short.
        if ((null == cleaned) || (cleaned.length() < MIN_NAME_LENGTH))
        {
            return 1;
        }
        boolean digits = true;
        for (int i = 0; i < cleaned.length(); ++i)
        {
            char c = cleaned.charAt(i);
            // Only letters, digits and '_' pass, as Character defines them, so Unicode letters
            // pass too; "a-b" returns 2 at the '-'.
            if (!Character.isLetterOrDigit(c) && ('_' != c))
            {
                return 2;
            }
            // Stays true only when every character is a digit: "1234" gives 3, but "12_4" gives 0
            // because '_' is not a digit.
            digits &= Character.isDigit(c);
        }
        return digits ? 3 : 0;
    }

    @Override
    public boolean anyActiveTracked()
    {
        // Stops at the first member whose ticket is non-null and active; no groups or no members
        // give false.
        for (GGroup group : _groups)
        {
            for (GGroupMember member : group.getMembers())
            {
                if ((null != member.getTicket()) && member.getTicket().isActive())
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void checkServerSyncComplete()
    {
        for (GGroup group : _groups)
        {
            // Any group still in state 2, the state viewGroup gives new groups, postpones the
            // report.
            if (2 == group.getState())
            {
                return;
            }
        }
        // Fires only while started, and only the first time.
        if (!_synced && (null != _briroto))
        {
            _synced = true;
            eventsOccurred(_briroto, 9, 0x20, null);
        }
    }

    @Override
    public void addGroup(GGroupPrivate group)
    {
        // Null groups and groups already listed are ignored, so adding a group twice raises no
        // second event.
        if ((null == group) || _groups.contains(group))
        {
            return;
        }
        // The group takes the current instance, which is null before start().
        group.setBriroto(_briroto);
        _groups.addElement(group);
        // Before start() the group is only listed, with no event and no save.
        if (null != _briroto)
        {
            eventsOccurred(_briroto, 9, 4, group);
            save();
        }
    }

    @Override
    public void removeGroup(GGroupPrivate group)
    {
        if (!_groups.removeElement(group))
        {
            return;
        }
        if (null != _briroto)
        {
            // The removed event is raised while the group still holds the instance; it is detached
            // only after the save.
            eventsOccurred(_briroto, 9, 8, group);
            save();
        }
        group.setBriroto(null);
    }

    @Override
    public void createInvite(GGroupPrivate groupPrivate, GInvitePrivate invitePrivate)
    {
        if ((null == _briroto) || (null == groupPrivate) || (null == invitePrivate))
        {
            return;
        }
        // The invite is attached before the event so listeners can use it; the event goes to the
        // group's own sink, not the manager's.
        invitePrivate.setBriroto(_briroto);
        groupPrivate.eventsOccurred(_briroto, 10, 2, invitePrivate);
    }

    /**
     * Fetches the group's members through the events of its code.
     */
    @Override
    public void viewGroup(GGroupPrivate groupPrivate)
    {
        groupEvents(groupPrivate);
    }

    @Override
    public void groupEvents(GGroupPrivate group)
    {
        // Needs a started manager and a non-empty code, otherwise nothing is fetched.
        if ((null == _briroto) || (null == group) || Helpers.isEmpty(group.getCode()))
        {
            return;
        }
        group.startTracking(1);
    }

    @Override
    public void saveRoute(GArray<GLocation> routes, GArray<GPlace> places, String title)
    {
        saveRoute(null, routes, places, title);
    }

    @Override
    public void saveRoute(GGroupPrivate groupPrivate, GArray<GLocation> routes, GArray<GPlace> places, String title)
    {
        if ((null == _briroto) || Helpers.isEmpty(title))
        {
            return;
        }
        // Example: group "Hikers" and title "Loop" give path "Hikers/Loop"; with no group the path
        // is just "Loop".
        String path = (null == groupPrivate) ? title : groupPrivate.getName() + "/" + title;
        // Built from title and path and appended; each call adds a new entry, even for a repeated
        // title.
        DefinedRouteImpl route = new DefinedRouteImpl(title, path, _briroto);
        _routes.addElement(route);
        save();
    }

    @Override
    public void saveBranding(GGroupPrivate groupPrivate)
    {
        // save() writes each group through its own encode(), so a full save stores the group's
        // current data.
        save();
    }

    @Override
    public void deleteRoute(GDefinedRoute route)
    {
        // Only a route that was in the list has its cache invalidated and causes a save.
        if (_routes.removeElement(route))
        {
            route.invalidateCache();
            save();
        }
    }

    @Override
    public void saveTagImage(GGroupPrivate groupPrivate, String tag, String path, String pin)
    {
        // Empty paths and paths already listed are skipped; only the path itself is stored.
        if (!Helpers.isEmpty(path) && !_imagePaths.contains(path))
        {
            _imagePaths.addElement(path);
            save();
        }
    }

    /**
     * No route storage is kept, so defined routes do not load.
     */
    @Override
    public GDefinedRouteStorage getDefinedRouteStorage()
    {
        return null;
    }

    @Override
    public GArray<GGroup> getOwnedTags()
    {
        // Builds a fresh vector in list order on each call, so changes to it do not reach _groups.
        GVector<GGroup> owned = new GVector<GGroup>();
        for (GGroup group : _groups)
        {
            if (group.isOwned())
            {
                owned.addElement(group);
            }
        }
        return owned;
    }

    @Override
    public GArray<GDefinedRoute> getAllDefinedRoutes()
    {
        return _routes;
    }

    @Override
    public GArray<String> getImagePaths()
    {
        return _imagePaths;
    }

    /**
     * Reserves the tag, then confirms it with the password hint; the group is owned and premium.
     */
    @Override
    public void createPremiumGroup(String code, String hint, String tag, String location)
    {
        if ((null == _briroto) || Helpers.isEmpty(tag))
        {
            return;
        }
        // viewGroup() validates the tag and returns null for an invalid one, which ends the call;
        // for a new tag it also adds and saves the group.
        GGroupPrivate group = (GGroupPrivate)viewGroup(tag);
        if (null == group)
        {
            return;
        }
        // These flags are set after viewGroup's save, so the save at the end is what stores them.
        group.setOwned(true);
        group.setIsPremium(true);
        group.setHasPassword(!Helpers.isEmpty(hint));
        // The reserve request uses code, not tag, and is skipped when code is empty.
        reservePremiumGroup(code, hint);
        save();
    }

    @Override
    public void updatePremiumGroupPassword(GGroupPrivate groupPrivate, String password)
    {
        if ((null == _briroto) || (null == groupPrivate))
        {
            return;
        }
        // The local flag follows whether the new password is non-empty and is set before the
        // request is queued.
        groupPrivate.setHasPassword(!Helpers.isEmpty(password));
        // Queued at once with no listener, so no event reports how it ends.
        _briroto.getServerPost().invokeEndpoint(new GroupPasswordRequest(null, groupPrivate, password), true);
        save();
    }

    @Override
    public void reservePremiumGroup(String code, String hint)
    {
        if ((null == _briroto) || Helpers.isEmpty(code))
        {
            return;
        }
        // No listener is passed, so success or failure raises no event here.
        _briroto.getServerPost().invokeEndpoint(new TagReserveRequest(null, code, hint), true);
    }

    @Override
    public void confirmPremiumGroup(final String name, String storeType, String subscriptionId, String subscriptionGroupId)
    {
        if ((null == _briroto) || Helpers.isEmpty(name))
        {
            return;
        }
        // name is final so the listener can capture it for the success event.
        BaseRequest.RequestListener listener = new BaseRequest.RequestListener()
        {
            @Override
            public void requestSucceeded(BaseRequest request, GPrimitive data, GPrimitive meta)
            {
                // The request can finish after stop(), so the listener checks _briroto again
                // before it fires.
                if (null != _briroto)
                {
                    eventsOccurred(_briroto, 9, 0x40, name);
                }
            }

            @Override
            public void requestFailed(BaseRequest request, String error)
            {
                if (null != _briroto)
                {
                    // The failure event carries the error string in place of the name.
                    eventsOccurred(_briroto, 9, 0x80, error);
                }
            }
        };
        _briroto.getServerPost().invokeEndpoint(new TagReserveConfirmRequest(listener, name, storeType, subscriptionId, subscriptionGroupId), true);
    }

    private GGroup findGroupByName(String name)
    {
        for (GGroup group : _groups)
        {
            // The first match wins, ignoring case; groups with no name are skipped.
            if ((null != group.getName()) && group.getName().equalsIgnoreCase(name))
            {
                return group;
            }
        }
        return null;
    }

    private static String clean(String name)
    {
        if (null == name)
        {
            return null;
        }
        // Trims first, then drops one leading '!' without trimming again: "! abc" becomes " abc",
        // which validateGroupName() rejects with 2.
        String trimmed = name.trim();
        return trimmed.startsWith("!") ? trimmed.substring(1) : trimmed;
    }

    private void save()
    {
        // Nothing is written before start() or after stop().
        if (null == _briroto)
        {
            return;
        }
        // The whole document is rebuilt on each call: groups (each group's own encode output),
        // routes (name and path only) and image paths.
        GPrimitive root = new Primitive(2);
        GPrimitive groups = new Primitive(1);
        for (GGroup group : _groups)
        {
            GPrimitive data = new Primitive(2);
            ((GGroupPrivate)group).encode(data, 0);
            groups.put(data);
        }
        root.put(Helpers.staticString("groups"), groups);
        GPrimitive routes = new Primitive(1);
        for (GDefinedRoute route : _routes)
        {
            GPrimitive data = new Primitive(2);
            data.put(Helpers.staticString("name"), route.getName());
            data.put(Helpers.staticString("path"), route.getPath());
            routes.put(data);
        }
        root.put(Helpers.staticString("routes"), routes);
        GPrimitive images = new Primitive(1);
        for (String path : _imagePaths)
        {
            images.put(path);
        }
        root.put(Helpers.staticString("images"), images);
        _storage.save(root);
    }

    private void load()
    {
        // A null result leaves the lists as they are.
        GPrimitive root = _storage.load();
        if (null == root)
        {
            return;
        }
        GPrimitive groups = root.get(Helpers.staticString("groups"));
        // A missing list counts as zero entries, so a file without routes or images still loads.
        int count = (null == groups) ? 0 : groups.size();
        for (int i = 0; i < count; ++i)
        {
            GGroupPrivate group = LibFactory.createGroup();
            group.decode(groups.get(i));
            // Groups are added directly rather than through addGroup(), so loading raises no
            // events and does not save.
            group.setBriroto(_briroto);
            _groups.addElement(group);
        }
        GPrimitive routes = root.get(Helpers.staticString("routes"));
        count = (null == routes) ? 0 : routes.size();
        for (int i = 0; i < count; ++i)
        {
            GPrimitive data = routes.get(i);
            // Routes are rebuilt from the stored name and path only.
            _routes.addElement(new DefinedRouteImpl(data.getString(Helpers.staticString("name")),
                data.getString(Helpers.staticString("path")), _briroto));
        }
        GPrimitive images = root.get(Helpers.staticString("images"));
        count = (null == images) ? 0 : images.size();
        for (int i = 0; i < count; ++i)
        {
            _imagePaths.addElement(images.getString(i));
        }
    }

    // GEventSink, through the sink
    public boolean addListener(GEventListener listener) { return _sink.addListener(listener); }
    public boolean removeListener(GEventListener listener) { return _sink.removeListener(listener); }
    public GArray<GEventListener> getListeners() { return _sink.getListeners(); }
    public void associateContext(long key, Object context) { _sink.associateContext(key, context); }
    public Object getContext(long key) { return _sink.getContext(key); }
    public boolean hasContext(long key) { return _sink.hasContext(key); }
    public void clearContext(long key) { _sink.clearContext(key); }
    public Enumeration<Long> getContextKeys() { return _sink.getContextKeys(); }
    public void deriveContext(GEventSink source) { _sink.deriveContext(source); }
    /**
     * Passes the wrapped manager as the event source; every manager-level group event in this
     * class goes through here.
     */
    public void eventsOccurred(GBriroto briroto, int type, int code, Object param)
    {
        _sink.eventsOccurred((GEventSink)Helpers.wrapThis(this), briroto, type, code, param);
    }
}

/*
 * Holds the group's member list and re-raises member changes as group events through a shared
 * CommonSink. setBriroto creates a MembersSyncListener that fills the list from the user manager's
 * standalone users, then listens on the briroto and on each user. Briroto events add or remove
 * members, and user events are forwarded as member events. The sort order is lazy: orderChanged
 * marks the list dirty, and the next sorted getMembers call re-sorts it once. Tracking state is
 * set here and is also read by the listener when it adds a user.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroupBranding;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Comparator;
import java.util.Enumeration;

/**
 * Group whose members mirror the user manager's standalone users while a briroto is attached; it
 * keeps its name and code, the other group fields are fixed values and their setters ignore input.
 */
class GroupImpl implements GGroupPrivate
{
    // Main objects
    private GBrirotoPrivate m_briroto;
    /**
     * Holds the listeners and context for this group; every event-source method delegates here,
     * and events this group raises go out through it.
     */
    private CommonSink m_sink;

    // Listeners
    private MembersSyncListener m_membersSync;

    // Members data
    private GVector<GGroupMember> m_members;
    /**
     * Used only by sortMembers to order the list in place.
     */
    private Comparator<GGroupMember> m_membersComparator;
    /**
     * Set by orderChanged and cleared by sortMembers. While it is true, further orderChanged calls
     * return early, so only one order event is raised between sorted reads.
     */
    private boolean m_membersDirty;
    /**
     * Set only by startTracking(1) and cleared only by stopTracking(0). The sync listener reads it
     * to decide whether a newly added user starts tracking.
     */
    private boolean m_tracking;
    private String m_name;
    private String m_code;

    /**
     * Starts with an empty, clean list and no briroto, so no members appear until setBriroto
     * attaches one.
     */
    public GroupImpl()
    {
        m_members = new GVector<GGroupMember>();
        m_membersComparator = new GroupMemberSorter.MemberComparator();
        m_membersDirty = false;
        m_tracking = false;
        m_sink = new CommonSink(Helpers.staticString("Group"));
    }

    /**
     * The flag is cleared before sorting. For example, two orderChanged calls followed by
     * getMembers() produce one sort, and a second getMembers() does no work.
     */
    private void sortMembers()
    {
        if (!m_membersDirty) {
            return;
        }

        m_membersDirty = false;
        m_members.sort(m_membersComparator);
    }

    //
    // GEventSource Interface
    //

    @Override
    public boolean addListener(GEventListener listener)
    {
        return m_sink.addListener(listener);
    }

    @Override
    public void associateContext(long key, Object value)
    {
        m_sink.associateContext(key, value);
    }

    @Override
    public void clearContext(long key)
    {
        m_sink.clearContext(key);
    }

    @Override
    public void deriveContext(GEventSink sink)
    {
        m_sink.deriveContext(sink);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int events, int mask, Object extra)
    {
        // Wrapping this makes listeners receive the group, not the inner sink, as the event
        // source.
        m_sink.eventsOccurred(Helpers.wrapThis(this), briroto, events, mask, extra);
    }

    @Override
    public Object getContext(long key)
    {
        return m_sink.getContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return m_sink.getContextKeys();
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return m_sink.getListeners();
    }

    @Override
    public boolean hasContext(long key)
    {
        return m_sink.hasContext(key);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return m_sink.removeListener(listener);
    }

    //
    // GObject Interface
    //

    @Override
    public void decode(GPrimitive source)
    {
    }

    @Override
    public void encode(GPrimitive target, int mode)
    {
    }

    @Override
    public void setStoreData(GPrimitive data)
    {
    }

    //
    // GGroup Interface
    //

    @Override
    public GGroupBranding getBranding()
    {
        return null;
    }

    @Override
    public GImage getAvatar()
    {
        return null;
    }

    @Override
    public String getCode()
    {
        return m_code;
    }

    /**
     * Does a linear scan in the list's current order and returns the first member whose user id
     * equals the argument. Members with an empty user id are skipped, and an empty argument
     * returns null at once.
     */
    @Override
    public GGroupMember findMemberByUserId(String userId)
    {
        if (Helpers.isEmpty(userId)) {
            return null;
        }

        int numMembers = m_members.size();
        for (int i = 0; i < numMembers; ++i) {
            GGroupMemberPrivate member = (GGroupMemberPrivate) m_members.elementAt(i);
            String memberUserId = member.getUserId();
            if (!Helpers.isEmpty(memberUserId)) {
                if (userId.equals(memberUserId)) {
                    return member;
                }
            }
        }

        return null;
    }

    @Override
    public long getEventsNext()
    {
        return 0;
    }

    @Override
    public long getExpirationTime()
    {
        return 0;
    }

    @Override
    public GArray<GInvite> getInvites()
    {
        return null;
    }

    @Override
    public GArray<GGroupMember> getMembers()
    {
        // Returns the backing vector itself, so later addMember and removeMember calls show up in
        // an array a caller already holds.
        return getMembers(true);
    }

    @Override
    public GArray<GGroupMember> getMembers(boolean sort)
    {
        // The sync listener passes false so its scans do not reorder the list.
        if (sort) {
            sortMembers();
        }

        return m_members;
    }

    @Override
    public String getName()
    {
        return m_name;
    }

    @Override
    public int getState()
    {
        return 4;
    }

    @Override
    public String getSubscriptionGroupId()
    {
        return null;
    }

    @Override
    public void leave()
    {
        // Returns early without a briroto; it does nothing either way.
        if (null == m_briroto) {
            return;
        }
    }

    @Override
    public boolean isOwned()
    {
        return false;
    }

    @Override
    public boolean isPremium()
    {
        return false;
    }

    public boolean isTracking()
    {
        return m_tracking;
    }

    @Override
    public boolean hasPassword()
    {
        return false;
    }

    @Override
    public boolean send(GInvite invite, String message)
    {
        return true;
    }

    /**
     * Only a duration of 1 with an attached briroto turns tracking on. Any other value leaves
     * m_tracking and the user manager untouched.
     */
    @Override
    public void startTracking(int duration)
    {
        if (1 != duration) {
            return;
        }

        if (null == m_briroto) {
            return;
        }

        m_tracking = true;
        m_briroto.getUserManager().startTrackingAll();
    }

    /**
     * Only a source of 0 with an attached briroto turns tracking off, and it passes false to
     * stopTrackingAll.
     */
    @Override
    public void stopTracking(int source)
    {
        if (0 != source) {
            return;
        }

        if (null == m_briroto) {
            return;
        }

        m_tracking = false;
        m_briroto.getUserManager().stopTrackingAll(false);
    }

    //
    // GGroupPrivate Interface
    //

    @Override
    public void addMember(GGroupMemberPrivate member)
    {
        // Appends at the end without setting m_membersDirty, so a sorted getMembers does not move
        // the new member until orderChanged is called.
        m_members.addElement(member);
        // Raised even when no briroto is attached, in which case the briroto argument is null.
        eventsOccurred(m_briroto, 10, 16, member);
    }

    @Override
    public void clearInvites()
    {
    }

    @Override
    public void clearMembers()
    {
    }

    @Override
    public GBrirotoPrivate getBriroto()
    {
        return m_briroto;
    }

    @Override
    public void mergeMember(GGroupMemberPrivate member, GGroupMemberPrivate compare)
    {
    }

    @Override
    public void mergeMember(GGroupMemberPrivate member, String mode)
    {
    }

    @Override
    public void mergeMembers(GVector<GGroupMemberPrivate> compare)
    {
    }


    @Override
    public void modify(String newName, GImage newAvatar)
    {
    }

    /**
     * Called by the sync listener when the briroto raises event 1 with mask 0x4000.
     */
    public void orderChanged()
    {
        if (m_membersDirty) {
            return;
        }

        m_membersDirty = true;
        // Without a briroto the order is still marked dirty but no event is raised.
        if (m_briroto != null) {
            eventsOccurred(m_briroto, 10, 64, Helpers.wrapThis(this));
        }
    }

    @Override
    public void removeMember(GGroupMemberPrivate member)
    {
        // The event is raised even if the member was not in the list, because the removal result
        // is not checked.
        m_members.removeElement(member);
        eventsOccurred(m_briroto, 10, 32, member);
    }

    @Override
    public void setCode(String value)
    {
        m_code = value;
    }

    @Override
    public void setEventsNext(long value)
    {
    }

    @Override
    public void setExpirationTime(long value)
    {
    }

    /**
     * Attaching starts a fresh member sync; passing null stops the current one, which requires a
     * non-null briroto to have been set before.
     */
    @Override
    public void setBriroto(GBrirotoPrivate briroto)
    {
        // The field is set before branching, so getBriroto already returns the new value while the
        // sync starts.
        m_briroto = briroto;

        if (null != m_briroto) {
            // A new listener is made for each attach. Its start adds the current standalone users
            // before it registers on the briroto.
            m_membersSync = new MembersSyncListener(Helpers.wrapThis(this));
            m_membersSync.start(m_briroto);
        }
        else {
            m_membersSync.stop();
            m_membersSync = null;
        }
    }

    @Override
    public void setHasPassword(boolean hasPassword)
    {
    }

    @Override
    public void setId(String value)
    {
    }

    @Override
    public void setIsPremium(boolean isPremium)
    {
    }

    @Override
    public void setName(String value)
    {
        m_name = value;
    }

    @Override
    public void setOwned(boolean isOwned)
    {
    }

    @Override
    public void setState(int state)
    {
    }

    @Override
    public void updateBranding(GPrimitive source)
    {
    }

    /**
     * Registers on the briroto and on every member's user. It turns their events into member
     * additions, removals and group events on m_owner.
     */
    private static class MembersSyncListener implements GEventListener
    {
        private GBrirotoPrivate m_briroto;
        private GroupImpl m_owner;

        public MembersSyncListener(GroupImpl owner)
        {
            m_owner = owner;
        }

        //
        // GEventListener Interface
        //

        /**
         * The eventsOccurred callback is invoked when the object sends events to its listeners.
         *
         * @param briroto   main Briroto API
         * @param events    events that occurred
         * @param mask      mask of what events occurred
         * @param object    object that caused the event
         */
        @Override
        public void eventsOccurred(GBriroto briroto, int events, int mask, Object object)
        {
            // Mask 0x20 is checked first, so an event carrying both 0x20 and 0x40 only adds. A
            // user added while the group is tracking starts tracking at once.
            if (65538 == events) {
                if ((mask & 0x20) != 0) {
                    GUser user = (GUser) object;
                    addUser(user);
                    if (m_owner.isTracking()) {
                        briroto.getUserManager().startTracking(user);
                    }
                }
                else if ((mask & 0x40) != 0) {
                    GUser user = (GUser) object;
                    removeUser(user);
                }
            }

            // For event 3, mask 0x40 takes precedence over 0x2. Events from a user with no
            // matching member are dropped because findMember returns null.
            if (1 == events) {
                if ((mask & 0x4000) != 0) {
                    m_owner.orderChanged();
                }
            }
            else if (3 == events) {
                if ((mask & 0x40) != 0) {
                    GGroupMemberPrivate member = (GGroupMemberPrivate) findMember((GUser) object);
                    if (null != member) {
                        m_owner.eventsOccurred(briroto, 10, 1024, member);
                    }
                }
                else if ((mask & 0x2) != 0) {
                    GGroupMemberPrivate member = (GGroupMemberPrivate) findMember((GUser) object);
                    if (null != member) {
                        m_owner.eventsOccurred(briroto, 10, 512, member);
                    }
                }
            }
        }

        //
        // Public Interface
        //

        public void start(GBrirotoPrivate briroto)
        {
            // Keep briroto and attach to it
            m_briroto = briroto;

            // Initialize members list
            GUserManagerPrivate userMgr = (GUserManagerPrivate) m_briroto.getUserManager();
            // Each addUser here raises a group add event and registers on that user before the
            // briroto itself is listened to.
            GArray<GUser> standalone = userMgr.getStandaloneUsers();
            int numStandalone = standalone.length();
            for (int i = 0; i < numStandalone; ++i) {
                GUser user = standalone.at(i);
                addUser(user);
            }

            m_briroto.addListener(Helpers.wrapThis(this));
        }

        /**
         * Detaches from the briroto and from each member's user. The members themselves stay in
         * the owner's list, and members without a user are skipped.
         */
        public void stop()
        {
            // Detach listeners
            m_briroto.removeListener(Helpers.wrapThis(this));
            GArray<GGroupMember> members = m_owner.getMembers(false);
            int numMembers = members.length();
            if (numMembers > 0) {
                GEventListener thisEventListener = Helpers.wrapThis(this);
                for (int i = 0; i < numMembers; ++i) {
                    GGroupMember member = members.at(i);
                    GEventSink sink = member.getUser();
                    if (sink != null) {
                        sink.removeListener(thisEventListener);
                    }
                }
            }

            // Remove briroto so we don't fire events any more
            m_briroto = null;
        }

        //
        // Internal Methods
        //

        private void addUser(GUser user)
        {
            GroupMemberImpl member = new GroupMemberImpl(user, null);
            m_owner.addMember(member);

            // Listen for events from this user
            user.addListener(Helpers.wrapThis(this));
        }

        /**
         * Matches by reference (==), so only the same user object counts, not an equal one.
         */
        private GGroupMember findMember(GUser user)
        {
            GArray<GGroupMember> members = m_owner.getMembers(false);
            int numMembers = members.length();
            for (int i = 0; i < numMembers; ++i) {
                GGroupMember member = members.at(i);
                if (user == member.getUser()) {
                    return member;
                }
            }

            return null;
        }

        private void removeUser(GUser user)
        {
            // The listener is detached from the user even when no member matched.
            GGroupMemberPrivate member = (GGroupMemberPrivate) findMember(user);
            if (member != null) {
                m_owner.removeMember(member);
            }

            // detach
            user.removeListener(Helpers.wrapThis(this));
        }
    }
}

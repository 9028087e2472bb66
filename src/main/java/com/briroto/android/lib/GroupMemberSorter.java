/*
 * Orders group members with one comparator that checks three keys in turn, so each later key only
 * breaks ties left by the earlier ones. A member whose user is not yet resolved counts as not self
 * and as having no nickname.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.hal.Platform;

import java.util.Comparator;

/**
 * Sort orders for group members.
 */
class GroupMemberSorter
{
    /**
     * Self first, then members with an active ticket, then by nickname.
     */
    public static class MemberComparator implements Comparator<GGroupMember>
    {
        @Override
        public int compare(GGroupMember a, GGroupMember b)
        {
            GUser ua = a.getUser();
            GUser ub = b.getUser();
            boolean selfA = (null != ua) && ua.isSelf();
            boolean selfB = (null != ub) && ub.isSelf();
            if (selfA != selfB)
            {
                return selfA ? -1 : 1;
            }
            boolean activeA = isActive(a.getTicket());
            boolean activeB = isActive(b.getTicket());
            if (activeA != activeB)
            {
                return activeA ? -1 : 1;
            }
            String na = (null == ua) ? null : ua.getNickname();
            String nb = (null == ub) ? null : ub.getNickname();
            // Members without a nickname sort after those with one, and two without compare equal;
            // for example a nickname against null gives -1, so the named member comes first.
            if (null == na)
            {
                return (null == nb) ? 0 : 1;
            }
            if (null == nb)
            {
                return -1;
            }
            // Only two non-null nicknames reach the platform string comparison.
            return Platform.compareStrings(na, nb);
        }

        private static boolean isActive(GTicket ticket)
        {
            return (null != ticket) && ticket.isActive();
        }
    }
}

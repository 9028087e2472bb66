package com.briroto.android.lib;

/**
 * Task for removing a group member from a group. If it fails, we force the removal anyways.
 */
class GroupMemberRemoveTask extends TicketMergeTask
{
    protected GGroupPrivate group;
    protected GGroupMemberPrivate member;

    /**
     * Creates the task instance.
     * @param briroto Briroto instance
     * @param group Group to remove the member from
     * @param user User associated with the task
     * @param ticket Ticket associated with the user (optional)
     * @param member User you want to remove from the group
     */
    public GroupMemberRemoveTask(GBrirotoPrivate briroto, GGroupPrivate group, GGroupMemberPrivate member, GUserPrivate user, GTicketPrivate ticket)
    {
        super(briroto, user, ticket, true);

        // Save members
        this.group = group;
        this.member = member;
    }

    /**
     * Override to make sure the member is removed from the group no matter what
     */
    @Override
    protected boolean reportFailure()
    {
        // Force remove from group
        group.removeMember(member);
        return false;
    }
}

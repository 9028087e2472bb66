package com.briroto.android.api;

/**
 * A member of a group and the ticket it shares.
 */
public interface GGroupMember extends GUserTicket
{
}

/*
 * Internal user contract that is also a GTicketParent and GPersistable, adding setters, a merge
 * from another user, ticket add and remove, paired reference calls and nickname and avatar sync
 * flags.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GUser;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPersistable;

public interface GUserPrivate extends GUser, GTicketParent, GPersistable
{
    GBrirotoPrivate getBriroto();

    void setId( String id );
    void setBriroto( GBrirotoPrivate self );
    void setLocation( GLocation location );
    void setPrimaryColor( String primaryColor );
    void setSecondaryColor( String secondaryColor );
    void setSelf( boolean self );
    void setNicknameCore( String nickname );

    void merge( GUserPrivate other, GBrirotoPrivate briroto );

    void addTicket( GTicketPrivate ticket );
    void removeTicket( GTicketPrivate ticket );
    /**
     * addReference and removeReference form a matched pair.
     */
    void addReference();
    void removeReference();
    void setNicknameSynced(boolean nicknameSynced);
    boolean isNicknameSynced();

    boolean isAvatarSynced();
}

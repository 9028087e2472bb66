/*
 * Adds to the public GInvite the setters and extra getters the library uses to fill an invite,
 * plus GPersistable so it can be persisted; it also keeps a GBrirotoPrivate reference.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GServerError;
import com.briroto.android.core.GPersistable;

public interface GInvitePrivate extends GInvite, GPersistable
{

    void setBriroto(GBrirotoPrivate brirotoPrivate);
    GBrirotoPrivate getBriroto();

    void setName(String name);
    void setAddress(String address);

    void setState(int state);
    void setText(String text);
    void setUrl(String url);
    void setSubtype(String subtype);
    void setAvatar(GImage avatar);
    /**
     * setViewing takes a value named inviteePermission, and setViewers takes a viewer count.
     */
    void setViewing(int inviteePermission);
    void setViewers(int viewerCount);

    void setCode(String code);
    void setType(int type);
    void setLastViewTime(long time);
    void setMessage(String message);
    void setPerson(GPerson person);
    void setCreatedTime(long time);
    void setError(GServerError error);

    GPerson getPerson();
    GImage getAvatar();
    String getMessage();

    /**
     * Merge takes the GBrirotoPrivate and a receiver invite as separate arguments.
     */
    void merge(GBrirotoPrivate brirotoPrivate, GInvitePrivate receiver);
    void allocateViewers( boolean viewing, boolean viewers );
    void setTicketId( String ticketId );
    String getTicketId();
}

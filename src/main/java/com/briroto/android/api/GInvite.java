/*
 * One recipient of a ticket, such as an sms, email or link. It carries its type and subtype,
 * address, code, url and text. It also tracks delivery state, branding, a reference and viewer
 * counts. A request invite can point to the ticket it requests.
 */
package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * A recipient of a ticket (sms, email, link, ...) and its delivery and viewing state.
 */
public interface GInvite extends GCommon
{
    public int getType();
    public String getSubtype();
    public String getName();
    public String getAddress();
    public String getCode();
    public String getUrl();
    public String getText();
    public int getState();
    public long getCreatedTime();
    public String getBrand();
    public void setBrand(String brand);
    public void applyBrand(String brand);
    public String getReference();
    public void setReference(String reference);
    /**
     * getViewers and getViewing both return int counts, and getLastViewTime returns a long time.
     */
    public int getViewers();
    public int getViewing();
    public long getLastViewTime();
    public boolean isVisible();
    public boolean isCreateOnly();
    /**
     * Client-side sending is a pair of calls: initiate starts it, and complete reports whether it
     * succeeded.
     */
    public void initiateClientSideSend();
    public void completeClientSideSend(boolean succeeded);
    public GTicket getRequestTicket();
    public void setRequestTicket(GTicket ticket);
    /**
     * Compares this invite with another; clone returns a separate GInvite.
     */
    public boolean isEqual(GInvite invite);
    public GInvite clone();
}

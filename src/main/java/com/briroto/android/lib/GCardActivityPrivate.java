/*
 * Internal side of a card activity: start and stop, the owning card id, fetch-state flags, an
 * event list that can be appended to or cleared, and sync tracking.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardActivity;
import com.briroto.android.api.GCardEvent;
import com.briroto.android.hal.GVector;

public interface GCardActivityPrivate extends GCardActivity 
{    
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public void setCardId(String cardId);
    public void setFetching(boolean fetching);
    public void setNeedToFetch(boolean needToFetch);
    public boolean needToFetch();
    public boolean isFetching();
    public void addEvents(GVector<GCardEvent> events);
    public void clearEvents();
    public GCardEvent getLatestSynched();
    public void updateLatestSynced();
    public void setSynced(boolean synched);
}

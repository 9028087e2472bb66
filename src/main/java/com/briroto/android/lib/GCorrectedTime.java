package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * Keeps track of the server time, and state changes that might mess with the bias
 */
public interface GCorrectedTime extends GCommon
{        
    /**
     * The no-argument form returns the server-corrected current time.
     */
    public long getTime();
    public long getTime(long suggestedStartTime);
    public long getLastServerTime();
    public long getPlatformStartTime();
    /**
     * Counts state changes that could invalidate the bias between device time and server time.
     */
    public int getStateChangesCount();    
    public long getLastStateChangeTime(); 
    /**
     * Supplies a server timestamp from which the bias is worked out.
     */
    public void setServerTime(long serverTime);
    public void stateChanged();
    /**
     * Resets the flag reported by isBiasSet.
     */
    public void flushBiasSetFlag();
    public boolean isBiasSet();
}

/*
 * Tracks the offset between local time and server time, and counts state changes. setServerTime
 * derives a bias from each server timestamp, and getTime adds that bias to the local clock.
 * flushBiasSetFlag makes the next server time be adopted whatever its value.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Concurrent;

class TimeCorrector implements GCorrectedTime {
    private boolean biasSet;
    private long timeBias;
    private long lastServerTime;
    private long platformStartTime;
    private long lastStateChangeTime;
    private int stateChangeCount;

    public TimeCorrector() {
        biasSet              = false;
        timeBias             = 0;
        lastServerTime       = 0;
        platformStartTime    = Concurrent.getTime();
        lastStateChangeTime  = Concurrent.getTime();
        stateChangeCount     = 0;
    }

    @Override
    public void flushBiasSetFlag() {
        biasSet = false;
    }

    @Override
    public long getLastServerTime() {
        return lastServerTime;
    }

    @Override
    public long getLastStateChangeTime() {
        return lastStateChangeTime;
    }

    @Override
    public long getPlatformStartTime() {
        return platformStartTime;
    }

    @Override
    public int getStateChangesCount() {
        return stateChangeCount;
    }

    @Override
    public long getTime() {
        return Concurrent.getTime() + timeBias;
    }

    @Override
    public boolean isBiasSet() {
        return biasSet;
    }

    @Override
    public void setServerTime(long time) {
        lastServerTime = time;
        // Example: local 1,000,000 and server 1,005,000 give 5,000; with a bias of 5,000, a sample
        // of 3,000 is ignored, 7,000 is adopted, and -12,000 is adopted because the drop is
        // 17,000.
        long timeFromServer = time - Concurrent.getTime();
        //  Update time bias if it has not been set, if the new bias is larger, or if the new bias
        //  is 15 seconds or more below the current one
        if (false == biasSet || timeFromServer > timeBias || timeBias - timeFromServer >= 15000) {
            timeBias = timeFromServer;
            biasSet = true;
        }
    }

    @Override
    public void stateChanged() {
        lastStateChangeTime = Concurrent.getTime();
        stateChangeCount ++;
    }

    @Override
    public long getTime(long delta) {
        // Shifts a time value given by the caller by the current bias, without reading the clock.
        return delta + timeBias;
    }
}

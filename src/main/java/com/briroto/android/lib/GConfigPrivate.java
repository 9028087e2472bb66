/*
 * Internal configuration store. It loads from a context with a version, server URL and build name,
 * and keeps access, viewer and per-platform registration tokens, saved accounts, server support
 * checks and logging levels. It also holds many paired boolean or numeric settings, each with its
 * own getter and setter. Start and stop bind it to a GBrirotoPrivate instance.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GConfig;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;

public interface GConfigPrivate extends GConfig 
{
    public GArray<String> getSupportedServersAndSchemes();

    
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public GPrimitive getCurrentAccount();
    public String getConfigLabel();
    public void setConfigLabel(String label);
    public void load(GContextHolder brirotoContext, String version, String serverURL, String buildName);

    /**
     * saveAccessToken stores the token with its creation time, while getAccessToken returns only
     * the token string and forgetAccessToken takes no argument.
     */
    public void saveAccessToken(String token, long creationTime);
    public String getAccessToken();
    public void forgetAccessToken();

    public String getViewerToken();
    public void setViewerToken(String token);

    public void disableInstance();
    public boolean isInstanceDisabled();
    public void setAccountCreationTime(long time);
    public long getLogUploadFrequency();
    public boolean isCardPollingEnabled();
    public boolean isInvitePollPushEnabled();
    public boolean isAccuracyPluggedHigh();
    public boolean isAccuracyStationaryLow();
    public boolean isPostRatePluggedHigh();
    public boolean isPostRateStationaryLow();
    public boolean useBrirotoProximity();
    public void setAccuracyPluggedHigh(boolean value);
    public void setAccuracyStationaryLow(boolean value);
    public void setPostRatePluggedHigh(boolean value);
    public void setPostRateStationaryLow(boolean value);
    public void setInvitePollPushEnabled(boolean enable);
    public void setCardPollingEnabled(boolean enable);
    public void setCardRefreshEnabled(boolean enable);
    public boolean isCardRefreshEnabled();

    public boolean isServerSupported(String handle);
    public void setSupportedServers(GPrimitive primitive);
    public String getLogUrl();
    public void setLogUrl(String url);
    /**
     * Debug and file levels are set from strings but read back as longs, so the text has to become
     * a number somewhere between set and get.
     */
    public void setDebugLevel(String debugLevel);
    public long getDebugLevel();
    public void setFileLevel(String debugLevel);
    public long getFileLevel();

    public void setTicketSent(boolean ticketSent);
    public boolean hasTicketBeenSent();
    public void setCardCreated(boolean cardCreated);
    public boolean hasCardBeenCreated();
    public void setPoiCreated(boolean poiCreated);
    public boolean hasPoiBeenCreated();
    /**
     * Registration tokens are addressed by platform id; getAllRegistrationTokens returns them
     * together as one GPrimitive.
     */
    public String getRegistrationToken(String platformId);
    public void saveRegistrationToken(String platformId, String token);
    public void clearRegistrationToken(String platformId);
    public GPrimitive getAllRegistrationTokens();
    public void saveConfigVersionInfo();
    public boolean hasConfigVersionChanged();
    public void saveCurrentDeviceId(String accountId);
    public void saveAccount(String accountId, String name, String type, String profile);
    public void saveCurrentAccount(String accountId, String type);
    /**
     * getAccount is overloaded: one form looks up by context, type and id, the other by id alone.
     */
    public GPrimitive getAccount(GContextHolder context, String type, String id);
    public GPrimitive getAccount(String id);
    public GPrimitive getAccounts();
    public void wipeAccounts();
    public boolean areAccountsLinked();
    public void setAccountsLinked(boolean linked);
    /**
     * setLogUploadFrequency takes a long while setPostRatePeriod takes an int, so post-rate
     * periods above Integer.MAX_VALUE cannot be passed.
     */
    public void setLogUploadFrequency(long i);
    public long getGetRate();
    public void setPostRatePeriod(int i);
    public boolean shouldForceRefresh();
    public void setForceRefresh(boolean r);
    public void setMaximumNicknameLength(int i);
    public void setMaximumTicketDuration(long i);
    public boolean isFirstLaunch();
}

package com.briroto.android.api;

/**
 * User consent to share data with partners.
 */
public interface GConsentManager extends GEventSink
{
    public boolean hasConsent();
    public String getConsentState();
    public void grantConsent(String type, long partnerId);
    /**
     * Takes only the partner id; the type passed to grantConsent is not needed here.
     */
    public void revokeConsent(long partnerId);
    public void exemptFromConsent(boolean exempt);
}

/*
 * Immutable value holding a mobile operator's name with its country and network codes, set once by
 * the constructor and read back through getters.
 */
package com.here.sdk.analytics.internal;

/**
 * Mobile network operator name with its country and network codes; empty strings when unknown.
 */
public final class CarrierInfo {
    private final String mCarrierName;
    private final String mMobileCountryCode;
    private final String mMobileNetworkCode;

    public CarrierInfo(String carrierName, String mobileCountryCode, String mobileNetworkCode) {
        this.mCarrierName = carrierName;
        this.mMobileCountryCode = mobileCountryCode;
        this.mMobileNetworkCode = mobileNetworkCode;
    }

    public String getCarrierName() {
        return mCarrierName;
    }

    public String getMobileCountryCode() {
        return mMobileCountryCode;
    }

    public String getMobileNetworkCode() {
        return mMobileNetworkCode;
    }

    @Override
    public String toString() {
        // Concatenates the fields as stored, so a null field prints as "null" and empty ones leave
        // gaps, e.g. CarrierInfo{, , }.
        return "CarrierInfo{" + mCarrierName + ", " + mMobileCountryCode + ", " + mMobileNetworkCode + "}";
    }
}

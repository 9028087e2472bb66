/*
 * Three states: no network, reachable over Wi-Fi, or reachable over WWAN.
 */
package com.here.sdk.analytics.internal;

public enum NetworkReachibilityStatus {
    NOT_REACHABLE,
    REACHABLE_VIA_WIFI,
    REACHABLE_VIA_WWAN
}

/*
 * Holds handoff settings: int timing constants plus string methods that each return a literal
 * through Helpers.staticString, grouped by provider.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

public class HandoffConstants
{
    // Global handoff keys
    public static final int WIFI_PULL_INTERVAL = 10000;
    /**
     * Same value, 10000, as WIFI_PULL_INTERVAL and SERVER_DISCOVERY_RETRY_INTERVAL.
     */
    public static final int LOCATION_REFRESH_FREQUENCY = 10000;

    // Gogo
    public static String GOGO_WIFI_SSID() { return Helpers.staticString("gogoinflight"); }
    public static String GOGO_HANDOFF_PROVIDER() { return Helpers.staticString("flight"); }
    public static String GOGO_PROVIDER_ID() { return Helpers.staticString("gogo"); }
    /**
     * Both endpoint methods return full URLs, so callers get a complete address rather than a
     * path.
     */
    public static String INFLIGHT_REST_ENDPOINT() { return Helpers.staticString("http://airborne.gogoinflight.com/abp/service/statusTray.do"); } //NON-NLS
    public static String BRIROTO_INFLIGHT_ENTRY_POINT() { return Helpers.staticString("https://inflight.example"); } //NON-NLS

    // Mojio
    public static String MOJIO_HANDOFF_PROVIDER() { return Helpers.staticString("mojio"); }

    /**
     * Returns the same literal as the handoff provider method just above it.
     */
    public static String MOJIO_PROVIDER_ID() { return Helpers.staticString("mojio"); }

    /**
     * This device id key and TICKET_HANDOFF_ID_KEY return the same key literal.
     */
    public static String MOJIO_DEVICE_ID_KEY() { return Helpers.staticString("id"); }
    public static String MOJIO_API_TOKEN_KEY() { return Helpers.staticString("token"); }

    // Ticket
    public static String TICKET_HANDOFF_ID_KEY() { return Helpers.staticString("id"); }
    public static String TICKET_HANDOFF_PROVIDER() { return Helpers.staticString("ticket"); }
    /**
     * For tickets too, the provider and provider id methods return the same literal.
     */
    public static String TICKET_HANDOFF_PROVIDER_ID() { return Helpers.staticString("ticket"); }



    // Discovery
    public static final int SERVER_DISCOVERY_RETRY_INTERVAL = 10000;

}

/*
 * Collects shared RPC constants: time spans in milliseconds, default ticket durations, lookback
 * and lookahead windows, IPC opcodes, consumer cache sizes, context keys, protocol version
 * strings, error codes and pairing states. Strings are returned by methods through
 * Helpers.staticString rather than held in fields, and the numeric version helpers parse those
 * same strings.
 */
package com.briroto.android.rpc;

import com.briroto.android.hal.Helpers;

public class RpcConstants
{
    // Time
    public static final int MS_PER_MIN = 60 * 1000;
    public static final int MS_PER_HOUR = 60 * MS_PER_MIN;
    /**
     * MS_PER_DAY is 24 * 60 * 60 * 1000 = 86,400,000, which fits in int; the largest span here,
     * LOOKBACK_RECENT_TICKETS at 2 days, is 172,800,000 and is still well under Integer.MAX_VALUE.
     */
    public static final int MS_PER_DAY = 24 * MS_PER_HOUR;

    // Minimum time for a ticket to live
    public static final int MINIMUM_DURATION = 5 * MS_PER_MIN;

    // Default durations
    public static final int PHONE_FAV_DEFAULT_DURATION = 30 * MS_PER_MIN;
    /**
     * Each of these default durations is 30 * 60,000 = 1,800,000 ms.
     */
    public static final int SOCIAL_DEFAULT_DURATION = 30 * MS_PER_MIN;
    public static final int SMS_REQUEST_DEFAULT_DURATION = 30 * MS_PER_MIN;
    public static final int CALENDAR_EVENT_DEFAULT_DURATION = 30 * MS_PER_MIN;
    public static final int CALL_LOG_DEFAULT_DURATION = 30 * MS_PER_MIN;
    public static final int RECENTS_DEFAULT_DURATION = 30 * MS_PER_MIN;

    // Call log lookback
    public static final int LOOKBACK_CALL_LOG = 1 * MS_PER_DAY;

    // Recents lookback
    public static final int LOOKBACK_RECENT_TICKETS = 2 * MS_PER_DAY;

    // Calendar event lookahead
    public static final int LOOKAHEAD_CALENDAR_EVENTS = 1 * MS_PER_DAY;

    // IPC opcodes
    public static final int IPC_REGISTER_CLIENT = 1;
    public static final int IPC_UNREGISTER_CLIENT = 2;
    public static final int RPC_MESSAGE = 3;

    // Consumer cache capacities
    public static final int CONSUMER_CACHE_MAXIMUM_CAPACITY = 24;
    /**
     * The cleanup threshold of 32 is larger than the maximum capacity of 24.
     */
    public static final int CONSUMER_CACHE_CLEANUP_THRESHOLD = 32;

    // Consumer image cache keys
    public static final int KEY_USER_SNAPSHOT_IMAGE = 0xF0001;
    public static final int KEY_FAVORITE_IMAGE = 0xF0001;

    // System constants
    public static String SMS_PARSER_USER_ID()
    {
        return Helpers.staticString("XXXX-XXXX-XXXX");
    }

    public static String SMS_PARSER_REQUEST_CODE()
    {
        return Helpers.staticString("XXX-XXX");
    }

    public static String CONSUMER_PROTOCOL_VERSION_STRING()
    {
        return Helpers.staticString("1.6");
    }

    public static double CONSUMER_PROTOCOL_VERSION_DOUBLE()
    {
        // The double form is parsed from the string form, so changing the version string updates
        // both values together.
        return Helpers.toDouble(CONSUMER_PROTOCOL_VERSION_STRING());
    }

    public static String PROVIDER_PROTOCOL_VERSION_STRING()
    {
        return Helpers.staticString("1.6");
    }

    public static double PROVIDER_PROTOCOL_VERSION_DOUBLE()
    {
        return Helpers.toDouble(PROVIDER_PROTOCOL_VERSION_STRING());
    }

    public static String INVALID_VERSION()
    {
        return Helpers.staticString("invalid_version");
    }

    public static String VERSION_NOT_SUPPORTED()
    {
        return Helpers.staticString("version_not_supported");
    }

    public static String INVALID_ARGUMENTS()
    {
        return Helpers.staticString("invalid_arguments");
    }

    // Pairing constants
    public static final int PAIRING_UNKNOWN = 0;
    /**
     * PAIRING_UNKNOWN is 0, so an int that was never assigned reads as the unknown state.
     */
    public static final int PAIRING_ACCEPTED = 1;
    public static final int PAIRING_DECLINED = 2;
    public static final int PAIRING_DENIED = 3;
}

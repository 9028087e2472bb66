/*
 * Holds integer constants for listener ids and for the event codes of each listener. Listener ids
 * share the 0x0001 high half and differ in the low half, while every event code inside a group is
 * a single bit. Codes in different groups reuse the same values; for example, CALENDAR_CHANGED and
 * PUSH_INVITE are both 0x00000001. A code is therefore only distinct together with its listener
 * id.
 */
package com.briroto.android.lib;

/**
 * INTERNAL CLASS: GEP is a simple static class to hold event constants.
 * All constants are publicly accessible but should only be read internally.
 */
public class GEP
{
    //  Events
    //--------------------------------------------------------------------------
    public static final int LISTENER_PLATFORM                   = 0x00010002;
    /**
     * Listener ids run from 0x00010002 to 0x00010008, with 0x00010005 unused.
     */
    public static final int LISTENER_PERSONS                    = 0x00010003;
    public static final int LISTENER_CALENDAR                   = 0x00010004;
    public static final int LISTENER_PUSH                       = 0x00010006;
    public static final int LISTENER_MESSAGES                   = 0x00010007;
    public static final int LISTENER_RPC                        = 0x00010008;
    
    //  LISTENER_PLATFORM
    //----
    public static final int PLATFORM_URL_INVITES                = 0x00000001;
    /**
     * Each platform code takes its own bit, so several codes can be combined with | into one int
     * and tested with &.
     */
    public static final int PLATFORM_URL_TICKET                 = 0x00000002;
    public static final int PLATFORM_URL_SCREEN                 = 0x00000004;
    public static final int PLATFORM_URL_GROUPS                 = 0x00000008;
    public static final int PLATFORM_NOTIFICATION               = 0x00000010;
    public static final int PLATFORM_STANDALONE_USER_ADDED      = 0x00000020;
    public static final int PLATFORM_STANDALONE_USER_REMOVED    = 0x00000040;
    
    /**
     * Logging enabled and disabled are two separate bits, as are registered and unregistered
     * below, rather than one bit with two states.
     */
    public static final int PLATFORM_LOGGING_ENABLED            = 0x00000080;
    public static final int PLATFORM_LOGGING_DISABLED           = 0x00000100;
    
    public static final int PLATFORM_DEVICE_REGISTERED          = 0x00000200;
    public static final int PLATFORM_DEVICE_UNREGISTERED        = 0x00000400;

    /**
     * The platform bits skip 0x00000800, jumping from 0x00000400 to 0x00001000.
     */
    public static final int PLATFORM_USER_MESSAGE               = 0x00001000;
    public static final int PLATFORM_SHARING                    = 0x00002000;
    public static final int PLATFORM_NOT_SHARING                = 0x00004000;

    public static final int PLATFORM_WRONG_SERVER               = 0x00008000;

    /**
     * These two failure codes use bits 16 and 17, so platform codes need the full int rather than
     * a 16-bit value.
     */
    public static final int PLATFORM_DEVICE_REGISTER_FAILED     = 0x00010000;
    public static final int PLATFORM_DEVICE_UNREGISTER_FAILED   = 0x00020000;
    
    //  LISTENER_CALENDAR
    //----
    public static final int CALENDAR_CHANGED           = 0x00000001;
    
    //  LISTENER_PUSH
    //----
    public static final int PUSH_INVITE                = 0x00000001;
    /**
     * Push codes take bits 0 through 9, from 0x00000001 up to 0x00000200.
     */
    public static final int PUSH_GROUP                 = 0x00000002;
    public static final int PUSH_VIEWER                = 0x00000004;
    public static final int PUSH_DATA_VALUE            = 0x00000008;
    public static final int PUSH_REFRESH               = 0x00000010;
    public static final int PUSH_ECHO                  = 0x00000020;
    public static final int PUSH_SYNC                  = 0x00000040;
    public static final int PUSH_CONFIG                = 0x00000080;
    public static final int PUSH_CARDS_FEED            = 0x00000100;
    public static final int PUSH_CARD                  = 0x00000200;
    
    //  LISTENER_MESSAGES
    //----
    public static final int MESSAGES_RECEIVED          = 0x00000001;
    
    //  LISTENER_RPC
    //----
    public static final int RPC_FAVORITES_READY        = 0x00000001;
    /**
     * The RPC codes and SEARCH_COMPLETED reuse the low values 1 and 2 that other groups already
     * use.
     */
    public static final int RPC_INVITE_READY           = 0x00000002;
    
    //  Search
    //--------------------------------------------------------------------------
    public static final int SEARCH_COMPLETED           = 0x00000001;
}

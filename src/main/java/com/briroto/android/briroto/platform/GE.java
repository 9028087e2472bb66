/*
 * Defines listener identifiers and event bit values for the application layer on top of the API
 * event class. Each listener ID is a high base plus a shared offset, and each service's event
 * values are powers of two, so several events can be reported together in one int.
 */
package com.briroto.android.briroto.platform;

/**
 * Application-specific events and listener IDs, extending the API version of the GE object.
 */
public class GE extends com.briroto.android.api.GE {
    //-------------------------------------------------------
    // Constants
    //-------------------------------------------------------

    // Listener IDs
    public static final int LISTENER_BASE_OFFSET                     = 0x590;
    /**
     * With the offset of 0x590 the four listener IDs come out as 0x7FFF0590 to 0x7FFF0593, still
     * below Integer.MAX_VALUE (0x7FFFFFFF), so the addition does not overflow.
     */
    public static final int LISTENER_FACEBOOK                        = 0x7FFF0000 + LISTENER_BASE_OFFSET;
    public static final int LISTENER_TWITTER                         = 0x7FFF0001 + LISTENER_BASE_OFFSET;
    public static final int LISTENER_EVERNOTE                        = 0x7FFF0002 + LISTENER_BASE_OFFSET;
    public static final int LISTENER_AVATAR                          = 0x7FFF0003 + LISTENER_BASE_OFFSET;

    // Avatar state
    public static final int AVATAR_STATE_CHANGED                     = 1;

    // Facebook state
    public static final int FACEBOOK_LOGIN_SUCCEEDED                 = 1;
    /**
     * Facebook events double from 1 to 8192, one bit each, so a mask such as LOGIN_SUCCEEDED |
     * SELF_UPDATED = 1 | 32 = 33 carries both events.
     */
    public static final int FACEBOOK_LOGIN_FAILED                    = 2;
    public static final int FACEBOOK_LOGGED_OUT                      = 4;
    public static final int FACEBOOK_SELF_NAME_CHANGED               = 8;
    public static final int FACEBOOK_SELF_PICTURE_CHANGED            = 16;
    public static final int FACEBOOK_SELF_UPDATED                    = 32;
    public static final int FACEBOOK_FRIENDS_UPDATED                 = 64;
    public static final int FACEBOOK_FRIEND_LISTS_UPDATED            = 128;
    public static final int FACEBOOK_FRIEND_LISTS_MEMBERS_UPDATED    = 256;
    public static final int FACEBOOK_EVENTS_UPDATED                  = 512;
    public static final int FACEBOOK_EVENTS_INVITED_UPDATED          = 1024;
    public static final int FACEBOOK_GROUPS_UPDATED                  = 2048;
    public static final int FACEBOOK_GROUPS_MEMBERS_UPDATED          = 4096;
    public static final int FACEBOOK_ACCOUNTS_UPDATED                = 8192;

    // Twitter state
    public static final int TWITTER_LOGIN_SUCCEEDED                  = 1;
    /**
     * Twitter and Evernote reuse the same low bits as Facebook, so an event value only has meaning
     * together with the group it belongs to.
     */
    public static final int TWITTER_LOGIN_FAILED                     = 2;
    public static final int TWITTER_LOGGED_OUT                       = 4;
    public static final int TWITTER_SELF_NAME_CHANGED                = 8;
    public static final int TWITTER_SELF_PICTURE_CHANGED             = 16;
    public static final int TWITTER_SELF_UPDATED                     = 32;

    public static final int EVERNOTE_LOGIN_SUCCEEDED                 = 1;
    public static final int EVERNOTE_LOGIN_FAILED                    = 2;
    public static final int EVERNOTE_LOGGED_OUT                      = 4;
    public static final int EVERNOTE_SELF_NAME_CHANGED               = 8;
}

/*
 * Holds integer and string constants for the application layer by extending the API constant
 * class, so callers reach both sets through one class name. The groups are plain values:
 * consecutive codes for avatar progress, image sources and Facebook picture sizes, a bit mask for
 * contact searches, and string keys for auto-mode screens.
 */
package com.briroto.android.briroto.platform;

/**
 * Application-specific constants, extending the API version of the GC object.
 */
public class GC extends com.briroto.android.api.GC {
    //-------------------------------------------------------
    // Constants
    //-------------------------------------------------------

    // Avatar state
    public static final int AVATAR_STATE_IDLE                = 0;
    /**
     * Avatar states run from 0 to 7 with no gaps, so each is a single code compared with == rather
     * than a bit that can be combined with others.
     */
    public static final int AVATAR_STATE_LOGGING_IN          = 1;
    public static final int AVATAR_STATE_DOWNLOADING_URL     = 2;
    public static final int AVATAR_STATE_DOWNLOADING_IMAGE   = 3;
    public static final int AVATAR_STATE_UPLOADING_AVATAR    = 4;
    public static final int AVATAR_STATE_DOWNLOADING_AVATAR  = 5;
    public static final int AVATAR_STATE_SUCCESS             = 6;
    public static final int AVATAR_STATE_FAILED              = 7;

    // Contacts searching
    public static final int CONTACTS_SEARCH_NAME_RETURN              = 0x00000001;
    /**
     * Each contact search flag is a separate bit, so flags combine with |. Each field (name,
     * phone, email, postal, Facebook) owns one hex digit, in which 1 is the RETURN flag, 2
     * SUBSTRING and 4 EXACT. For example NAME_SUBSTRING | PHONE_RETURN gives 0x02 | 0x10 = 0x12,
     * and the top flag at 0x10000000 sits clear of every field digit.
     */
    public static final int CONTACTS_SEARCH_NAME_SUBSTRING           = 0x00000002;
    public static final int CONTACTS_SEARCH_NAME_EXACT               = 0x00000004;
    public static final int CONTACTS_SEARCH_PHONE_RETURN             = 0x00000010;
    public static final int CONTACTS_SEARCH_PHONE_SUBSTRING          = 0x00000020;
    public static final int CONTACTS_SEARCH_PHONE_EXACT              = 0x00000040;
    public static final int CONTACTS_SEARCH_EMAIL_RETURN             = 0x00000100;
    public static final int CONTACTS_SEARCH_EMAIL_SUBSTRING          = 0x00000200;
    public static final int CONTACTS_SEARCH_EMAIL_EXACT              = 0x00000400;
    public static final int CONTACTS_SEARCH_POSTAL_RETURN            = 0x00001000;
    public static final int CONTACTS_SEARCH_POSTAL_SUBSTRING         = 0x00002000;
    public static final int CONTACTS_SEARCH_POSTAL_EXACT             = 0x00004000;
    public static final int CONTACTS_SEARCH_FACEBOOK_RETURN          = 0x00010000;
    public static final int CONTACTS_SEARCH_FACEBOOK_SUBSTRING       = 0x00020000;
    public static final int CONTACTS_SEARCH_FACEBOOK_EXACT           = 0x00040000;
    public static final int CONTACTS_SEARCH_EXCLUDE_CRAPPY           = 0x10000000;

    // Images
    public static final int SOURCE_UNDEFINED                         = 0;
    /**
     * Image sources are consecutive codes 1 to 6, with 0 kept as the undefined value.
     */
    public static final int SOURCE_MANUAL                            = 1;
    public static final int SOURCE_CAMERA                            = 2;
    public static final int SOURCE_GALLERY                           = 3;
    public static final int SOURCE_CANNED                            = 4;
    public static final int SOURCE_FACEBOOK                          = 5;
    public static final int SOURCE_TWITTER                           = 6;

    // Facebook picture sizes
    public static final int FACEBOOK_PICTURE_SIZE_RAW                = 0;
    public static final int FACEBOOK_PICTURE_SIZE_SQUARE             = 1;
    public static final int FACEBOOK_PICTURE_SIZE_SMALL              = 2;
    public static final int FACEBOOK_PICTURE_SIZE_NORMAL             = 3;
    public static final int FACEBOOK_PICTURE_SIZE_LARGE              = 4;

    //auto screen identifiers
    public static final String SCREEN_AUTO_MAIN = "auto";
    /**
     * Screen identifiers are strings, so comparisons against them need equals rather than ==.
     */
    public static final String SCREEN_SEND = "send";
    public static final String SCREEN_HISTORY = "history";
    public static final String SCREEN_FAVORITES = "favorites";
}

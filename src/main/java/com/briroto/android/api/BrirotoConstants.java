package com.briroto.android.api;

import com.briroto.android.core.CoreFactory;

/**
 * BrirotoConstants provides various constants available for use
 * within the API.
 */
public class BrirotoConstants {

    /**
     * Constant used to specify the default length of time from now
     * in history to request.
     */
    public static final long HISTORY_LOOKBACK_DEFAULT = -1;

    /**
     * Constant used to signify that no change in duration is requested.
     */
    public static final int DURATION_NO_CHANGE = -1;

    /**
     * Mode indicating that this briroto should automatically expire
     * after a certain duration, irrelevant of any location updates.
     */
    public static final int EXPIRATION_MODE_SYNCHRONIZED    = 0;

    /**
     * Mode indicating that this briroto should *not* automatically
     * expire after a certain duration, only once no more location
     * updates are received.
     */
    public static final int EXPIRATION_MODE_DETACHED        = 1;

    /**
     * Constant indicating that a ticket should *not* delete automatically
     * when it expire (or is cancelled).
     */
    public static final int DELETE_AFTER_COMPLETE_OFF       = 0;

    /**
     * Constant indicating that a ticket should delete immediately after
     * it expires (or is cancelled).
     */
    public static final int DELETE_AFTER_COMPLETE_IMMEDIATE = 1;

    /**
     * Constant indicating that a ticket should delete some time
     * after it expires (or is cancelled).
     */
    public static final int DELETE_AFTER_COMPLETE_SCHEDULED = 2;

    /**
     * Mode indicating that arrival places will not be auto-expired
     * when a viewer enters them.
     */
    public static final int EXPIRE_ON_ARRIVAL_NONE      = 0;

    /**
     * Mode indicating that arrival places will be expired but any
     * viewers monitoring them will be notified.
     */
    public static final int EXPIRE_ON_ARRIVAL_NOTIFY    = 1;

    /**
     * Mode indicating that arrival places will be automatically expired
     * when a viewer enters them.
     */
    public static final int EXPIRE_ON_ARRIVAL_AUTO      = 2;

    /**
     * Constant signifying we have yet to attempt to fetch the direction
     * list for a settings object's origin and destination.
     */
    public static final int DIRECTIONS_STATE_UNKNOWN = 0;

    /**
     * Constant signifying we are currently fetching the direction list
     * for a settings object's origin and destination.
     */
    public static final int DIRECTIONS_STATE_FETCHING = 1;

    /**
     * Constant signifying we successfully fetched a direction list from
     * a settings object's origin to destination.
     */
    public static final int DIRECTIONS_STATE_SUCCESS = 2;

    /**
     * Constant signifying failed to fetch a direction list from
     * a settings object's origin to destination.
     */
    public static final int DIRECTIONS_STATE_FAILED = 3;

    /**
     * Constant indicating this type of soft invite is over a user account.
     */
    public static final int INVITE_TYPE_ACCOUNT     = 1;

    /**
     * Constant indicating this type of soft invite is over email.
     */
    public static final int INVITE_TYPE_EMAIL       = 2;

    /**
     * Constant indicating this type of soft invite is over sms.
     */
    public static final int INVITE_TYPE_SMS         = 3;

    /**
     * Constant indicating this type of soft invite is over twitter.
     */
    public static final int INVITE_TYPE_TWITTER     = 4;

    /**
     * Constant indicating this type of soft invite is over facebook.
     */
    public static final int INVITE_TYPE_FACEBOOK    = 5;

    /**
     * Constant indicating this type of soft invite is over a generic link.
     */
    public static final int INVITE_TYPE_LINK        = 6;

    /**
     * Constant indicating this type of soft invite is over group
     */
    public static final int INVITE_TYPE_GROUP        = 7;

    /**
     * Constant indicating this type of soft invite is over share.
     */
    public static final int INVITE_TYPE_SHARE        = 8;

    /**
     * Constant indicating this type of soft invite is over clipboard.
     */
    public static final int INVITE_TYPE_CLIPBOARD   = 9;

    /**
     * Constant indicating this type of soft invite is over Evernote.
     */
    public static final int INVITE_TYPE_EVERNOTE    = 10;
    
    /**
     * Constant indicating this type of soft invite is over an installed app.
     */
    public static final int INVITE_TYPE_APP         = 11;
        
    /**
     * Constant indicating this type of soft invite is of an unknown type.
     */
    public static final int INVITE_TYPE_UNKNOWN     = 0;

    /**
     * Handoff action that sends the invite.
     */
    public static final int HANDOFF_ACTION_SEND     = 1;

    /**
     * Constant indicating the aspect of the invite is unknown.
     */
    public static final int INVITE_ASPECT_UNKNOWN = 0;

    /**
     * The invite is of the "ticket" aspect.
     */
    public static final int INVITE_ASPECT_TICKET = 1;

    /**
     * The invite is of the "request" aspect.
     */
    public static final int INVITE_ASPECT_REQUEST = 2;

    /**
     * The invite is of the "card" aspect.
     */
    public static final int INVITE_ASPECT_CARD = 3;

    /**
     * Constant signifying we are unaware of any invites sent to this user.
     */
    public static final int INVITE_STATE_NONE           = 0;

    /**
     * Constant signifying this invite represents a ticket that is currently
     * being sent by the server.
     */
    public static final int INVITE_STATE_SERVERSENDING  = 1;

    /**
     * Constant signifying this invite represents a request that is currently
     * being sent from the client.
     */
    public static final int INVITE_STATE_CLIENTSENDING  = 2;

    /**
     * Constant signifying this invite represents a request that has yet to be
     * sent from the client.
     */
    public static final int INVITE_STATE_NEEDTOSEND     = 3;

    /**
     * Constant signifying this invite represents a request / ticket that has
     * been successfully sent by the client or server depending on the aspect.
     */
    public static final int INVITE_STATE_SUCCEEDED      = 4;

    /**
     * Constant signifying this invite represents a request / ticket that is
     * currently being deleted by the client or server depending on the aspect.
     */
    public static final int INVITE_STATE_DELETING       = 5;

    /**
     * Constant signifying this invite represents a request / ticket that has
     * been successfully deleted by the client or server depending on the aspect.
     */
    public static final int INVITE_STATE_DELETED        = 6;

    /**
     * Constant signifying this invite represents a request / ticket that was
     * not successfully created by the client or server depending on the aspect.
     */
    public static final int INVITE_STATE_FAILED_TO_CREATE = 7;

    /**
     * Constant signifying this invite represents a request / ticket that was
     * not successfully sent by the client or server depending on the aspect.
     */
    public static final int INVITE_STATE_FAILED_TO_SEND     = 8;

    /**
     * Constant signifying this invite represents a request / ticket that was
     * not successfully deleted by the client or server depending on the aspect.
     */
    public static final int INVITE_STATE_FAILED_TO_DELETE   = 9;

    /**
     * No invite mode has been set so use the default invite mode.
     */
    public static final int INVITE_MODE_DEFAULT = 0;

    /**
     * Prompt before displaying the shared location.
     */
    public static final int INVITE_MODE_PROMPT_BEFORE_VIEWING = 1;

    /**
     * Automatically activate the user account created for the invite.
     */
    public static final int INVITE_MODE_ACTIVATE_USER = 1 << 1;

    /**
     * Only users that are currently sharing will be tracked automatically.
     */
    public static final int USER_TRACKING_MODE_ACTIVE = 1;

    /**
     * All users will be tracked automatically regardless if they are
     * currently sharing or not.
     */
    public static final int USER_TRACKING_MODE_ALL = 1 << 1;

    /**
     * The viewer is entering the place, transitioning from outside
     * this place to inside.
     */
    public static final int TRIGGER_TYPE_ARRIVAL    = 4;

    /**
     * The viewer is departing from the place, transitioning from
     * the inside of the place to outside.
     */
    public static final int TRIGGER_TYPE_DEPARTURE  = 5;

    /**
     * A remote trigger tied to eta.
     */
    public static final int TRIGGER_TYPE_REMOTE_ETA        = 7;

    /**
     * A remote trigger tied to a circular geofence.
     */
    public static final int TRIGGER_TYPE_REMOTE_GEO_CIRCLE = 6;

    /**
     * A proximity trigger that fires when the viewer comes within
     * a designated distance of a place.
     */
    public static final int TRIGGER_TYPE_GEO        = 1;

    /**
     * A timebased trigger that fires within a given time before
     * the ETA to the destination.
     */
    public static final int TRIGGER_TYPE_ETA        = 3;

    /**
     * A timebased trigger that fires a predetermined amount of time
     * from now, a timeout of sorts.
     */
    public static final int TRIGGER_TYPE_CHRONO     = 2;

    /**
     * Mode indicating that an eta will always be queried.
     */
    public static final int ETA_QUERY_MODE_ALWAYS      = 0;

    /**
     * Mode indicating that an eta will only be queried while it is being watched.
     */
    public static final int ETA_QUERY_MODE_WATCHED     = 1;

    /**
     * Mode indicating that an eta will be computed externally.
     */
    public static final int ETA_MODE_EXTERNAL = 1;

    /**
     * Mode indicating that an eta will be computed internally.
     */
    public static final int ETA_MODE_INTERNAL = 2;

    /**
     * Mode indicating the travel mode has not been set.
     */
    public static final int TRAVEL_MODE_DEFAULT     = 0;

    /**
     * Mode indicating the viewer needs driving directions to the
     * marker located at the end of a track.
     */
    public static final int TRAVEL_MODE_DRIVE       = 1;

    /**
     * Mode indicating the viewer needs cycle directions to the
     * marker located at the end of a track.
     */
    public static final int TRAVEL_MODE_CYCLE       = 2;

    /**
     * Mode indicating the viewer needs walking directions to
     * the marker located at the end of a track.
     */
    public static final int TRAVEL_MODE_WALK        = 3;

    /**
     * Mode indicating the viewer needs airline directions to the
     * marker located at the end of a track.
     */
    public static final int TRAVEL_MODE_AIRLINE     = 4;

    /**
     * Mode indicating the viewer needs public transit directions to the
     * marker located at the end of a track.
     */
    public static final int TRAVEL_MODE_TRANSIT     = 5;

    /**
     * Constant signifying the source of this track is unknown.
     */
    public static final int TRACK_SOURCE_UNKNOWN                = 0;

    /**
     * Constant signifying this is a path generated via Google directions.
     */
    public static final int TRACK_SOURCE_GOOGLE_DIRECTIONS      = 1;

    /**
     * Constant signifying this is a path generated inflight.
     */
    public static final int TRACK_SOURCE_INFLIGHT               = 2;

    /**
     * Constant signifying this is a path generated via HERE directions.
     */
    public static final int TRACK_SOURCE_HERE_DIRECTIONS      = 3;

    /**
     * Constant signifying this is a path generated via the platform's own directions.
     */
    public static final int TRACK_SOURCE_BRIROTO_DIRECTIONS    = 4;

    /**
     * Constant indicating the default sms send mode.
     */
    public static final int SMS_SEND_MODE_DEFAULT   = 1;

    /**
     * Constant indicating this invite will be sent to the selected
     * recipients as a composed SMS message.
     */
    public static final int SMS_SEND_MODE_DEVICE    = 2;

    /**
     * Constant indicating this invite will be sent to the selected
     * recipients as a Server SMS message.
     */
    public static final int SMS_SEND_MODE_SERVER    = 3;

    /**
     * Constant indicating sms is not supported.
     */
    public static final int SMS_SEND_NOT_SUPPORTED  = 3;

    /**
     * Constant indicating sms can be sent automatically.
     */
    public static final int SMS_SEND_AUTO           = 1;

    /**
     * Constant indicating the user will have to send the sms manually.
     */
    public static final int SMS_SEND_MANUAL         = 2;

    /**
     * Ticket field holding the invites.
     */
    public static final int TICKET_FIELD_INVITES     = 1;

    /**
     * Ticket field holding the duration.
     */
    public static final int TICKET_FIELD_DURATION    = 2;

    /**
     * Ticket field holding the message.
     */
    public static final int TICKET_FIELD_MESSAGE     = 4;

    /**
     * Ticket field holding the destination.
     */
    public static final int TICKET_FIELD_DESTINATION = 8;

    /**
     * Constant indicating a ticket is currently inactive but in a state
     * that may become active in the future.
     */
    public static final int TICKET_STATE_NONE           = 1;

    /**
     * Constant indicating a ticket is currently adding between the
     * server and a client.
     */
    public static final int TICKET_STATE_ADDING         = 2;

    /**
     * Constant indicating a ticket is currently in an invalid state
     * and may require cleaning up & killing off.
     */
    public static final int TICKET_STATE_INVALID        = 1 << 2;

    /**
     * Constant indicating a ticket is currently active.
     */
    public static final int TICKET_STATE_ACTIVE         = 1 << 4;

    /**
     * Constant indicating a ticket is in the process of being
     * requested to expire by the client.
     */
    public static final int TICKET_STATE_EXPIRING       = 1 << 5;

    /**
     * Constant indicating a ticket has expired.
     */
    public static final int TICKET_STATE_EXPIRED        = 1 << 6;

    /**
     * Constant indicating a ticket is in the process of being
     * activated by the client.
     */
    public static final int TICKET_STATE_ACTIVATING     = TICKET_STATE_ADDING | TICKET_STATE_ACTIVE;

    /**
     * Constant indicating a ticket is in the process of being
     * decoded by the client.
     */
    public static final int TICKET_STATE_DECODING       = 1 << 3;

    /**
     * Constant indicating a ticket is in the process of being
     * deleted.
     */
    public static final int TICKET_STATE_DELETING       = 1 << 7;

    /**
     * Constant indicating a ticket is deleted.
     */
    public static final int TICKET_STATE_DELETED        = 1 << 8;

    /**
     * Constant indicating a ticket failed to be created by a client
     * due to local error.
     */
    public static final int TICKET_STATE_FAILED_TO_CREATE = 1 << 9;

    /**
     * Constant indicating a ticket was cancelled by a client
     * while it was in the process of being created by a client.
     */
    public static final int TICKET_STATE_CANCELLED      = 1 << 10;

    /**
     * Constant used to indicate the default state of a card.
     */
    public static final int CARD_STATE_NONE             = 1;

    /**
     * Constant indicating that the user has not interacted with this
     * card yet.
     */
    public static final int CARD_STATE_PREVIEW          = 1 << 2;

    /**
     * Constant indicating the user is currently creating a card.
     */
    public static final int CARD_STATE_CREATING         = 1 << 1;

    /**
     * Constant indicating a user is joining the card.
     */
    public static final int CARD_STATE_JOINING          = 1 << 3;

    /**
     * Constant indicating a user is currently a member of the card.
     */
    public static final int CARD_STATE_ACTIVE           = 1 << 4;

    /**
     * Constant indicating a user is leaving the card.
     */
    public static final int CARD_STATE_LEAVING          = 1 << 5;

    /**
     * Constant indicating a card failed to be created.
     */
    public static final int CARD_STATE_FAILED_TO_CREATE = 1 << 6;

    /**
     * Constant indicating a card failed to join.
     */
    public static final int CARD_STATE_FAILED_TO_JOIN   = 1 << 7;

    /**
     * Constant used to indicate the default mode of a
     * card reply in a ticket.
     */
    public static final int CARD_TICKET_REPLY_NONE      = 2;

    /**
     * Constant used to indicate that a card ticket has been accepted.
     */
    public static final int CARD_TICKET_REPLY_ACCEPT    = 1 << 2;

    /**
     * Constant indicating that this card ticket reply is inactive.
     */
    public static final int CARD_TICKET_REPLY_INACTIVE  = 1;

    /**
     * Constant used to indicate that a card ticket has been declined.
     */
    public static final int CARD_TICKET_REPLY_DECLINE   = 1 << 3;

    /**
     * Constant used to indicate any accept or decline card reply in a ticket.
     */
    public static final int CARD_TICKET_REPLY_ANY       = CARD_TICKET_REPLY_ACCEPT | CARD_TICKET_REPLY_DECLINE;

    /**
     * Visibility value indicating that the location is visible.
     */
    public static String TICKET_VISIBILITY_LOCATION_VISIBLE() { return CoreFactory.createString("visible"); }

    /**
     * Visibility value indicating that the location is hidden.
     */
    public static String TICKET_VISIBILITY_LOCATION_HIDDEN() { return CoreFactory.createString("hidden"); }

    /**
     * Visibility value indicating that the location is cloaked.
     */
    public static String TICKET_VISIBILITY_LOCATION_CLOAKED() { return CoreFactory.createString("cloaked"); }

    /**
     * Visibility key for the context.
     */
    public static String TICKET_VISIBILITY_KEY_CONTEXT() { return CoreFactory.createString("context"); }

    /**
     * Visibility key for the location.
     */
    public static String TICKET_VISIBILITY_KEY_LOCATION() { return CoreFactory.createString("location"); }

    /**
     * Identifier of the private group card.
     */
    public static String CARD_ID_PRIVATE_GROUP() { return CoreFactory.createString("559364b74d76b03a2f46096e"); }

    /**
     * Constant used to represent a valid group name.
     */
    public static final int GROUP_NAME_CORRECT                  = 0;

    /**
     * Constant used to represent an invalid group name that is
     * too short.
     */
    public static final int GROUP_NAME_TOO_SHORT                = 1;

    /**
     * Constant used to represent an invalid group name that contains
     * an invalid character.
     */
    public static final int GROUP_NAME_INVALID_CHARACTER        = 2;

    /**
     * Constant used to represent an invalid group name that only
     * contains digits.
     */
    public static final int GROUP_NAME_JUST_DIGITS              = 3;

    /**
     * Constant used to represent a group with no state.
     */
    public static final int GROUP_STATE_NONE                   = 0;

    /**
     * Constant used to represent a group in an invalid state.
     */
    public static final int GROUP_STATE_INVALID                = 1;

    /**
     * Constant used to represent a group that is being added.
     */
    public static final int GROUP_STATE_ADDING                 = 2;

    /**
     * Constant used to represent a group that is pending.
     */
    public static final int GROUP_STATE_PENDING                = 3;

    /**
     * Constant used to represent an active group.
     */
    public static final int GROUP_STATE_ACTIVE                 = 4;

    /**
     * Constant used to represent the state of a group that is
     * in the process of being left.
     */
    public static final int GROUP_STATE_LEAVING                = 5;

    /**
     * Constant used to represent the state of a group that has
     * been left.
     */
    public static final int GROUP_STATE_LEFT                   = 6;

    /**
     * Constant used to represent the state of a group that
     * failed to be created.
     */
    public static final int GROUP_STATE_FAILED_TO_CREATE       = 7;

    /**
     * Constant used to represent the state of a group that
     * failed to be joined.
     */
    public static final int GROUP_STATE_FAILED_TO_JOIN         = 8;

    /**
     * Constant used to represent the state of a group that failed to be left.
     */
    public static final int GROUP_STATE_FAILED_TO_LEAVE        = 9;

    /**
     * Constant used to represent the default state of an image.
     */
    public static final int IMAGE_STATE_NONE    = 0;

    /**
     * Constant used to represent that this image is in the process
     * of loading.
     */
    public static final int IMAGE_STATE_LOADING = 1;

    /**
     * Constant used to represent that this image has successfully
     * loaded and can be taken advantage of.
     */
    public static final int IMAGE_STATE_LOADED  = 2;

    /**
     * Constant used to represent that this image has failed to load.
     */
    public static final int IMAGE_STATE_FAILED  = 3;

    /**
     * Constant used to indicate the type of image representing a
     * user's avatar.
     */
    public static String TAG_IMAGE_TYPE_AVATAR() { return CoreFactory.createString("avatar"); }

    /**
     * Constant used to indicate the type of image representing an
     * advertisement.
     */
    public static String TAG_IMAGE_TYPE_AD() { return CoreFactory.createString("ad"); }

    /**
     * Constant used to indicate the type of image representing a
     * company logo.
     */
    public static String TAG_IMAGE_TYPE_LOGO() { return CoreFactory.createString("logo"); }

    /**
     * Constant that represents an unknown server error.
     */
    public static final int SERVER_ERROR_UNKNOWN            = 1;

    /**
     * Constant that represents a formatting error.
     */
    public static final int SERVER_ERROR_FORMAT             = 2;

    /**
     * Constant that represents a denied server transaction.
     */
    public static final int SERVER_ERROR_ACCESS_DENIED      = 3;

    /**
     * Constant that represents a failed link attempt.
     */
    public static final int SERVER_ERROR_LINK_FAILED        = 4;

    /**
     * Constant that represents a link mismatch.
     */
    public static final int SERVER_ERROR_LINK_MISMATCH      = 5;

    /**
     * Constant that represents a link that already exists.
     */
    public static final int SERVER_ERROR_EXISTING_LINK      = 6;

    /**
     * Constant that represents the link does not exist on the server.
     */
    public static final int SERVER_ERROR_NOT_LINKED         = 7;

    /**
     * Constant that represents the token is invalid.
     */
    public static final int SERVER_ERROR_INVALID_TOKEN      = 8;

    /**
     * Constant that represents the server is disabled.
     */
    public static final int SERVER_ERROR_DISABLED           = 9;

    /**
     * Constant that represents the server has required the user to populate a password.
     */
    public static final int SERVER_ERROR_PASSWORD_REQUIRED  = 10;

    /**
     * Linked account property key for sending invites from the client.
     */
    public static String LINKED_ACCOUNT_PROPERTY_INVITE_CLIENT_SEND() { return CoreFactory.createString("invite_client_send"); }

    /**
     * Constant that represents a twitter account type.
     */
    public static String LINKED_ACCOUNT_TYPE_TWITTER()   { return CoreFactory.createString("twitter"); }

    /**
     * Constant that represents a facebook account type.
     */
    public static String LINKED_ACCOUNT_TYPE_FACEBOOK() { return CoreFactory.createString("facebook"); }

    /**
     * Constant that represents an email account type.
     */
    public static String LINKED_ACCOUNT_TYPE_EMAIL() { return CoreFactory.createString("email"); }

    /**
     * Constant that represents a phone account type.
     */
    public static String LINKED_ACCOUNT_TYPE_PHONE() { return CoreFactory.createString("phone"); }

    /**
     * Constant that represents a google account type.
     */
    public static String LINKED_ACCOUNT_TYPE_GOOGLE() { return CoreFactory.createString("google_plus"); }

    /**
     * Constant that represents a verizon account type.
     */
    public static String LINKED_ACCOUNT_TYPE_VERIZON() { return CoreFactory.createString("verizon"); }

    /**
     * Constant that represents a pairing account type.
     */
    public static String LINKED_ACCOUNT_TYPE_PAIRING() { return CoreFactory.createString("pairing"); }
    
    /**
     * Constant that represents an evernote account type.
     */
    public static String LINKED_ACCOUNT_TYPE_EVERNOTE() { return CoreFactory.createString("evernote"); }

    /**
     * Constant representing a linked account with no status set. It is the zero value beside
     * LINKED_ACCOUNT_STATUS_OK (1) and LINKED_ACCOUNT_STATUS_REFRESH_NEEDED (2), so it must stay
     * distinct from both. It does not name an ok state, so a refresh-needed check cannot treat it
     * as ok.
     */
    public static final int LINKED_ACCOUNT_STATUS_NONE = 0;

    /**
     * Constant representing an ok linked account status.
     */
    public static final int LINKED_ACCOUNT_STATUS_OK = 1;

    /**
     * Constant representing that the linked account refresh is needed.
     */
    public static final int LINKED_ACCOUNT_STATUS_REFRESH_NEEDED = 2;

    /**
     * Constant dictating the default login state of the linked account.
     */
    public static final int LINKED_ACCOUNT_LOGIN_NONE       = 0;

    /**
     * Constant dictating the login state of the linked account
     * to be enabled.
     */
    public static final int LINKED_ACCOUNT_LOGIN_ENABLED    = 1;

    /**
     * Constant dictating the login state of the linked account
     * to be disabled.
     */
    public static final int LINKED_ACCOUNT_LOGIN_DISABLED   = 2;

    /**
     * Constant signifying we are currently in the process of linking an
     * account to a user.
     */
    public static final int LINKED_ACCOUNT_STATE_LINKING         = 1;

    /**
     * Constant signifying that a user has an account linked.
     */
    public static final int LINKED_ACCOUNT_STATE_LINKED          = 2;

    /**
     * Constant signifying that linking an account failed.
     */
    public static final int LINKED_ACCOUNT_STATE_FAILED_TO_LINK  = 3;

    /**
     * Constant signifying that we are currently in the process of
     * unlinking an account from a user.
     */
    public static final int LINKED_ACCOUNT_STATE_UNLINKING       = 4;

    /**
     * Constant signifying that a user does not currently have an
     * account linked.
     */
    public static final int LINKED_ACCOUNT_STATE_UNLINKED        = 5;

    /**
     * Constant signifying that unlinking an account failed.
     */
    public static final int LINKED_ACCOUNT_STATE_FAILED_TO_UNLINK = 6;

    /**
     * Constant signifying that we are currently in the process of refreshing
     * an account associated to a user.
     */
    public static final int LINKED_ACCOUNT_STATE_REFRESHING      = 7;

    /**
     * Constant signifying we are unaware of any linked accounts assigned
     * to this user.
     */
    public static final int LINKED_ACCOUNT_STATE_NONE           = 0;

    /**
     * Place sourced from the platform itself.
     */
    public static final int PLACE_SOURCE_BRIROTO    = 0;

    /**
     * Place sourced from HERE.
     */
    public static final int PLACE_SOURCE_HERE       = 1;

    /**
     * Mode indicating that the response from the server must contain a 2XX
     * status code in order to be considered valid.
     */
    public static final int NETWORK_RESPONSE_CODE_2XX       = 1 << 1;

    /**
     * Mode indicating that the response from the server may contain any
     * status code.
     */
    public static final int NETWORK_RESPONSE_CODE_ANY       = 0;

    /**
     * Mode indicating that the response from the server may contain any
     * valid status code.
     */
    public static final int NETWORK_RESPONSE_CODE_ANY_VALID = 1;

    /**
     * Mode indicating that the response from the server may contain any
     * body.
     */
    public static final int NETWORK_RESPONSE_BODY_ANY       = 0;

    /**
     * Mode indicating that the response from the server must contain
     * a body with a length > 0 in order to be considered valid.
     */
    public static final int NETWORK_RESPONSE_BODY_NOT_EMPTY = 1 << 4;

    /**
     * Mode indicating that the response from the server must contain
     * a body that is valid json.
     */
    public static final int NETWORK_RESPONSE_BODY_VALID_JSON     = NETWORK_RESPONSE_BODY_NOT_EMPTY | (1 << 5);

    /**
     * Maximum value of a context key.
     */
    public static final long CONTEXT_KEY_MAX = 0xFFFFFFFFFFFFL;

    /**
     * Minimum value of a context key.
     */
    public static final long CONTEXT_KEY_MIN = 0;

    /**
     * Constant describing an intermediate consent stage.
     */
    public static String CONSENT_TYPE_GUARDIAN() { return CoreFactory.createString("guardian"); }

    /**
     * Constant describing an subject consent stage.
     */
    public static String CONSENT_TYPE_SUBJECT() { return CoreFactory.createString("subject"); }

    /**
     * Constant describing an yes consent stage.
     */
    public static String USER_CONSENT_YES() { return CoreFactory.createString("yes"); }

    /**
     * Constant describing an no consent stage.
     */
    public static String USER_CONSENT_NO() { return CoreFactory.createString("no"); }

    /**
     * Constant describing an none consent stage.
     */
    public static String USER_CONSENT_NONE() { return CoreFactory.createString("none"); }

    /**
     * Constant describing an exempt consent stage.
     */
    public static String USER_CONSENT_EXEMPT() { return CoreFactory.createString("exempt"); }

    /**
     * Constant describing key that contains eta values for remote eta triggers.
     */
    public static String TRIGGER_REMOTE_ETA_KEY() { return CoreFactory.createString("eta"); }

    /**
     * Constant describing key that contains geo circle values for remote geo circle triggers.
     */
    public static String TRIGGER_REMOTE_GEO_CIRCLE_KEY() { return CoreFactory.createString("geo_circle"); }

    /**
     * Constant describing the new customer pickup request phase.
     */
    public static String CUSTOMER_PICKUP_PHASE_NEW() { return CoreFactory.createString("new"); }

    /**
     * Constant describing the ready customer pickup request phase.
     */
    public static String CUSTOMER_PICKUP_PHASE_READY() { return CoreFactory.createString("ready"); }

    /**
     * Constant describing the live customer pickup request phase.
     */
    public static String CUSTOMER_PICKUP_PHASE_LIVE() { return CoreFactory.createString("live"); }

    /**
     * Constant describing the not-completed customer pickup request phase.
     */
    public static String CUSTOMER_PICKUP_PHASE_HOLD() { return CoreFactory.createString("not_completed"); }

    /**
     * Constant describing the arrived customer pickup request phase.
     */
    public static String CUSTOMER_PICKUP_PHASE_ARRIVED() { return CoreFactory.createString("arrived"); }

    /**
     * Constant describing the completed customer pickup request phase.
     */
    public static String CUSTOMER_PICKUP_PHASE_COMPLETED() { return CoreFactory.createString("completed"); }

    /**
     * Constant describing the cancelled customer pickup request phase.
     */
    public static String CUSTOMER_PICKUP_PHASE_CANCELLED() { return CoreFactory.createString("cancelled"); }

    /**
     * Card object type that is unknown.
     */
    public static String CARD_OBJECT_TYPE_UNKNOWN() { return CoreFactory.createString("unknown"); }

    /**
     * Card object type representing a point of interest.
     */
    public static String CARD_OBJECT_TYPE_POI() { return CoreFactory.createString("poi"); }

    /**
     * Card object type representing an invite.
     */
    public static String CARD_OBJECT_TYPE_INVITE() { return CoreFactory.createString("invite"); }

    /**
     * URI of the privacy policy.
     */
    public static String PRIVACY_POLICY_URL() { return CoreFactory.createString("https://vendor.example/privacy/"); }

    /**
     * URI of the terms and conditions.
     */
    public static String TERMS_AND_CONDITIONS_URL() { return CoreFactory.createString("https://vendor.example/terms/"); }
}

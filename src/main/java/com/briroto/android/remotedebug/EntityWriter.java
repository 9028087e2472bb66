/*
 * Writes Briroto settings, invites, locations, places, tickets and users into a primitive supplied
 * by the caller, appending to whatever it already holds. The two user-ticket writers compose the
 * others: each builds fresh primitives for the sender through putUser and for the ticket through
 * putTicket, then attaches them to the target. Optional text fields are skipped when
 * Helpers.isEmpty reports them empty, while type, coordinates and duration are always written.
 * Nothing is returned; all output goes into _json.
 */
package com.briroto.android.remotedebug;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.api.BrirotoTools;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GPlacePrivate;
import com.briroto.android.lib.GTicketPrivate;

/**
 * Serializes Briroto entities into a GPrimitive. In every method, `_stringKeys` true means each
 * field is appended as two separate entries, the key and then its value. Numbers are then turned
 * into strings. When it is false, each field is stored under its key with its native type.
 */
class EntityWriter {
    /**
     * Writes baseUrl and apiKey only when each is non-empty, so settings with neither value leave
     * _json unchanged.
     */
    public static void putBrirotoSettings(GBrirotoPrivate _briroto, GPrimitive _json, boolean _stringKeys) {
        String value = _briroto.getBaseUrl();
        if (!Helpers.isEmpty(value)) {
            if (_stringKeys) {
                // With string keys, settings holding both values yield four appended entries in
                // this order: baseUrl, its value, apiKey, its value.
                _json.put(Helpers.staticString("baseUrl"));
                _json.put(value);
            } else {
                _json.put(Helpers.staticString("baseUrl"), value);
            }
        }

        value = _briroto.getApiKey();
        if (!Helpers.isEmpty(value)) {
            if (_stringKeys) {
                _json.put(Helpers.staticString("apiKey"));
                _json.put(value);
            } else {
                _json.put(Helpers.staticString("apiKey"), value);
            }
        }
    }

    /**
     * The type entry is always written, converted to text by BrirotoTools. Name and address follow
     * only when non-empty, and the detail fields only when _details is true.
     */
    public static void putInvite(GInvite _invite, GPrimitive _json, boolean _details, boolean _stringKeys) {
        if (_stringKeys) {
            _json.put(Helpers.staticString("type"));
            _json.put(BrirotoTools.inviteTypeEnumToString(_invite.getType()));
        } else {
            _json.put(Helpers.staticString("type"), BrirotoTools.inviteTypeEnumToString(_invite.getType()));
        }

        String value = _invite.getName();
        if (!Helpers.isEmpty(value)) {
            if (_stringKeys) {
                _json.put(Helpers.staticString("name"));
                _json.put(value);
            } else {
                _json.put(Helpers.staticString("name"), value);
            }
        }

        value = _invite.getAddress();
        if (!Helpers.isEmpty(value)) {
            if (_stringKeys) {
                _json.put(Helpers.staticString("address"));
                _json.put(value);
            } else {
                _json.put(Helpers.staticString("address"), value);
            }
        }

        if (_details) {
            value = _invite.getCode();
            if (!Helpers.isEmpty(value)) {
                if (_stringKeys) {
                    _json.put(Helpers.staticString("code"));
                    _json.put(value);
                } else {
                    _json.put(Helpers.staticString("code"), value);
                }
            }

            // viewers and last_view are written even when zero, because unlike the text fields
            // they have no emptiness check.
            long numviews = _invite.getViewers();
            long lastview = _invite.getLastViewTime();
            if (_stringKeys) {
                _json.put(Helpers.staticString("viewers"));
                // For example, 3 viewers yields the entry viewers followed by the text form of 3
                // rather than a number.
                _json.put(Helpers.toString(numviews));
                _json.put(Helpers.staticString("last_view"));
                _json.put(Helpers.toString(lastview));
            } else {
                _json.put(Helpers.staticString("viewers"), numviews);
                _json.put(Helpers.staticString("last_view"), lastview);
            }
        }
    }

    /**
     * Latitude and longitude are always written, and every other field only when its matching has
     * method returns true. In string-key mode, a location holding only coordinates yields four
     * appended entries: lat, its text, lon, its text.
     */
    public static void putLocation(GLocation _location, GPrimitive _json, boolean _stringKeys) {
        if (_stringKeys) {
            _json.put(Helpers.staticString("lat"));
            // The second argument to Helpers.toString is 6 for both coordinates, here and in
            // putPlace, and 4 for altitude, bearing, speed and the accuracies.
            _json.put(Helpers.toString(_location.getLatitude(), 6));
            _json.put(Helpers.staticString("lon"));
            _json.put(Helpers.toString(_location.getLongitude(), 6));
        } else {
            _json.put(Helpers.staticString("lat"), _location.getLatitude());
            _json.put(Helpers.staticString("lon"), _location.getLongitude());
        }

        if (_location.hasProvider()) {
            if (_stringKeys) {
                _json.put(Helpers.staticString("provider"));
                // In string-key mode the provider also goes through Helpers.toString, but without
                // a precision argument, and the same holds for time below.
                _json.put(Helpers.toString(_location.getProvider()));
            } else {
                _json.put(Helpers.staticString("provider"), _location.getProvider());
            }
        }

        // Altitude, bearing, speed and both accuracies share one shape. Each is skipped when
        // absent, written as a keyed number, or written as key then Helpers.toString text.
        if (_location.hasAltitude()) {
            if (_stringKeys) {
                _json.put(Helpers.staticString("altitude"));
                _json.put(Helpers.toString(_location.getAltitude(), 4));
            } else {
                _json.put(Helpers.staticString("altitude"), _location.getAltitude());
            }
        }

        if (_location.hasBearing()) {
            if (_stringKeys) {
                _json.put(Helpers.staticString("bearing"));
                _json.put(Helpers.toString(_location.getBearing(), 4));
            } else {
                _json.put(Helpers.staticString("bearing"), _location.getBearing());
            }
        }

        if (_location.hasSpeed()) {
            if (_stringKeys) {
                _json.put(Helpers.staticString("speed"));
                _json.put(Helpers.toString(_location.getSpeed(), 4));
            } else {
                _json.put(Helpers.staticString("speed"), _location.getSpeed());
            }
        }

        if (_location.hasHAccuracy()) {
            if (_stringKeys) {
                _json.put(Helpers.staticString("h_accuracy"));
                _json.put(Helpers.toString(_location.getHAccuracy(), 4));
            } else {
                _json.put(Helpers.staticString("h_accuracy"), _location.getHAccuracy());
            }
        }

        if (_location.hasVAccuracy()) {
            if (_stringKeys) {
                _json.put(Helpers.staticString("v_accuracy"));
                _json.put(Helpers.toString(_location.getVAccuracy(), 4));
            } else {
                _json.put(Helpers.staticString("v_accuracy"), _location.getVAccuracy());
            }
        }

        if (_location.hasTime()) {
            if (_stringKeys) {
                _json.put(Helpers.staticString("time"));
                _json.put(Helpers.toString(_location.getTime()));
            } else {
                _json.put(Helpers.staticString("time"), _location.getTime());
            }
        }
    }

    /**
     * Coordinates are always written; name, addressLine1 and addressLine2 are added only when
     * non-empty.
     */
    public static void putPlace(GPlace _place, GPrimitive _json, boolean _stringKeys) {
        if (_stringKeys) {
            _json.put(Helpers.staticString("lat"));
            _json.put(Helpers.toString(_place.getLatitude(), 6));
            _json.put(Helpers.staticString("lon"));
            _json.put(Helpers.toString(_place.getLongitude(), 6));
        } else {
            _json.put(Helpers.staticString("lat"), _place.getLatitude());
            _json.put(Helpers.staticString("lon"), _place.getLongitude());
        }

        String value = _place.getName();
        if (!Helpers.isEmpty(value)) {
            if (_stringKeys) {
                _json.put(Helpers.staticString("name"));
                _json.put(value);
            } else {
                _json.put(Helpers.staticString("name"), value);
            }
        }

        // The cast requires _place to be a GPlacePrivate. Any other GPlace implementation makes it
        // throw ClassCastException after lat, lon and possibly name have already been appended to
        // _json.
        GPlacePrivate pp = (GPlacePrivate)_place;
        value = pp.getAddressLine1();
        if (!Helpers.isEmpty(value)) {
            if (_stringKeys) {
                _json.put(Helpers.staticString("addressLine1"));
                _json.put(value);
            } else {
                _json.put(Helpers.staticString("addressLine1"), value);
            }
        }

        value = pp.getAddressLine2();
        if (!Helpers.isEmpty(value)) {
            if (_stringKeys) {
                _json.put(Helpers.staticString("addressLine2"));
                _json.put(value);
            } else {
                _json.put(Helpers.staticString("addressLine2"), value);
            }
        }
    }

    /**
     * Produces three parts in order: from, holding the sender via putUser; an optional invite,
     * holding only the ticket code; and request, holding the ticket via putTicket with the given
     * _details flag.
     */
    public static void putUserTicketRequest(GUserTicket _request, GPrimitive _json, boolean _details, boolean _stringKeys) {
        GPrimitive from = CoreFactory.createPrimitive(2);
        EntityWriter.putUser(_request.getUser(), from, _stringKeys);
        if (_stringKeys) {
            _json.put(Helpers.staticString("from"));
            _json.put(from);
        } else {
            _json.put(Helpers.staticString("from"), from);
        }

        String code = _request.getTicket().getCode();
        // The check is for null only, so an empty code still produces an invite entry, unlike the
        // isEmpty checks used for the other text fields.
        if (code != null) {
            GPrimitive invite = CoreFactory.createPrimitive(2);
            if (_stringKeys) {
                invite.put(Helpers.staticString("code"));
                invite.put(code);
                // In string-key mode the invite's own code entry is also appended as a key then
                // value pair, so the nested object follows the same layout as the outer one.
                _json.put(Helpers.staticString("invite"));
                _json.put(invite);
            } else {
                invite.put(Helpers.staticString("code"), code);
                _json.put(Helpers.staticString("invite"), invite);
            }
        }

        GPrimitive request = CoreFactory.createPrimitive(2);
        // putTicket writes straight into the fresh request primitive, so the ticket fields sit one
        // level below from and invite rather than beside them.
        EntityWriter.putTicket(_request.getTicket(), request, _details, _stringKeys);
        if (_stringKeys) {
            _json.put(Helpers.staticString("request"));
            _json.put(request);
        } else {
            _json.put(Helpers.staticString("request"), request);
        }
    }

    /**
     * Duration is always written, then name and message when non-empty. A state entry is always
     * written last.
     */
    public static void putTicket(GTicket _ticket, GPrimitive _json, boolean _details, boolean _stringKeys) {
        if (_stringKeys) {
            _json.put(Helpers.staticString("duration"));
            _json.put(Helpers.toString(_ticket.getDuration()));
        } else {
            _json.put(Helpers.staticString("duration"), _ticket.getDuration());
        }

        // Like the cast in putPlace, this cast needs a GTicketPrivate and throws
        // ClassCastException otherwise, after duration has already been appended.
        String value = ((GTicketPrivate)_ticket).getName();
        if (!Helpers.isEmpty(value)) {
            if (_stringKeys) {
                _json.put(Helpers.staticString("name"));
                _json.put(value);
            } else {
                _json.put(Helpers.staticString("name"), value);
            }
        }

        value = _ticket.getMessage();
        if (!Helpers.isEmpty(value)) {
            if (_stringKeys) {
                _json.put(Helpers.staticString("message"));
                _json.put(value);
            } else {
                _json.put(Helpers.staticString("message"), value);
            }
        }

        // Only an active ticket with _details set gets state active plus id, start_time and
        // end_time, the last taken from getExpireTime. With _details false, the state is written
        // as expired whatever isActive returns.
        if (_details && _ticket.isActive()) {
            if (_stringKeys) {
                _json.put(Helpers.staticString("state"));
                _json.put(Helpers.staticString("active"));
                _json.put(Helpers.staticString("id"));
                // The id is appended as getId returns it, without the Helpers.toString conversion
                // applied to the two times next to it.
                _json.put(_ticket.getId());
                _json.put(Helpers.staticString("start_time"));
                _json.put(Helpers.toString(_ticket.getStartTime()));
                _json.put(Helpers.staticString("end_time"));
                _json.put(Helpers.toString(_ticket.getExpireTime()));
            } else {
                _json.put(Helpers.staticString("state"), Helpers.staticString("active"));
                _json.put(Helpers.staticString("id"), _ticket.getId());
                _json.put(Helpers.staticString("start_time"), _ticket.getStartTime());
                _json.put(Helpers.staticString("end_time"), _ticket.getExpireTime());
            }
        } else {
            if (_stringKeys) {
                _json.put(Helpers.staticString("state"));
                _json.put(Helpers.staticString("expired"));
            } else {
                _json.put(Helpers.staticString("state"), Helpers.staticString("expired"));
            }
        }
    }

    /**
     * Same layout as putUserTicketRequest, except that the ticket is nested under ticket rather
     * than request. ConsoleEventBuilder.buildTicketLog calls it with both flags true.
     */
    public static void putUserTicketSummary(GUserTicket _request, GPrimitive _json, boolean _details, boolean _stringKeys) {
        GPrimitive from = CoreFactory.createPrimitive(2);
        EntityWriter.putUser(_request.getUser(), from, _stringKeys);
        if (_stringKeys) {
            _json.put(Helpers.staticString("from"));
            _json.put(from);
        } else {
            _json.put(Helpers.staticString("from"), from);
        }

        String code = _request.getTicket().getCode();
        // As in putUserTicketRequest, a null code omits the invite entry while an empty code does
        // not.
        if (code != null) {
            GPrimitive invite = CoreFactory.createPrimitive(2);
            if (_stringKeys) {
                invite.put(Helpers.staticString("code"));
                invite.put(code);
                _json.put(Helpers.staticString("invite"));
                _json.put(invite);
            } else {
                invite.put(Helpers.staticString("code"), code);
                _json.put(Helpers.staticString("invite"), invite);
            }
        }

        GPrimitive ticket = CoreFactory.createPrimitive(2);
        EntityWriter.putTicket(_request.getTicket(), ticket, _details, _stringKeys);
        if (_stringKeys) {
            _json.put(Helpers.staticString("ticket"));
            _json.put(ticket);
        } else {
            _json.put(Helpers.staticString("ticket"), ticket);
        }
    }

    /**
     * Writes id, and writes the nickname under the key name. Either is skipped when empty, so a
     * user with neither adds nothing and the caller's from primitive stays empty.
     */
    public static void putUser(GUser _user, GPrimitive _json, boolean _stringKeys) {
        String value = _user.getId();
        if (!Helpers.isEmpty(value)) {
            if (_stringKeys) {
                _json.put(Helpers.staticString("id"));
                _json.put(value);
            } else {
                _json.put(Helpers.staticString("id"), value);
            }
        }

        value = _user.getNickname();
        if (!Helpers.isEmpty(value)) {
            if (_stringKeys) {
                _json.put(Helpers.staticString("name"));
                _json.put(value);
            } else {
                _json.put(Helpers.staticString("name"), value);
            }
        }
    }
}

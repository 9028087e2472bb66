/*
 * Exercises the ticket, invite and place models directly, with no server traffic awaited. setUp
 * builds a Briroto pointed at a loopback URL and a self user carrying _listener, and sent creates
 * a ticket, attaches it to that user and moves it from adding to active. Event assertions read
 * _heard, where each entry is the listener number and the event bits in hex, so tests clear it
 * right before the step they check. The persistence test round-trips models through encode, a
 * storage unit named t6_model, load and decode, then compares every field.
 */
package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GStorageUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Ticket state, expiry, invites and persistence, and the user's choice of active ticket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TicketModelTest
{
    private static final int ACTIVE = BrirotoConstants.TICKET_STATE_ACTIVE;
    private static final int EXPIRED = BrirotoConstants.TICKET_STATE_EXPIRED;

    /**
     * Kept as the private interface so getTime can serve as each test's clock.
     */
    private GBrirotoPrivate _briroto;
    private GUserPrivate _user;
    /** "listener:events" as heard, events in hex. */
    private final List<String> _heard = new ArrayList<String>();
    /**
     * Registered on the user in setUp and on individual tickets by some tests, so events from both
     * land in one list in arrival order.
     */
    private final GEventListener _listener = new GEventListener()
    {
        @Override
        public void eventsOccurred(GBriroto briroto, int listener, int events, Object param)
        {
            // Hex keeps combined bits readable; events 16 is logged as "4:10".
            _heard.add(listener + ":" + Integer.toHexString(events));
        }
    };

    @Before
    public void setUp()
    {
        Application app = RuntimeEnvironment.getApplication();
        _briroto = (GBrirotoPrivate)BrirotoFactory.createBriroto(app, "http://127.0.0.1:9/", "key6", "t6");
        _user = LibFactory.createUser();
        _user.setSelf(true);
        _user.setBriroto(_briroto);
        _user.addListener(_listener);
    }

    /** An own ticket as the history manager sends it: adding, then active once the server created it. */
    private GTicketPrivate sent(long start, long duration)
    {
        // The ticket is added to the user before its state and times are set.
        GTicketPrivate ticket = (GTicketPrivate)BrirotoFactory.createTicket(duration, "On my way", BrirotoFactory.createPlace(47.6, -122.3, "Home"));
        _user.addTicket(ticket);
        ticket.setState(BrirotoConstants.TICKET_STATE_ADDING);
        ticket.setStartTime(start);
        // The end is the start plus the raw duration, e.g. start + 600000 for a ten-minute ticket.
        ticket.setExpireTime(start + ticket.getDurationRaw(), false);
        ticket.setState(ACTIVE);
        return ticket;
    }

    @Test
    public void stateFollowsTheExpiryWhenExtendedModifiedOrExpired()
    {
        long now = _briroto.getTime();
        // Started a second ago, so expiring it now still ends it after its start
        long start = now - 1000;
        // With a 600000 ms duration the end lies 599000 ms after now.
        GTicketPrivate ticket = sent(start, 600000);
        ticket.addListener(_listener);
        _heard.clear();
        assertTrue(ticket.isActive());
        assertEquals(600000, ticket.getDuration());
        // start + 599000 is before the end at start + 600000, so the state does not change and
        // updateState returns false.
        assertFalse(ticket.updateState(start + 599000));

        // Extending adds to the end; modifying changes only what is given
        assertTrue(ticket.extend(300000));
        // 600000 plus 300000 puts the end 900000 ms after the start; the comparison allows 1000 ms
        // of slack.
        assertEquals(start + 900000, ticket.getExpireTime(), 1000);
        assertTrue(ticket.modify(-1, "Late", null));
        assertEquals("Late", ticket.getMessage());
        assertEquals("Home", ticket.getDestination().getName());
        // The same message again changes nothing, returns false and raises no event, which is why
        // _heard holds only two entries.
        assertFalse(ticket.modify(-1, "Late", null));
        assertEquals("[4:10, 4:20]", _heard.toString());

        // The clock passing the end expires it; an expired ticket neither extends nor takes invites
        _heard.clear();
        // A time equal to the end counts as reached, so the ticket expires at that instant and
        // updateState returns true.
        assertTrue(ticket.updateState(ticket.getExpireTime()));
        assertEquals(EXPIRED, ticket.getState());
        assertFalse(ticket.isActive());
        assertFalse(ticket.extend(60000));
        assertFalse(ticket.canAddInvite(BrirotoFactory.createInvite(3, "Ann", "+15550100")));
        // Only the expiry raised an event; the refused extend and the invite check added none.
        assertEquals("[4:2]", _heard.toString());

        // Moving the end past now brings it back (as "add 15 minutes" does); expire() ends it now
        _heard.clear();
        // An end 15 minutes past now returns the ticket to active.
        ticket.setExpireTime(_briroto.getTime() + 900000, true);
        assertEquals(ACTIVE, ticket.getState());
        assertTrue(ticket.expire());
        assertEquals(EXPIRED, ticket.getState());
        // expire moves the end to before the current time and the duration follows it, equal to
        // the new end minus the start.
        assertTrue(ticket.getExpireTime() < _briroto.getTime());
        assertEquals(ticket.getExpireTime() - start, ticket.getDuration());
        // A ticket that is already expired refuses a second expire.
        assertFalse(ticket.expire());
        assertEquals("[4:10, 4:2]", _heard.toString());
    }

    @Test
    public void invitesAddedAndRemovedRaiseTheirEventsOnce()
    {
        GTicketPrivate ticket = sent(_briroto.getTime(), 600000);
        // The id is set so the invite can report it later as its ticket id.
        ticket.setId("t1");
        ticket.addListener(_listener);
        _heard.clear();

        GInvite ann = BrirotoFactory.createInvite(3, "Ann", "+15550100");
        assertEquals("Ann", ann.getName());
        assertEquals("+15550100", ann.getAddress());
        assertTrue(ticket.canAddInvite(ann));
        ticket.addInviteCore(ann);
        // After addInviteCore, another invite with the same type and address is refused even under
        // a different name, and addInvite refuses the same object.
        assertFalse(ticket.canAddInvite(BrirotoFactory.createInvite(3, "Ann again", "+15550100")));
        assertFalse(ticket.addInvite(ann));
        assertEquals("t1", ((GInvitePrivate)ann).getTicketId());

        // The server confirmed the invite: the parent raises it on the ticket
        ((GInvitePrivate)ann).setCode("ABCD-1234");
        // Once its code is set, the invite is found by that code both on the ticket and across the
        // user's tickets.
        ticket.getParent().inviteCreated(ticket, ann);
        assertSame(ann, ticket.findInviteByCode("ABCD-1234"));
        assertSame(ticket, _user.findTicketByInviteCode("ABCD-1234"));

        assertTrue(ticket.deleteInvite(ann));
        // A second delete of the same invite returns false.
        assertFalse(ticket.deleteInvite(ann));
        assertEquals(0, ticket.getInvites().length());
        assertNull(ticket.findInviteByCode("ABCD-1234"));
        // addInviteCore and the refused calls raised nothing; the two entries come from
        // inviteCreated and then from the first delete.
        assertEquals("[4:1000, 4:8000]", _heard.toString());
    }

    @Test
    public void userPicksTheActiveTicketAmongSeveral()
    {
        long now = _briroto.getTime();
        GTicketPrivate older = sent(now - 60000, 600000);
        GTicketPrivate newer = sent(now - 30000, 600000);
        // Started 10 s ago with a 5 s duration, its end is 5 s in the past, so updateState(now)
        // expires it.
        GTicketPrivate ended = sent(now - 10000, 5000);
        ended.updateState(now);
        GTicketPrivate alone = sent(now, 600000);
        alone.setStandalone(true);
        _user.orderChanged();
        assertEquals(EXPIRED, ended.getState());

        // Active before inactive, then the latest start; standalone tickets are picked apart
        assertSame(newer, _user.getActive());
        // The standalone ticket is the latest start of all, yet getActive keeps newer.
        assertSame(alone, _user.getActiveStandalone());

        _heard.clear();
        // Expiring newer hands the choice to older, and the user's listener hears "3:2".
        newer.expire();
        assertSame(older, _user.getActive());
        assertTrue(_heard.contains("3:2"));
        older.expire();
        // None active: the latest start among the ended ones
        assertSame(ended, _user.getActive());
        // With none active, ended wins with its start at now-10000, later than newer's now-30000
        // and older's now-60000; once it is removed, newer's start beats older's.
        _user.removeTicket(ended);
        assertSame(newer, _user.getActive());
    }

    @Test
    public void encodedTicketAndPlaceDecodeWithEveryValue()
    {
        GPlacePrivate place = (GPlacePrivate)LibFactory.createPlace(47.625, -122.5, "Home");
        place.setAddressLines("1 Main St", "Springfield");
        place.setImage(LibFactory.createImage("http://127.0.0.1/img.png", null));
        GPlacePrivate placeCopy = new PlaceImpl();
        // Decodes into a fresh PlaceImpl, so every value has to come through the stored data.
        placeCopy.decode(store(place));
        assertTrue(place.isEqual(placeCopy));
        assertEquals("1 Main St", placeCopy.getAddressLine1());
        assertEquals("Springfield", placeCopy.getAddressLine2());
        assertEquals("http://127.0.0.1/img.png", placeCopy.getImage().getUrl());

        long now = _briroto.getTime();
        GTicketPrivate ticket = sent(now, 600000);
        ticket.setId("t1");
        ticket.setCode("CODE-1");
        ticket.setName("Trip");
        ticket.setReference("ref");
        ticket.setDestination(place);
        ticket.setEta(now, 120000);
        ticket.setNext(now + 5000);
        ticket.setTravelMode(new TravelMode(2, null));
        ticket.getTrack().addCore(LibFactory.createLocation(now, 47.5, -122.25));
        ticket.setPropertyData(new DataRowImpl(now, 7, "phase", new Primitive("live")));
        GInvite ann = BrirotoFactory.createInvite(3, "Ann", "+15550100");
        ((GInvitePrivate)ann).setCode("ABCD-1234");
        ((GInvitePrivate)ann).setViewing(1);
        ticket.addInviteCore(ann);

        GTicketPrivate copy = LibFactory.createTicket(false);
        // The copy starts empty and gets every field from what the store returns.
        copy.decode(store(ticket));
        assertEquals("t1", copy.getId());
        assertEquals("CODE-1", copy.getCode());
        assertEquals("Trip", copy.getName());
        assertEquals("On my way", copy.getMessage());
        assertEquals("ref", copy.getReference());
        assertEquals(ACTIVE, copy.getState());
        assertEquals(now, copy.getStartTime());
        // The end was set in sent as start plus duration, 600000 ms after now.
        assertEquals(now + 600000, copy.getExpireTime());
        assertEquals(600000, copy.getDurationRaw());
        assertTrue(copy.isMine());
        assertEquals(now + 5000, copy.getNext());
        assertEquals(120000, copy.getEtaRaw());
        assertEquals(now, copy.getEtaTs());
        assertEquals(2, copy.getTravelMode().getMode());
        assertTrue(place.isEqual(copy.getDestination()));
        assertEquals(1, copy.getTrack().length());
        assertEquals(47.5, copy.getTrack().getLocations().getFirst().getLatitude(), 1e-6);
        assertEquals("live", copy.getProperty(7, "phase").getString());
        GInvite annCopy = copy.getInvites().at(0);
        assertEquals(3, annCopy.getType());
        assertEquals("Ann", annCopy.getName());
        assertEquals("+15550100", annCopy.getAddress());
        assertEquals("ABCD-1234", annCopy.getCode());
        assertEquals(1, annCopy.getViewing());
        // The decoded invite with viewing 1 is what makes isSomeoneWatching true.
        assertTrue(copy.isSomeoneWatching());
    }

    /** Saves through a store and loads it back, as the managers persist their models. */
    private static GPrimitive store(com.briroto.android.core.GPersistable model)
    {
        GPrimitive data = new Primitive(2);
        model.encode(data, 0);
        // Storage comes from the application context under the name t6_model, and callers decode
        // what load returns, not the object they encoded.
        GStorageUnit storage = LibFactory.createStorage(RuntimeEnvironment.getApplication(), "t6_model");
        storage.save(data);
        return storage.load();
    }
}

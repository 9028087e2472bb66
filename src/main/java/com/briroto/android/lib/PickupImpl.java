/*
 * Reads a pickup from a server object: its phase, chat room id, manual eta, the phases where chat
 * is on, and the customer's arrival data decoded into a PickupArrivalDataLocal. Setters let the
 * phase, eta and arrival data change afterwards. isEqual compares the fields read from the server
 * but not the arrival data.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCustomerPickup;
import com.briroto.android.api.GPickupArrivalData;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * A customer pickup as the server describes it: its phase, chat room, the phases in which chat
 * is open, the manual eta and the customer's arrival data.
 */
class PickupImpl implements GCustomerPickupPrivate
{
    public PickupImpl(GPrimitive data)
    {
        // The list is created before the null check, so getChatEnabledPhases never returns null,
        // even for null data.
        _chatEnabledPhases = new GVector<String>();
        if (null == data)
        {
            return;
        }
        _phase = data.getString(Helpers.staticString("phase"));
        _chatRoomId = data.getString(Helpers.staticString("chat_room_id"));
        // A missing manual_eta gives whatever getLong returns for an absent key, which is 0 for
        // Primitive.
        _manualEta = data.getLong(Helpers.staticString("manual_eta"));
        GPrimitive phases = data.get(Helpers.staticString("chat_enabled_phases"));
        // A missing chat_enabled_phases key gives zero iterations and an empty list.
        for (int ii = 0, count = (null == phases) ? 0 : phases.size(); ii < count; ++ii)
        {
            _chatEnabledPhases.addElement(phases.get(ii).getString());
        }
        GPrimitive arrival = data.get(Helpers.staticString("arrival_data"));
        // Without arrival_data the arrival data stays null.
        if (null != arrival)
        {
            PickupArrivalDataLocal arrivalData = new PickupArrivalDataLocal();
            arrivalData.decode(arrival);
            _arrivalData = arrivalData;
        }
    }

    @Override public String getPhase() { return _phase; }
    @Override public void setPhase(String phase) { _phase = phase; }
    @Override public String getChatRoomId() { return _chatRoomId; }
    @Override public GArray<String> getChatEnabledPhases() { return _chatEnabledPhases; }
    public long getManualEta() { return _manualEta; }
    @Override public void setManualEta(long eta) { _manualEta = eta; }
    public GPickupArrivalData getCustomerArrivalData() { return _arrivalData; }
    @Override public void setCustomerArrivalData(GPickupArrivalData data) { _arrivalData = data; }

    /**
     * Equal when phase, chat room, chat phases and manual eta all match.
     */
    @Override
    public boolean isEqual(GCustomerPickup other)
    {
        if (!(other instanceof PickupImpl))
        {
            return false;
        }
        PickupImpl pickup = (PickupImpl)other;
        // Arrival data is not compared, so two pickups that differ only there count as equal.
        return Helpers.safeEquals(_phase, pickup._phase) && Helpers.safeEquals(_chatRoomId, pickup._chatRoomId)
            && (_manualEta == pickup._manualEta) && _chatEnabledPhases.equals(pickup._chatEnabledPhases);
    }

    private String _phase;
    private String _chatRoomId;
    private long _manualEta;
    private GVector<String> _chatEnabledPhases;
    private GPickupArrivalData _arrivalData;
}

/*
 * Holds an ETA-threshold trigger and converts it to and from JSON: decode fills the fields from
 * id, name, event and action, and encode writes them back in the same shape. The interface getters
 * return fixed values: type 7, no ticket, no auto send and no time constraint.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GAction;
import com.briroto.android.api.GRemoteTrigger;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

/**
 * Remote trigger kept on the server: runs its action once the sharer's ETA drops to the given
 * time. Same JSON shape as InviteGeoTrigger, with an "eta" rule.
 */
class RemoteEtaTrigger implements GRemoteTrigger, GPersistable
{
    private String _triggerId;
    private String _name;
    private long _eta;
    private boolean _active;
    private boolean _oneshot;
    private GAction _action;

    public RemoteEtaTrigger(String name, long eta, boolean active, boolean oneshot, GAction action)
    {
        // A new trigger gets a generated id at once; the no-argument constructor leaves every
        // field at its default until decode.
        _triggerId = Platform.generateDeviceId();
        _name = name;
        _eta = eta;
        _active = active;
        _oneshot = oneshot;
        _action = action;
    }

    /**
     * Constructor for decoding.
     */
    public RemoteEtaTrigger()
    {
    }

    public String getId() { return _triggerId; }
    public String getName() { return _name; }
    public int getType() { return 7; }
    public GTicket getTicket() { return null; }
    public boolean autoSend() { return false; }
    public GTimeConstraint getTimeConstraint() { return null; }

    public long getEta()
    {
        return _eta;
    }

    public GAction getAction()
    {
        return _action;
    }

    @Override
    public void decode(GPrimitive json)
    {
        _triggerId = json.getString(Helpers.staticString("id"));
        _name = json.getString(Helpers.staticString("name"));
        // A missing event or rule object leaves _active, _oneshot and _eta as they were.
        GPrimitive event = json.get(Helpers.staticString("event"));
        if (null != event)
        {
            _active = event.getBool(Helpers.staticString("active"));
            _oneshot = event.getBool(Helpers.staticString("oneshot"));
            GPrimitive rule = event.get(Helpers.staticString("rule"));
            if (null != rule)
            {
                // Only the eta value is read from the rule; the "type" that encode writes is not
                // checked.
                _eta = rule.getLong(Helpers.staticString("eta"));
            }
        }
        // The action is replaced only when present, so a missing action keeps the previous one.
        GPrimitive action = json.get(Helpers.staticString("action"));
        if (null != action)
        {
            _action = new ActionImpl();
            _action.decode(action);
        }
    }

    @Override
    public void encode(GPrimitive json, int format)
    {
        if (null != _triggerId)
        {
            json.put(Helpers.staticString("id"), _triggerId);
        }
        if (null != _name)
        {
            json.put(Helpers.staticString("name"), _name);
        }
        // Example: name "home", eta 300, active and oneshot true give
        // {"id":…,"name":"home","event":{"type":"eta","active":true,"oneshot":true,"rule":{"type":"eta_threshold","eta":300}},"action":{…}}.
        GPrimitive event = CoreFactory.createPrimitive(2);
        event.put(Helpers.staticString("type"), Helpers.staticString("eta"));
        event.put(Helpers.staticString("active"), _active);
        event.put(Helpers.staticString("oneshot"), _oneshot);
        GPrimitive rule = CoreFactory.createPrimitive(2);
        rule.put(Helpers.staticString("type"), Helpers.staticString("eta_threshold"));
        rule.put(Helpers.staticString("eta"), _eta);
        event.put(Helpers.staticString("rule"), rule);
        json.put(Helpers.staticString("event"), event);

        // The action key is always written, as an empty object when there is no action. Decoding
        // that gives an ActionImpl decoded from the empty object, not null.
        GPrimitive action = CoreFactory.createPrimitive(2);
        if (null != _action)
        {
            _action.encode(action, 0);
        }
        json.put(Helpers.staticString("action"), action);
    }
}

package com.briroto.android.lib;

import com.briroto.android.api.GDataRow;
import com.briroto.android.core.GPrimitive;

/**
 * One named value in a ticket's data timeline. The id is the time the value was set; the partner
 * id says whose value it is (0 for the ticket's own properties).
 */
class DataRowImpl implements GDataRow
{
    public DataRowImpl(long id, long partnerId, String name, GPrimitive value)
    {
        // The id is the time the value was set, so ordering rows by id orders them in time.
        _id = id;
        _partnerId = partnerId;
        _name = name;
        _value = value;
    }

    @Override
    public long getId()
    {
        return _id;
    }

    @Override
    public long getPartnerId()
    {
        return _partnerId;
    }

    @Override
    public String getName()
    {
        return _name;
    }

    @Override
    public GPrimitive getValue()
    {
        return _value;
    }

    private long _id;
    private long _partnerId;
    private String _name;
    private GPrimitive _value;
}

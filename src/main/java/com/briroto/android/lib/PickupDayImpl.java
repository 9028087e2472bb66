package com.briroto.android.lib;

import com.briroto.android.api.GPickupDay;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * A store's pickup hours for one day: either a plain text, or an object with "open" and "close"
 * times (and an optional text).
 */
class PickupDayImpl implements GPickupDay
{
    /**
     * The plain-text form leaves open and close null.
     */
    public PickupDayImpl(String text)
    {
        _text = text;
    }

    /**
     * details must not be null. Each field is whatever getString returns for its key.
     */
    public PickupDayImpl(GPrimitive details)
    {
        _text = details.getString(Helpers.staticString("text"));
        _open = details.getString(Helpers.staticString("open"));
        _close = details.getString(Helpers.staticString("close"));
    }

    public String getText() { return _text; }
    public String getOpen() { return _open; }
    public String getClose() { return _close; }

    private String _text;
    private String _open;
    private String _close;
}

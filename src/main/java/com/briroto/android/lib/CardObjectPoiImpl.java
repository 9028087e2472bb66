/*
 * Card object of type "poi" that keeps the point of interest in its own field; setPoi does not
 * touch the inherited data, which stays whatever was set separately.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPoi;
import com.briroto.android.hal.Helpers;

/**
 * A point of interest attached to a card.
 */
class CardObjectPoiImpl extends CardObjectImpl implements GCardObjectPoiPrivate
{
    public CardObjectPoiImpl()
    {
        setType(Helpers.staticString("poi"));
    }

    public CardObjectPoiImpl(GPoi poi)
    {
        this();
        setPoi(poi);
    }

    @Override
    public void setPoi(GPoi poi)
    {
        _poi = poi;
    }

    public GPoi getPoi()
    {
        return _poi;
    }

    private GPoi _poi;
}

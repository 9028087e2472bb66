/*
 * Exposes a postal address as six separate string getters, with two street lines.
 */
package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * A postal address.
 */
public interface GAddress extends GCommon
{
    public String getLine1();
    public String getLine2();
    public String getCity();
    public String getState();
    public String getZip();
    public String getCountry();
}

/*
 * Holds the six parts of a postal address given to the constructor and returns each one through
 * the matching GAddress getter. No method in the class changes them afterwards, so an instance
 * reads the same for its whole life.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GAddress;

//-------------------------------------------------------------------------------------------------
class AddressImpl implements GAddress
{
    //---------------------------------------------------------------------------------------------
    // Public methods
    //---------------------------------------------------------------------------------------------
    public AddressImpl(String line1, String line2, String city, String state, String zip, String country)
    {
        // Each argument is stored exactly as passed, with no checks, trimming or defaults, so a
        // null part stays null.
        this.line1 = line1;
        this.line2 = line2;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.country = country;
    }

    //---------------------------------------------------------------------------------------------
    // GAddress methods
    //---------------------------------------------------------------------------------------------
    @Override
    public String getLine1()
    {
        // Each getter returns the stored reference directly, so a part passed as null comes back
        // as null.
        return this.line1;
    }

    @Override
    public String getLine2()
    {
        return this.line2;
    }

    @Override
    public String getCity()
    {
        return this.city;
    }

    @Override
    public String getState()
    {
        return this.state;
    }

    @Override
    public String getZip()
    {
        return this.zip;
    }

    @Override
    public String getCountry()
    {
        return this.country;
    }

    //---------------------------------------------------------------------------------------------
    // Private data
    //---------------------------------------------------------------------------------------------
    private String line1, line2, city, state, zip, country;
}

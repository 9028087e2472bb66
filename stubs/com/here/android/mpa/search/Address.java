// Stand-in for HERE's Android SDK type com.here.android.mpa.search.Address.
package com.here.android.mpa.search;

/**
 * A postal address; every part may be empty.
 */
public class Address {
    private String text = "";
    private String houseNumber = "";
    private String street = "";
    private String district = "";
    private String city = "";
    private String county = "";
    private String state = "";
    private String postalCode = "";
    private String countryCode = "";
    private String countryName = "";

    public Address() {
    }

    public String getText() { return text; }
    public Address setText(String v) { text = nn(v); return this; }
    public String getHouseNumber() { return houseNumber; }
    public Address setHouseNumber(String v) { houseNumber = nn(v); return this; }
    public String getStreet() { return street; }
    public Address setStreet(String v) { street = nn(v); return this; }
    public String getDistrict() { return district; }
    public Address setDistrict(String v) { district = nn(v); return this; }
    public String getCity() { return city; }
    public Address setCity(String v) { city = nn(v); return this; }
    public String getCounty() { return county; }
    public Address setCounty(String v) { county = nn(v); return this; }
    public String getState() { return state; }
    public Address setState(String v) { state = nn(v); return this; }
    public String getPostalCode() { return postalCode; }
    public Address setPostalCode(String v) { postalCode = nn(v); return this; }
    public String getCountryCode() { return countryCode; }
    public Address setCountryCode(String v) { countryCode = nn(v); return this; }
    public String getCountryName() { return countryName; }
    public Address setCountryName(String v) { countryName = nn(v); return this; }

    private static String nn(String v) {
        return v == null ? "" : v;
    }

    @Override
    public String toString() {
        return text;
    }
}

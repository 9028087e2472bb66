/*
 * Holds one candidate destination: a name, optional extra info, coordinates and a DestinationType,
 * plus flags for selection and processing. All constructors pass through the private one, which
 * starts distance and bearing as NaN until setDistanceAndBearingFromLocation computes them against
 * an origin. getDescription, toString and toPlace turn the data into display text or a GPlace, and
 * isBasicallyTheSameAs matches duplicates. It is Parcelable, writing and reading every field in
 * one fixed order.
 */
package com.briroto.android.briroto.sendwizard.destination;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.briroto.BrirotoHelpers;
import com.briroto.android.hal.Helpers;
import com.briroto.android.intent.Place;
import com.briroto.android.lib.Location;

public class PlaceBuilder implements Parcelable {

    /**
     * Defaults shared by every constructor: distance and bearing stay NaN until computed, and a
     * new place is selectable but neither selected nor processing.
     */
    private PlaceBuilder()
    {
        m_distance     = Float.NaN;
        m_bearing      = Float.NaN;
        m_selected     = false;
        m_selectable   = true;
        m_processing   = false;
    }

    /**
     * Type is left null, so getDescription skips the MAP and ACTIVE branches; with null extra info
     * it returns the name.
     */
    public PlaceBuilder(GPlace place) {
        this(place.getName(), null, place.getLatitude(), place.getLongitude(), null, true);
    }

    public PlaceBuilder(Place place) {
        this(place.getName(), null, place.getLatitude(), place.getLongitude(), null, true);
    }

    public PlaceBuilder(String name, String additionalInfo, double lat, double lng, DestinationType type) {
        this(name, additionalInfo, lat, lng, type, true);
    }

    /**
     * Every public constructor ends here; this() runs first so the defaults apply before the
     * fields are set, and selectable then overrides its default.
     */
    public PlaceBuilder(String name, String additionalInfo, double lat, double lng, DestinationType type, boolean selectable)
    {
        this();
        m_name           = name;
        m_additionalInfo = additionalInfo;
        m_lat            = lat;
        m_lng            = lng;
        m_type           = type;
        m_selectable     = selectable;
    }

    public String getName()                 { return m_name; }
    public String getAdditionalInfo()       { return m_additionalInfo; }
    public DestinationType getType()        { return m_type; }
    public boolean isSelectable()           { return m_selectable; }
    public boolean isSelected()             { return m_selected; }

    public boolean isUndergoingProcessing() { return m_processing; }

    public float getDistance() { return m_distance; }
    public float getBearing()  { return m_bearing; }

    public double getLatitude()  { return m_lat; }
    public double getLongitude() { return m_lng; }

    /**
     * Validity comes from Location.isValid; it gates both toPlace and the distance calculation.
     */
    public boolean isValidLocation() {
        return (Location.isValid(m_lat, m_lng));
    }

    public void setName(String name)                           { m_name = name; }
    public void setAdditionalInfo(String additionalInfo)       { m_additionalInfo = additionalInfo; }
    public void setSelected(boolean selected)                  { m_selected = selected; }
    public void setUndergoingProcessing(boolean processing)    { m_processing = processing; }
    public void setLatitude(double lat)                        { m_lat = lat; }
    public void setLongitude(double lng)                       { m_lng = lng; }
    public void setDistanceAndBearingFromLocation(double lat, double lng) { calculateDistanceAndBearing(lat, lng); }

    /**
     * Picks display text by type: MAP shows raw coordinates, e.g. lat 51.5 and lng -0.12 give
     * "51.5 -0.12"; ACTIVE shows the name even if null; other types prefer non-empty extra info,
     * then a non-empty name, else an empty string.
     */
    public String getDescription() {

        if (DestinationType.MAP == m_type) {
            return "" + m_lat + " " + m_lng;
        } else if (DestinationType.ACTIVE == m_type) {
            return m_name;
        } else if (!TextUtils.isEmpty(m_additionalInfo)) {
            return m_additionalInfo;
        } else if (!TextUtils.isEmpty(m_name)) {
            return m_name;
        }

        return "";
    }

    /**
     * Returns null instead of a GPlace when the coordinates are not valid, so callers must check
     * the result.
     */
    public GPlace toPlace() {
        return (isValidLocation() ? BrirotoFactory.createPlace(m_lat, m_lng, m_name) : null);
    }

    /**
     * A null name prints as "null" through string concatenation.
     */
    @Override
    public String toString() {
        return m_name + " " + BrirotoHelpers.cleanAddress(m_additionalInfo);
    }

    /**
     * Coordinates are compared with exact double ==, so a difference in the last digit, or a NaN
     * on either side, makes the places distinct; equalsIgnoreCase against a null field of this
     * place is false.
     */
    public boolean isBasicallyTheSameAs(PlaceBuilder other) {
        // Same if the name or additional info matches ignoring case and the location is identical.
        if ((Helpers.safeStr(other.getName()).equalsIgnoreCase(m_name)
                || Helpers.safeStr(other.getAdditionalInfo()).equalsIgnoreCase(m_additionalInfo))
                && (other.getLatitude() == m_lat && other.getLongitude() == m_lng)) {
            return true;
        }
        return false;
    }

    /**
     * The arguments are the origin; distanceBetween writes metres to results[0] and the initial
     * bearing in degrees to results[1], from the origin to this place. If this place's coordinates
     * are invalid nothing is written, so earlier values, NaN at first, remain.
     */
    private void calculateDistanceAndBearing(double lat, double lng) {
        if (Location.isValid(m_lat, m_lng)) {
            float[] results = new float[2];
            android.location.Location.distanceBetween(lat, lng, m_lat, m_lng, results);
            m_distance = results[0];
            m_bearing = results[1];
        }
    }

    private String     m_name;
    private String     m_additionalInfo;
    /**
     * NaN until a distance has been calculated; m_bearing follows the same rule.
     */
    private float      m_distance;
    private float      m_bearing;
    private boolean    m_selected;
    private boolean    m_selectable;
    /**
     * May be null for places built from a GPlace or a Place.
     */
    private DestinationType  m_type;
    private boolean    m_processing;

    private double m_lat;
    private double m_lng;


    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }


    //-----------------
    // PARCELABLE CODE
    //-----------------

    public PlaceBuilder(Parcel in) {
        this();

        // Fields are read in exactly the order writeToParcel writes them; changing one side
        // without the other shifts every later field.
        m_name = in.readString();
        m_additionalInfo = in.readString();

        m_distance = in.readFloat();
        m_bearing = in.readFloat();

        m_lat = in.readDouble();
        m_lng = in.readDouble();

        // The enum travels as a Serializable, which also carries a null type.
        m_type = (DestinationType)in.readSerializable();

        // Each boolean travels as one byte, nonzero meaning true.
        m_selected = 0 != in.readByte();
        m_selectable = 0 != in.readByte();
        m_processing = 0 != in.readByte();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_name);
        dest.writeString(m_additionalInfo);

        dest.writeFloat(m_distance);
        dest.writeFloat(m_bearing);

        dest.writeDouble(m_lat);
        dest.writeDouble(m_lng);

        dest.writeSerializable(m_type);

        dest.writeByte((byte) (m_selected ? 1 : 0));
        dest.writeByte((byte) (m_selectable ? 1 : 0));
        dest.writeByte((byte) (m_processing ? 1 : 0));
    }

    /**
     * Required by Parcelable; rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<PlaceBuilder> CREATOR = new Parcelable.Creator<PlaceBuilder>() {
        @Override
        public PlaceBuilder createFromParcel(Parcel in) {
            return new PlaceBuilder(in);
        }

        @Override
        public PlaceBuilder[] newArray(int size) {
            return new PlaceBuilder[size];
        }
    };

}

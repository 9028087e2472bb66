/*
 * Converts one routing link into a RoadElement. The private constructor copies the link's values
 * into fields, mapping its string attribute tags to RoadElement.Attribute values and its flat
 * coordinate list to GeoCoordinate points. create then hands the filled builder to the static
 * converter. The converter must be installed through setFactory before create is called, because
 * createElement calls it without a null check. Several getters return fixed values rather than
 * link data, and equals and hashCode compare all ten instance fields.
 */
package app.geo.core;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.internal.restrouting.Link;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * Holds the road data of a route link and turns it into a road element.
 */
public class RoadElementBuilder {
    /**
     * The constructor always replaces this null with the set built by readAttributes, so a built
     * instance holds a set that may be empty.
     */
    private EnumSet<RoadElement.Attribute> attributes = null;
    private String name;
    private String number;
    private int roadClass;
    private List<GeoCoordinate> shape;
    /**
     * Boxed, so a missing value from the link can be kept; getElevation unboxes it and throws
     * NullPointerException when it is null.
     */
    private Double elevation;
    private Double speed;
    /**
     * Must be non-null, because the constructor calls longValue on it to compute timestamp.
     */
    private Double travelTime;
    private float length;
    private Date timestamp;

    /**
     * Shared by every instance; setFactory sets it and createElement reads it.
     */
    private static Converter<RoadElement, RoadElementBuilder> factory;

    /**
     * toAttribute compares against these values exactly, case included (for example "HOVLane"), so
     * a tag with different spelling or case matches nothing.
     */
    private static enum RoadAttributeTag {
        BOAT_FERRY("boatFerry"),
        DIRT_ROAD("dirtRoad"),
        FOUR_WHEEL_DRIVE("fourWheelDrive"),
        GATED_AREA("gatedArea"),
        HOV_LANE("HOVLane"),
        MOTORWAY("motorway"),
        NO_THROUGH_ROAD("noThroughRoad"),
        PARK("park"),
        PRIVATE_ROAD("privateRoad"),
        RAIL_FERRY("railFerry"),
        SCENIC("scenic"),
        STAIRS("stairs"),
        STATION("station"),
        TOLLROAD("tollroad"),
        TUNNEL("tunnel"),
        UNPAVED("unpaved"),
        BUILT_UP_AREA("builtUpArea");

        private String value;

        private RoadAttributeTag(String tag) {
            value = tag;
        }

        public String getValue() {
            return value;
        }
    }

    static {
        // Runs once, when the class is first initialized, before any converter can be set.
        ClassRegistry.register(RoadElement.class);
    }

    /**
     * Sets the converter used to create RoadElement instances.
     */
    public static void setFactory(Factory<RoadElement, RoadElementBuilder> factory,
                                  Converter<RoadElement, RoadElementBuilder> converter) {
        // Only the converter is stored, and it replaces any earlier one for all later create
        // calls.
        RoadElementBuilder.factory = converter;
    }

    private RoadElementBuilder(final Link link,
                               final long startTimestamp,
                               final long endTimestamp) {
        // Field order is free except that travelTime must be assigned before timestamp, which
        // reads it.
        this.attributes = readAttributes(link);
        this.name = link.g();
        this.number = link.h();
        this.length = link.j().floatValue();
        this.roadClass = link.a().a();
        this.elevation = link.c();
        this.shape = toGeoCoordinates(link.i());
        this.speed = link.e();
        this.travelTime = link.f();
        // The timestamp in milliseconds is startTimestamp plus (endTimestamp minus travelTime)
        // times 1000. For example, start 5000, end 90 and travel time 30.0 give 5000 + 60 * 1000 =
        // 65000. longValue drops the fraction of travelTime, so 30.9 acts like 30.
        this.timestamp = new Date(startTimestamp + ((endTimestamp - this.travelTime.longValue()) * 1000L));
    }

    public EnumSet<RoadElement.Attribute> getAttributes() {
        return this.attributes;
    }

    /**
     * This method and the ones after it for lane count, form of way, divided and pedestrian return
     * fixed answers that do not depend on the link.
     */
    public RoadElement.PluralType getPluralType() {
        return RoadElement.PluralType.NONE;
    }

    public int getLaneCount() {
        return 0;
    }


    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }

    public float getLength() {
        return this.length;
    }

    public int getRoadClass() {
        return roadClass;
    }

    public RoadElement.FormOfWay getFormOfWay() {
        return RoadElement.FormOfWay.UNDEFINED;
    }

    public boolean isDivided() {
        return false;
    }

    public boolean isPedestrian() {
        return false;
    }

    public List<GeoCoordinate> getShape() {
        return shape;
    }

    public double getElevation() {
        return elevation;
    }

    public Date getTimestamp() {
        // Returns a copy, so a caller cannot change the stored time through the returned Date.
        return new Date(this.timestamp.getTime());
    }

    /**
     * Compares all ten fields with null-safe checks. Because of the exact-class test, a subclass
     * instance is never equal to a RoadElementBuilder.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (RoadElementBuilder.class != obj.getClass()) {
            return false;
        }
        RoadElementBuilder other = (RoadElementBuilder) obj;
        if (attributes == null) {
            if (other.attributes != null) {
                return false;
            }
        } else if (!attributes.equals(other.attributes)) {
            return false;
        }
        if (roadClass != other.roadClass) {
            return false;
        }
        if (shape == null) {
            if (other.shape != null) {
                return false;
            }
        } else if (!shape.equals(other.shape)) {
            return false;
        }
        if (elevation == null) {
            if (other.elevation != null) {
                return false;
            }
        } else if (!elevation.equals(other.elevation)) {
            return false;
        }
        if (speed == null) {
            if (other.speed != null) {
                return false;
            }
        } else if (!speed.equals(other.speed)) {
            return false;
        }
        if (travelTime == null) {
            if (other.travelTime != null) {
                return false;
            }
        } else if (!travelTime.equals(other.travelTime)) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (number == null) {
            if (other.number != null) {
                return false;
            }
        } else if (!number.equals(other.number)) {
            return false;
        }
        // floatToIntBits makes NaN equal to NaN and makes 0.0f differ from -0.0f, which matches
        // how hashCode treats length.
        if (Float.floatToIntBits(length) != Float.floatToIntBits(other.length)) {
            return false;
        }
        if (timestamp == null) {
            if (other.timestamp != null) {
                return false;
            }
        } else if (!timestamp.equals(other.timestamp)) {
            return false;
        }
        return true;
    }

    /**
     * Combines the same fields as equals, in the same order, so equal builders get equal hashes.
     * The result starts at 1 and each field adds 31 times the running value.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((attributes == null) ? 0 : attributes.hashCode());
        result = prime * result + roadClass;
        result = prime * result + ((shape == null) ? 0 : shape.hashCode());
        result = prime * result + ((elevation == null) ? 0 : elevation.hashCode());
        result = prime * result + ((speed == null) ? 0 : speed.hashCode());
        result = prime * result + ((travelTime == null) ? 0 : travelTime.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((number == null) ? 0 : number.hashCode());
        result = prime * result + Float.floatToIntBits(length);
        result = prime * result + ((timestamp == null) ? 0 : timestamp.hashCode());
        return result;
    }

    /**
     * Builds from the link and converts in one step, so callers never hold the builder itself.
     */
    public static RoadElement create(final Link link,
                                     final long startTimestamp,
                                     final long endTimestamp) {
        return createElement(new RoadElementBuilder(link, startTimestamp, endTimestamp));
    }

    /**
     * Each tag goes through toAttribute and unknown tags are dropped. The EnumSet removes
     * duplicates, so "dirtRoad" and "unpaved" together yield a single DIRT_ROAD.
     */
    private EnumSet<RoadElement.Attribute> readAttributes(final Link link) {
        EnumSet<RoadElement.Attribute> attributesArray = EnumSet.noneOf(RoadElement.Attribute.class);
        // The link's attribute collection must not be null, or the for-each loop throws
        // NullPointerException.
        for (final String attribute : link.b()) {
            final RoadElement.Attribute value = toAttribute(attribute);
            if (value != null) {
                attributesArray.add(value);
            }
        }
        return attributesArray;
    }

    /**
     * Several tags share one attribute; for example, gatedArea, noThroughRoad and privateRoad all
     * give NO_THROUGH_TRAFFIC. An unmatched tag returns null, and a null argument makes
     * contentEquals throw NullPointerException.
     */
    private static RoadElement.Attribute toAttribute(final String android) {
        if (RoadAttributeTag.BOAT_FERRY.getValue().contentEquals(android)) {
            return RoadElement.Attribute.FERRY;
        } else if (RoadAttributeTag.DIRT_ROAD.getValue().contentEquals(android)) {
            return RoadElement.Attribute.DIRT_ROAD;
        } else if (RoadAttributeTag.FOUR_WHEEL_DRIVE.getValue().contentEquals(android)) {
            return RoadElement.Attribute.DIRT_ROAD;
        } else if (RoadAttributeTag.GATED_AREA.getValue().contentEquals(android)) {
            return RoadElement.Attribute.NO_THROUGH_TRAFFIC;
        } else if (RoadAttributeTag.HOV_LANE.getValue().contentEquals(android)) {
            return RoadElement.Attribute.CARPOOL;
        } else if (RoadAttributeTag.MOTORWAY.getValue().contentEquals(android)) {
            return RoadElement.Attribute.HIGHWAY;
        } else if (RoadAttributeTag.NO_THROUGH_ROAD.getValue().contentEquals(android)) {
            return RoadElement.Attribute.NO_THROUGH_TRAFFIC;
        } else if (RoadAttributeTag.PARK.getValue().contentEquals(android)) {
            return RoadElement.Attribute.EXPLICATION;
        } else if (RoadAttributeTag.PRIVATE_ROAD.getValue().contentEquals(android)) {
            return RoadElement.Attribute.NO_THROUGH_TRAFFIC;
        } else if (RoadAttributeTag.RAIL_FERRY.getValue().contentEquals(android)) {
            return RoadElement.Attribute.CAR_SHUTTLE_TRAIN;
        } else if (RoadAttributeTag.SCENIC.getValue().contentEquals(android)) {
            return RoadElement.Attribute.EXPLICATION;
        } else if (RoadAttributeTag.STAIRS.getValue().contentEquals(android)) {
            return RoadElement.Attribute.EXPLICATION;
        } else if (RoadAttributeTag.STATION.getValue().contentEquals(android)) {
            return RoadElement.Attribute.EXPLICATION;
        } else if (RoadAttributeTag.TOLLROAD.getValue().contentEquals(android)) {
            return RoadElement.Attribute.TOLLROAD;
        } else if (RoadAttributeTag.TUNNEL.getValue().contentEquals(android)) {
            return RoadElement.Attribute.TUNNEL;
        } else if (RoadAttributeTag.UNPAVED.getValue().contentEquals(android)) {
            return RoadElement.Attribute.DIRT_ROAD;
        } else if (RoadAttributeTag.BUILT_UP_AREA.getValue().contentEquals(android)) {
            return RoadElement.Attribute.URBAN;
        } else {
            return null;
        }
    }

    /**
     * Reads the values two at a time as latitude then longitude; a null list gives an empty
     * result.
     */
    private List<GeoCoordinate> toGeoCoordinates(final List<Double> shape) {
        final List<GeoCoordinate> coordinates = new ArrayList<GeoCoordinate>();
        if (shape != null) {
            // the shape is a flat list of latitude/longitude pairs
            for (int i = 0; i < shape.size() - 1; i++, i++) {
                coordinates.add(new GeoCoordinate(shape.get(i), shape.get(i + 1)));
            }
        }
        return coordinates;
    }

    private static RoadElement createElement(final RoadElementBuilder builder) {
        // A null builder gives null; otherwise the static converter must already be set, or this
        // throws NullPointerException.
        return builder != null ? factory.convert(builder) : null;
    }
}

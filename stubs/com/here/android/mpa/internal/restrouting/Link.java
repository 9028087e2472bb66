// Stand-in for HERE's Android SDK type com.here.android.mpa.internal.restrouting.Link.
package com.here.android.mpa.internal.restrouting;

import java.util.ArrayList;
import java.util.List;

/**
 * One link of a REST routing response. The short accessor names are the ones the routing reader
 * calls: a() functional class, b() attribute tags, c() elevation, e() speed (m/s), f() travel time
 * (s), g() road name, h() road number, i() shape as flat lat/lon pairs, j() length (m).
 */
public class Link {
    /**
     * The functional class holder; a() is the class number (1 = main roads .. 5 = local roads).
     */
    public static class FunctionalClass {
        private final int value;

        public FunctionalClass(int value) {
            this.value = value;
        }

        public int a() {
            return value;
        }
    }

    private final FunctionalClass functionalClass;
    private final List<String> attributes;
    private final Double elevation;
    private final Double speed;
    private final Double travelTime;
    private final String name;
    private final String number;
    private final List<Double> shape;
    private final Number length;

    public Link(int functionalClass, List<String> attributes, Double elevation, Double speed, Double travelTime,
                String name, String number, List<Double> shape, Number length) {
        this.functionalClass = new FunctionalClass(functionalClass);
        this.attributes = attributes == null ? new ArrayList<String>() : new ArrayList<>(attributes);
        this.elevation = elevation;
        this.speed = speed;
        this.travelTime = travelTime;
        this.name = name;
        this.number = number;
        this.shape = shape;
        this.length = length;
    }

    public FunctionalClass a() {
        return functionalClass;
    }

    public Iterable<String> b() {
        return attributes;
    }

    public Double c() {
        return elevation;
    }

    public Double e() {
        return speed;
    }

    public Double f() {
        return travelTime;
    }

    public String g() {
        return name;
    }

    public String h() {
        return number;
    }

    public List<Double> i() {
        return shape;
    }

    public Number j() {
        return length;
    }
}

// Stand-in for HERE's Android SDK type com.here.android.mpa.common.RoadElement.
package com.here.android.mpa.common;

import app.geo.core.Converter;
import app.geo.core.RoadElementBuilder;

import java.util.Date;
import java.util.EnumSet;

/**
 * A stretch of road on a route, backed by the internal RoadElementBuilder.
 */
public class RoadElement {
    public enum Attribute {
        CARPOOL, CAR_SHUTTLE_TRAIN, DIRT_ROAD, EXPLICATION, FERRY, HIGHWAY, NO_THROUGH_TRAFFIC, TOLLROAD, TUNNEL, URBAN
    }

    public enum FormOfWay {
        UNDEFINED, MOTORWAY, MULTI_CARRIAGEWAY, SINGLE_CARRIAGEWAY, ROUNDABOUT, ROUNDABOUT_INTERIOR, SLIP_ROAD, PEDESTRIAN_ZONE
    }

    public enum PluralType {
        NONE, MULTIPLE_CARRIAGEWAY, PARALLEL_ROAD
    }

    static {
        RoadElementBuilder.setFactory(null, new Converter<RoadElement, RoadElementBuilder>() {
            @Override
            public RoadElement convert(RoadElementBuilder builder) {
                return new RoadElement(builder);
            }
        });
    }

    private final RoadElementBuilder impl;

    RoadElement(RoadElementBuilder impl) {
        this.impl = impl;
    }

    public EnumSet<Attribute> getAttributes() {
        return impl.getAttributes();
    }

    public FormOfWay getFormOfWay() {
        return impl.getFormOfWay();
    }

    public PluralType getPluralType() {
        return impl.getPluralType();
    }

    public Date getStartTime() {
        return impl.getTimestamp();
    }
}

// Stand-in for HERE's Android SDK type com.here.android.mpa.mapping.PositionIndicator.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.Image;

/**
 * The current-position marker of a map: visibility, icon and accuracy circle flag.
 */
public class PositionIndicator {
    private boolean visible;
    private boolean accuracyIndicatorVisible = true;
    private Image marker;

    public PositionIndicator() {
    }

    public boolean isVisible() {
        return visible;
    }

    public PositionIndicator setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isAccuracyIndicatorVisible() {
        return accuracyIndicatorVisible;
    }

    public PositionIndicator setAccuracyIndicatorVisible(boolean visible) {
        this.accuracyIndicatorVisible = visible;
        return this;
    }

    public Image getMarker() {
        return marker;
    }

    public PositionIndicator setMarker(Image marker) {
        this.marker = marker;
        return this;
    }
}

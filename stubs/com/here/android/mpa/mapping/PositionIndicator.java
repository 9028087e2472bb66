// Stand-in for HERE's Android SDK type com.here.android.mpa.mapping.PositionIndicator.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.Image;

/**
 * The current-position marker of a map: visibility and icon.
 */
public class PositionIndicator {
    private boolean visible;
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

    public Image getMarker() {
        return marker;
    }

    public PositionIndicator setMarker(Image marker) {
        this.marker = marker;
        return this;
    }
}

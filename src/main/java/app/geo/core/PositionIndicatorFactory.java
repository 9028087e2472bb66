/*
 * Keeps the context and the display that a position indicator belongs to.
 */
package app.geo.core;

import android.content.Context;

import com.here.android.mpa.mapping.PositionIndicator;

/**
 * Builds the position indicator of a display; it starts hidden.
 */
public class PositionIndicatorFactory {
    private final Context context;
    private final MapDisplay display;

    public PositionIndicatorFactory(Context context, MapDisplay display) {
        this.context = context;
        this.display = display;
    }

    /**
     * Builds a new PositionIndicator on each call and hides it before returning it, so it stays
     * invisible until a caller shows it.
     */
    public static PositionIndicator create(PositionIndicatorFactory factory) {
        PositionIndicator indicator = new PositionIndicator();
        indicator.setVisible(false);
        return indicator;
    }

    public Context getContext() {
        return context;
    }

    public MapDisplay getDisplay() {
        return display;
    }
}

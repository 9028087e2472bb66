package app.geo.core;

/**
 * Holds the render-time switches the map container applies between frames: whether tile
 * fade-in animations run, and for which scheme they were last set.
 */
public final class SettingsFactory {
    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final SettingsFactory instance = new SettingsFactory();
    /**
     * Animations run until applyAnimations turns them off; Tile.fadeAlpha reads this on every
     * draw.
     */
    private volatile boolean animationsEnabled = true;
    /**
     * Null until applyAnimations is first called.
     */
    private volatile String scheme;

    private SettingsFactory() {
    }

    public static SettingsFactory getInstance() {
        return instance;
    }

    public void applyAnimations(boolean enabled, String scheme) {
        this.animationsEnabled = enabled;
        this.scheme = scheme;
    }

    public boolean areAnimationsEnabled() {
        return animationsEnabled;
    }

    public String getScheme() {
        return scheme;
    }
}

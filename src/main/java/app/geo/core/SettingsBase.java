package app.geo.core;

/**
 * Base of the settings table: the names of the keys every table holds.
 */
public abstract class SettingsBase {
    /**
     * These values are also the placeholders TileLoader replaces in tile URL templates, so a key
     * and its placeholder must stay identical.
     */
    public static final String MAP_SCHEME = "MAP-SCHEME";
    public static final String PRIMARY_LANGUAGE = "PRIMARY-LANGUAGE";
    public static final String SECONDARY_LANGUAGE = "SECONDARY-LANGUAGE";
    /**
     * This spelling is the placeholder TileLoader looks for, including in "&pview="; change both
     * together.
     */
    public static final String GEOPOLITICAL_VIEW = "GEPOPLITICAL-VIEW";
    /** Base URL replacing the tile host part of the tile URL template, e.g. http://127.0.0.1:8080 */
    public static final String TILE_SERVER_URL = "TILE-SERVER-URL";
    /** Base URL of the places (discover, autosuggest, place details) service. */
    public static final String SEARCH_SERVER_URL = "SEARCH-SERVER-URL";
    /** Base URL of the reverse geocoding service. */
    public static final String GEOCODER_SERVER_URL = "GEOCODER-SERVER-URL";
}

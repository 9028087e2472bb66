package app.geo.core;

import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * Where a tile layer gets its tiles. Mode -1 is the base map in the scheme of the MAP-SCHEME
 * setting; mode 0 is an overlay with its own scheme, shown only within its zoom range. An empty
 * URL template means the map tile service of Settings2.
 */
public class TileSource {
    /** Seconds a downloaded tile stays fresh. */
    private static final int DEFAULT_EXPIRY_SECONDS = 7 * 24 * 3600;

    private final String urlTemplate;
    private final String scheme;
    private final int mode;
    /**
     * Defaults to 256 pixels, the same as TileCache's starting size.
     */
    private int tileSize = 256;
    private Integer theme;
    private int minZoom = 0;
    private int maxZoom = 20;
    /**
     * Defaults to 7 × 24 × 3600 = 604800 seconds, one week.
     */
    private int expirySeconds = DEFAULT_EXPIRY_SECONDS;

    public TileSource(String urlTemplate, String scheme, int mode) {
        this.urlTemplate = urlTemplate;
        this.scheme = scheme;
        this.mode = mode;
    }

    public void setTileSize(int tileSize) {
        this.tileSize = tileSize;
    }

    public int getTileSize() {
        return tileSize;
    }

    /**
     * The pixel density (ppi) tiles are asked for; null leaves it to the server.
     */
    public void setTheme(Integer theme) {
        this.theme = theme;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The scheme tiles are drawn in: the MAP-SCHEME setting for the base map.
     */
    public String getScheme() {
        // The base map always follows the setting. An overlay with no scheme of its own falls back
        // to the setting too.
        if (mode == -1 || TextUtils.isEmpty(scheme)) {
            return Settings2.peekInstance().getSetting(SettingsBase.MAP_SCHEME);
        }
        return scheme;
    }

    public String getTileUrl(int x, int y, int z) {
        String s = getScheme();
        // An empty template uses the service template sized for this source's tile size.
        String template = TextUtils.isEmpty(urlTemplate) ? Settings2.getTileUrl(s, tileSize) : urlTemplate;
        String url = TileLoader.buildUrl(template, x, y, z, s);
        if (theme != null) {
            // The density is added after placeholders are filled. Example: theme 320 gives
            // "&ppi=320", or "?ppi=320" when the URL has no query yet.
            url += (url.contains("?") ? "&" : "?") + "ppi=" + theme;
        }
        return url;
    }

    /**
     * A source that has tiles at hand returns them here; this one has none and leaves tiles to the
     * disk cache and the network.
     */
    public Bitmap getCachedBitmap(int x, int y, int z) {
        return null;
    }

    /**
     * Lifetime of a fetched tile in seconds.
     */
    public int getScale() {
        return expirySeconds;
    }

    /**
     * Tile edge in pixels, as a float for size maths.
     */
    public float getScaleFactor() {
        return tileSize;
    }

    public boolean isZoomAllowed(int zoom) {
        // Both bounds are inclusive; by default zooms 0 to 20 are allowed.
        return zoom >= minZoom && zoom <= maxZoom;
    }
}

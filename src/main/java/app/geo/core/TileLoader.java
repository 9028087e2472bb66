/*
 * Turns a tile URL template into the address of one tile by replacing placeholder words with the
 * zoom, column and row, a server number, the scheme, the access key pair and Settings2 values.
 * Settings values and keys pass through encode, which maps null to an empty string. The optional
 * geopolitical view and the tile server base are applied last.
 */
package app.geo.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Fills a tile URL template (see Settings2.getTileUrl) for one tile. When the TILE-SERVER-URL
 * setting holds a base URL, it replaces the scheme and host part in front of "/maptile/".
 */
public final class TileLoader {
    private TileLoader() {
    }

    public static String buildUrl(String template, int x, int y, int z, String scheme) {
        Settings2 settings = Settings2.peekInstance();
        String url = template.replace("ZOOM", Integer.toString(z)).replace("COL", Integer.toString(x))
                .replace("ROW", Integer.toString(y));
        // The server number cycles from 1 to 4 with x+y: x=3 and y=6 give 9 % 4 = 1, so the number
        // is 2.
        url = url.replace("SERVER-NUMBER", Integer.toString(1 + (x + y) % 4))
                .replace("MAP-SCHEME", StringUtils.orEmpty(scheme))
                .replace("HERE-APP-ID", encode(accessKeyId()))
                .replace("HERE-APP-TOKEN", encode(accessKeySecret()))
                .replace("PRIMARY-LANGUAGE", encode(settings.getSetting(SettingsBase.PRIMARY_LANGUAGE)))
                .replace("SECONDARY-LANGUAGE", encode(settings.getSetting(SettingsBase.SECONDARY_LANGUAGE)));
        String view = settings.getSetting(SettingsBase.GEOPOLITICAL_VIEW);
        if (view == null || view.isEmpty()) {
            // The longer pattern goes first, because removing the bare placeholder first would
            // leave an empty "&pview=" in the query.
            url = url.replace("&pview=GEPOPLITICAL-VIEW", "").replace("GEPOPLITICAL-VIEW", "");
        } else {
            url = url.replace("GEPOPLITICAL-VIEW", encode(view));
        }
        String base = settings.getSetting(SettingsBase.TILE_SERVER_URL);
        int path = url.indexOf("/maptile/");
        if (base != null && !base.isEmpty() && path >= 0) {
            // A trailing slash on the base is dropped so the join keeps a single slash: "base/"
            // plus "/maptile/..." becomes "base/maptile/...".
            url = (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + url.substring(path);
        }
        return url;
    }

    /**
     * The configured access key id: ClientInfo's when set, else the app's manifest value.
     */
    static String accessKeyId() {
        String id = ClientInfo.getAccessKeyId();
        return id.isEmpty() ? EchoResponse.getInstance().getAccessKeyId() : id;
    }

    /**
     * Uses the same fallback as accessKeyId: an empty ClientInfo secret means EchoResponse's
     * secret is used.
     */
    static String accessKeySecret() {
        String secret = ClientInfo.getAccessKeySecret();
        return secret.isEmpty() ? EchoResponse.getInstance().getAccessKeySecret() : secret;
    }

    /**
     * UTF-8 is always supported, so the catch branch only satisfies the checked exception; spaces
     * are encoded as "+".
     */
    static String encode(String value) {
        try {
            return URLEncoder.encode(StringUtils.orEmpty(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return StringUtils.orEmpty(value);
        }
    }
}

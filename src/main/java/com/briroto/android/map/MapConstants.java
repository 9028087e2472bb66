package com.briroto.android.map;

/**
 * Keys and defaults of the map configuration and styles. The logo and padding keys are looked up
 * inside their own sub-primitives; speed values are the strings stored under the speed key.
 */
public class MapConstants
{
    // Configuration keys (map manager and layer configuration primitive).
    public static String CONFIGURATION_HYBRID_MODE_KEY() { return "hybrid_mode"; }
    /**
     * The value under this key is a sub-primitive passed on for configureLogo, which changes only
     * the keys present in it.
     */
    public static String CONFIGURATION_LOGO_KEY() { return "logo"; }
    /**
     * Minimum camera span in degrees, the same unit as CONFIGURATION_MINIMUM_SPAN_DEFAULT and
     * GMapRegion.capToMinimumSpan.
     */
    public static String CONFIGURATION_MINIMUM_SPAN_KEY() { return "minimum_span"; }
    public static String CONFIGURATION_SPEED_KEY() { return "speed"; }
    /**
     * These are values, not keys; they are stored under CONFIGURATION_SPEED_KEY. Compare them with
     * equals, because a parsed string is a different object.
     */
    public static String CONFIGURATION_SPEED_HIDDEN() { return "hidden"; }
    public static String CONFIGURATION_SPEED_KPH() { return "kph"; }
    public static String CONFIGURATION_SPEED_MPH() { return "mph"; }
    public static String CONFIGURATION_STALE_USER_MODE_KEY() { return "stale_user_mode"; }
    public static String CONFIGURATION_TEXT_SIZE_KEY() { return "text_size"; }

    // Logo keys (inside the logo configuration).
    public static String LOGO_ALPHA_KEY() { return "alpha"; }
    public static String LOGO_PACKED_PADDING_KEY() { return "packed_padding"; }
    public static String LOGO_PACKED_SIZE_KEY() { return "packed_size"; }
    public static String LOGO_POSITION_KEY() { return "position"; }

    // Padding keys (inside the padding configuration).
    public static String PADDING_BOTTOM_KEY() { return "bottom"; }
    /**
     * GMapProvider.setPadding reads these four keys from the padding sub-primitive.
     */
    public static String PADDING_LEFT_KEY() { return "left"; }
    public static String PADDING_RIGHT_KEY() { return "right"; }
    public static String PADDING_TOP_KEY() { return "top"; }

    // Style keys (user and ticket style primitives).
    public static String STYLE_BUBBLE_TEXT_COLOR_KEY() { return "bubble_text_color"; }
    public static String STYLE_DESTINATION_BUBBLE_VISIBLE_KEY() { return "destination_bubble_visible"; }
    /**
     * Colour keys take "#RRGGBB" strings; MCP holds the default colours.
     */
    public static String STYLE_DESTINATION_COLOR_KEY() { return "destination_color"; }
    public static String STYLE_DESTINATION_CUSTOM_LABEL_KEY() { return "destination_custom_label"; }
    public static String STYLE_DESTINATION_VISIBLE_KEY() { return "destination_visible"; }
    public static String STYLE_EXPIRED_COLOR_KEY() { return "expired_color"; }
    public static String STYLE_PRIMARY_COLOR_KEY() { return "primary_color"; }
    public static String STYLE_ROUTE_COLOR_KEY() { return "route_color"; }
    public static String STYLE_ROUTE_VISIBLE_KEY() { return "route_visible"; }
    public static String STYLE_ROUTE_WIDTH_KEY() { return "route_width"; }
    public static String STYLE_SECONDARY_COLOR_KEY() { return "secondary_color"; }
    public static String STYLE_SELF_DESTINATION_COLOR_KEY() { return "self_destination_color"; }
    public static String STYLE_SELF_EXPIRED_COLOR_KEY() { return "self_expired_color"; }
    public static String STYLE_SELF_ROUTE_COLOR_KEY() { return "self_route_color"; }
    public static String STYLE_SELF_TRAIL_COLOR_KEY() { return "self_trail_color"; }
    public static String STYLE_SELF_TRAIL_WIDTH_KEY() { return "self_trail_width"; }
    public static String STYLE_SELF_USER_ICON_COLOR_KEY() { return "self_user_icon_color"; }
    public static String STYLE_TRAIL_COLOR_KEY() { return "trail_color"; }
    public static String STYLE_TRAIL_VISIBLE_KEY() { return "trail_visible"; }
    public static String STYLE_TRAIL_WIDTH_KEY() { return "trail_width"; }
    public static String STYLE_USER_AVATAR_VISIBLE_KEY() { return "user_avatar_visible"; }
    public static String STYLE_USER_BUBBLE_VISIBLE_KEY() { return "user_bubble_visible"; }
    public static String STYLE_USER_ICON_COLOR_KEY() { return "user_icon_color"; }
    public static String STYLE_USER_ICON_VISIBLE_KEY() { return "user_icon_visible"; }
    public static String STYLE_USER_TRAVEL_MODE_VISIBLE_KEY() { return "user_travel_mode_visible"; }

    // Stock drawable identifiers (GMapProvider.getStockDrawable); the names of the plain drawables.
    public static String DRAWABLE_DEFAULT_AIRPLANE_COLORABLE() { return "marker_inflight_plain"; }
    /**
     * Pass these to GMapProvider.getStockDrawable; the colorable ones can then be tinted with
     * recolorDrawable.
     */
    public static String DRAWABLE_DEFAULT_ARROW_COLORABLE() { return "marker_arrow_plain"; }
    public static String DRAWABLE_DEFAULT_BUBBLE() { return "bubble_default"; }
    public static String DRAWABLE_DEFAULT_DESTINATION_COLORABLE() { return "marker_destination_plain"; }
    public static String DRAWABLE_DEFAULT_DOT_COLORABLE() { return "marker_dot_plain"; }

    // Default minimum camera span in degrees (about 550 m of latitude).
    public static double CONFIGURATION_MINIMUM_SPAN_DEFAULT() { return 0.005; }

    // Path z-indexes: inactive users' trails and routes are drawn below the active user's.
    public static float Z_INDEX_BACKGROUND() { return 1.0f; }
    /**
     * Set through GMapPath property 19; the higher value draws on top, so the active user's paths
     * cover the others.
     */
    public static float Z_INDEX_FOREGROUND() { return 2.0f; }
}

package com.briroto.android.map;

/**
 * Map control parameters: logo and alternate-view keys shared with the control, and the
 * default colours ("#RRGGBB") of the map styles.
 */
public class MCP
{
    // Logo type inside the logo configuration (1 light map, 2 satellite or hybrid map).
    public static String LOGO_TYPE_KEY() { return "type"; }

    // Alternate view data keys (view type 2).
    public static String ALT_VIEW_KEY_URL() { return "url"; }
    /**
     * Key in the same alternate view data as ALT_VIEW_KEY_URL.
     */
    public static String ALT_VIEW_KEY_INVITE_CODE() { return "invite_code"; }

    // Colours.
    public static String COLOR_BRIROTO_BLACK() { return "#000000"; }
    /**
     * All colours are "#RRGGBB" strings, the form GMapProvider.recolorDrawable takes.
     */
    public static String COLOR_BRIROTO_DARK_GREY() { return "#4D4D4D"; }
    public static String COLOR_BRIROTO_GREEN() { return "#4CAF50"; }
    public static String COLOR_BRIROTO_GREY() { return "#9E9E9E"; }
    public static String COLOR_BRIROTO_LIGHT_BLUE() { return "#03A9F4"; }
    public static String COLOR_BRIROTO_ORANGE() { return "#FF9800"; }
}

/*
 * Builds the query string that describes the running app, its device and its locale, reading each
 * value from Platform and from the given context holder. Only the app name and the device name
 * pass through Helpers.urlEncode, and the other values are appended exactly as they are returned.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

class AppInfoBuilder
{

    public static GContextHolder contextHolder;

    public static String buildAppQuery(GContextHolder contextHolder) {
        StringBuilder sb = new StringBuilder(0x200);
        sb.append("app=")
                .append(Helpers.urlEncode(Platform.getAppName(contextHolder.getContext())))
                .append("&ver=")
                .append(Platform.getAppVersion(contextHolder.getContext()))
                .append("&api=")
                .append(2)
                .append('.')
                .append(108)
                .append('.')
                .append(256)
                .append("&os=")
                .append(Platform.getOsName())
                .append("&osver=")
                .append(Platform.getOsVersion())
                .append("&device=")
                .append(Helpers.urlEncode(Platform.getDeviceName()))
                .append("&build=")
                .append(StaticConfig.BUILD_NAME)
                .append("&tz=");

        // Time zone offset written as [-]HH:MM
        long tz = Platform.secondsFromGMT();
        // Minutes are truncated toward zero, and hours and minutes are then made positive so the
        // sign is written only once. For example, tz = -19800 gives min = -330, hr = 5 and min =
        // 30, which is written as -05:30.
        long min = tz / 60;
        long hr = Math.abs(min / 60);
        min = Math.abs(min % 60L);
        // The sign is taken from tz rather than hr, so an offset under one hour keeps its sign: tz
        // = -1800 gives hr = 0 and is written as -00:30.
        if (tz < 0) {
            sb.append('-');
        }
        if (hr < 10) {
            sb.append('0');
        }
        sb.append(hr).append(':');
        if (min < 10) {
            sb.append('0');
        }
        sb.append(min).append("&locale=")
                .append(Platform.getLanguage())
                .append("&region=")
                .append(Platform.getRegion());
        return sb.toString();
    }
}

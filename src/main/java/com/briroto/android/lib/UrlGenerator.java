/*
 * Builds the link by appending each parameter that is present to the base URL, URL-encoding every
 * value. A null or empty base gives null. A missing ticket or ticket code, an empty return URL or
 * designation, and a null Briroto instance or empty API key each leave out their parameter.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.hal.Helpers;

/**
 * Builds the link another app opens to come back with a ticket:
 * <baseUrl>?ticket=<invite code>&return=<returnUrl>&designation=<designation>&api_key=<key>.
 */
class UrlGenerator
{
    public static String generateReturnUri(GBriroto briroto, String baseUrl, GTicket ticket, String returnUrl, String designation)
    {
        if (Helpers.isEmpty(baseUrl))
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(baseUrl);
        // The first parameter added starts with '?' unless the base already has a query. For
        // example, with code AB12, base "open" gives "open?ticket=AB12" and base "open?a=1" gives
        // "open?a=1&ticket=AB12".
        char sep = (-1 == baseUrl.indexOf('?')) ? '?' : '&';
        if ((null != ticket) && !Helpers.isEmpty(ticket.getCode()))
        {
            sb.append(sep).append("ticket=").append(Helpers.urlEncode(ticket.getCode()));
            // Once one parameter is written, every later one is joined with '&'.
            sep = '&';
        }
        if (!Helpers.isEmpty(returnUrl))
        {
            sb.append(sep).append("return=").append(Helpers.urlEncode(returnUrl));
            sep = '&';
        }
        if (!Helpers.isEmpty(designation))
        {
            sb.append(sep).append("designation=").append(Helpers.urlEncode(designation));
            sep = '&';
        }
        if ((null != briroto) && !Helpers.isEmpty(briroto.getApiKey()))
        {
            sb.append(sep).append("api_key=").append(Helpers.urlEncode(briroto.getApiKey()));
        }
        return sb.toString();
    }
}

package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class InflightUrlBuilder
{
    public static String buildInflightUrl(int type, String email, GPrimitive authData, String brirotoToken)
    {
        String glimpseUrl = null;

        // Only type 1 yields a URL; every other type returns null.
        if (1 == type)
        {
            // Start out with the briroto URL
            StringBuilder sb = new StringBuilder(256);
            sb.append(HandoffConstants.BRIROTO_INFLIGHT_ENTRY_POINT());
    
            // Track whether or not we've appended an '&' or '?' yet
            char sep = '?';

            // Has the user properly signed in?
            if (null != authData)
            {
                // Append flight information to the URL
                sb.append("/?dest=");
                // Flight fields are appended as stored, without URL encoding, unlike the token and
                // email.
                sb.append(authData.getString(Helpers.staticString("destination_airport_code")));

                sb.append("&flight=");
                sb.append(authData.getString(Helpers.staticString("airline_flight_no")));

                sb.append("&tail=");
                sb.append(authData.getString(Helpers.staticString("tail_number")));

                // If we have an airline code add it here
                String airline = authData.getString(Helpers.staticString("airline_code"));
                if (!Helpers.isEmpty(airline))
                {
                    sb.append("&airline=");
                    sb.append(airline);
                }
    
                // From this point forward we need &
                sep = '&';
            }

            // If there is an inflight authorization token attached
            if (false == Helpers.isEmpty(brirotoToken))
            {
                sb.append(sep);
                sb.append("token=");
                sb.append(Helpers.urlEncode(brirotoToken));

                // From this point forward we need &
                sep = '&';
            }

            // Append the gogo parameter if present
            if (!Helpers.isEmpty(email))
            {
                sb.append(sep);
                sb.append("gogo=");
                sb.append(Helpers.urlEncode(email));
            }

            // Note the URL
            glimpseUrl = sb.toString();
        }

        return glimpseUrl;
    }
}

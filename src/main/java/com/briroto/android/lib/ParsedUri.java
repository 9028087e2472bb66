package com.briroto.android.lib;

import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Holds the pieces of a URI string split out by parse(); any piece that is not found stays null.
 */
class ParsedUri implements GUri 
{
    /**
     * Construct a URI from a String
     *
     * @param uri   URI string
     */
    public ParsedUri(String uri)
    {
        uriString = uri;
    }

    /**
     * @see GUri#getAuthority()
     */
    @Override
    public String getAuthority()
    {
        return authority;
    }

    /**
     * @see GUri#getHost()
     */
    @Override
    public String getHost()
    {
        return host;
    }

    /**
     * @see GUri#getPath()
     */
    @Override
    public String getPath()
    {
        return path;
    }

    /**
     * @see GUri#getPort()
     */
    @Override
    public String getPort()
    {
        return port;
    }

    /**
     * @see GUri#getQuery()
     */
    @Override
    public String getQuery()
    {
        return query;
    }

    /**
     * @see GUri#getScheme()
     */
    @Override
    public String getScheme()
    {
        return scheme;
    }

    /**
     * @see GUri#getSegments()
     */
    @Override
    public GArray<String> getSegments()
    {
        return segments;
    }

    /**
     * @see GUri#getUriString()
     */
    @Override
    public String getUriString()
    {
        return uriString;
    }

    /**
     * Parse a string and create a GUri object
     *
     * @param uri   URL to be parsed
     * @return the parsed GUri object; parts that were not found stay null
     */
    public static GUri parse(String uri)
    {
        // Each step moves index1 forward and returns early once it passes the end of the string,
        // which leaves the later parts null.
        ParsedUri parsedUri = new ParsedUri(uri);
        int index1 = 0;
        int index2;
        int index3;
        String segmentList;
        String query;

        // Get the URL scheme identified by a trailing ':'
        index1 = uri.indexOf(':');
        if (-1 != index1)
        {
            parsedUri.scheme = Helpers.substrend(uri, 0, index1);
        }

        // Move to the next part of the URL
        index1++;
        if (index1 > uri.length())
        {
            return parsedUri;
        }

        // Get our segment list from everything after the scheme
        segmentList = Helpers.substr(uri, index1);
        parsedUri.segments = Helpers.split(segmentList, "/");

        // Move to the next part of the URL
        index1 = index1 + 2;
        if (index1 > uri.length())
        {
            return parsedUri;
        }

        // Find authority
        query = Helpers.substr(uri, index1);
        index2 = query.indexOf('/');
        if (-1 == index2)
        {
            index2 = query.length();
        }

        // Store authority
        parsedUri.authority = Helpers.substrend(query, 0, index2);
        if (null != parsedUri.authority)
        {
            // Get host and port
            int i = parsedUri.authority.indexOf('@');
            if(-1 == i)
            {
                // With no '@' the host starts at index 0. When '@' is found, the host starts
                // just after the '@'.
                i = 0;
            }
            else
            {
                i++;
            }

            query = parsedUri.authority;
            query = Helpers.substr(query, i);
            index3 = query.indexOf(':');
            if (-1 == index3)
            {
                index3 = query.length();
                parsedUri.port = null;
            }
            else
            {
                parsedUri.port = Helpers.substrend(query, index3+1, query.length());
            }
            parsedUri.host = Helpers.substrend(query, 0, index3);
        }

        // Move across the total length of the authority, and then the path
        index1 = index1 + index2;
        if (index1 > uri.length())
        {
            return parsedUri;
        }

        // Find the start of the query
        query = Helpers.substr(uri, index1);
        index3 = query.indexOf('?');
        if (-1 == index3)
        {
            // Without '?' the path runs to the '#' or the end of the whole string, and there is no
            // query.
            index3 = query.indexOf('#');
            parsedUri.path = Helpers.substrend(uri, index1, -1 == index3 ? uri.length() : index3 + index1);
            return parsedUri;
        }
        else
        {
            // Include the original position in the new index3 value
            index3 = index3 + index1;
        }

        // Store path
        parsedUri.path = Helpers.substrend(uri, index1, index3);

        // Move to the next part of the URL
        index1 = index3 + 1;
        if (index1 > uri.length())
        {
            return parsedUri;
        }

        // Find the query, which ends at '#'
        query = Helpers.substr(uri, index1);
        index3 = query.indexOf('#');
        if (-1 == index3)
        {
            index3 = uri.length();
        }
        else
        {
            // Include the original position in the new index3 value
            index3 = index3 + index1;
        }
        parsedUri.query = Helpers.substrend(uri, index1, index3);

        return parsedUri;
    }

    /** Original URI string */
    private String uriString;

    /** Holds the scheme portion of the URL */
    private String scheme;

    /** Holds the authority portion of the URL */
    private String authority;

    /** Holds the host portion of the URL */
    private String host;

    /** Holds the port number portion of the URL */
    private String port;

    /** Holds the /path portion of the URL */
    private String path;

    /** Holds the query portion of the URL, between '?' and '#' */
    private String query;

    /** Holds each item of the URL that is separated by '/' */
    private GVector<String> segments;
}

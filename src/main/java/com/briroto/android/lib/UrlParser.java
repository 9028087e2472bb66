package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Base URL helpers, and a parser for invite links in text. A link is "<server>/<code>[/<code>..]"
 * or "<scheme>:[//]<path>", optionally with "?name=value&..." parameters. Path segments are invite
 * codes, "!name" segments public groups. Parameters: viewer, screen, log, nickname, avatar, plus
 * the ticket fields of UrlParserDepr (a trailing number is the recipient order, e.g. rec_addr2).
 */
public class UrlParser extends UrlParserDepr
{
    public UrlParser() {}

    /**
     * Normalizes a server base URL: "http://" or "https://" plus host, ending in '/'. A URL without
     * scheme gets "https://". Returns null for an empty URL, another scheme or no host.
     */
    public static String cleanupBaseUrl(String baseUrl)
    {
        if (null == baseUrl)
        {
            return null;
        }
        String url = baseUrl.trim();
        if (url.isEmpty())
        {
            return null;
        }
        int schemeEnd = url.indexOf("://");
        if (-1 == schemeEnd)
        {
            url = StaticConfig.HTTPS() + url;
        }
        else
        {
            String scheme = url.substring(0, schemeEnd).toLowerCase();
            if (!scheme.equals("http") && !scheme.equals("https"))
            {
                return null;
            }
            url = scheme + url.substring(schemeEnd);
        }
        String rest = stripScheme(url);
        if (rest.isEmpty() || rest.startsWith("/"))
        {
            return null;
        }
        if (!url.endsWith("/"))
        {
            url = url + "/";
        }
        return url;
    }

    /** Key under which config stores per-server data: the cleaned URL without its scheme. */
    public static String prepareBaseUrlConfig(String baseUrl)
    {
        String url = cleanupBaseUrl(baseUrl);
        return (null == url) ? null : stripScheme(url);
    }

    /** Server for account requests, without scheme; the caller adds it from the SSL setting. */
    public static String prepareAuthUrlServer(String baseUrl)
    {
        return prepareBaseUrlConfig(baseUrl);
    }

    /** True when the base URL asks for https. */
    public static boolean isSsl(String baseUrl)
    {
        String url = cleanupBaseUrl(baseUrl);
        return (null != url) && url.startsWith(StaticConfig.HTTPS());
    }

    private static String stripScheme(String url)
    {
        int schemeEnd = url.indexOf("://");
        return (-1 == schemeEnd) ? url : url.substring(schemeEnd + 3);
    }

    /**
     * Finds the links to the given servers ("host/") and schemes ("name:") in the text.
     * firstOnly stops after the first link found.
     */
    public void parseUrls(String text, GArray<String> servers, boolean firstOnly)
    {
        if (Helpers.isEmpty(text) || null == servers)
        {
            return;
        }
        // Tokens are split on whitespace, so a link ends at the first space.
        String[] tokens = text.split("\\s+");
        for (String token : tokens)
        {
            String rest = null;
            String server = null;
            int count = servers.length();
            // The first matching entry in servers wins, so their order decides between overlapping
            // entries.
            for (int i = 0; (i < count) && (null == rest); ++i)
            {
                String candidate = servers.at(i);
                if (Helpers.isEmpty(candidate))
                {
                    continue;
                }
                // An entry ending in ':' is a scheme, matched at the start of the token. Any other
                // entry is a host, matched after any scheme is stripped from the token. Both
                // matches ignore case.
                if (candidate.endsWith(":"))
                {
                    if (token.regionMatches(true, 0, candidate, 0, candidate.length()))
                    {
                        rest = token.substring(candidate.length());
                        while (rest.startsWith("/"))
                        {
                            rest = rest.substring(1);
                        }
                        server = candidate;
                    }
                }
                else
                {
                    String plain = stripScheme(token);
                    if (plain.regionMatches(true, 0, candidate, 0, candidate.length()))
                    {
                        rest = plain.substring(candidate.length());
                        server = candidate;
                    }
                }
            }
            if (null == rest)
            {
                continue;
            }
            // Only the first link's server is kept. Later links still add codes, groups and
            // parameters.
            if (null == _server)
            {
                _server = server;
            }
            parseLink(rest);
            if (firstOnly)
            {
                break;
            }
        }
        // This runs once after all tokens, also when no link matched.
        applyParsed();
    }

    private void parseLink(String rest)
    {
        String path = rest;
        String query = null;
        int q = rest.indexOf('?');
        if (-1 != q)
        {
            path = rest.substring(0, q);
            query = rest.substring(q + 1);
        }
        for (String segment : path.split("/"))
        {
            // A lone "!" is not a group and is handled as a code. Group names are URL-decoded and,
            // unlike codes, may repeat.
            if (segment.startsWith("!") && segment.length() > 1)
            {
                _publicGroups.addElement(Helpers.urlDecode(segment.substring(1)));
            }
            else
            {
                // A segment whose cleaned code is empty is skipped, as from "//" or a trailing
                // '/'. A code already seen is not added twice.
                String code = TicketCode.cleanupInviteCode(segment);
                if (!Helpers.isEmpty(code) && !_inviteCodes.contains(code))
                {
                    _inviteCodes.addElement(code);
                }
            }
        }
        if (null == query)
        {
            return;
        }
        for (String pair : query.split("&"))
        {
            int eq = pair.indexOf('=');
            // A pair without '=', or with an empty name, is skipped.
            if (eq <= 0)
            {
                continue;
            }
            String name = pair.substring(0, eq);
            // Only the value is decoded; the name is compared ignoring case. A repeated name keeps
            // the last value, also across links.
            String value = Helpers.urlDecode(pair.substring(eq + 1));
            if (name.equalsIgnoreCase("viewer"))
            {
                _viewer = value;
            }
            else if (name.equalsIgnoreCase("screen"))
            {
                _screen = value;
            }
            else if (name.equalsIgnoreCase("log"))
            {
                _logLevel = value;
            }
            else if (name.equalsIgnoreCase("nickname"))
            {
                _nickname = value;
            }
            else if (name.equalsIgnoreCase("avatar"))
            {
                _avatar = value;
            }
            else
            {
                // "rec_addr2" is field rec_addr of recipient 2
                int end = name.length();
                // Trailing digits give the recipient order. For example, "rec_addr2" gives field
                // "rec_addr" and order 2. A name without trailing digits gets order 0.
                while (end > 0 && Character.isDigit(name.charAt(end - 1)))
                {
                    --end;
                }
                int order = (end < name.length()) ? (int)Helpers.toLong(name.substring(end)) : 0;
                applyField(name.substring(0, end), order, value);
            }
        }
    }

    public String getServer()
    {
        return _server;
    }

    public GArray<String> getInviteCodes()
    {
        return _inviteCodes;
    }

    public GArray<String> getPublicGroups()
    {
        return _publicGroups;
    }

    public GTicket getTicket()
    {
        return ticket;
    }

    public String getViewer()
    {
        return _viewer;
    }

    public String getScreen()
    {
        return _screen;
    }

    public String getLogLevel()
    {
        return _logLevel;
    }

    public String getInitialNickname()
    {
        return _nickname;
    }

    public String getInitialAvatar()
    {
        return _avatar;
    }

    private String _server;
    private GVector<String> _inviteCodes = new GVector<String>();
    private GVector<String> _publicGroups = new GVector<String>();
    private String _viewer;
    private String _screen;
    private String _logLevel;
    private String _nickname;
    private String _avatar;
}

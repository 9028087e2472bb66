package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;

/**
 * Loads the resource behind a uri; a loader takes the uris whose scheme it registered.
 */
abstract class UriLoader implements GCommon
{
    public UriLoader()
    {
        _schemes = new GVector<String>();
    }

    public abstract GCommon load(GUri uri);

    public boolean isMatches(GUri uri)
    {
        String scheme = uri.getScheme();
        // Schemes are stored lower-cased, so a match ignores the case of the uri's scheme. A uri
        // without a scheme never matches.
        return (null != scheme) && _schemes.contains(scheme.toLowerCase());
    }

    /** Stops a load in progress, if the loader can. */
    public void stop() {}

    public void addScheme(String scheme)
    {
        // Lower-casing before the check keeps "HTTP" and "http" as one entry.
        if ((null != scheme) && !_schemes.contains(scheme.toLowerCase()))
        {
            _schemes.addElement(scheme.toLowerCase());
        }
    }

    private GVector<String> _schemes;
}

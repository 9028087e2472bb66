/*
 * Sends the user's favorites list to "users/self/favorites/update" as JSON and applies the
 * server's answer. The constructor and cancel both install a fresh FavoritesUpdateResponse as both
 * handler and response, which reads result, version, time, error and error_detail. process runs
 * after parsing: on "ok" it hands the sent data, the new version and the stored timestamp to the
 * favorites manager; on a version mismatch it queues a favorites list fetch.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

class FavoritesUpdateEndpoint extends BaseRequest
{
    public FavoritesUpdateEndpoint(
            GBrirotoPrivate briroto,
            GPrimitive favoritesListData,
            String baseVersion,
            long timestamp
    )
    {
        // save parameters
        this.briroto = briroto;
        favoritesData = favoritesListData;
        version = baseVersion;
        this.timestamp = timestamp;

        // create response handler
        FavoritesUpdateResponse parser = new FavoritesUpdateResponse();
        handler = parser;
        response = parser;
    }

    @Override
    public void cancel()
    {
        // reset response handler
        FavoritesUpdateResponse parser = new FavoritesUpdateResponse();
        // A new parser drops any values parsed before cancel.
        handler = parser;
        response = parser;
    }

    @Override
    public String post()
    {
        // get post string
        return JsonSerializer.toString(favoritesData);
    }

    @Override
    public int shouldAdd(GApiEndpoint candidate)
    {
        // Returns 0 for any other endpoint type and 2 whenever the candidate is a favorites
        // update, whatever its data or version.
        if (!(candidate instanceof FavoritesUpdateEndpoint))
        {
            return 0;
        }

        // another favorites update is already queued
        return 2;
    }

    @Override
    public boolean process()
    {
        // check for success
        if (response.result.equals("ok"))
        {
            // matching file version, everything is good
            GFavoritesManagerPrivate favoritesManager = (GFavoritesManagerPrivate)briroto.getFavoritesManager();
            // The data that was sent, not a copy from the server, becomes the local favorites,
            // tagged with the version the server returned.
            favoritesManager.updateFavorites(favoritesData, response.version, timestamp);
        }
        else if (response.result.equals("failure"))
        {
            // check for version mismatch
            if (response.error.equals("version_mismatch"))
            {
                // get data
                briroto.getServerPost().invokeEndpoint(new FavoritesListEndpoint(briroto), true);
            }

            // don't continue processing
            return false;
        }

        // A result other than "ok" or "failure" also reaches here and returns true without
        // updating favorites.
        return true;
    }

    @Override
    public boolean url(StringBuilder result)
    {
        // compose url with parameters
        result.append("users/self/favorites/update");

        // The version is appended only when known, and the return value reports that a query
        // string was added; for example base version v2 gives
        // "users/self/favorites/update?version=v2" and true.
        if (version != null)
        {
            result.append("?version=");
            result.append(version);
            return true;
        }

        return false;
    }

    // variables
    private GBrirotoPrivate briroto;
    private GPrimitive favoritesData;
    private String version;
    private long timestamp;
    private FavoritesUpdateResponse response;

    private static class FavoritesUpdateResponse extends BaseResponseHandler
    {
        @Override
        public boolean endObject(int depth)
        {
            // Depth 1 is the outermost object; closing it pops this parser off the handler stack.
            if (1 == depth)
            {
                handlerStack.popHandler();
            }

            return true;
        }

        @Override
        public boolean primitive(int depth, GJsonPrimitive prim)
        {
            // "result" is read at the top level, while version, time and the error fields are read
            // one object deeper.
            switch (depth)
            {
                case 1:
                {
                    if (key.equals("result"))
                    {
                        result = prim.ownString(true);
                    }
                    break;
                }
                case 2:
                {
                    if (key.equals("version"))
                    {
                        version = prim.ownString(true);
                    }
                    else if (key.equals("time"))
                    {
                        time = prim.getLong();
                    }
                    else if (key.equals("error"))
                    {
                        error = prim.ownString(true);
                    }
                    else if (key.equals("error_detail"))
                    {
                        errorDetail = prim.ownString(true);
                    }
                    break;
                }
            }
            return true;
        }

        public String version;
    }
}

package com.briroto.android.lib;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GHandler;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.GHttpConnection;
import com.briroto.android.hal.GMutex;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

/**
 * Loads images over HTTP and HTTPS, retrying with back-off and closing any connection that runs
 * past its platform timeout.
 */
class HttpImageLoader extends UriLoader
{
    //
    // Interface definition
    //

    public static GDrawablePrivate decodeResponse(GHttpConnection connection)
    {
        // Parse response...
        GDrawablePrivate drawable = null;
        int http_code = connection.getResponseCode();
        int http_len = connection.getResponseDataLength();
        // Only a 200 response with a non-empty body is decoded; any other result, or a body that
        // fails to decompress, yields null.
        if (200 == http_code && 0 < http_len)
        {
            GDrawablePrivate d = (GDrawablePrivate)(CoreFactory.createDrawable());

            d.setBuffer(connection.getResponseData(), http_len, false);

            if (d.decompress(true))
            {
                drawable = d;
            }
        }
        return drawable;
    }

    public static void configureGet(GHttpConnection connection, String uri_string)
    {
        configureRequest(connection, uri_string, null, null);
    }

    public static void configureRequest(GHttpConnection connection, String uri_string, String encodedData, String contentType)
    {
        connection.setUrl(uri_string);

        // A non-empty body switches the request to method 2 with that body; otherwise method 1 is
        // used and any content type is ignored.
        if (!Helpers.isEmpty(encodedData))
        {
            connection.setRequestMethod(2);
            connection.setRequestData(encodedData);
            if (!Helpers.isEmpty(contentType))
            {
                connection.setRequestHeader(Helpers.staticString("Content-Type"), contentType);
            }
        }
        else
        {
            connection.setRequestMethod(1);
        }
    }

    //
    // Constructors and construction related methods
    //

    public HttpImageLoader(GHandler handler)
    {
        _handler = handler;
        _mutex = HalFactory.createMutex();
        _connections = new GVector<>();

        // Only "http" is registered, but isMatches accepts any scheme starting with "http", so
        // "https" matches as well.
        addScheme(Helpers.staticString("http"));
    }

    //
    // UriLoader interface
    //

    /**
     * Loads the resource on the calling thread, blocking until succeeded or failed.
     */
    @Override
    public GCommon load(GUri uri)
    {
        // Load bitmap resource to a drawable.
        final String uri_string = uri.getUriString();
        final int stop_count = _stopCount;

        // The back-off policy starts at 5000 ms; the same policy also supplies the connect, read
        // and watchdog timeouts for each try.
        BackOffPolicyImpl policy = new BackOffPolicyImpl();
        policy.setInitialIntervalMillis(5000);

        // Try to load the image up to five times
        for(int i = 0; i < 5; i++)
        {
            if (stop_count != _stopCount)
            {
                return null;
            }

            // Up to five tries are made, with a back-off sleep after each failure, including the
            // last, so a total failure blocks for every interval.
            try
            {
                // Create the connection
                GHttpConnection connection = HalFactory.createHttpConnection();
                configureGet(connection, uri_string);

                // Configure the timeouts
                connection.setConnectTimeout(policy.getOsConnectTimeout());
                connection.setReadTimeout(policy.getOsReadTimeout());

                // Add a task to close the connection if it takes too long
                ConnectionWatchdog watchdog = new ConnectionWatchdog(connection);
                // The watchdog closes the connection if establish() is still blocked when the
                // platform timeout runs out.
                _handler.postDelayed(watchdog, policy.getPlatformTimeout());

                // Add connection and establish it
                addConnection(connection);
                // A failed establish is only logged, so the connection is still removed, the
                // watchdog cancelled and the response checked below.
                try
                {
                    connection.establish();
                }
                catch (Exception e)
                {
                    Debug.ex(e, false);
                }

                // Remove the watchdog and connection
                removeConnection(connection);
                // Setting the flag covers a watchdog that is already running when the handler
                // cancel arrives too late to stop it.
                watchdog.cancel();
                _handler.cancel(watchdog);

                // Decode the response
                GDrawablePrivate drawable = decodeResponse(connection);
                connection.close();

                // If we were able to get a bitmap, return it
                if(null != drawable)
                {
                    return drawable;
                }
            }
            catch (Exception e)
            {
                Debug.ex(e, false);
            }

            if (stop_count != _stopCount)
            {
                return null;
            }

            // Wait for a period of time before trying again
            Concurrent.sleep(policy.getNextBackOffMillis());
        }

        // All attempts failed.
        return null;
    }

    /**
     * Stop current loading, if any.
     */
    @Override
    public void stop()
    {
        // The stop count makes a running load() give up at its next check; closing every tracked
        // connection makes a blocked load() return early from establish() on another thread.
        _stopCount++;
        closeConnections();
    }

    /**
     * Potentially handle URIs with a particular scheme.
     * @return true if we can potentially handle this scheme, false if not.
     */
    @Override
    public boolean isMatches(GUri uri)
    {
        String scheme = uri.getScheme();
        return !Helpers.isEmpty(scheme) && 0 == scheme.indexOf("http", 0);
    }

    //
    // Internal methods
    //

    private void addConnection(GHttpConnection connection)
    {
        // An exception between block and unblock leaves the mutex held, since the unblock is not
        // in a finally block.
        try
        {
            _mutex.block();
            _connections.addElement(connection);
            _mutex.unblock();
        }
        catch (Exception ignored)
        {
        }
    }

    private void removeConnection(GHttpConnection connection)
    {
        try
        {
            _mutex.block();
            _connections.removeElement(connection);
            _mutex.unblock();
        }
        catch (Exception ignored)
        {
        }
    }

    private void closeConnections()
    {
        try
        {
            // The list is held locked while closing, so load() threads block in add or remove
            // until every close call finishes.
            _mutex.block();

            int size = _connections.size();
            for(int i = 0; i < size; i++)
            {
                _connections.elementAt(i).close();
            }

            _mutex.unblock();
        }
        catch (Exception ignored)
        {
        }
    }

    //
    // Members
    //

    private GHandler _handler;
    private GMutex _mutex;
    private GVector<GHttpConnection> _connections;
    private volatile int _stopCount;

    //
    // ConnectionWatchdog class
    //

    private class ConnectionWatchdog implements Runnable
    {
        public ConnectionWatchdog(GHttpConnection connection)
        {
            _connection = connection;
            _cancelled = false;
        }

        public void cancel()
        {
            _cancelled = true;
        }

        @Override
        public void run()
        {
            if (_cancelled)
            {
                return;
            }

            _connection.close();
        }

        private boolean _cancelled;
        private GHttpConnection _connection;
    }
}

/*
 * Keeps the client signed in and uploads its data in batches. authenticate either confirms a
 * stored access token or starts account creation or login, whose listener callbacks save the
 * result and call authenticate again; once signed in it calls doPost. Endpoints queue in _pending
 * or _standalone while locations and event flags accumulate, and doPost drains them into jobs on
 * the job queue. The pending endpoints go out with the locations as one batch, and each standalone
 * endpoint goes out alone. One handler task, rescheduled by resetPostTimer, drives the periodic
 * posts, and failed batches hand their locations back to the queue.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GServerError;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.Enumeration;

/**
 * Signs in (creating the account when there is none) and posts queued endpoints plus collected
 * locations and events in batches through the job queue, on demand or on the post timer.
 */
class ServerPostImpl implements GServerPost, InviteCallback, GAccountListener
{
    /**
     * The queues and tasks are made once and reused across start and stop, so the handler always
     * cancels the same task objects.
     */
    public ServerPostImpl()
    {
        _pending = new GVector<GApiEndpoint>();
        _standalone = new GVector<GApiEndpoint>();
        _locations = new GVector<GLocation>();
        _postTask = new PostTask();
        _authTask = new AuthTask();
    }

    @Override
    public void start(GBrirotoPrivate briroto, GPrimitive account)
    {
        _briroto = briroto;
        _handler = briroto.getHandler();
        _ssl = UrlParser.isSsl(briroto.getBaseUrl());
        _account = account;
        _accountManager = new AccountManagerImpl();
        _accountManager.start(briroto);
        _accountManager.setAccountListener(Helpers.<GAccountListener>wrapThis(this));
        // A token left from an earlier run sets state 3 at once, so doPost can post without
        // calling authenticate.
        _authState = (null != getAccessToken()) ? 3 : 0;
    }

    @Override
    public void stop()
    {
        if (null != _handler)
        {
            _handler.cancel(_postTask);
            _handler.cancel(_authTask);
        }
        if (null != _accountManager)
        {
            _accountManager.stop();
            _accountManager = null;
        }
        // Queued endpoints, locations and events are discarded, not posted.
        _pending.removeAllElements();
        _standalone.removeAllElements();
        _locations.removeAllElements();
        _events = 0;
        _authState = 0;
        _briroto = null;
    }

    @Override
    public void setActive(boolean active)
    {
        _active = active;
        // The period and the watching check in resetPostTimer depend on _active, so the timer is
        // rescheduled.
        resetPostTimer();
    }

    @Override
    public int getAuthState()
    {
        return _authState;
    }

    @Override
    public void authenticate()
    {
        if (null == _briroto)
        {
            return;
        }
        if (null != getAccessToken())
        {
            // The event is sent only on the change to state 3, not on every confirmation.
            boolean changed = (3 != _authState);
            _authState = 3;
            if (changed)
            {
                _briroto.eventsOccurred(_briroto, 1, 4, null);
            }
            if (_briroto.getConfigPrivate().hasConfigVersionChanged())
            {
                // The server's config (invite urls, post rate) is fetched once per app, OS and API version
                invokeEndpoint(new ConfigEndpoint(_briroto), false);
            }
            // doPost now finds state 3 and posts; this is also how a post that waited for sign-in
            // resumes.
            doPost();
            return;
        }
        if (1 == _authState)
        {
            // Already creating the account or signing in
            return;
        }
        // State 1 is set before the call, so a second authenticate while create or login runs
        // returns early.
        _authState = 1;
        _account = _briroto.getConfigPrivate().getCurrentAccount();
        String user = (null != _account) ? _account.getString(Helpers.staticString("un")) : null;
        String password = (null != _account) ? _account.getString(Helpers.staticString("psw")) : null;
        // With no stored user name a new device account is created; otherwise the stored name and
        // password are used to sign in.
        boolean started = Helpers.isEmpty(user)
                ? _accountManager.create(Helpers.staticString("device"))
                : _accountManager.login(Helpers.staticString("password"), user, password);
        if (!started)
        {
            // Goes back to 0 when nothing was started, so the next authenticate or doPost tries
            // again.
            _authState = 0;
        }
    }

    @Override
    public String getAccessToken()
    {
        if (null == _briroto)
        {
            return null;
        }
        GConfigPrivate config = _briroto.getConfigPrivate();
        return (null != config) ? config.getAccessToken() : null;
    }

    @Override
    public boolean isSslEnabled()
    {
        return _ssl;
    }

    @Override
    public void invokeEndpoint(GApiEndpoint endpoint, boolean immediate)
    {
        invokeEndpoint(endpoint, immediate, false);
    }

    @Override
    public void invokeEndpoint(GApiEndpoint endpoint, boolean immediate, boolean standalone)
    {
        if (null == endpoint || null == _briroto)
        {
            return;
        }
        GVector<GApiEndpoint> queue = standalone ? _standalone : _pending;
        // Walking from the end lets removeElementAt(i) drop an entry without shifting the ones
        // still to be checked. A result of 2 replaces the queued entry with the new one, 4 drops
        // the new one, and any other value keeps both.
        for (int i = queue.size() - 1; i >= 0; --i)
        {
            int action = queue.elementAt(i).shouldAdd(endpoint);
            if (4 == action)
            {
                // Already covered by the queued one
                return;
            }
            if (2 == action)
            {
                queue.removeElementAt(i);
            }
        }
        queue.addElement(endpoint);
        if (immediate)
        {
            doPost();
        }
        else
        {
            resetPostTimer();
        }
    }

    @Override
    public void doPost()
    {
        if (null == _briroto || !_briroto.isStarted())
        {
            return;
        }
        if (3 != _authState || null == getAccessToken())
        {
            // Posting resumes once signed in
            _authState = (1 == _authState) ? 1 : 0;
            authenticate();
            return;
        }
        GJobQueue jobQueue = _briroto.getJobQueue();
        if (null == jobQueue)
        {
            return;
        }
        // This post replaces the scheduled one; resetPostTimer re-arms the timer at the end.
        _handler.cancel(_postTask);

        GVector<GApiEndpoint> endpoints = new GVector<GApiEndpoint>();
        if (!_locations.isEmpty() || 0 != _events)
        {
            endpoints.addElement(new LocationPost(_locations, _events));
            // A new vector is made instead of clearing the old one, because the LocationPost keeps
            // the old one as its payload.
            _locations = new GVector<GLocation>();
            _events = 0;
        }
        endpoints.addAll(_pending);
        _pending.removeAllElements();
        if (!endpoints.isEmpty())
        {
            // Locations go first, then the pending endpoints, all in one job; no job is added when
            // both are empty.
            jobQueue.addJob(new EndpointJob(_briroto, new EndpointBatch(_briroto, Helpers.<InviteCallback>wrapThis(this), endpoints)));
        }
        for (GApiEndpoint endpoint : _standalone)
        {
            // Each standalone endpoint gets its own batch and its own job.
            GVector<GApiEndpoint> single = new GVector<GApiEndpoint>();
            single.addElement(endpoint);
            jobQueue.addJob(new EndpointJob(_briroto, new EndpointBatch(_briroto, Helpers.<InviteCallback>wrapThis(this), single)));
        }
        _standalone.removeAllElements();
        resetPostTimer();
    }

    @Override
    public void doPost(int delayMs)
    {
        if (null == _handler)
        {
            return;
        }
        _handler.cancel(_postTask);
        // Replaces any scheduled post; negative delays become 0.
        _handler.postDelayed(_postTask, Math.max(0, delayMs));
    }

    @Override
    public void addLocation(long time, GLocation location)
    {
        if (null == location)
        {
            return;
        }
        _locations.addElement(location);
        // Keep the newest points when the server stays out of reach
        while (_locations.size() > MAX_LOCATIONS)
        {
            _locations.removeElementAt(0);
        }
        if (1 == _locations.size())
        {
            // The first queued point arms the post timer; later ones go out with it
            resetPostTimer();
        }
    }

    @Override
    public boolean haveLocationsToPost()
    {
        return !_locations.isEmpty();
    }

    @Override
    public boolean haveDataToPost()
    {
        return haveLocationsToPost() || !_pending.isEmpty() || !_standalone.isEmpty() || 0 != _events;
    }

    @Override
    public void rememberEvents(int events)
    {
        // Events are bit flags merged with OR, so repeats do not add up: remembering 1 and then 4
        // gives 5, and remembering 5 again leaves 5.
        _events |= events;
    }

    /**
     * Schedules the next periodic post: the config's post rate while active, else the idle rate;
     * while active and watching a tracked user, at least at the config's get rate.
     */
    @Override
    public void resetPostTimer()
    {
        if (null == _handler || null == _briroto)
        {
            return;
        }
        // Cancelled first, so the early return below leaves no post scheduled.
        _handler.cancel(_postTask);
        boolean watching = _active && _briroto.getUserManagerPrivate().anyActiveTracked();
        if (!haveDataToPost() && !watching)
        {
            return;
        }
        // Example: a post rate of 0 becomes 10000 ms, and when active and watching with a get rate
        // of 5000 this gives min(10000, 5000) = 5000. When inactive, watching is false and a post
        // rate of 30000 is raised to 60000.
        long period = _briroto.getConfig().getPostRatePeriod();
        if (period <= 0)
        {
            period = DEFAULT_POST_PERIOD;
        }
        if (watching && (_briroto.getConfigPrivate().getGetRate() > 0))
        {
            period = Math.min(period, _briroto.getConfigPrivate().getGetRate());
        }
        _handler.postDelayed(_postTask, _active ? period : Math.max(period, IDLE_POST_PERIOD));
    }

    //
    // InviteCallback: batch results
    //

    @Override
    public void onSuccess(EndpointBatch batch)
    {
        // Reschedules only when data arrived while the batch was in flight.
        if (haveDataToPost())
        {
            resetPostTimer();
        }
    }

    @Override
    public void onFailure(EndpointBatch batch)
    {
        // Given up batches keep nothing but the location history they carried
        for (GApiEndpoint endpoint : batch.getEndpoints())
        {
            // The points go back through addLocation, after any collected since the post, so the
            // 1000-point cap and the timer arming apply again; the events are merged into _events.
            if (endpoint instanceof LocationPost)
            {
                ((LocationPost)endpoint).requeue(Helpers.<ServerPostImpl>wrapThis(this));
            }
        }
    }

    /** Takes over a token obtained elsewhere for the current account. */
    @Override
    public void onError(String token)
    {
        if (null == _briroto || Helpers.isEmpty(token))
        {
            return;
        }
        // The token is given an expiry 86400000 ms (24 hours) from now; authenticate then checks
        // for it.
        _briroto.getConfigPrivate().saveAccessToken(token, _briroto.getTime() + TOKEN_LIFETIME);
        authenticate();
    }

    //
    // GAccountListener
    //

    @Override
    public void accountCreated(String userId, String token)
    {
        if (null == _briroto)
        {
            return;
        }
        _briroto.getConfigPrivate().saveCurrentAccount(userId, token);
        // State 1 is cleared because authenticate returns early while it is 1.
        _authState = 0;
        authenticate();
    }

    @Override
    public void failedToCreate(boolean canRetry, int error, GServerError serverError)
    {
        _authState = 0;
        // Without canRetry nothing is scheduled, and the next doPost calls authenticate again.
        if (canRetry)
        {
            retryAuthentication();
        }
    }

    @Override
    public void loggedIn(String userId, long createdTime)
    {
        if (null == _briroto)
        {
            return;
        }
        // A creation time of 0 leaves the stored one unchanged.
        if (0 != createdTime)
        {
            _briroto.getConfigPrivate().setAccountCreationTime(createdTime);
        }
        _briroto.getUserManagerPrivate().setSelfUserId(userId, true);
        // As in accountCreated, clearing state 1 lets authenticate run again.
        _authState = 0;
        authenticate();
    }

    @Override
    public void failedToLogin(int error, GServerError serverError)
    {
        _authState = 0;
        // Login failures are always retried after AUTH_RETRY_DELAY.
        retryAuthentication();
    }

    private void retryAuthentication()
    {
        if (null != _handler)
        {
            // Cancelling first keeps at most one retry scheduled.
            _handler.cancel(_authTask);
            _handler.postDelayed(_authTask, AUTH_RETRY_DELAY);
        }
    }

    private class PostTask implements Runnable
    {
        @Override
        public void run()
        {
            // Merges are queued only while active; doPost runs either way.
            if ((null != _briroto) && _active)
            {
                // The timed post fetches the tracked users' active tickets again (from their cursor)
                for (Enumeration<GUser> e = _briroto.getUserManagerPrivate().getTracking(); e.hasMoreElements(); )
                {
                    GUser user = e.nextElement();
                    if (null != user.getActive())
                    {
                        // Queued without immediate, so each merge is checked through shouldAdd
                        // against the queued ones and is sent by the doPost below.
                        invokeEndpoint(new TicketMergeTask(_briroto, (GUserPrivate)user, (GTicketPrivate)user.getActive(), true), false);
                    }
                }
            }
            doPost();
        }
    }

    private class AuthTask implements Runnable
    {
        @Override
        public void run()
        {
            authenticate();
        }
    }

    /**
     * POST users/self/locations with {"locations":[[time_ms, lat_e6, lng_e6, speed_cm_s, bearing,
     * altitude, h_accuracy, v_accuracy], ...], "events": n}; unknown values are null.
     */
    private static class LocationPost extends BaseRequest
    {
        public LocationPost(GVector<GLocation> locations, int events)
        {
            _locations = locations;
            _events = events;
        }

        /**
         * Used after a failed batch to put the points and events back into the owner's queues.
         */
        public void requeue(ServerPostImpl owner)
        {
            for (GLocation location : _locations)
            {
                owner.addLocation(location.getTime(), location);
            }
            owner.rememberEvents(_events);
        }

        @Override
        public int methodType()
        {
            return 2;
        }

        @Override
        public boolean url(StringBuilder url)
        {
            url.append("users/self/locations");
            return false;
        }

        @Override
        public String post()
        {
            GPrimitive body = new Primitive(2);
            GPrimitive points = new Primitive(1);
            for (GLocation location : _locations)
            {
                GPrimitive point = new Primitive(1);
                point.put(new Primitive(location.getTime()));
                point.put(new Primitive((long)location.getLatitudeE6()));
                point.put(new Primitive((long)location.getLongitudeE6()));
                // Speed is multiplied by 100 and truncated (2.5 m/s becomes 250 cm/s); each absent
                // value still takes its slot, so every point has eight entries in a fixed order.
                point.put(location.hasSpeed() ? new Primitive((long)(location.getSpeed() * 100.0f)) : new Primitive());
                point.put(location.hasBearing() ? new Primitive((long)location.getBearing()) : new Primitive());
                point.put(location.hasAltitude() ? new Primitive((long)location.getAltitude()) : new Primitive());
                point.put(location.hasHAccuracy() ? new Primitive((long)location.getHAccuracy()) : new Primitive());
                point.put(location.hasVAccuracy() ? new Primitive((long)location.getVAccuracy()) : new Primitive());
                points.put(point);
            }
            body.put(Helpers.staticString("locations"), points);
            body.put(Helpers.staticString("events"), (long)_events);
            return JsonSerializer.toString(body);
        }

        private GVector<GLocation> _locations;
        private int _events;
    }

    private static final int MAX_LOCATIONS = 1000;
    /**
     * All periods and delays are in milliseconds: 10 s default post period, 60 s minimum while
     * idle, 30 s between sign-in retries and a 24-hour token lifetime.
     */
    private static final long DEFAULT_POST_PERIOD = 10000;
    private static final long IDLE_POST_PERIOD = 60000;
    private static final long AUTH_RETRY_DELAY = 30000;
    private static final long TOKEN_LIFETIME = 86400000L;

    private GBrirotoPrivate _briroto;
    private GHandler _handler;
    private GAccountManager _accountManager;
    private GPrimitive _account;
    private boolean _ssl;
    private boolean _active;
    /**
     * 0 when idle, 1 while create or login runs, 3 once an access token is confirmed; doPost posts
     * only in state 3.
     */
    private int _authState;
    /**
     * Event flags ORed together until the next post takes them.
     */
    private int _events;
    /**
     * _pending is sent in one batch with the locations; _standalone is sent one endpoint per
     * batch.
     */
    private GVector<GApiEndpoint> _pending;
    private GVector<GApiEndpoint> _standalone;
    private GVector<GLocation> _locations;
    private PostTask _postTask;
    private AuthTask _authTask;
}

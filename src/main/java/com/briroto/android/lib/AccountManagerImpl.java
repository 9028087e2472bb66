package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GServerError;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Runs account creation, import and login; only one create or login may be in progress, tracked by
 * the provider and job fields.
 */
class AccountManagerImpl implements GAccountManager, GAccountListener, GAccountImportListener
{
    private GBrirotoPrivate m_briroto;
    private GAccountListener m_listener;
    private HttpJob m_accountJob;
    private GAccountProvider m_provider;

    //
    // GAccountManager interface
    //

    @Override
    public void cancel()
    {
        if (null != m_provider) {
            m_provider.cancel();
            m_provider = null;
        }

        // The queued job is aborted, so its result no longer reaches the listener.
        if (null != m_accountJob) {
            m_accountJob.abort();
            m_accountJob = null;
        }
    }

    @Override
    public boolean create(String source)
    {
        // If we're already doing something - don't start a create job
        if (null != m_provider || null != m_accountJob) {
            // Returns false while a provider or job is active, so callers do not start a second
            // attempt.
            return false;
        }

        // Use the account profile if one is available
        GPrimitive profile = m_briroto.getAccountProfile();
        if (profile != null) {
            m_provider = new ProfileAccountProvider(m_briroto.getHandler(),profile);
        }
        else {
            m_provider = new NoOpAccountProvider();
        }

        // Set account creation listener
        m_provider.setAccountListener(getImportListener());

        // A provider that declines, such as the no-op one without a profile, falls back to a
        // server-created account.
        if (!m_provider.create(source)) {
            m_provider = null;
            submitCreateAccount();
        }

        return true;
    }

    @Override
    public boolean login(String provider, String token, String extra)
    {
        // If we're already doing something - don't start a create job
        if (null != m_provider || null != m_accountJob) {
            return false;
        }

        submitLogin(token, extra);
        return true;
    }

    @Override
    public void retryAccountCreate(GPrimitive info)
    {
        handleAccountPrimitive(info);
    }

    @Override
    public void setAccountListener(GAccountListener listener)
    {
        m_listener = listener;
    }

    //
    // GAccountListener interface
    //

    @Override
    public void accountCreated(String userId, String token)
    {
        // Results that arrive after stop are ignored.
        if (null == m_briroto) {
            return;
        }

        // Null our data and notify any listeners
        m_provider = null;
        m_accountJob = null;
        if (null != m_listener) {
            m_listener.accountCreated(userId, token);
        }
    }

    @Override
    public void failedToCreate(boolean canRetry, int error, GServerError serverError)
    {
        if (null == m_briroto) {
            return;
        }

        // Null our created account state; if an account provider was used and the error is not retryable, create a new account instead
        boolean usedAccountProvider = (null != m_provider);
        m_provider = null;
        m_accountJob = null;
        if (usedAccountProvider && !canRetry) {
            submitCreateAccount();
        }
        else {
            if (null != m_listener) {
                m_listener.failedToCreate(canRetry, error, serverError);
            }
        }
    }

    @Override
    public void loggedIn(String userId, long createdTime)
    {
        if (null == m_briroto) {
            return;
        }

        // Null our login job and notify any listeners
        m_accountJob = null;
        if (null != m_listener) {
            m_listener.loggedIn(userId, createdTime);
        }
    }

    @Override
    public void failedToLogin(int error, GServerError serverError)
    {
        if (null == m_briroto) {
            return;
        }

        // Null our login job and notify any listeners
        m_accountJob = null;
        if (null != m_listener) {
            m_listener.failedToLogin(error, serverError);
        }
    }

    //
    // Public Interface
    //

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        m_briroto = briroto;
    }

    @Override
    public void stop()
    {
        cancel();
        m_listener = null;
        m_briroto = null;
    }

    //
    // Internal methods
    //

    private void submitCreateAccount()
    {
        GAccountJob job = new GAccountJob(m_briroto, getAccountListener());
        submitEndpoint(job);
    }

    /**
     * Handles a typed account response: "account" finishes creation directly, any other type
     * queues the endpoints needed next.
     */
    private void handleAccountPrimitive(GPrimitive response)
    {
        String type = response.getString(Helpers.staticString("type"));
        if (Helpers.isEmpty(type)) {
            // A missing type is reported as a retryable failure with code 2.
            failedToCreate(true, 2, null);
            return;
        }

        // If we received account data just submit that now
        if (type.equals("account")) {
            String resId = response.getString(Helpers.staticString("id"));
            String resPassword = response.getString(Helpers.staticString("password"));
            String resLegacyId = response.getString(Helpers.staticString("device_id"));

            // Save the current device ID in the config
            if (!Helpers.isEmpty(resId) && !Helpers.isEmpty(resPassword)) {
                m_briroto.getConfigPrivate().saveCurrentDeviceId(resLegacyId);
                accountCreated(resId, resPassword);
            }
            else {
                failedToCreate(true, 2, null);
            }
        }

        // We have a next endpoint based on type
        else {
            // Get the endpoint we need to go to next
            GVector<GApiEndpoint> endpoints = new GVector<GApiEndpoint>();

            // If this is a pairing code account and a pairing code is not provided go ask for one
            if (BrirotoConstants.LINKED_ACCOUNT_TYPE_PAIRING().equals(type) && !response.hasKey(Helpers.staticString("code"))) {
                endpoints.addElement(new PairingCodeTask(m_briroto, getAccountListener(), response));
            }
            endpoints.addElement(new GAccountJob(m_briroto, getAccountListener(), response));

            // Submit the endpoints we've gathered
            submitEndpoints(endpoints);
        }
    }

    private void submitImportedAccount(String id, String password, String legacyId)
    {
        GAccountJob job = new GAccountJob(m_briroto, getAccountListener(), id, password, legacyId);
        submitEndpoint(job);
    }

    private void submitEndpoint(GApiEndpoint endpoint)
    {
        GVector<GApiEndpoint> submit = new GVector<GApiEndpoint>();
        submit.addElement(endpoint);
        submitEndpoints(submit);
    }

    /**
     * All endpoints go in one batch on one job; the stored job marks an operation as in progress.
     */
    private void submitEndpoints(GVector<GApiEndpoint> endpoints)
    {
        // Create batcher instance for the endpoints
        EndpointBatch batcher = new EndpointBatch(m_briroto, new NoOpJobListener(), endpoints);

        // Create a job instance to handle submitting the list of endpoints
        m_accountJob = new AuthUrlJob(m_briroto, batcher);
        m_briroto.getJobQueue().addJob(m_accountJob);
    }

    private void submitLogin(String username, String password)
    {
        // Create our login account job and submit the endpoint
        LoginRequest loginJob = new LoginRequest(m_briroto, username, password, getAccountListener());
        submitEndpoint(loginJob);
    }

    private static class AuthUrlJob extends EndpointJob
    {
        public AuthUrlJob(GBrirotoPrivate briroto, EndpointBatch batcher)
        {
            super(briroto, batcher);
            url = UrlParser.prepareAuthUrlServer(briroto.getBaseUrl());
            // Retries of auth jobs back off by a multiplier of 2.5.
            backOffPolicy.setMultiplier(getSpeedMultiplier());
        }

        public static double getSpeedMultiplier()
        {
            return 2.5;
        }
    }

    private GAccountImportListener getImportListener()
    {
        return Helpers.wrapThis(this);
    }

    private GAccountListener getAccountListener()
    {
        return Helpers.wrapThis(this);
    }

    //
    // GAccountImportListener Interface
    //

    @Override
    public void accountImported(String id, String password, String legacyId)
    {
        if (null == m_briroto) {
            return;
        }

        // Null our created account state and submit the imported account
        m_provider = null;
        m_accountJob = null;
        submitImportedAccount(id, password, legacyId);
    }

    @Override
    public void accountImported(GPrimitive response)
    {
        if (null == m_briroto) {
            return;
        }

        m_provider = null;
        m_accountJob = null;
        handleAccountPrimitive(response);
    }

    @Override
    public void accountImported(String userId, String token)
    {
        accountCreated(userId, token);
    }

    @Override
    public void failedToImport(boolean canRetry, int error)
    {
        failedToCreate(canRetry, error, null);
    }

    //
    // Other interfaces
    //
    /**
     * Implementation of initializing a new confirmation-code based account.
     *
     * @param briroto      main Briroto API
     * @param codeAuth     auth parameters
     * @return             listener to register for result events
     */
    public static GEventSink startConfirmation(GBrirotoPrivate briroto, String provider, GPrimitive codeAuth)
    {
        // Make sure we have all the required parameters and the provider type is what we expect
        if (Helpers.isEmpty(provider) || null == codeAuth
                || !Helpers.safeEquals(provider, codeAuth.getString(Helpers.staticString("type")))) {
            return null;
        }

        // Create the new code listener instance
        return new ConfirmationCodeListener(briroto, provider, codeAuth).start();
    }

    //
    // Internal classes
    //

    private static class ConfirmationCodeListener implements GEventListener
    {
        private GBrirotoPrivate m_briroto;
        private String m_provider;
        private GPrimitive m_codeAuth;
        private GEventSink m_sink;
        private GJobQueue m_jobQueue;

        public ConfirmationCodeListener(GBrirotoPrivate briroto, String provider, GPrimitive codeAuth)
        {
            m_briroto = briroto;
            m_provider = provider;
            m_codeAuth = codeAuth;
        }

        public GEventSink start()
        {
            // Create the event sink that will receive events from the job queue.
            m_sink = new InviteSink(Helpers.staticString("ConfirmationCode"));
            m_sink.addListener(Helpers.wrapThis(this));

            // Create the job queue to process the login job off the main thread
            m_jobQueue = new JobQueueImpl(m_briroto.getHandler());
            // One worker is enough for the single request queued below.
            m_jobQueue.start(1);
            m_jobQueue.setActive(true);

            // Create a job to perform the post
            boolean isSsl = m_briroto.getServerPost().isSslEnabled();
            String baseUrl = m_briroto.getBaseUrl();
            String serverUrl = UrlParser.prepareAuthUrlServer(baseUrl);
            ConfirmAccountRequest request = new ConfirmAccountRequest(m_briroto, m_sink, m_provider, m_codeAuth);
            SingleRequestJob job = new SingleRequestJob(isSsl, serverUrl, request);
            m_jobQueue.addJob(job);
            return m_sink;
        }

        @Override
        public void eventsOccurred(GBriroto briroto, int events, int mask, Object object)
        {
            // Either result bit closes the listener; both bits set would call close twice.
            if (20 == events) {
                if ((mask & 1) != 0) {
                    close();
                }

                if ((mask & 2) != 0) {
                    close();
                }
            }

        }

        /**
         * A second call fails because the job queue is already null.
         */
        private void close()
        {
            m_jobQueue.stop(false);
            m_jobQueue = null;
            CommonSink.removeAllListeners(m_sink);
            m_sink = null;
        }
    }

    /**
     * Provider that never creates an account, so create always falls back to the server path.
     */
    private static class NoOpAccountProvider implements GAccountProvider
    {
        //
        // GAccountProvider Interface
        //

        @Override
        public void setAccountListener(GAccountImportListener listener)
        {

        }

        @Override
        public void cancel()
        {

        }

        @Override
        public boolean create(String provider)
        {
            return false;
        }
    }

    private static class NoOpJobListener implements InviteCallback
    {
        @Override
        public void onSuccess(EndpointBatch batcher)
        {
        }

        @Override
        public void onFailure(EndpointBatch batcher)
        {
        }

        @Override
        public void onError(String message)
        {
        }
    }

    private static class AccountImportRunnable implements Runnable {
        private GAccountImportListener m_listener;
        private GPrimitive m_profile;

        public AccountImportRunnable(GAccountImportListener listener, GPrimitive profile) {
            m_listener = listener;
            m_profile = profile;
        }

        @Override
        public void run() {
            m_listener.accountImported(m_profile);
        }
    }

    /**
     * Imports the stored account profile by posting it to the handler, so the result arrives on a
     * later pass rather than inside create.
     */
    private static class ProfileAccountProvider implements GAccountProvider
    {
        private GAccountImportListener m_listener;
        private GPrimitive m_profile;
        private GHandler m_handler;

        public ProfileAccountProvider(GHandler handler, GPrimitive profile)
        {
            m_handler = handler;
            m_profile = profile;
        }

        //
        // GAccountProvider Interface
        //

        @Override
        public void setAccountListener(GAccountImportListener listener)
        {
            m_listener = listener;
        }

        @Override
        public void cancel()
        {

        }

        @Override
        public boolean create(String type)
        {
            // Declines when no listener is set, letting the caller fall back to a new account.
            if (null == m_listener) {
                return false;
            }

            m_handler.post(new AccountImportRunnable(m_listener, m_profile));
            return true;
        }
    }
}

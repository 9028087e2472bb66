package com.briroto.android.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Asks the Briroto phone app to create a new Briroto from CreateBrirotoParams, and the listeners
 * that hear back from it.
 */
public class BrirotoApp
{
    public static final String PACKAGE_NAME = "com.briroto.android.briroto";
    public static final String ACTION_CREATE = "com.briroto.android.intent.action.CREATE";

    /**
     * Final outcome of a request: it failed, or the Briroto was sent.
     */
    public interface StatusListener
    {
        void brirotoFailedToCreate(BrirotoCallbackParams params);

        void brirotoDoneSending(BrirotoCallbackParams params);
    }

    /**
     * Progress of a created Briroto.
     */
    public interface EventsListener
    {
        void brirotoCreating(BrirotoCallbackParams params);

        void brirotoCreated(BrirotoCallbackParams params);

        void brirotoDurationChanged(BrirotoCallbackParams params);
    }

    /**
     * Starts the phone app with the request. Returns false, and tells the status listener, when
     * the phone app is not installed or cannot take the request.
     */
    public static boolean createBriroto(final Context context, final CreateBrirotoParams params)
    {
        final Intent intent = new Intent(ACTION_CREATE).setPackage(PACKAGE_NAME);
        // An unready request and a missing phone app fail the same way, with empty callback params
        // given to the status listener.
        if (!params.isReady() || !Helpers.isIntentAvailable(context, intent))
        {
            if (null != params.getStatusListener())
            {
                params.getStatusListener().brirotoFailedToCreate(new BrirotoCallbackParams());
            }
            return false;
        }
        // The intent is filled only after both checks pass.
        params.populateIntent(context, intent);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A true return only means the phone app was started.
        context.startActivity(intent);
        return true;
    }
}

package com.briroto.android.briroto.automode;

import android.os.Bundle;
import android.view.WindowManager;

import com.briroto.android.briroto.ActivityBase;
import com.briroto.android.briroto.Auto;
import com.briroto.android.briroto.automode.service.RpcMessenger;
import com.briroto.android.briroto.partners.AutoState;

/**
 * Base activity class interfacing with the Auto singleton.
 *
 */
public class AutoActivityBase extends ActivityBase
{
    private boolean mStartedMessenger;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Starts Auto before the messenger so both are running by the time any child fragment
        // resumes and issues requests; onDestroy stops both if this activity started the messenger.
        Auto.get().start();
        // Binds only when not already bound, so recreating the activity does not start a second
        // binding.
        if (!RpcMessenger.instance().isBound())
        {
            RpcMessenger.instance().start(this);
            mStartedMessenger = true;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (mStartedMessenger)
        {
            Auto.get().stop();
            RpcMessenger.instance().stop();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AutoState.getInstance().setAutoMode(true);
    }
}

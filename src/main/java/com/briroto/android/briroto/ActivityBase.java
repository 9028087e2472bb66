package com.briroto.android.briroto;

import android.view.MenuItem;

import com.briroto.android.coreui.ActionBarActivityBase;

/**
 * Base of the app's activities: checks the Briroto setup on every resume and shows the
 * broadcasting icon while the user shares.
 */
public class ActivityBase extends ActionBarActivityBase
{
    protected MenuItem broadcastMenuItem;

    private boolean _allowUseWhileDriving;

    @Override
    protected void onResume()
    {
        super.onResume();
        // This runs after the base class has resumed, so the checks in subclasses see a resumed
        // activity.
        onBrirotoChecked();
    }

    /**
     * Called on every resume once the activity is back in front; subclasses check what they need.
     */
    protected void onBrirotoChecked()
    {
    }

    protected void setAllowUseWhileDriving(boolean allow)
    {
        _allowUseWhileDriving = allow;
    }

    protected void updateBroadcastIcon(boolean broadcasting)
    {
        // Until a subclass sets the menu item, the visibility change is dropped, not stored.
        if (null != broadcastMenuItem)
        {
            broadcastMenuItem.setVisible(broadcasting);
        }
    }
}

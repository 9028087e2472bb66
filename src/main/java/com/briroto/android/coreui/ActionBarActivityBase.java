/*
 * Lets an app-compat activity receive an in-memory object from whoever starts it. The starter
 * calls attachActivityObject on the launching Intent, and the activity reads the object back with
 * getActivityObject. Each lifecycle override forwards to one ObjectBind instance. That instance
 * keeps the object's index through saved state and configuration changes, and drops the registry
 * entry once the activity is gone for good.
 */
package com.briroto.android.coreui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ActionBarActivityBase extends AppCompatActivity
{
    //====================================================================================================
    // Static
    //====================================================================================================

    public static int attachActivityObject(Intent intent, Object object)
    {
        // Call this before starting the activity with this intent; the returned index is the same
        // value the intent now carries as an extra.
        return ObjectBind.activityAttachObject(intent, object);
    }

    //====================================================================================================
    // Contained Objects and Properties
    //====================================================================================================

    private ObjectBind objectBind = new ObjectBind();

    //====================================================================================================
    // Properties
    //====================================================================================================

    /**
     * Get the boundObject that was passed to this activity.
     */
    public <T> T getActivityObject(Class<T> type)
    {
        // Returns null when nothing was attached, or when the attached object is not an instance
        // of type.
        return objectBind.activityGetObject(this, type);
    }

    //====================================================================================================
    // Public API
    //====================================================================================================

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        // Runs before the superclass so that the index, from saved state or else from the intent,
        // is resolved before any superclass work.
        objectBind.activityOnCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        objectBind.activityOnDestroy(this);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // This only marks the binder as retaining, so the next destroy keeps the entry unless the
        // activity is finishing; the return value is still the superclass's.
        objectBind.activityOnRetainCustomNonConfigurationInstance();
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        objectBind.activityOnSaveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }

}

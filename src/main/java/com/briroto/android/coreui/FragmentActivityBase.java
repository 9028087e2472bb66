/*
 * Lets a plain fragment activity receive an in-memory object from whoever starts it. The starter
 * calls attachActivityObject on the launching Intent, and getActivityObject returns the object
 * cast to the requested type. Each lifecycle callback is passed to one ObjectBind, which saves the
 * index with the instance state. It removes the shared registry entry only when no save or retain
 * preceded the destroy, or when the activity is finishing.
 */
package com.briroto.android.coreui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class FragmentActivityBase extends FragmentActivity
{
    //====================================================================================================
    // Static
    //====================================================================================================

    public static int attachActivityObject(Intent intent, Object object)
    {
        // Use this before startActivity with this intent; the returned index is what the intent
        // extra holds.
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
        // Null means no object was attached or the object does not match type.
        return objectBind.activityGetObject(this, type);
    }

    //====================================================================================================
    // Public API
    //====================================================================================================

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        // Resolves the index before the superclass's onCreate runs.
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
        // Marks the host as retaining so a configuration-change destroy keeps the entry.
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

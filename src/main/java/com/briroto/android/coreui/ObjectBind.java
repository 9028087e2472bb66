/*
 * Passes arbitrary objects to activities and fragments without serializing them. A static map
 * holds each object under an increasing int index, and only that index travels in the Intent extra
 * or the arguments Bundle. Each host owns one instance, which resolves the index lazily, caches
 * the looked-up object and writes the index into saved state. On destroy or detach it removes the
 * map entry unless the host was saved or retained and is not leaving for good, so hosts must
 * forward their lifecycle callbacks.
 */
package com.briroto.android.coreui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public class ObjectBind
{
    //====================================================================================================
    // Constants
    //====================================================================================================

    public static final String OBJECT_BIND_INDEX = "ObjectBindIndex";

    //====================================================================================================
    // Static Members
    //====================================================================================================

    private static HashMap<Integer, Object> objects = new HashMap<Integer, Object>();
    /**
     * Pre-incremented, so indices start at 1; an index of 0 or below is treated as no object.
     */
    private static int indexCounter = 0;

    //====================================================================================================
    // Static
    //====================================================================================================

    public static int activityAttachObject(Intent intent, Object object)
    {
        // Activity and fragment attach share one counter and one map, so each index names a single
        // entry.
        final int index = ++indexCounter;

        objects.put(index, object);
        intent.putExtra(OBJECT_BIND_INDEX, index);

        return index;
    }

    public static int fragmentAttachObject(Bundle bundle, Object object)
    {
        final int index = ++indexCounter;

        objects.put(index, object);
        bundle.putInt(OBJECT_BIND_INDEX, index);

        return index;
    }

    //====================================================================================================
    // Object Members
    //====================================================================================================

    private int objectIndex;
    /**
     * Set by the save or retain callbacks and cleared on create or attach; destroy or detach reads
     * it to decide whether to keep the entry.
     */
    private boolean retaining;
    private Object boundObject;

    //====================================================================================================
    // Public API
    //====================================================================================================

    public <T> T activityGetObject(Activity activity, Class<T> type)
    {
        // The first non-null lookup is cached, and a null result is looked up again on the next
        // call.
        if (this.boundObject == null)
        {
            int index = activityGetObjectIndex(activity);
            if (index > 0)
            {
                this.boundObject = objects.get(index);
            }
        }

        // The unchecked cast is guarded by isInstance, so a missing object or a wrong type gives
        // null.
        return type.isInstance(this.boundObject) ? (T)this.boundObject : null;
    }

    public int activityGetObjectIndex(Activity activity)
    {
        // 0 means unresolved; -1 marks a lookup that found no intent or no extra, so the lookup is
        // not repeated.
        if (this.objectIndex == 0)
        {
            this.objectIndex = -1;
            Intent intent = activity.getIntent();
            if (intent != null)
            {
                this.objectIndex = intent.getIntExtra(OBJECT_BIND_INDEX, this.objectIndex);
            }
        }
        return this.objectIndex;
    }

    public void activityOnCreate(Activity activity, Bundle savedInstanceState)
    {
        this.retaining = false;

        if (savedInstanceState != null)
        {
            // A saved index takes priority over the intent; without the key the current value
            // stays, so a 0 still falls through to the intent.
            this.objectIndex = savedInstanceState.getInt(OBJECT_BIND_INDEX, this.objectIndex);
        }

        activityGetObjectIndex(activity);
    }

    public void activityOnDestroy(Activity activity)
    {
        // An entry is removed if the activity is finishing or no save or retain happened; otherwise
        // the recreated host needs it.
        if (!this.retaining || activity.isFinishing())
        {
            int index = activityGetObjectIndex(activity);
            if (index > 0)
            {
                // Example: on rotation the save callback set retaining and the activity is not
                // finishing, so the entry stays; after a back press, isFinishing is true, so the
                // entry is removed.
                objects.remove(this.objectIndex);
            }
        }
    }

    public void activityOnRetainCustomNonConfigurationInstance()
    {
        this.retaining = true;
    }

    public void activityOnSaveInstanceState(Activity activity, Bundle outState)
    {
        this.retaining = true;

        int index = activityGetObjectIndex(activity);
        if ((index > 0) && (outState != null))
        {
            // Only a positive index is written, so a host without an object saves no key.
            outState.putInt(OBJECT_BIND_INDEX, this.objectIndex);
        }
    }

    public <T> T fragmentGetObject(Fragment fragment, Class<T> type)
    {
        if (this.boundObject == null)
        {
            int index = fragmentGetObjectIndex(fragment);
            if (index > 0)
            {
                this.boundObject = objects.get(index);
            }
        }

        return type.isInstance(this.boundObject) ? (T)this.boundObject : null;
    }

    public int fragmentGetObjectIndex(Fragment fragment)
    {
        if (this.objectIndex == 0)
        {
            this.objectIndex = -1;
            Bundle bundle = fragment.getArguments();
            if (bundle != null)
            {
                // Missing arguments or a missing key leave the index at -1.
                this.objectIndex = bundle.getInt(OBJECT_BIND_INDEX, this.objectIndex);
            }
        }

        return this.objectIndex;
    }

    public void fragmentOnAttach()
    {
        this.retaining = false;
    }

    public void fragmentOnCreate(Fragment fragment, Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            this.objectIndex = savedInstanceState.getInt(OBJECT_BIND_INDEX, this.objectIndex);
        }

        fragmentGetObjectIndex(fragment);
    }

    public void fragmentOnDetach(Fragment fragment)
    {
        // A back-stacked fragment stays removing while its host's state is saved; that removal
        // does not count.
        if (!this.retaining || (fragment.isRemoving() && !fragment.isStateSaved()))
        {
            // Example: a fragment detached during recreation after a save is not removing, so it
            // keeps its entry; one popped or replaced is removing with no state saved, so it frees
            // the entry.
            int index = fragmentGetObjectIndex(fragment);
            if (index > 0)
            {
                objects.remove(this.objectIndex);
            }
        }
    }

    public void fragmentOnSaveInstanceState(Fragment fragment, Bundle outState)
    {
        // Any save keeps the entry through the next detach, unless the fragment is removed for
        // good.
        this.retaining = true;

        int index = fragmentGetObjectIndex(fragment);
        if ((index > 0) && (outState != null))
        {
            outState.putInt(OBJECT_BIND_INDEX, this.objectIndex);
        }
    }

}

/*
 * A retained fragment that receives an in-memory object through its arguments Bundle. The caller
 * attaches the object with attachFragmentObject before setting the arguments, and
 * getFragmentObject retrieves it by type. The lifecycle overrides feed one ObjectBind, so the
 * index survives saved state and the registry entry is freed on a final detach.
 */
package com.briroto.android.coreui;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class FragmentBase extends Fragment
{
    //====================================================================================================
    // Static
    //====================================================================================================

    public static int attachFragmentObject(Bundle bundle, Object object)
    {
        // Call this on the Bundle before it is set as the fragment's arguments; the index is
        // stored in that Bundle.
        return ObjectBind.fragmentAttachObject(bundle, object);
    }

    //====================================================================================================
    // Contained Objects and Properties
    //====================================================================================================

    private ObjectBind objectBind = new ObjectBind();

    //====================================================================================================
    // Properties
    //====================================================================================================

    /**
     * Get the boundObject that was passed to this fragment.
     */
    public <T> T getFragmentObject(Class<T> type)
    {
        // Yields null if nothing was attached or the type does not match.
        return objectBind.fragmentGetObject(this, type);
    }

    //====================================================================================================
    // Construction
    //====================================================================================================

    public FragmentBase()
    {
        // Retention keeps this instance and its ObjectBind across activity recreation.
        setRetainInstance(true);
    }

    @Override public void onAttach(Activity activity)
    {
        // Resets the retaining mark so only a save after this attach can keep the entry.
        objectBind.fragmentOnAttach();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        objectBind.fragmentOnCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Runs after the superclass; a removal with no saved state frees the entry even if a save
        // happened earlier.
        objectBind.fragmentOnDetach(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        objectBind.fragmentOnSaveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }

}

/*
 * A retained dialog fragment that receives an in-memory object through its arguments Bundle. The
 * creator calls attachFragmentObject on the Bundle before setting it as arguments, and
 * getFragmentObject reads the object back. Its lifecycle overrides tell one ObjectBind when state
 * is saved and whether a detach should free the registry entry.
 */
package com.briroto.android.coreui;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class DialogFragmentBase extends DialogFragment
{
    //====================================================================================================
    // Static
    //====================================================================================================

    public static int attachFragmentObject(Bundle bundle, Object object)
    {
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
        return objectBind.fragmentGetObject(this, type);
    }

    //====================================================================================================
    // Construction
    //====================================================================================================

    public DialogFragmentBase()
    {
        // Retention keeps this instance, and with it the ObjectBind and its cached object, when
        // the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity)
    {
        // Clears the retaining mark before each attach, so a later detach with no save in between
        // frees the entry.
        objectBind.fragmentOnAttach();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Style 0 is the normal dialog style; it is set here, before the dialog is built.
        setStyle(0, R.style.BrirotoBaseTheme_Dialog);
        objectBind.fragmentOnCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        if ((getDialog() != null) && getRetainInstance())
        {
            // When a retained instance's view is torn down during recreation, clearing the dismiss
            // message keeps that teardown from being delivered as a dismissal of the dialog.
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Runs after the superclass detach and decides from the retaining mark whether the entry
        // is freed.
        objectBind.fragmentOnDetach(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        objectBind.fragmentOnSaveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }

}

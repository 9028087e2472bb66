/*
 * Builds and tracks the ticket operations offered for one TicketBuilder, and reports changes to a
 * listener found on the parent fragment or the activity. onAttach resolves the two listeners.
 * onCreate builds the operation list from the builder's state and signals initialization.
 * completeOperation hands a chosen type to its operation's trigger. While resumed, the fragment
 * observes the builder, so each builder change re-runs the ticket checks and reports a changed
 * allowed list, and event 4 with bit 2 of its code set rebuilds the whole set.
 */
package com.briroto.android.briroto.ticket;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.ticket.operation.TicketOperation;
import com.briroto.android.briroto.ticket.operation.TicketOperation.TicketOperationListener;
import com.briroto.android.briroto.ticket.operation.TicketOperationType;
import com.briroto.android.hal.Helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class TicketOperationManagerFragment extends Fragment implements GEventListener, Observer
{
    /**
     * Holds one operation per listed type; the value is null where TicketOperation.create builds
     * none. The map and both lists are built together in buildOperations and cleared together in
     * clearOperations.
     */
    private HashMap<TicketOperationType, TicketOperation> mOperationMap;
    /**
     * Holds the entries of mOperations whose check last returned null, in the order they became
     * allowed, so a type that is removed and re-added moves to the end.
     */
    private ArrayList<TicketOperationType> mAllowedOperations;
    /**
     * Lists the offered types in the order buildOperations added them, including types whose
     * operation is null.
     */
    private ArrayList<TicketOperationType> mOperations;

    /**
     * Set only by newInstance and handed to every operation created here, so all operations read
     * the same builder.
     */
    private TicketBuilder mTicketBuilder;

    private TicketOperationManagerFragmentListener mListener;
    /**
     * Passed into every operation at creation, so onAttach must set it before buildOperations runs
     * in onCreate.
     */
    private TicketOperationListener mOperationListener;

    /**
     * Implemented by the parent fragment or, failing that, the activity; onAttach throws
     * ClassCastException when neither implements it.
     */
    public interface TicketOperationManagerFragmentListener {
        void onOperationNotSupported(TicketOperationType type);
        void onOperationsChanged(ArrayList<TicketOperationType> newOperations);
        void onOperationsInitialized();
        void onAllowedOperationsChanged(ArrayList<TicketOperationType> newAllowedOperations);
        void onCriticalIntentError(String intentActionStr);
    }

    // Utils
    private void clearOperations()
    {
        // Nulling the map is what lets the next buildOperations get past its early return, and
        // nulling the allowed list makes it start empty.
        mOperationMap = null;
        mOperations = null;
        mAllowedOperations = null;
    }

    /**
     * Brings mAllowedOperations in line with each operation's ticket check and returns true only
     * if an entry was added or removed. A type with no operation is never allowed.
     */
    private boolean updateAllowedOperations()
    {
        if (mAllowedOperations == null)
        {
            // Created lazily so the first check after a clear starts from an empty list.
            mAllowedOperations = new ArrayList<TicketOperationType>();
        }

        boolean foundChanges = false;
        for (TicketOperationType entry : Helpers.emptyIfNull(mOperations))
        {
            TicketOperation operation = mOperationMap.get(entry);
            if (operation == null)
            {
                continue;
            }
            TicketConfigurationError result = operation.isTicketConfigurationOkay();
            // Example: ADD_15 passes while the reference ticket is active and is appended once;
            // later calls with the ticket still active change nothing and return false.
            if (result == null && !mAllowedOperations.contains(entry))
            {
                mAllowedOperations.add(entry);
                foundChanges = true;
            }
            else if (result != null && mAllowedOperations.contains(entry))
            {
                mAllowedOperations.remove(entry);
                foundChanges = true;
            }
        }

        return foundChanges;
    }

    /**
     * Runs once per clear: an existing map makes it return at once, so a rebuild needs
     * clearOperations first.
     */
    private void buildOperations()
    {
        if (mOperationMap != null)
        {
            return;
        }

        mOperationMap = new HashMap<TicketOperationType, TicketOperation>();
        mOperations = new ArrayList<TicketOperationType>();

        // Any state other than 1, 2, 3 or 5 leaves both the list and the map empty.
        switch (mTicketBuilder.getState())
        {
            case 1: // sent ticket
                GTicket ticket = mTicketBuilder.getReferenceTicket();
                // Example: an active reference ticket yields [EXPIRE, ADD_15, CANCEL]; a missing
                // or inactive one yields [RESEND, CANCEL].
                if (ticket != null && ticket.isActive())
                {
                    addOperation(TicketOperationType.EXPIRE);
                    addOperation(TicketOperationType.ADD_15);
                    addOperation(TicketOperationType.CANCEL);
                }
                else
                {
                    addOperation(TicketOperationType.RESEND);
                    addOperation(TicketOperationType.CANCEL);
                }
                break;
            case 2: // new ticket
                // TicketOperation.create returns null for SEND_NEW, so the map holds null for this
                // entry.
                addOperation(TicketOperationType.SEND_NEW);
                addOperation(TicketOperationType.CANCEL);
                break;
            case 3: // favorite
                addOperation(TicketOperationType.SEND_FAVORITE);
                addOperation(TicketOperationType.CANCEL);
                break;
            case 5:
                addOperation(TicketOperationType.CANCEL);
                break;
        }

        // Fills the allowed list straight after building, so callers see it as soon as onCreate
        // ends.
        updateAllowedOperations();
    }

    private void addOperation(TicketOperationType operationType)
    {
        mOperations.add(operationType);
        mOperationMap.put(operationType, TicketOperation.create(operationType, mTicketBuilder, mOperationListener));
    }

    /**
     * The builder is kept in a field; setRetainInstance in onCreate keeps this instance, and so
     * the builder, across configuration changes.
     */
    public static TicketOperationManagerFragment newInstance(TicketBuilder ticketBuilder)
    {
        TicketOperationManagerFragment fragment = new TicketOperationManagerFragment();
        fragment.mTicketBuilder = ticketBuilder;
        return fragment;
    }

    /**
     * Needs buildOperations to have run. Trigger re-assigns the builder on the operation, runs its
     * checks, and reports results through the operation listener.
     */
    public void completeOperation(final TicketOperationType operationType)
    {
        // Check if operation is supported
        TicketOperation operation = mOperationMap.get(operationType);
        if (operation == null && mListener != null)
        {
            mListener.onOperationNotSupported(operationType);
            return;
        }

        operation.trigger(mTicketBuilder);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int event, int code, Object extra)
    {
        // Only event 4 with bit 2 of code set rebuilds. Example: code 6 (binary 110) rebuilds,
        // code 1 is ignored.
        if (event == 4)
        {
            if ((code & 2) != 0)
            {
                clearOperations();
                buildOperations();
                updateAllowedOperations();

                if (mListener != null)
                {
                    // This path reports the full new list; it makes no separate allowed-list call.
                    mListener.onOperationsChanged(mOperations);
                }
            }
        }
    }

    public ArrayList<TicketOperationType> getAllowedOperations()
    {
        // Returns the live list, so callers see later changes.
        return mAllowedOperations;
    }
    public ArrayList<TicketOperationType> getOperations()
    {
        // Returns the live list, so callers see later changes.
        return mOperations;
    }

    /**
     * Each listener is taken from the parent fragment when it implements that interface, otherwise
     * from the activity. The two may come from different objects, and both lookups finish before
     * super.onAttach.
     */
    @Override
    public void onAttach(Activity activity)
    {
        if (getParentFragment() != null && getParentFragment() instanceof TicketOperationManagerFragmentListener)
        {
            mListener = (TicketOperationManagerFragmentListener)getParentFragment();
        }
        else if (activity instanceof TicketOperationManagerFragmentListener)
        {
            mListener = (TicketOperationManagerFragmentListener)activity;
        }
        else
        {
            final String exceptionString;
            if (getParentFragment() != null)
            {
                exceptionString = activity.toString() + " or " + getParentFragment().toString() + " must implement TicketOperationManagerFragmentListener";
            }
            else
            {
                exceptionString = activity.toString() + " must implement TicketOperationManagerFragmentListener";
            }

            throw new ClassCastException(exceptionString);
        }

        if (getParentFragment() != null && getParentFragment() instanceof TicketOperationListener)
        {
            mOperationListener = (TicketOperationListener)getParentFragment();
        }
        else if (activity instanceof TicketOperationListener)
        {
            mOperationListener = (TicketOperationListener)activity;
        }
        else
        {
            final String exceptionString;
            if (getParentFragment() != null)
            {
                exceptionString = activity.toString() + " or " + getParentFragment().toString() + " must implement TicketOperationListener";
            }
            else
            {
                exceptionString = activity.toString() + " must implement TicketOperationListener";
            }

            throw new ClassCastException(exceptionString);
        }

        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, onCreate and onDestroy run once across configuration
        // changes, while onAttach and onDetach repeat and refresh both listeners.
        setRetainInstance(true);

        buildOperations();
        // mListener is set because onAttach runs before onCreate.
        mListener.onOperationsInitialized();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Removes the event listener that onResume adds; it is removed only here, not in onPause.
        if (mTicketBuilder.getReferenceTicket() != null)
        {
            mTicketBuilder.getReferenceTicket().removeListener(this);
        }

        // Skips null entries such as the one for SEND_NEW.
        for(TicketOperation entry : Helpers.emptyIfNull(mOperationMap.values()))
        {
            if (entry != null)
            {
                entry.onDestroy();
            }
        }

        // Clears the shared builder last, after every operation has had its onDestroy.
        mTicketBuilder.clear();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Calls on mListener after detach are skipped in the places that check it for null.
        mListener = null;
        mOperationListener = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Paired with onResume, so builder changes re-run the checks only while the fragment is
        // resumed.
        mTicketBuilder.deleteObserver(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        mTicketBuilder.addObserver(this);
        if (mTicketBuilder.getReferenceTicket() != null)
        {
            mTicketBuilder.getReferenceTicket().addListener(this);
        }
    }

    @Override
    public void update(Observable o, Object arg)
    {
        // Notifies only when the allowed list actually gained or lost an entry.
        if (updateAllowedOperations())
        {
            if (mListener != null)
            {
                mListener.onAllowedOperationsChanged(getAllowedOperations());
            }
        }
    }
}

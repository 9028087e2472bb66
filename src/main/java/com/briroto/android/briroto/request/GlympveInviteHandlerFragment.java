/*
 * Listens for ticket events on the RPC messenger's consumer and forwards incoming invites and
 * requests to a listener found on attach, first the parent fragment and otherwise the activity.
 * Registration happens in onCreate and is removed in onDestroy; because the fragment is retained,
 * it stays registered across configuration changes while the listener reference is swapped on each
 * attach and detach.
 */
package com.briroto.android.briroto.request;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.briroto.automode.service.RpcMessenger;

public class GlympveInviteHandlerFragment extends Fragment implements GEventListener {
    private BrirotoInviteFragmentListener inviteListener;

    public static GlympveInviteHandlerFragment newInstance() {
        return new GlympveInviteHandlerFragment();
    }

    public interface BrirotoInviteFragmentListener {
        void onRequestReceived(GUserTicket requestTicket);
        void onInviteReceived(GUserTicket inviteTicket);
    }

    @Override
    public void onAttach(Activity activity) {
        // Without a listener on either the parent fragment or the activity, attaching throws
        // ClassCastException, so the host must implement the interface before adding this
        // fragment.
        if (getParentFragment() != null && getParentFragment() instanceof BrirotoInviteFragmentListener) {
            inviteListener = (BrirotoInviteFragmentListener) getParentFragment();
        } else {
            if (activity instanceof BrirotoInviteFragmentListener) {
                inviteListener = (BrirotoInviteFragmentListener) activity;
            } else {
                String errorString;
                if (getParentFragment() != null) {
                    errorString = activity.toString() + " or " + getParentFragment().toString()
                            + " must implement BrirotoInviteFragmentListener";
                } else {
                    errorString = activity.toString() + " must implement BrirotoInviteFragmentListener";
                }
                throw new ClassCastException(errorString);
            }
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Registering in onCreate and removing in onDestroy pairs the two calls once per retained
        // instance.
        RpcMessenger.instance().getConsumer().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RpcMessenger.instance().getConsumer().removeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        inviteListener = null;
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int events, Object object) {
        // User ticket events: 0x2000 is an invite, 0x4000 a request
        // Events arriving between onDetach and onDestroy, while the listener is null, are dropped.
        if (type == 2 && inviteListener != null) {
            // The invite bit is tested first, so an event carrying both bits, such as 0x6000,
            // reaches only onInviteReceived.
            if ( (events & 0x2000) != 0) {
                // The cast to GUserTicket is unchecked and depends on type 2 events carrying a
                // user ticket.
                GUserTicket userTicket = (GUserTicket) object;
                inviteListener.onInviteReceived(userTicket);
            } else if ( (events & 0x4000) != 0) {
                GUserTicket userTicket = (GUserTicket) object;
                inviteListener.onRequestReceived(userTicket);
            }
        }
    }
}

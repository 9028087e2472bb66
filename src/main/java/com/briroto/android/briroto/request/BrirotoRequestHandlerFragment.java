/*
 * Holds a list of recipients and, on confirmation, sends one request ticket per recipient through
 * the RPC messenger's consumer, reporting each ticket to a listener. The listener is resolved on
 * attach from the parent fragment or the activity, and the fragment is retained so the recipient
 * list survives configuration changes. setRecipientsToSendRequest must run before
 * onRequestConfirmation, and confirmation needs the fragment attached.
 */
package com.briroto.android.briroto.request;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.auto.R;
import com.briroto.android.briroto.InviteBuilder;
import com.briroto.android.briroto.automode.service.RpcMessenger;
import com.briroto.android.rpc.RpcMethods;

import java.util.ArrayList;

public class BrirotoRequestHandlerFragment extends Fragment {
    private BrirotoRequestFragmentListener requestListener;
    private ArrayList<InviteBuilder> recipients;

    public static BrirotoRequestHandlerFragment newInstance() {
        return new BrirotoRequestHandlerFragment();
    }

    public interface BrirotoRequestFragmentListener {
        void onRequestSent(GTicket requestTicket);
        void onRequestFailed(GTicket requestTicket);
    }

    @Override
    public void onAttach(Activity activity) {
        // The parent fragment takes priority over the activity; if neither implements the listener
        // interface, attaching fails with a ClassCastException that names both.
        if (getParentFragment() != null && getParentFragment() instanceof BrirotoRequestFragmentListener) {
            requestListener = (BrirotoRequestFragmentListener) getParentFragment();
        } else {
            if (activity instanceof BrirotoRequestFragmentListener) {
                requestListener = (BrirotoRequestFragmentListener) activity;
            } else {
                String errorString;
                if (getParentFragment() != null) {
                    errorString = activity.toString() + " or " + getParentFragment().toString() + " must implement BrirotoRequestFragmentListener";
                } else {
                    errorString = activity.toString() + " must implement BrirotoRequestFragmentListener";
                }

                throw new ClassCastException(errorString);
            }
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the recipients field across activity recreation, while onAttach runs
        // again to pick up the new host as listener.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        requestListener = null;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up here.
     */
    public ArrayList<InviteBuilder> getRecipientsToSendRequest() {
        return recipients;
    }

    public void onRequestConfirmation() {
        // Each recipient gets its own ticket and request: three recipients mean three tickets,
        // three send calls and three onRequestSent callbacks.
        for (InviteBuilder builder : recipients) {
            // Request ticket lasting 15 minutes
            GTicket requestTicket = BrirotoFactory.createTicket(900000L, getString(R.string.request_default_message), null);
            requestTicket.addInvite(builder.toInvite());
            RpcMethods.sendRequest(RpcMessenger.instance().getConsumer(), requestTicket);
            requestListener.onRequestSent(requestTicket);
        }
    }

    public void setRecipientsToSendRequest(ArrayList<InviteBuilder> recipients) {
        this.recipients = recipients;
    }
}

/*
 * Holds a TicketBuilder for a host screen and mirrors it as configuration items keyed by item
 * type, kept in a LinkedHashMap so they come out in type order. newInstance stores the builder
 * before the fragment is attached; onAttach finds the listener on the parent fragment or the
 * activity, and onCreate builds the items or reports that no builder was given. Setters write to
 * the builder first, then update the matching item, and call onTicketChanged only when the shown
 * value or error actually changed. The instance is retained, so builder and items survive host
 * recreation.
 */
package com.briroto.android.briroto.ticket;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.briroto.android.auto.R;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.BrirotoHelpers;
import com.briroto.android.briroto.InviteBuilder;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.contacts.GContact;
import com.briroto.android.briroto.sendwizard.EditableBrirotoConfigurationItem;
import com.briroto.android.briroto.sendwizard.BrirotoConfigurationItem;
import com.briroto.android.briroto.sendwizard.TicketConfigurationItemFactory;
import com.briroto.android.briroto.sendwizard.destination.PlaceBuilder;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TicketFragment extends Fragment
{
    public interface TicketFragmentListener {
        void onTicketChanged();
        void onTicketBuilderNotFound();
        void onTicketInitialized(TicketBuilder ticket);
        void onFlightModeChanged(boolean inFlightMode);
    }

    private boolean inFlightMode = false;

    /**
     * Resolved in onAttach and nulled in onDetach; initializeTicket calls it without a check, so
     * it must run while attached.
     */
    private TicketFragmentListener listener;


    private TicketBuilder ticketBuilder;
    /**
     * Null until getSupportedInviteTypes or setEnabledInviteTypes fills it.
     */
    private ArrayList<Integer> supportedInviteTypes;
    /**
     * Keys are item types 1 to 5; insertion order decides the order returned by
     * getConfigurableTicketItems.
     */
    private LinkedHashMap<Integer, BrirotoConfigurationItem> configItems;

    /**
     * Called from onCreate after onAttach, and again from setTicketBuilder; a missing builder is
     * reported instead of building items.
     */
    private void initializeTicket() {
        if (ticketBuilder == null) {
            Debug.log(4, "TicketFragment created with no TicketBuilder");
            listener.onTicketBuilderNotFound();
        } else {
            buildConfigItems();
            listener.onTicketInitialized(ticketBuilder);
        }
    }

    private void buildConfigItems() {
        // The map is cleared and refilled rather than replaced, so every type is rebuilt from the
        // current builder.
        if (configItems == null) {
            configItems = new LinkedHashMap<>();
        } else {
            configItems.clear();
        }

        // Item types: 1 group name, 2 invites, 3 duration, 4 message, 5 destination
        BrirotoConfigurationItem item;
        for (int i = 1; i <= 5; i++) {
            // Each type starts as the factory's plain item; some cases below swap in an editable
            // one.
            item = TicketConfigurationItemFactory.create(i, ticketBuilder.getConfigFlags());

            switch (i) {
                case 1:
                    // The group-name item exists only in state 6; continue skips the put, so in
                    // any other state the list holds types 2, 3, 4, 5 in that order, and error or
                    // value updates for type 1 do nothing.
                    if (ticketBuilder.getState() != 6)
                        continue;
                    item = TicketConfigurationItemFactory.createEditableItem(1, ticketBuilder.getConfigFlags());
                    item.setValue(ticketBuilder.getGroupName());
                    break;
                case 2:
                    // Create-only tickets show the invites read-only with the callback icon.
                    if (ticketBuilder.isCreateOnly()) {
                        item.setIcon(ticketBuilder.getCallbackIcon());
                        item.setReadOnly(true);
                    }

                    if (ticketBuilder.getState() == 6) {
                        item.setPrompt(getString(R.string.briroto_configurator_group_recipients_prompt));
                    }

                    item.setValue(ticketBuilder.getInviteNames());
                    break;
                case 3:
                    // The first argument is true only in state 5; the expiration time is 0 when
                    // there is no reference ticket.
                    item.setValue(BrirotoHelpers.getPrettyDurationString(ticketBuilder.getState() == 5, getDurationInMillis(), getExpirationTime()));
                    break;
                case 4:
                    // A hidden message still gets an item, just without a value.
                    if (!TicketConfigurationItemFactory.shouldHideMessage(ticketBuilder.getConfigFlags())) {
                        item.setValue(getMessage());
                    }
                    break;
                case 5:
                    if (!TicketConfigurationItemFactory.shouldHideDestination(ticketBuilder.getConfigFlags())) {
                        // The item becomes editable only when the destination has a non-empty
                        // name; otherwise the factory item stays and takes the null or empty name.
                        if (!TextUtils.isEmpty(getDestinationName()))
                            item = TicketConfigurationItemFactory.createEditableItem(5, ticketBuilder.getConfigFlags());
                        item.setValue(getDestinationName());
                    }
                    break;
                default:
                    break;
            }

            configItems.put(i, item);
        }
    }

    /**
     * Only editable items carry an error; returns true just when the stored error differs from the
     * new one, and a null error clears it. A missing or plain item yields false.
     */
    private boolean setItemError(String error, int itemType) {
        boolean changed = false;
        if (configItems.get(itemType) != null && configItems.get(itemType) instanceof EditableBrirotoConfigurationItem) {
            EditableBrirotoConfigurationItem item = (EditableBrirotoConfigurationItem) configItems.get(itemType);
            if (!BrirotoHelpers.safeEqualsCheckForNull(item.getError(), error)) {
                item.setError(error);
                changed = true;
            }
        }
        return changed;
    }

    private void validateAndSetGroupName(String name) {
        // The name is normalized first; if the builder already holds the normalized result,
        // validation is skipped and nothing is notified.
        String forcedString = BrirotoHelpers.forceGroupName(name);

        if (Helpers.safeEquals(ticketBuilder.getGroupName(), forcedString)) {
            return;
        }

        ticketBuilder.setGroupName(forcedString);
        boolean errorChanged = false;

        // Result codes map to messages: 1 and 3 show the too-short text, 2 the invalid-character
        // text, and any unlisted code the unknown-group text.
        switch (G.get().getBriroto().getGroupManager().validateGroupName(forcedString)) {
            case 1:
            case 3:
                errorChanged = setItemError(G.get().getString(R.string.error_bang_too_short), 1);
                break;
            case 2:
                errorChanged = setItemError(G.get().getString(R.string.error_bang_invalid_character), 1);
                break;
            // A valid name clears any previous error.
            case 0:
                errorChanged = setItemError(null, 1);
                break;
            default:
                errorChanged = setItemError(G.get().getString(R.string.error_unknown_group), 1);
                break;
        }

        // The listener hears about a new group name only if the error text changed.
        if (errorChanged && listener != null) {
            listener.onTicketChanged();
        }
    }

    /**
     * Swaps the item between the plain and editable class while copying its fields and keeping its
     * map key; returns whether a swap happened. Going back to plain copies icon, prompt, value,
     * hint, type and the read-only and delete-only flags.
     */
    private boolean setItemEditable(boolean editable, int itemType) {
        boolean changed = false;
        BrirotoConfigurationItem item = configItems.get(itemType);
        BrirotoConfigurationItem replacementItem;

        if (item == null) {
            // do nothing
            changed = false;
        } else if (editable && !(item instanceof EditableBrirotoConfigurationItem)) {
            replacementItem = new EditableBrirotoConfigurationItem(item);
            configItems.put(itemType, replacementItem);
            changed = true;
        } else if (!editable && item instanceof EditableBrirotoConfigurationItem) {
            replacementItem = new BrirotoConfigurationItem(
                    item.getIconResourceId(), item.getPrompt(), item.getValue(), item.getHint(),
                    item.getType(), item.isReadOnly(), item.isDeleteOnly());
            configItems.put(itemType, replacementItem);
            changed = true;
        }

        return changed;
    }

    /**
     * Returns false when the item is missing or already shows an equal value, which callers use to
     * skip onTicketChanged.
     */
    private boolean setItemValue(String value, int itemType) {
        boolean changed = false;
        BrirotoConfigurationItem item = configItems.get(itemType);

        if (item != null) {
            if (!BrirotoHelpers.safeEqualsCheckForNull(value, item.getValue())) {
                changed = true;
                item.setValue(value);
            }
        }

        return changed;
    }

    /**
     * Null when there is no destination; a destination with a null name also yields null.
     */
    private String getDestinationName() {
        return (ticketBuilder.getDestination() != null) ? ticketBuilder.getDestination().getName() : null;
    }


    /****************************
     *     Fragment Lifecycle
     ****************************/

    public static TicketFragment newInstance(TicketBuilder ticketBuilder) {
        TicketFragment dataFragment = new TicketFragment();
        // The builder goes straight into the field before attachment, so onCreate can initialize
        // from it.
        dataFragment.ticketBuilder = ticketBuilder;
        return dataFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // A listening parent fragment is preferred over the activity; with neither, the
        // ClassCastException message names both.
        if (getParentFragment() != null && getParentFragment() instanceof TicketFragmentListener) {
            listener = (TicketFragmentListener)getParentFragment();
        } else if (activity instanceof TicketFragmentListener) {
            listener = (TicketFragmentListener)activity;
        }
        else {
            String error = getParentFragment() != null ?
                    activity.toString() + " or " + getParentFragment().toString() + " must implement TicketFragmentListener" :
                    activity.toString() + " must implement TicketFragmentListener";
            throw new ClassCastException(error);
        }
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so builder, items and invite types survive host recreation; onCreate, and with
        // it initializeTicket, does not run again then.
        setRetainInstance(true);

        initializeTicket();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**************************
     *     Ticket Building
     **************************/

    public ArrayList<BrirotoConfigurationItem> getConfigurableTicketItems() {
        // A fresh list on each call, in map order; the items inside are the live objects.
        return new ArrayList<>(configItems.values());
    }

    public int getTicketState() {
        return ticketBuilder.getState();
    }

    public PlaceBuilder getDestination() {
        return ticketBuilder.getDestination();
    }

    public String getShortcutName() {
        return ticketBuilder.getShortcutName();
    }

    public GArray<GContact> getInitialSearchContacts() {
        // Hands the contacts out once: the builder's value is set to null right after it is read.
        GArray<GContact> contacts = ticketBuilder.getSearchContacts();
        ticketBuilder.setSearchContacts(null);

        return contacts;
    }

    public String getInitialSearchTerm() {
        // Same one-shot rule as the contacts: the builder's search text is nulled once read.
        String initialSearchTerm = ticketBuilder.getSearchText();
        ticketBuilder.setSearchText(null);
        return initialSearchTerm;
    }

    public boolean isInFlightMode() {
        return inFlightMode;
    }

    public ArrayList<Integer> getSupportedInviteTypes() {
        // Filled lazily on the first call: state 6 gets the same types minus 7 and 10. Later calls
        // return the stored list until setEnabledInviteTypes replaces its contents.
        if (supportedInviteTypes == null) {
            if (ticketBuilder.getState() == 6) {
                setEnabledInviteTypes(1, 2, 3, 4, 5, 6, 8, 9, 11);
            } else {
                setEnabledInviteTypes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
            }
        }
        return supportedInviteTypes;
    }

    public long getExpirationTime() {
        // Stays 0 when the builder has no reference ticket.
        long expirationTime = 0;

        if (ticketBuilder.getReferenceTicket() != null) {
            expirationTime = ticketBuilder.getReferenceTicket().getExpireTime();
        }

        return expirationTime;
    }

    public long getDurationInMillis() {
        return ticketBuilder.getDurationMs();
    }

    public String getMessage() {
        return ticketBuilder.getMessage();
    }

    public ArrayList<InviteBuilder> getInvites() {
        // Returns the builder's own list, not a copy.
        return ticketBuilder.invites;
    }


    /************************
     *     Builder Setters
     ************************/

    public void onInvitesChanged(ArrayList<InviteBuilder> invites) {
        // The builder's invites are emptied and re-added one by one through add(), then item 2
        // shows the new invite names; the listener is told only when that name string differs.
        ticketBuilder.invites.clear();
        for (InviteBuilder i : invites) {
            ticketBuilder.add(i);
        }

        if (setItemValue(ticketBuilder.getInviteNames(), 2)) {
            if (listener != null) {
                listener.onTicketChanged();
            }
        }
    }

    public void onShortcutNameEntered(String shortcutName, boolean addToHomeScreen)
    {
        // Both values go to the builder only; no item shows them, so nothing is notified.
        ticketBuilder.setAddToHomeScreen(addToHomeScreen);
        ticketBuilder.setShortcutName(shortcutName);
    }

    public void setTicketBuilder(TicketBuilder ticketBuilder) {
        // Compared by reference: passing the current builder does nothing, while a different one
        // rebuilds every item and calls onTicketInitialized, which needs an attached listener.
        if (this.ticketBuilder != ticketBuilder) {
            this.ticketBuilder = ticketBuilder;
            initializeTicket();
        }
    }

    public void onListItemValueEdited(BrirotoConfigurationItem item) {
        // Only type 5 and type 1 edits reach the builder; other types are ignored. A destination
        // rename needs a non-null destination, which holds whenever item 5 was made editable by
        // buildConfigItems or setDestination, and it does not notify the listener.
        switch (item.getType()) {
            case 5:
                ticketBuilder.getDestination().setName(item.getValue());
                break;
            case 1:
                validateAndSetGroupName(item.getValue());
                break;
        }
    }

    public void setAddToHomeScreen(boolean addToHomeScreen) {
        ticketBuilder.setAddToHomeScreen(addToHomeScreen);
    }

    public void setDestination(PlaceBuilder destination) {
        // A destination makes item 5 editable and null makes it plain; the swap alone never
        // notifies, only a change of the shown name does.
        ticketBuilder.setDestination(destination);

        if (destination != null) {
            setItemEditable(true, 5);
        } else {
            setItemEditable(false, 5);
        }

        if (setItemValue(getDestinationName(), 5)) {
            if (listener != null) {
                listener.onTicketChanged();
            }
        }
    }

    public void setMessage(String message) {
        ticketBuilder.setMessage(message);

        if (setItemValue(message, 4)) {
            if (listener != null) {
                listener.onTicketChanged();
            }
        }
    }

    public void setDuration(long durationMs) {
        // durationMs is passed on as an int, so it must stay within Integer.MAX_VALUE ms, about
        // 24.8 days; the display string uses the uncast long with the same state-5 flag and
        // expiration as buildConfigItems.
        ticketBuilder.setDurationMs((int)durationMs);

        if (setItemValue(
                BrirotoHelpers.getPrettyDurationString(ticketBuilder.getState() == 5, durationMs, getExpirationTime()),
                3)) {
            if (listener != null) {
                listener.onTicketChanged();
            }
        }
    }


    public void setShortcutName(String shortcutName) {
        ticketBuilder.setShortcutName(shortcutName);
    }


    public void setEnabledInviteTypes(int... enabledInviteTypes) {

        // The list instance is reused when present, so callers already holding it see the new
        // types; duplicates are kept as given.
        if (supportedInviteTypes == null) {
            supportedInviteTypes = new ArrayList<>(enabledInviteTypes.length);
        } else {
            supportedInviteTypes.clear();
        }
        for (int id : enabledInviteTypes) {
            supportedInviteTypes.add(id);
        }
    }
}

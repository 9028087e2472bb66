package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPoi;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Manages reading and updating a user's Point's of Interest (POI's).
 *
 * Sync's the PoiManager with the server on start up. Including
 * adding a POI to the local manager and then trying to push to the server.
 *
 * Kept in memory.
 */
class PoiManager implements GPoiManagerPrivate {
    private GBrirotoPrivate briroto;
    private GConfigPrivate config;
    private CommonSink sink = new CommonSink(Helpers.staticString("PoiManager"));
    private ConfigListener configListener;

    // kept in memory only!
    private GVector<GPoi> pois = new GVector<GPoi>();
    private GHashtable<String, GPoi> poisById = new GHashtable<String, GPoi>();

    private boolean synced = false;

    public PoiManager()
    {
    }

    /**
     * Adds the POI to the internal POI lists and fires events.
     *
     * @param poi to be added
     */
    private void addPoiInternal(GPoi poi)
    {
        pois.addElement(poi);
        if ( null != poi.getId())
        {
            poisById.put(poi.getId(), poi);
        }
        // Event type 26 is used for every POI change. Code 2 means added, 4 changed, 8 removed and
        // 1 synced, as this class uses them.
        eventsOccurred(briroto, 26, 2, poi);
    }

    /**
     * Applies the POI settings received from the server events.
     *
     * @param json response list of server POI's
     */
    private void applyServerPois(GPrimitive json)
    {
        // create copy of our pois
        GVector<GPoi> tempList = (GVector) pois.clone();
        // Every server entry that matches a local POI by id is struck from this copy. What is left
        // afterwards is the set of local POIs the server no longer reports.
        int count = json.size();

        // loop through server responses
        for (int j = 0; j < count; j++)
        {
            GPrimitive p = json.get(j);
            // Server entries are matched by their "id" string through poisById. An entry with an
            // empty id never matches and is always added as a new POI.
            GPoiPrivate poi = (GPoiPrivate) findPoiById(p.getString(Helpers.staticString("id")));

            // new poi?
            if (null == poi)
            {
                // add it
                poi = new PoiImpl();
                PoiParser.parsePoi(poi, p);
                addPoiInternal(poi);
            }
            else
            {
                // update existing poi
                PoiParser.parsePoi(poi, p);

                // remove from temp list
                tempList.removeElement(poi);
            }
        }

        // compare our list to server list
        int length = tempList.length();
        // Removal happens on the copy, so removePoiInternal can change pois without disturbing
        // this loop.
        for (int j = 0; j < length; j++)
        {
            GPoiPrivate poi = (GPoiPrivate) tempList.elementAt(j);
            // Only POIs with a non-empty id are dropped. A POI added locally whose add request has
            // not answered yet has no id, so a sync that lands in between keeps it.
            if (!Helpers.isEmpty(poi.getId()))
            {
                removePoiInternal(poi);
            }
        }
    }

    /**
     * Removes the POI from the local POI lists and fires PoiRemoved event.
     *
     * @param poi to be removed
     */
    private void removePoiInternal(GPoi poi)
    {
        pois.removeElement(poi);
        if (null != poi.getId())
        {
            poisById.remove(poi.getId());
        }
        eventsOccurred(briroto, 26, 8, poi);
    }

    /**
     * Merges the new POI settings into the local representation of the POI.
     *
     * @param startPoi is the local POI
     * @param endPoi holds the new values
     */
    private void mergePoi(GPoi startPoi, GPoi endPoi)
    {
        GPoiPrivate poi = (GPoiPrivate) startPoi;

        if (null != poi)
        {
            // merge the new settings into the local poi
            poi.merge(endPoi);
        }

        // The change event fires even when startPoi is null and nothing was merged.
        eventsOccurred(briroto, 26, 4, startPoi);
    }

    /**
     * Adds the response settings into the local POI object and fires events.
     *
     * @param poi to be added
     * @param response of the add request
     */
    public void onAddResponse(GPoiPrivate poi, GPrimitive response)
    {
        PoiParser.parsePoi(poi, response);
        // A POI added without an id is only in pois until the add response gives it one. This line
        // is the first point at which findPoiById can return it.
        poisById.put(poi.getId(), poi);
        // Marks in config that a POI exists. On later starts, syncWithServer then asks the server
        // instead of declaring itself synced on an empty list.
        config.setPoiCreated(true);
        eventsOccurred(briroto, 26, 4, poi);
    }

    /**
     * Removes the POI from the local POI list and fires PoiRemoved event.
     *
     * @param poi to be removed
     */
    public void onAddFailed(GPoiPrivate poi)
    {
        onRemoved(poi);
    }

    /**
     * Removes the POI from the local POI list and fires PoiRemoved event.
     *
     * @param poi to be removed
     */
    public void onRemoved(GPoi poi)
    {
        removePoiInternal(poi);
    }

    /**
     * Updates the settings of the local POI representation with settings
     * received from the server.
     *
     * Fires events.
     *
     * @param poi to be updated
     * @param response from the server
     */
    public void applyUpdate(GPoi poi, GPrimitive response)
    {
        // A null or empty response leaves the POI unchanged and fires no event.
        if ((null != response) && (response.size() > 0))
        {
            // update poi settings from server
            PoiParser.parsePoi(poi, response);
            eventsOccurred(briroto, 26, 4, poi);
        }
    }

    /**
     * Tries to re-push the POI out to the servers and updates the settings locally
     * based off the response.
     *
     * @param poi to be retried
     */
    public void retry(GPoi poi)
    {
        RetryPoiRequest request = new RetryPoiRequest(briroto, new RetryCallback(Helpers.wrapThis(this), poi), poi);
        briroto.getServerPost().invokeEndpoint(request, false, true);
    }

    /**
     * Apply the POI settings from the sync request response.
     *
     * @param response the settings from the server
     */
    public void onSyncResponse(GPrimitive response)
    {
        // set that we are synced
        synced = true;

        // apply pois to local pois
        applyServerPois(response);
        // The created flag follows the list after the merge. When the server returns no POIs and
        // none are pending locally, it goes back to false.
        boolean hasPoi = (0 < pois.length());
        config.setPoiCreated(hasPoi);

        // tell everyone
        eventsOccurred(briroto, 26, 1, pois);
    }

    @Override
    public boolean addListener(GEventListener listener)
    {
        return sink.addListener(listener);
    }

    @Override
    public void addPoi(GPoi poi)
    {
        if (null != poi)
        {
            // no id?
            if (null == poi.getId())
            {
                if (briroto.getConsentManager().hasConsent())
                {
                    // add in the server
                    AddPoiRequest request = new AddPoiRequest(briroto, new AddCallback(Helpers.wrapThis(this), poi), poi);
                    briroto.getServerPost().invokeEndpoint(request, false, true);

                    // fire events
                    addPoiInternal(poi);
                }
            }
        }
    }

    @Override
    public void associateContext(long id,Object context)
    {
        sink.associateContext(id, context);
    }

    @Override
    public void clearContext(long id)
    {
        sink.clearContext(id);
    }

    @Override
    public void deriveContext(GEventSink parent)
    {
        sink.deriveContext(parent);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
    {
        sink.eventsOccurred(Helpers.wrapThis(this), briroto, type, code, extra);
    }

    @Override
    public GPoi findPoiById(String poiId)
    {
        GPoi poi = null;

        // find with this id
        if (!Helpers.isEmpty(poiId))
        {
            poi = poisById.get(poiId);
        }

        return poi;
    }

    @Override
    public Object getContext(long id)
    {
        return sink.getContext(id);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return sink.getContextKeys();
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return sink.getListeners();
    }

    @Override
    public GArray<GPoi> getPois()
    {
        // This returns the live list rather than a copy, so callers see later additions and
        // removals.
        return pois;
    }

    @Override
    public boolean hasContext(long id)
    {
        return sink.hasContext(id);
    }

    @Override
    public boolean isSynced()
    {
        return synced;
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return sink.removeListener(listener);
    }

    @Override
    public void removePoi(GPoi poi)
    {
        if (null != poi)
        {
            // remove from server
            UserPoiEndpoint request = new UserPoiEndpoint(briroto, new RemoveCallback(Helpers.wrapThis(this), poi), poi);
            briroto.getServerPost().invokeEndpoint(request, false, true);
        }
    }

    @Override
    public void start(GBriroto brirotoApi)
    {
        briroto = (GBrirotoPrivate) brirotoApi;
        config = briroto.getConfigPrivate();

        configListener = new ConfigListener(Helpers.wrapThis(this));
        briroto.getConfig().addListener(configListener);
        
        syncWithServer();
    }

    @Override
    public void stop()
    {
        // The lists are emptied and set to null, so no method that reads pois or poisById may run
        // after stop. That includes callbacks still in flight.
        pois.removeAllElements();
        pois = null;

        poisById.clear();
        poisById = null;

        briroto.getConfig().removeListener(configListener);
        configListener = null;

        briroto = null;
        sink = null;
    }

    @Override
    public void syncWithServer()
    {
        // do we have POIs already
        if (config.hasPoiBeenCreated() || config.areAccountsLinked())
        {
            SyncPoisRequest request = new SyncPoisRequest(briroto, new SyncCallback(Helpers.wrapThis(this)));
            briroto.getServerPost().invokeEndpoint(request, false, true);
        }
        else
        {
            // set that we are synced
            if (!synced)
            {
                synced = true;

                // tell everyone
                CardMemberEvent.postEvent(
                        briroto,
                        Helpers.wrapThis(this),
                        26,
                        1,
                        pois);
            }
        }
    }

    @Override
    public void updatePoi(GPoi placeholder, GPoi poi)
    {
        if (null != poi)
        {
            if (null != placeholder)
            {
                if (null != placeholder.getId())
                {
                    if (briroto.getConsentManager().hasConsent())
                    {
                        // update in the server
                        UpdatePoiRequest request = new UpdatePoiRequest(briroto, new UpdateCallback(Helpers.wrapThis(this), placeholder), placeholder, poi);
                        briroto.getServerPost().invokeEndpoint(request, false, true);

                        // fires events
                        mergePoi(placeholder, poi);
                    }
                }
            }
        }
    }

    /**
     * Inner class that handles config changes
     */
    private static class ConfigListener implements GEventListener
    {
        private PoiManager manager;

        public ConfigListener(PoiManager manager)
        {
            this.manager = manager;
        }

        /**
         * Processes config change notifications
         *
         * @param briroto the briroto
         * @param type event type
         * @param code event type specific code
         * @param extra a object specific to this event
         */
        @Override
        public void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
        {
            // Only config events of type 11 whose code has bit 8 set cause a resync. Other config
            // changes are ignored.
            if ((11 == type)
                    && (0 != (code  & 8)))
            {
                // resync with the server
                manager.syncWithServer();
            }
        }
    }

    /**
     * Inner class that handles the response of a remove request.
     */
    private static class RemoveCallback implements BaseRequest.RequestListener
    {
        private PoiManager manager;
        private GPoiPrivate poi;

        public RemoveCallback(PoiManager manager, GPoi poi)
        {
            this.manager = manager;
            this.poi = (GPoiPrivate) poi;
        }

        /**
         * Success callback removes the POI locally
         *
         * @param baseRequest that is associated with this POI
         * @param response the response of the request
         */
        @Override
        public void requestSucceeded(BaseRequest baseRequest, GPrimitive response, GPrimitive extra)
        {
            // tell the manager the poi was removed
            manager.onRemoved(poi);
        }

        /**
         * Failure removes the POI from the list if it was invalid otherwise
         * it retries if the removal failed.
         *
         * @param baseRequest to get the failure POI
         * @param error string associoated with the request
         */
        @Override
        public void requestFailed(BaseRequest baseRequest, String error)
        {
            // A rejected access or an unknown POI drops the POI locally. A "failed_to_remove"
            // error retries it instead, and any other error leaves the POI in place.
            if (error.equals("invalid_access")
                    || error.equals("invalid_poi"))
            {
                // clean up failed poi
                manager.removePoiInternal(poi);
            }
            else if (error.equals("failed_to_remove"))
            {
                // retry
                manager.retry(poi);
            }
        }
    }

    /**
     * Inner class that handles the response of an update request.
     */
    private static class UpdateCallback implements BaseRequest.RequestListener
    {
        private PoiManager manager;
        private GPoiPrivate poi;

        public UpdateCallback(PoiManager manager, GPoi poi)
        {
            this.manager = manager;
            this.poi = (GPoiPrivate) poi;
        }

        /**
         * Success callback applies the server settings to the POI
         *
         * @param baseRequest that is associated with this POI
         * @param response the response of the request
         */
        @Override
        public void requestSucceeded(BaseRequest baseRequest, GPrimitive response, GPrimitive extra)
        {
            // apply the server settings
            manager.applyUpdate(poi, response);
        }

        /**
         * Failure removes the POI from the list if it was invalid otherwise
         * it retries if the update failed.
         *
         * @param baseRequest to get the failure POI
         * @param error string associoated with the request
         */
        @Override
        public void requestFailed(BaseRequest baseRequest, String error)
        {
            // The same error split applies here: rejection removes the POI, "failed_to_update"
            // retries it, and any other error is ignored.
            if (error.equals("invalid_access")
                    || error.equals("invalid_poi"))
            {
                // clean up failed poi
                manager.removePoiInternal(poi);
            }
            else if (error.equals("failed_to_update"))
            {
                // retry
                manager.retry(poi);
            }
        }
    }

    /**
     * Inner class that handles the response of an add request.
     */
    private static class AddCallback implements BaseRequest.RequestListener
    {
        private PoiManager manager;
        private GPoiPrivate poi;

        public AddCallback(PoiManager manager, GPoi poi)
        {
            this.manager = manager;
            this.poi = (GPoiPrivate) poi;
        }

        /**
         * Success callback applies the server settings to the POI
         *
         * @param baseRequest that is associated with this POI
         * @param response the response of the request
         */
        @Override
        public void requestSucceeded(BaseRequest baseRequest, GPrimitive response, GPrimitive extra)
        {
            // tell the manager to add the poi
            manager.onAddResponse(poi, response);
        }

        /**
         * Failure removes the POI from the list.
         *
         * @param baseRequest to get the failure POI
         * @param error string associoated with the request
         */
        @Override
        public void requestFailed(BaseRequest baseRequest, String error)
        {
            // clean up previous poi
            manager.onAddFailed(poi);
        }
    }

    /**
     * Inner class that handles the response of a retried request.
     */
    private static class RetryCallback implements BaseRequest.RequestListener
    {
        private PoiManager manager;
        private GPoiPrivate poi;

        public RetryCallback(PoiManager manager, GPoi poi)
        {
            this.manager = manager;
            this.poi = (GPoiPrivate) poi;
        }

        /**
         * Success callback applies the server settings to the POI
         *
         * @param baseRequest that is associated with this POI
         * @param response the response of the request
         */
        @Override
        public void requestSucceeded(BaseRequest baseRequest, GPrimitive response, GPrimitive extra)
        {
            // synch the poi
            manager.applyUpdate(poi, response);
        }

        /**
         * Failure removes the POI from the list if it was bad id
         *
         * @param baseRequest to get the failure POI
         * @param error string associoated with the request
         */
        @Override
        public void requestFailed(BaseRequest baseRequest, String error)
        {
            // A retried request is not retried again. Only these two errors change local state.
            if (error.equals("invalid_access")
                    || error.equals("invalid_poi"))
            {
                manager.removePoiInternal(poi);
            }
        }
    }

    /**
     * Inner class that handles the response of the POI sync request.
     */
    private static class SyncCallback implements BaseRequest.RequestListener
    {
        private PoiManager manager;

        public SyncCallback(PoiManager manager)
        {
            this.manager = manager;
        }

        @Override
        public void requestSucceeded(BaseRequest request, GPrimitive response, GPrimitive extra)
        {
            // only process responses of type 1
            if (1 == response.type())
            {
                // apply the server pois
                manager.onSyncResponse(response);
            }
        }

        @Override
        public void requestFailed(BaseRequest request, String error)
        {
            // ignored
        }
    }
}

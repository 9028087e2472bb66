/*
 * Tracks how far the device is from each added place, and tells the listener when the device has
 * stayed beyond a distance tier for long enough. Each place gets a proximity region stored under a
 * key built from its coordinates, and two tables share those keys. Location events feed
 * updateDistances, and both that method and a five-second repeating task run checkRegions, which
 * applies eight distance and hold-time tiers. start must run first, and location updates run only
 * while the region table is non-empty.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;
import java.util.Vector;

class PlaceRegionMonitor implements PlaceSink {

    /**
     * By default the inner hold distance and each step outward are 25, and the hold time at the
     * inner tier is 120,000; load can override each of the three.
     */
    public PlaceRegionMonitor() {
        minimumRadius = 25;
        stepRadius = 25;
        minimumRadiusTimer = 120 * 1000;
    }

    @Override
    public void addPlace(GPlace place) {
        // Reject a nil place
        if (null == place) {
            return;
        }
        addPlaceRegion(place);
    }

    @Override
    public void setListener(PlaceSinkListener listener) {
        this.listener = listener;
    }

    @Override
    public void start(GBriroto briroto) {
        // Both tables are rebuilt on each start, and addPlace, clear and the distance checks all
        // need them to exist.
        places = new GHashtable<>();
        regions = new GHashtable<>();
        this.briroto = briroto;
        handler = briroto.getHandler();

        locationManager = (GLocationManagerPrivate)briroto.getLocationManager();
        eventListener = new LocationEventListener();
        eventListener.register(briroto, Helpers.<PlaceRegionMonitor>wrapThis(this));
    }

    @Override
    public void stop() {
        // Remove any existing places
        clear();
        places = null;
        regions = null;

        // Shutdown registered listeners
        eventListener.stop();
        eventListener = null;
        briroto = null;
    }

    @Override
    public void clear() {
        Enumeration<String> e = regions.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            GRegion region = regions.get(key);
            removeRegion(region);
        }
    }

    @Override
    public void load(GPrimitive settings) {
        // A missing profile or a missing key leaves the current value, so partial settings change
        // only what they name.
        if (settings.hasKey(CoreFactory.createString("profile"))) {
            GPrimitive profile = settings.get(CoreFactory.createString("profile"));

            if (profile.hasKey(CoreFactory.createString("minimum_radius"))) {
                minimumRadius = profile.getLong(CoreFactory.createString("minimum_radius"));
            }
            if (profile.hasKey(CoreFactory.createString("step_radius"))) {
                stepRadius = profile.getLong(CoreFactory.createString("step_radius"));
            }
            if (profile.hasKey(CoreFactory.createString("minimum_radius_timer"))) {
                minimumRadiusTimer = profile.getLong(CoreFactory.createString("minimum_radius_timer"));
            }
        }
    }

    public void refreshLocation() {
        // The fix is stored so that regions added later get distances at once; a null fix skips
        // the update and also clears the stored fix.
        lastLocation = locationManager.getLocation();
        if (null != lastLocation) {
            updateDistances(lastLocation);
        }
    }

    public void updateDistances(GLocation location) {
        long now = Concurrent.getTime();

        // Update each region's distance from the given location, then check for exits.
        Enumeration<String> e = regions.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();

            ProximityRegion region = (ProximityRegion)regions.get(key);
            region.distance = location.distanceTo(region);
            // Subtracting the accuracy makes an uncertain fix count as closer: a distance of 120
            // with accuracy 30 is taken as 90, which can fall below a tier and reset its clock.
            if (location.hasHAccuracy()) {
                // Reduce the distance by the location's horizontal accuracy
                region.distance -= location.getHAccuracy();
            }

            // Keep track of the maximum distance seen
            if (region.distance > region.maxDistance) {
                region.maxDistance = region.distance;
            }
        }
        checkRegions(now);
    }

    public void checkRegions(long now) {
        Vector<GRegion> eventNotifications = null;

        // For each region see if it has been exited. Exited regions will integrate the
        // amount of time that they've been out of range for, and will generate an event
        // if they're out of range for too long.
        Enumeration<String> e = regions.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            ProximityRegion region = (ProximityRegion)regions.get(key);

            // Once exited there's no need to continue to look for new events
            if (!region.exited) {
                // Tier i needs a distance of at least minimumRadius + i·stepRadius, held for
                // minimumRadiusTimer·(1 − i/7). With the defaults, tier 0 is 25 held for 120,000,
                // tier 3 is 100 held for about 68,571, and tier 7 is 200 with a hold near zero, so
                // a region at 200 exits on the first check.
                for (int i = 0; i < 8; i++) {
                    long holdTimer = (long)(minimumRadiusTimer - i * (minimumRadiusTimer / 7.0f));
                    float holdDistance = minimumRadius + i * stepRadius;
                    if (region.distance >= holdDistance) {
                        // A zero start time means the tier is not yet exceeded, so the first check
                        // beyond its distance records now.
                        if (0 == region.exceedTimes[i]) {
                            region.exceedTimes[i] = now;
                        }
                        // While the hold time has not passed, the loop moves on to the next, wider
                        // tier, which has a shorter hold; passing the hold time of any tier marks
                        // the region exited.
                        if (now - region.exceedTimes[i] < holdTimer) {
                            continue;
                        }

                        region.exited = true;
                        break;
                    }
                    else {
                        // Dropping below a tier's distance restarts that tier's clock.
                        region.exceedTimes[i] = 0;
                    }
                }
            }

            // Nothing in this class clears exited, so an exited region is reported again on every
            // later check while it stays in the table.
            if (region.exited) {
                if (null == eventNotifications) {
                    eventNotifications = new GVector<GRegion>();
                }
                eventNotifications.addElement(region);
            }
        }

        // Once all iteration has completed generate any pending notifications
        if (null != eventNotifications) {
            // Notifications are delivered after the loop, so listener calls run outside the
            // enumeration of regions.
            int size = eventNotifications.size();
            for (int i = 0; i < size; ++i) {
                GRegion region = eventNotifications.elementAt(i);
                notifyRegionExit(region);
            }
        }
    }

    public void notifyRegionExit(GRegion eventRegion) {
        if (null == eventRegion) {
            return;
        }
        // A region whose id has no stored place is ignored.
        GPlace place = places.get(eventRegion.getId());
        if (null == place) {
            return;
        }
        notifyListener(place);
    }

    public void notifyListener(GPlace place) {
        // The listener must also implement PlaceExitListener, because it is cast before the call;
        // with no listener set, exits are dropped.
        if (null != listener) {
            ((PlaceExitListener)listener).placeExited(place);
        }
    }

    public void rescheduleTimer() {
        // A null task means the timer was cancelled, so a running task does not re-arm once the
        // last region is removed.
        if (null != timerTask) {
            handler.postDelayed(timerTask, 5000);
        }
    }

    private void addPlaceRegion(GPlace place) {
        // Latitude and longitude are appended with no separator, so places with the same
        // coordinates share an id, and the later place replaces the earlier place and region.
        String regionId = new StringBuilder(32)
                .append("region:")
                .append(place.getLatitude())
                .append(place.getLongitude())
                .toString();
        ProximityRegion region = new ProximityRegion(place.getLatitude(), place.getLongitude(), 25, 3, regionId);
        region.distance = 0;
        places.put(regionId, place);
        regions.put(regionId, region);

        // Location updates start only when the table goes from empty to one region.
        if (regions.size() == 1) {
            // First region added, so start location updates
            locationManager.startLocation();
        }

        // Signal we have more regions so distances should be updated
        if ( null != lastLocation )
        {
            updateDistances( lastLocation );
        }

        // Schedule a timer that will periodically check to see if we've been out of range for
        // too long
        scheduleTimer();
    }

    private void removeRegion(GRegion region) {
        if (null == region) {
            return;
        }

        // Clear this region straight from our tables.
        regions.remove(region.getId());
        places.remove(region.getId());

        // If there aren't any regions left then stop tracking and cancel the timer looking for
        // regions too far out.
        if (0 == regions.size()) {
            locationManager.stopLocation(false);

            cancelTimer();
        }
    }

    private void scheduleTimer() {
        // Only one task exists at a time, and places added later reuse the running timer.
        if (null == timerTask) {
            timerTask = new MonitorTask(Helpers.<PlaceRegionMonitor>wrapThis(this));
            handler.postDelayed(timerTask, 5 * 1000);
        }
    }

    private void cancelTimer() {
        // Tear down the update timer
        if (null != timerTask) {
            handler.cancel(timerTask);
            timerTask = null;
        }
    }

    /**
     * Runs checkRegions and then reposts itself, giving a five-second cycle that lasts until
     * cancelTimer clears timerTask.
     */
    private static class MonitorTask implements Runnable
    {
        public MonitorTask(PlaceRegionMonitor regionMonitor) {
            this.regionMonitor = regionMonitor;
        }

        @Override
        public void run() {
            long now = Concurrent.getTime();
            regionMonitor.checkRegions(now);
            regionMonitor.rescheduleTimer();
        }

        private PlaceRegionMonitor regionMonitor;
    }

    private static class LocationEventListener implements GEventListener
    {
        public void register(GBriroto briroto, PlaceRegionMonitor regionMonitor) {
            this.briroto = briroto;
            this.regionMonitor = regionMonitor;
            briroto.addListener(getListener());
        }

        @Override
        public void eventsOccurred(GBriroto briroto, int type, int detail0, Object detail1) {
            // Only type 1 events with bit 0x100 set in detail0 trigger a location refresh; all
            // other events are ignored.
            if (1 == type) {
                if (0 != (detail0 & 0x100)) {
                    regionMonitor.refreshLocation();
                }
            }
        }

        protected GEventListener getListener() {
            return Helpers.<LocationEventListener>wrapThis(this);
        }

        public void stop() {
            briroto.removeListener(getListener());
        }
        
        private GBriroto briroto;
        private PlaceRegionMonitor regionMonitor;
    }

    private PlaceSinkListener listener;
    private GHandler handler;
    private long minimumRadius;
    private long stepRadius;
    private long minimumRadiusTimer;
    private GHashtable<String,GPlace> places;
    private GHashtable<String,GRegion> regions;
    private GBriroto briroto;
    private GLocationManagerPrivate locationManager;
    /**
     * This stays null until refreshLocation gets a fix, and it is used to give new regions a
     * distance straight away.
     */
    private GLocation lastLocation;
    private Runnable timerTask;
    private LocationEventListener eventListener;
}

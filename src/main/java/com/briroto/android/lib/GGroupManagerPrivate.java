/*
 * Declares the library-side group manager contract, extending the public GGroupManager with
 * lifecycle, membership, invite, route, branding and premium-group operations that take private
 * group and invite types. start receives the GBrirotoPrivate instance and stop takes no argument;
 * the route, tag and image getters return GArray collections.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupManager;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;

public interface GGroupManagerPrivate extends GGroupManager
{
    void start(GBrirotoPrivate briroto);
    void stop();

    void checkServerSyncComplete();

    void addGroup(GGroupPrivate group);
    void removeGroup(GGroupPrivate group);
    void createInvite(GGroupPrivate groupPrivate, GInvitePrivate invitePrivate);
    void viewGroup(GGroupPrivate groupPrivate);
    void groupEvents(GGroupPrivate group);
    /**
     * Overload without a group; the next line adds a GGroupPrivate before the same location, place
     * and title arguments.
     */
    void saveRoute(GArray<GLocation> routes, GArray<GPlace> places, String title);
    void saveRoute(GGroupPrivate groupPrivate, GArray<GLocation> routes, GArray<GPlace> places, String title);
    void saveBranding(GGroupPrivate groupPrivate);
    void deleteRoute(GDefinedRoute route);
    void saveTagImage(GGroupPrivate groupPrivate, String tag, String path, String pin);

    GDefinedRouteStorage getDefinedRouteStorage();
    GArray<GGroup> getOwnedTags();
    GArray<GDefinedRoute> getAllDefinedRoutes();

    GArray<String> getImagePaths();

    /**
     * Creating and reserving a premium group both take a code and hint; only creation also takes a
     * tag and location.
     */
    void createPremiumGroup(String code, String hint, String tag, String location);
    void updatePremiumGroupPassword(GGroupPrivate groupPrivate, String password);
    void reservePremiumGroup(String code, String hint);
}

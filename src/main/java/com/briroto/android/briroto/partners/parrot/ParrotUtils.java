package com.briroto.android.briroto.partners.parrot;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.briroto.android.lib.Debug;

import java.util.Locale;

public class ParrotUtils {

    /**
     * Asks the Parrot maps app for directions from the current location to the given coordinates.
     *
     * @return
     *   true if routing request has been sent, false otherwise
     */
    public static boolean routeTo(Context context, double latitude, double longitude) {
        // Save data for navigator app.
        Bundle appData = new Bundle();
        appData.putInt("search_action", 2);
        appData.putBoolean("start_my_location", true);
        appData.putBoolean("end_my_location", false);
        appData.putString("start_location", "");
        // Seven decimal places with Locale.US keep a dot as the decimal separator whatever the
        // device locale, e.g. 47.6062095,-122.3320490.
        appData.putString("end_location", String.format(Locale.US, "%.7f,%.7f", latitude, longitude));
        // A fresh nanoTime value makes each request differ from the previous one even for the same
        // destination.
        appData.putLong("timestamp", System.nanoTime());

        // Make intent to launch navigation app.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEARCH);
        intent.addCategory("com.parrot.parrotmaps.DIRECTIONS");
        intent.putExtra(SearchManager.APP_DATA, appData);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Detects the head unit by a case-insensitive "asteroid" substring in the device model; any
     * failure reads as false.
     */
    public static boolean runningOnParrot() {
        try {
            String modelString = android.os.Build.MODEL.toLowerCase(Locale.US);
            return modelString.contains("asteroid");
        }
        catch (Exception ex) {
            Debug.ex(ex, false);
        }
        return false;
    }
}

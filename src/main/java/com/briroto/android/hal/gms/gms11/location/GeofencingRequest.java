/*
 * Builds a Play Services GeofencingRequest through reflection. init resolves the request, Geofence
 * and Builder classes and stores the Builder's constructor and methods in Builder's static fields;
 * it must succeed before any Builder is created. Each Builder instance holds one library builder,
 * its add methods chain by returning this, and build returns the library request object or null.
 */
package com.briroto.android.hal.gms.gms11.location;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

@SuppressWarnings("unused")
public class GeofencingRequest {
    /**
     * Public so LocationClient can use it as the parameter type when it looks up
     * GeofencingClient.addGeofences.
     */
    public static Class<?> geofencingRequestClass;      // com.google.android.gms.location.GeofencingRequest
    private static Class<?> geofenceClass;                    // com.google.android.gms.location.Geofence

    public static boolean init() {
        try {
            geofencingRequestClass = Class.forName("com.google.android.gms.location.GeofencingRequest");
            geofenceClass = Class.forName("com.google.android.gms.location.Geofence");

            Builder.builderClass = Class.forName("com.google.android.gms.location.GeofencingRequest$Builder");
            // The public no-argument constructor; getConstructor throws if it is absent, and init
            // then returns false.
            Builder.builderConstructor = Builder.builderClass.getConstructor();
            Builder.addGeofenceMethod = Builder.builderClass.getMethod("addGeofence", geofenceClass);
            Builder.addGeofencesMethod = Builder.builderClass.getMethod("addGeofences", List.class);
            Builder.buildMethod = Builder.builderClass.getMethod("build");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static class Builder {
        public static Class<?> builderClass;     // com.google.android.gms.location.GeofencingRequest.Builder

        private static Constructor<?> builderConstructor;  // com.google.android.gms.location.GeofencingRequest.Builder.Builder
        private static Method addGeofenceMethod;                // com.google.android.gms.location.GeofencingRequest.Builder.addGeofence()
        private static Method addGeofencesMethod;               // com.google.android.gms.location.GeofencingRequest.Builder.addGeofences()
        private static Method buildMethod;                      // com.google.android.gms.location.GeofencingRequest.Builder.build()

        /**
         * Stays null if construction failed; each later call then fails inside its try, and build
         * returns null.
         */
        private Object delegate = null;

        public Builder() {
            try {
                delegate = builderConstructor.newInstance();
            } catch (Throwable ignored) {
            }
        }

        public Builder addGeofence(Object geofence) {
            try {
                addGeofenceMethod.invoke(delegate, geofence);
            } catch (Throwable ignored) {
            }

            return this;
        }

        /**
         * geofences must be a List of library Geofence objects, since the method was resolved with
         * List as its parameter; failures are dropped and the builder is still returned.
         */
        public Builder addGeofences(Object geofences) {
            try {
                addGeofencesMethod.invoke(delegate, geofences);
            } catch (Throwable ignored) {
            }

            return this;
        }

        public Object build() {
            try {
                return buildMethod.invoke(delegate);
            } catch (Throwable ignored) {
            }

            return null;
        }
    }
}

/*
 * Keeps a most-recent-first list of places, stored under places_v2. The public load(contextHolder,
 * prefix) opens that storage and must come first. addPlace, getPlaces, hasPlace and removePlace
 * read the list lazily on first use. Adding a place that is already listed moves it to the front
 * rather than duplicating it. Each change saves the list, capped at 128 entries. start and stop
 * only set and clear the Briroto reference used for image caching.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * The places manager where known places are persisted and stored
 */
class PlacesManagerImpl implements GPlacesManager
{
    private Storage storage;

    private GBrirotoPrivate briroto;
    private GVector<GPlace> places;

    private GContextHolder contextHolder;
    private String prefix;

    /**
     * Initialize the default instances.
     */
    public PlacesManagerImpl()
    {
        storage = new Storage();
    }

    /**
     * Null is ignored. A new place goes to index 0 and the list is saved. Its image is cached only
     * while started, because stop clears briroto.
     */
    @Override
    public void addPlace( GPlace place )
    {
        if (place == null) {
            return;
        }

        if (places == null) {
            load();
        }

        if (!promotePlace(place)) {
            //just add it
            places.insertElementAt( place, 0 );
            save();

            GImagePrivate image = (GImagePrivate) ((GPlacePrivate) place).getImage();
            if (image != null) {
                // only cache while started
                GBrirotoPartner partnerBriroto = briroto;
                if (partnerBriroto != null) {
                    partnerBriroto.getImageCache().cache(image, image.getUrl());
                }
            }
        }
    }

    /**
     * Reads places directly, so the list must already be loaded; addPlace loads it before calling.
     * Places are matched with isEqual, and a match that is not already first moves to index 0 and
     * is saved. Example: [A, B, C] with B becomes [B, A, C].
     */
    public boolean promotePlace( GPlace place )
    {
        if (place == null) {
            return false;
        }
        

        //check the place is in the list already, if so, promote it by moving it to slot 0
        int len = places.length();
        for (int i = 0; i < len; i++) {
            GPlace pl = (GPlace) places.elementAt(i);
            if (pl.isEqual( place )) {

                if (i != 0) {
                    places.removeElementAt(i);
                    places.insertElementAt(pl, 0);
                    save();
                }
                return true;
            }
        }

        return false;
    }

    @Override
    public GArray<GPlace> getPlaces()
    {
        if (places == null) {
            load();
        }
        return places;
    }

    @Override
    public boolean hasPlace( GPlace place )
    {
        if (place == null) {
            return false;
        }
        
        if (places == null) {
            load();
        }

        int len = places.length();
        for (int i = 0; i < len; i++) {
            GPlace pl = places.elementAt(i);
            if (pl.isEqual( place )) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void load( GContextHolder contextHolder, String prefix )
    {
        this.contextHolder = contextHolder;
        this.prefix = prefix;
        storage.open( contextHolder, prefix, null, Helpers.staticString("places_v2") );
    }

    /**
     * An index at or past the list length is ignored. Otherwise the entry is removed and the list
     * saved.
     */
    @Override
    public void removePlace( int index )
    {
        if (places == null) {
            load();
        }
        
        int len = places.length();
        if (index >= len) {
            return;
        }
        places.removeElementAt( index );
        save();
    }

    @Override
    public void save()
    {
        // Only the first 128 places are written. Example: with 130 places, indexes 0 to 127 are
        // saved and the two oldest are gone after the next load.
        GPrimitive d = new Primitive(2);
        int len = places.length();
        if (len > 128) {
            len = 128; //limit stored results
        }
        GPrimitive pls = new Primitive(1);
        for (int i = 0; i < len; i++) {
            GPlacePrivate pl = (GPlacePrivate) places.elementAt(i);
            Primitive p = new Primitive(2);
            pl.encode(p, 0 );
            pls.put(p);
        }
        d.put( Helpers.staticString("pls"), pls );

        storage.save( d );
    }

    @Override
    public void start( GBriroto briroto )
    {
        this.briroto = (GBrirotoPrivate) briroto;
    }

    @Override
    public void stop()
    {
        storage.stop();
        briroto = null;
    }

    private void load()
    {
        // The list is replaced with an empty vector before reading. A missing stored record
        // therefore leaves an empty list, and later calls don't reload it.
        places = new GVector<GPlace>();
        GPrimitive dict = storage.load();
        if (dict == null) {
            return;
        }
        places.removeAllElements();

        GPrimitive pls = dict.get( Helpers.staticString("pls") );
        if (pls != null) {
            int len = pls.size();
            for (int i = 0; i < len; i++) {
                GPrimitive p = pls.get(i);
                PlaceImpl pl = new PlaceImpl();
                pl.decode(p);
                places.addElement(pl);
            }
        }
    }
}

/*
 * Wraps the list of places returned by a server reply and adds hasPlaces, so callers can test for
 * content without their own null checks.
 */
package com.calrotor.android.models;

import android.util.Log;

import java.util.ArrayList;

public class WbPlacesResponseItem extends WbBaseItem {
    private ArrayList<WbPlaceItem> places;

    public WbPlacesResponseItem() {
        // init class vars
        init();
    }

    public WbPlacesResponseItem(ArrayList<WbPlaceItem> places) {
        // init class vars
        init();

        // The list is assigned after init(), so the passed list is the one held, whatever init()
        // sets.
        this.places = places;
    }

    public ArrayList<WbPlaceItem> getPlaces() {
        return places;
    }

    public void setPlaces(ArrayList<WbPlaceItem> places) {
        this.places = places;
    }

    public boolean hasPlaces() {
        boolean result = false;

        try {
            // A missing list and an empty list both count as no places.
            if (places == null || places.size() == 0) {
                return result;
            }

            result = true;
        } catch (Exception e) {
            Log.e("WbPlacesResponseItem", e.getMessage());
        }

        return result;
    }
}

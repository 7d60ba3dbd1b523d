/*
 * Carries an array of plate strings from a reply and turns it on demand into WbPlateItem objects,
 * one per string, in array order.
 */
package com.calrotor.android.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WbPlatesResponseItem extends WbBaseItem {

    private String[] plates;

    private List<WbPlateItem> mItems;

    public WbPlatesResponseItem() { }

    public WbPlatesResponseItem(String[] plates) {
        this.plates = plates;
    }

    public String[] getPlates() {
        return plates;
    }

    public void setPlates(String[] plates) {
        this.plates = plates;
    }

    /**
     * Builds the list once and caches it in mItems. Later calls, even after setPlates, return the
     * same cached list. A null or empty array yields an empty list, and that empty list is cached
     * too.
     */
    public List<WbPlateItem> getPlatesList() {

        try {
            if (mItems != null) {
                return mItems;
            }

            mItems = new ArrayList<>();

            if (plates == null || plates.length <= 0) {
                return mItems;
            }

            for (String plate:plates) {
                WbPlateItem item = new WbPlateItem(plate);

                // insert it into results
                mItems.add(item);
            }
        } catch (Exception e) {
            Log.e("WbPlatesResponseItem", e.getMessage());
        }

        return mItems;
    }

}

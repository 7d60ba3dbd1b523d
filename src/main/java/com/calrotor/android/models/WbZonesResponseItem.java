/*
 * Wraps the list of zones returned for a zones request, and hasZones tells callers whether that
 * list has anything in it.
 */
package com.calrotor.android.models;

import android.util.Log;

import java.util.ArrayList;

public class WbZonesResponseItem extends WbBaseItem {
    private ArrayList<WbZoneItem> zones;

    public WbZonesResponseItem() {
        init();
    }

    public WbZonesResponseItem(ArrayList<WbZoneItem> places) {
        init();
        this.zones = places;
    }

    public ArrayList<WbZoneItem> getZones() {
        return zones;
    }

    public void setZones(ArrayList<WbZoneItem> zones) {
        this.zones = zones;
    }

    /**
     * Returns false for a null list as well as an empty one, so this is the null-safe check to
     * make before iterating getZones.
     */
    public boolean hasZones(){
        boolean r=false;
        try{
            if(zones==null || zones.size()==0)
                return r;

            r=true;
        }catch (Exception e){
            Log.e("WbZonesResponseItem", e.getMessage());
        }
        return r;
    }
}

/*
 * Wraps a list of WbAgevolazioneItem records in a WbBaseItem response, so the list travels with
 * the response code and message.
 */
package com.calrotor.android.models;

import android.util.Log;

import java.util.ArrayList;

@SuppressWarnings({"WeakerAccess", "unused"})
public class WbAgevolazioniResponseItem extends WbBaseItem
{

    private ArrayList<WbAgevolazioneItem> agevolazioni;

    public WbAgevolazioniResponseItem() {

        super();

        // Resolves to WbBaseItem.init, which super() has already run. It sets message to empty and
        // the response codes to -696969.
        this.init();
    }

    public WbAgevolazioniResponseItem(ArrayList<WbAgevolazioneItem> agevolazioni) {

        super();

        this.init();

        this.agevolazioni = agevolazioni;
    }

    public ArrayList<WbAgevolazioneItem> getAgevolazioni() {

        return agevolazioni;
    }

    public void setAgevolazioni(ArrayList<WbAgevolazioneItem> agevolazioni) {

        this.agevolazioni = agevolazioni;
    }

    // True only for a non-null, non-empty list. A null list gives false rather than throwing.
    public boolean hasAgevolazioni() {

        boolean r = false;

        try {

            r = !(agevolazioni == null || agevolazioni.size() == 0);

        } catch (Exception e) {

            Log.e("WbAgResponseItem", e.getMessage());
        }

        return r;
    }
}

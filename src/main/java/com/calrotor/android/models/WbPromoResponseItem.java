/*
 * Wraps the promo list from a server reply and can stamp one merchant id onto every promo in it.
 */
package com.calrotor.android.models;

import android.util.Log;

import java.util.ArrayList;

public class WbPromoResponseItem extends WbBaseItem {

    private ArrayList<WbPromoItem> promos;

    public WbPromoResponseItem() {
        // init class vars
        init();
    }

    public WbPromoResponseItem(ArrayList<WbPromoItem> promo) {
        // init class vars
        init();

        this.promos = promo;
    }

    public ArrayList<WbPromoItem> getPromos() {
        return promos;
    }

    public void setPromos(ArrayList<WbPromoItem> promos) {
        this.promos = promos;
    }

    /**
     * Overwrites Mid on each promo in place, so hasMerchantID on those promos then depends on
     * MerchantID being above 0. A null or empty list is left untouched.
     */
    public void setMerchantForPromos(int MerchantID) {
        try {
            if (getPromos() == null || getPromos().size() <= 0) {
                return;
            }

            for (WbPromoItem p:getPromos()) {
                p.setMid(MerchantID);
            }
        } catch (Exception e) {
            Log.e("WbPromoResponseItem", e.getMessage());
        }
    }
}

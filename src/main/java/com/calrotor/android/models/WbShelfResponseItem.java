/*
 * Carries a server reply with two lists, shelf items and coupon items, and answers whether each
 * one holds anything. The default constructor calls init(); the two-list constructor only assigns
 * the lists.
 */
package com.calrotor.android.models;

import android.util.Log;

import java.util.ArrayList;

public class WbShelfResponseItem extends WbBaseItem {
    private ArrayList<WbShelfItem> shelf;
    /**
     * Each list is held as given and can be null, as it is after the default constructor.
     */
    private ArrayList<WbCouponItem> couponshelf;

    public WbShelfResponseItem() {
        // init class vars
        init();
    }

    public WbShelfResponseItem(ArrayList<WbShelfItem> shelfItems, ArrayList<WbCouponItem> couponItems) {
        shelf = shelfItems;
        couponshelf = couponItems;
    }

    public ArrayList<WbShelfItem> getShelf() {
        return shelf;
    }

    public void setShelf(ArrayList<WbShelfItem> shelf) {
        this.shelf = shelf;
    }

    public ArrayList<WbCouponItem> getCouponshelf() {
        return couponshelf;
    }

    public void setCouponshelf(ArrayList<WbCouponItem> couponshelf) {
        this.couponshelf = couponshelf;
    }

    /**
     * Null and empty lists both count as absent, so callers can branch on hasShelf or hasCoupons
     * without their own null checks.
     */
    public boolean hasShelf() {
        boolean result = false;

        try {
            if (getShelf() == null || getShelf().size() == 0) {
                return result;
            }

            result = true;
        } catch (Exception e) {
            Log.e("WbShelfResponseItem", e.getMessage());
        }

        return result;
    }

    public boolean hasCoupons() {
        boolean result = false;

        try {
            if (getCouponshelf() == null || getCouponshelf().size() == 0) {
                return result;
            }

            result = true;
        } catch (Exception e) {
            Log.e("WbShelfResponseItem", e.getMessage());
        }

        return result;
    }
}

/*
 * Adds one check to a WbBaseItem response: a response code of 1 means the catalog must be
 * reloaded. Any other value, including the missing-code -696969, means it need not be.
 */
package com.calrotor.android.models;

import android.util.Log;

@SuppressWarnings({"unused", "WeakerAccess"})
public class WbCatalogCheckUpdateItem extends WbBaseItem
{

    public boolean catalogReloadNeeded() {

        boolean r = false;

        try {

            r = (this.getResp() == 1);

        } catch (Exception e) {

            Log.e("WbCheckUpdateItem", e.getMessage());
        }

        return r;
    }
}

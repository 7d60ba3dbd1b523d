/*
 * Wraps the receipt returned by a recharge call on top of the shared WbBaseItem response fields.
 * hasReceipt tells callers whether a receipt came back before they read it.
 */
package com.calrotor.android.models;

import android.util.Log;

public class WbMobileRechargeResponseItem extends WbBaseItem {

    private WbMobileReceiptItem Receipt;

    public WbMobileRechargeResponseItem() {
        init();
    }

    public WbMobileRechargeResponseItem(WbMobileReceiptItem receipt) {
        init();
        Receipt = receipt;
    }

    public WbMobileReceiptItem getReceipt() {
        return Receipt;
    }

    public void setReceipt(WbMobileReceiptItem Receipt) {
        this.Receipt = Receipt;
    }

    /**
     * True exactly when Receipt is non-null; the receipt's contents are not checked.
     */
    public boolean hasReceipt()
    {
        boolean r = false;
        try
        {
            if(Receipt == null)
                return r;

            r = true;
        }
        catch (Exception e)
        {
            Log.e("WbRechargeResponseItem", e.getMessage());
        }
        return r;
    }
}

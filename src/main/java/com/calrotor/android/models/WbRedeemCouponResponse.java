/*
 * A reply type that adds nothing to WbBaseItem and only calls init() when it is constructed.
 */
package com.calrotor.android.models;

public class WbRedeemCouponResponse extends WbBaseItem {

    public WbRedeemCouponResponse() {
        init();
    }
}

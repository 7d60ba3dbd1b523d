/*
 * Groups a Did, an Otp, a list of CouponToRedeem and a Tag with a Time stamp taken from
 * WolleyUtils.getCurrentTimeStamp when the object is built. The coupon list is stored as the same
 * object passed in, and setTime can replace the stamp afterwards.
 */
package com.calrotor.android.models;

import com.calrotor.android.utils.WolleyUtils;

import java.util.ArrayList;

public class TransactionCouponsRequestItem {
    private long Time;
    private String Did;
    private String Otp;
    private ArrayList<CouponToRedeem> Coupons;
    private String Tag;

    public TransactionCouponsRequestItem(String did, String otp, ArrayList<CouponToRedeem> coupons, String tag) {
        this.Time = WolleyUtils.getCurrentTimeStamp();
        this.Did = did;
        this.Otp = otp;
        this.Coupons = coupons;
        this.Tag = tag;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        this.Time = time;
    }

    public String getDid() {
        return Did;
    }

    public void setDid(String did) {
        this.Did = did;
    }

    public String getOtp() {
        return Otp;
    }

    public void setOtp(String otp) {
        this.Otp = otp;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        this.Tag = tag;
    }

    public ArrayList<CouponToRedeem> getCoupons() {
        return Coupons;
    }

    public void setCoupons(ArrayList<CouponToRedeem> coupons) {
        this.Coupons = coupons;
    }
}

/*
 * Groups a Did, an Otp, a list of ProductToBuyItem and a Data string with a Time stamp to form a
 * purchase transaction. One constructor takes Time from WolleyUtils.getCurrentTimeStamp at the
 * moment of construction, and the other accepts a time from the caller. The product list is kept
 * as the same object that was passed in, so later changes to that list show through getProducts.
 */
package com.calrotor.android.models;

import com.calrotor.android.utils.WolleyUtils;

import java.util.ArrayList;

public class TransactionBuyRequestItem {
    private long Time;
    private String Did;
    private String Otp;
    private ArrayList<ProductToBuyItem> Products;
    private String Data;

    /**
     * Time is fixed here at construction, not when the request is sent.
     */
    public TransactionBuyRequestItem(String did, String otp, ArrayList<ProductToBuyItem> products, String data) {
        this.Time = WolleyUtils.getCurrentTimeStamp();
        this.Did = did;
        this.Otp = otp;
        this.Products = products;
        this.Data = data;
    }

    /**
     * Lets a caller supply a stored time instead of the current one.
     */
    public TransactionBuyRequestItem(String did, String otp, ArrayList<ProductToBuyItem> products, String data, long time) {
        this.Time = time;
        this.Did = did;
        this.Otp = otp;
        this.Products = products;
        this.Data = data;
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

    public ArrayList<ProductToBuyItem> getProducts() {
        return Products;
    }

    public void setProducts(ArrayList<ProductToBuyItem> products) {
        this.Products = products;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        this.Data = data;
    }
}

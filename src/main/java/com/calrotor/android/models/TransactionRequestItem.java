/*
 * Bundles the Did and Otp strings with a list of ProductToBuyItem entries and a long Time stamp,
 * each with a plain getter and setter. The constructor stores the list reference without copying
 * it, so later changes to the caller's list show through getProducts.
 */
package com.calrotor.android.models;

import com.calrotor.android.utils.WolleyUtils;

import java.util.ArrayList;

public class TransactionRequestItem
{

    /**
     * Taken from WolleyUtils.getCurrentTimeStamp when the object is built, before the constructor
     * body runs. setTime can replace it.
     */
    private long Time = WolleyUtils.getCurrentTimeStamp();
    private String Did;
    private String Otp;
    private ArrayList<ProductToBuyItem> Products;

    public TransactionRequestItem(String did, String otp, ArrayList<ProductToBuyItem> products)
    {

        Did = did;
        Otp = otp;
        Products = products;
    }

    public long getTime()
    {

        return Time;
    }

    public void setTime(long time)
    {

        Time = time;
    }

    public String getDid()
    {

        return Did;
    }

    public void setDid(String did)
    {

        Did = did;
    }

    public String getOtp()
    {

        return Otp;
    }

    public void setOtp(String otp)
    {

        Otp = otp;
    }

    public ArrayList<ProductToBuyItem> getProducts()
    {

        return Products;
    }

    public void setProducts(ArrayList<ProductToBuyItem> products)
    {

        Products = products;
    }

}

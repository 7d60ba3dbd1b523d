/*
 * Extends WbProductItem with a WbShelfItem reference and a merchant name, so a product can be
 * shown with shelf quantities. The two-argument constructor copies thirteen product fields through
 * the inherited setters. The quantity getters read through to the shelf and fall back to 0.
 */
package com.calrotor.android.models;

import android.util.Log;

@SuppressWarnings("WeakerAccess")
public class VoucherItem extends WbProductItem
{

    private WbShelfItem mShelf;
    /**
     * Empty in every constructor; only setMerchantName fills it.
     */
    private String MerchantName = "";

    public VoucherItem() {

        this.mShelf = null;
        this.MerchantName = "";
    }

    public VoucherItem(WbShelfItem shelf) {

        this.MerchantName = "";
        this.mShelf = shelf;
    }

    /**
     * A null product leaves the inherited fields as WbProductItem's implicit constructor set them.
     * The shelf is kept by reference, not copied.
     */
    public VoucherItem(WbShelfItem shelf, WbProductItem product) {

        this.mShelf = shelf;
        this.MerchantName = "";

        if (product != null) {
            this.setPid(product.getPid());
            this.setMerchantID(product.getMerchantID());
            this.setSku(product.getSku());
            this.setPname(product.getPname());
            this.setHidden(product.getHidden());
            this.setImg(product.getImg());
            this.setPrice(product.getPrice());
            this.setDescription(product.getDescription());
            this.setIsapool(product.getIsapool());
            this.setPoolprod(product.getPoolprod());
            this.setSqty(product.getSqty());
            this.setListdesc(product.getListdesc());
            this.setSpec(product.getSpec());
        }

    }

    public WbShelfItem getShelf() {

        return mShelf;
    }

    @SuppressWarnings("unused")
    public void setShelf(WbShelfItem mShelf) {

        this.mShelf = mShelf;
    }

    /**
     * Returns the shelf's getQty, or 0 when no shelf is set or the call throws, so callers cannot
     * tell an empty shelf from a missing one.
     */
    public int getQty() {
        int r = 0;

        try {

            if (mShelf != null)
                r = mShelf.getQty();

        } catch (Exception e) {

            Log.e("VoucherItem", e.getMessage());
        }

        return r;
    }

    /**
     * Same 0 fallback as getQty, reading getQtbc from the shelf instead.
     */
    public int getQtbc() {
        int r = 0;

        try {

            if (mShelf != null)
                r = mShelf.getQtbc();

        } catch (Exception e) {

            Log.e("VoucherItem", e.getMessage());
        }

        return r;
    }

    public String getMerchantName() {

        return MerchantName;
    }

    public void setMerchantName(String merchantName) {

        MerchantName = merchantName;
    }

}

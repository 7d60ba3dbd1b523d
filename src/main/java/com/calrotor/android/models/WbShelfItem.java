/*
 * Records one product held on a shelf as a Sugar ORM record: the product id, a quantity, a second
 * quantity Qtbc and a timestamp Shtime. The first two constructors stamp Shtime with the current
 * time, while the four-argument constructor keeps the time it is given.
 */
package com.calrotor.android.models;

import com.orm.SugarRecord;
import com.calrotor.android.utils.WolleyUtils;

public class WbShelfItem extends SugarRecord<WbShelfItem> {

    private int Pid;
    private int Qty;    // quantity
    private int Qtbc;
    private long Shtime;

    public WbShelfItem() {
        Shtime = WolleyUtils.getCurrentTimeStamp();
    }

    public WbShelfItem(int productID, int quantity, int quantitybyodc) {
        Pid = productID;
        Qty = quantity;
        Qtbc = quantitybyodc;
        Shtime = WolleyUtils.getCurrentTimeStamp();
    }

    public WbShelfItem(int product_id, int quantity, int quantitybyodc, long shtime) {
        Pid = product_id;
        Qty = quantity;
        Qtbc = quantitybyodc;
        Shtime = shtime;
    }

    /**
     * getProduct_id/setProduct_id and getPid/setPid both access Pid.
     */
    public int getProduct_id() {
        return Pid;
    }

    public void setProduct_id(int ProductID) {
        this.Pid = ProductID;
    }

    public int getQty() {
        return Qty;
    }

    public void setQty(int Qty) {
        this.Qty = Qty;
    }

    public int getPid() {
        return Pid;
    }

    public void setPid(int Pid) {
        this.Pid = Pid;
    }

    public int getQtbc() {
        return Qtbc;
    }

    public void setQtbc(int qtbc) {
        this.Qtbc = qtbc;
    }

    public long getShtime() {
        return Shtime;
    }

    public void setShtime(long Shtime) {
        this.Shtime = Shtime;
    }

    /**
     * Neither adjustment clamps: subtracting 5 from a quantity of 3 leaves -2, and Qtbc is not
     * changed.
     */
    public void addQuantity(int qtyToAdd) {
        Qty += qtyToAdd;
    }

    public void subtractQuantity(int qtyToSubtract) {
        Qty -= qtyToSubtract;
    }
}

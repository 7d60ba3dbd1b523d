/*
 * Models a merchant's product as a Sugar ORM record: identifiers, SKU, name, image, an integer
 * price, description, pool fields, quantity, list text, a Spec string and two position values. The
 * four constructors differ only in how many fields they take; the shorter ones set Spec to an
 * empty string and Pos and Gpos to 0. The first character of Spec drives three classification
 * methods, and Price feeds getRealPrice, which getPriceForRow formats for display. Each derived
 * method catches exceptions, logs them and returns its starting value.
 */
package com.calrotor.android.models;

import android.content.Context;
import android.util.Log;

import com.orm.SugarRecord;
import com.calrotor.android.R;
import com.calrotor.android.utils.WolleyUtils;

/**
 * Product item model
 */

public class WbProductItem extends SugarRecord<WbProductItem> {

    private int Pid;
    private int MerchantID;
    private String Sku;
    private String Pname;
    private Boolean Hidden;
    private String Img;
    /**
     * Price is kept as an integer and divided by 100 in getRealPrice; -1 is the unset default.
     */
    private int Price;
    private String Description;
    private Boolean Isapool;
    private int Poolprod;
    private int Sqty;
    private String Listdesc;
    private String Spec;
    /**
     * The first three constructors set Pos and Gpos to 0; the last one takes them from its
     * arguments.
     */
    private Integer Pos;
    private Integer Gpos;

    /**
     * Listdesc gets no value here or in the 11-argument constructor, so it stays null until it is
     * set.
     */
    public WbProductItem() {
        // initialize class variables
        Pid = -1;
        MerchantID = -1;
        Sku = "";
        Pname = "";
        Hidden = false;
        Img = "";
        Price = -1;
        Description = "";
        Isapool = false;
        Poolprod = -1;
        Sqty = -1;
        Spec = "";
        Pos = 0;
        Gpos = 0;
    }

    /**
     * Item constructor
     * @param Pid
     * @param MerchantID
     * @param Sku
     * @param Pname
     * @param Hidden
     * @param Img
     * @param Price
     * @param Description
     */
    public WbProductItem(int Pid, int MerchantID, String Sku, String Pname, Boolean Hidden, String Img, int Price, String Description, Boolean Isapool, int Poolprod, int Sqty) {
        this.Pid = Pid;
        this.MerchantID = MerchantID;
        this.Sku = Sku;
        this.Pname = Pname;
        this.Hidden = Hidden;
        this.Img = Img;
        this.Price = Price;
        this.Description = Description;
        this.Isapool = Isapool;
        this.Poolprod = Poolprod;
        this.Sqty = Sqty;

        this.Spec = "";
        this.Pos = 0;
        this.Gpos = 0;
    }

    /**
     * Item constructor
     * @param Pid
     * @param MerchantID
     * @param Sku
     * @param Pname
     * @param Hidden
     * @param Img
     * @param Price
     * @param Description
     * @param ListDesc
     */
    public WbProductItem(int Pid, int MerchantID, String Sku, String Pname, Boolean Hidden, String Img, int Price, String Description, Boolean Isapool, int Poolprod, int Sqty, String ListDesc, String Spec){
        this.Pid = Pid;
        this.MerchantID = MerchantID;
        this.Sku = Sku;
        this.Pname = Pname;
        this.Hidden = Hidden;
        this.Img = Img;
        this.Price = Price;
        this.Description = Description;
        this.Isapool = Isapool;
        this.Poolprod = Poolprod;
        this.Sqty = Sqty;
        this.Listdesc = ListDesc;
        this.Spec = Spec;

        Pos = 0;
        Gpos = 0;
    }

    /**
     * Item constructor
     * @param Pid
     * @param MerchantID
     * @param Sku
     * @param Pname
     * @param Hidden
     * @param Img
     * @param Price
     * @param Description
     * @param ListDesc
     */
    public WbProductItem(int Pid, int MerchantID, String Sku, String Pname, Boolean Hidden, String Img, int Price, String Description, Boolean Isapool, int Poolprod, int Sqty, String ListDesc, String Spec, Integer Pos, Integer Gpos){
        this.Pid = Pid;
        this.MerchantID = MerchantID;
        this.Sku = Sku;
        this.Pname = Pname;
        this.Hidden = Hidden;
        this.Img = Img;
        this.Price = Price;
        this.Description = Description;
        this.Isapool = Isapool;
        this.Poolprod = Poolprod;
        this.Sqty = Sqty;
        this.Listdesc = ListDesc;
        this.Spec = Spec;
        this.Pos = Pos;
        this.Gpos = Gpos;
    }

    public Boolean getIsapool() {
        return Isapool;
    }

    public void setIsapool(Boolean Isapool) {
        this.Isapool = Isapool;
    }

    /**
     * getPoolprodid/setPoolprodid and getPoolprod/setPoolprod read and write the same Poolprod
     * field.
     */
    public int getPoolprodid() {
        return Poolprod;
    }

    public void setPoolprodid(int poolprod) {
        this.Poolprod = poolprod;
    }

    public int getPoolprod() {
        return Poolprod;
    }

    public void setPoolprod(int poolprod) {
        this.Poolprod = poolprod;
    }

    public int getSqty() {
        return Sqty;
    }

    public void setSqty(int Sqty) {
        this.Sqty = Sqty;
    }

    public int getPid() {
        return Pid;
    }

    public void setPid(int Pid) {
        this.Pid = Pid;
    }

    public int getMerchantID() {
        return MerchantID;
    }

    public void setMerchantID(int MerchantID) {
        this.MerchantID = MerchantID;
    }

    public String getSku() {
        return Sku;
    }

    public void setSku(String Sku) {
        this.Sku = Sku;
    }

    public String getPname() {
        return Pname;
    }

    public void setPname(String Pname) {
        this.Pname = Pname;
    }

    public Boolean getHidden() {
        return Hidden;
    }

    public void setHidden(Boolean Hidden) {
        this.Hidden = Hidden;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String Img) {
        this.Img = Img;
    }

    public int getPrice() {
        return Price;
    }

    public void setPrice(int Price) {
        this.Price = Price;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getListdesc() {
        return Listdesc;
    }

    public void setListdesc(String listdesc) {
        this.Listdesc = listdesc;
    }

    public String getSpec() {
        return Spec;
    }

    public void setSpec(String Spec) {
        this.Spec = Spec;
    }

    public Integer getPos() {
        return Pos;
    }

    public void setPos(Integer Pos) {
        this.Pos = Pos;
    }

    public Integer getGpos() {
        return Gpos;
    }

    public void setGpos(Integer Gpos) {
        this.Gpos = Gpos;
    }

    /**
     * Reads only the first character of Spec. "1..." returns true and any other digit returns
     * false. An empty Spec returns false, and so does a non-digit first character, because
     * parseInt throws and the exception is caught below.
     */
    public boolean needNFCBeam() {
        boolean result = false;

        try {
            if (WolleyUtils.isStringEmpty(getSpec())) {
                return result;
            }

            String beam = getSpec().substring(0,1);

            if (Integer.parseInt(beam) == 1) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            Log.e("WbProductItem", e.getMessage());
        }

        return result;
    }

    /**
     * Divides the stored integer by 100, so Price 250 gives 2.5. A negative Price, including the
     * -1 default, gives 0.
     */
    public double getRealPrice() {
        double result = 0;

        try {
            if (Price >= 0) {
                result = (double)Price / (double)100;
            }
        } catch (Exception e) {
            Log.e("WbProductItem", e.getMessage());
        }

        return result;
    }

    /**
     * Returns an empty string when getRealPrice is 0 or less, so zero-priced and unset products
     * show no price. Otherwise the amount is formatted to two decimals, so 250 becomes "2.50", and
     * is inserted into the item_price_row_value resource string. String.format without a Locale
     * uses the device's default locale, so the decimal separator may be a comma.
     */
    public String getPriceForRow(Context ctx) {
        String result = "";

        try {
            double p = getRealPrice();
            if (p <= 0) {
                return result;
            }

            result = String.format(ctx.getString(R.string.item_price_row_value),
                    String.format("%.2f",p));
        } catch (Exception e) {
            Log.e("WbProductItem", e.getMessage());
        }

        return result;
    }

    /**
     * Starts from true, so an empty Spec counts as standard, and so does a non-numeric first
     * character, because the parse exception is caught. Only a first digit other than 0, as in
     * Spec "2x", makes it false.
     */
    public boolean isStandardProduct() {
        boolean result = true;

        try {
            if (WolleyUtils.isStringEmpty(getSpec())) {
                return result;
            }

            String pos = getSpec().substring(0,1);

            if (Integer.parseInt(pos) == 0) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            Log.e("WbProductItem", e.getMessage());
        }

        return result;

    }

    /**
     * For digits this is the opposite of isStandardProduct: with Spec "2x" this returns true and
     * isStandardProduct returns false. On an empty or non-numeric Spec both keep their starting
     * values, so Spec "x" is standard and not a recharge product.
     */
    public boolean isMobilePhoneRechargeProduct() {
        boolean result = false;

        try {
            if (WolleyUtils.isStringEmpty(getSpec())) {
                return result;
            }

            String pos = getSpec().substring(0,1);

            // any non-zero first spec digit marks a recharge product
            if (Integer.parseInt(pos) != 0) {
                result = true;
            }
        } catch (Exception e) {
            Log.e("WbProductItem", e.getMessage());
        }

        return result;
    }
}

/*
 * Tracks one vending session: a VendingStatus, the WbMerchantItem involved, an oid string and two
 * credit strings. The no-argument constructor resets everything to IDLE, no merchant and empty
 * strings. All fields are then read and written through plain getters and setters.
 */
package com.calrotor.android.models;

@SuppressWarnings("WeakerAccess")
public class VendingItem
{

    /**
     * Three states. The shown code imposes no order of transitions, since setCurrentStatus accepts
     * any value, including null.
     */
    public enum VendingStatus
    {

        IDLE,
        CHECKED_IN,
        CHECKED_OUT

    }

    private VendingItem.VendingStatus currentStatus = VendingStatus.IDLE;
    private WbMerchantItem currentMerchant = null;
    private String oid = "";
    private String creditInserted = "";
    private String creditUsed = "";

    public VendingItem() {

        this.currentStatus = VendingStatus.IDLE;
        this.currentMerchant = null;
        this.oid = "";
        this.creditInserted = "";
        this.creditUsed = "";
    }

    /**
     * Assigns the credit argument to creditUsed only. creditInserted keeps its empty-string field
     * default, and a null merchant or oid is stored as given.
     */
    public VendingItem(VendingStatus status, WbMerchantItem merchant, String oid, String credit) {

        this.currentStatus = status;
        this.currentMerchant = merchant;
        this.oid = oid;
        this.creditUsed = credit;
    }

    public VendingItem.VendingStatus getCurrentStatus() {

        return currentStatus;
    }

    public void setCurrentStatus(VendingItem.VendingStatus status) {

        this.currentStatus = status;
    }

    public WbMerchantItem getCurrentMerchant() {

        return currentMerchant;
    }

    public void setCurrentMerchant(WbMerchantItem merchant) {

        this.currentMerchant = merchant;
    }

    public String getOid() {

        return oid;
    }

    public void setOid(String oid) {

        this.oid = oid;
    }

    public String getCreditUsed() {

        return creditUsed;
    }

    public void setCreditUsed(String credit) {

        this.creditUsed = credit;
    }

    public String getCreditInserted() {

        return creditInserted;
    }

    public void setCreditInserted(String creditInserted) {

        this.creditInserted = creditInserted;
    }

}

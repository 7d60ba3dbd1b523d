/*
 * Stores one receipt, read from JSON through Gson and persisted with Sugar ORM, and links it to a
 * product and a merchant. Callers fill the receipt fields, then attach the related ids with
 * setProducData or setMerchant. hasMerchantID tells whether a merchant was linked. getTotalCost
 * turns the integer amount into a two-decimal string, and orderDate turns the stored creation time
 * into a Date.
 */
package com.calrotor.android.models;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.calrotor.android.utils.WolleyUtils;

import java.util.Calendar;
import java.util.Date;

public class WbMobileReceiptItem extends SugarRecord<WbZoneItem>{

    private String Telefono;
    private String Progressivo;
    private String Terminale;
    /**
     * Gson reads the JSON key "Note" into this field, so the field name can differ from the
     * payload key.
     */
    @SerializedName ("Note")
    private String Notes;
    private String  NumOp;
    private String Validita;
    private String  TransId;

    private String  Title;
    private String  Cab;
    private String  AbiCab;
    private String  Date;
    private String  AuthId;
    /**
     * Holds the amount as an integer count of hundredths; getTotalCost divides it by 100.
     */
    private int     Importo;

    private String  HelpDesk;
    private String  Logo;

    /**
     * Holds a timestamp in seconds, as orderDate multiplies it by 1000 to get milliseconds.
     */
    private long        CreationDate;
    private int         Pid;
    private String      Pimage;
    private int         Mid;

    public WbMobileReceiptItem() {
        this.Telefono = "";
        this.Progressivo = "";
        this.Terminale = "";
        this.Notes = "";
        this.NumOp = "";
        this.Validita = "";
        this.TransId = "";
        this.Title = "";
        this.Cab = "";
        this.AbiCab = "";
        this.Date = "";
        this.AuthId = "";
        this.Importo = 0;
        this.HelpDesk = "";
        this.Logo = "";

        // New receipts are stamped with the current time at construction; the full constructor
        // takes the value as given instead.
        this.CreationDate = WolleyUtils.getCurrentTimeStamp();
        // -1 marks the product and merchant ids as not linked, which hasMerchantID reports as
        // false.
        this.Pid = -1;
        this.Pimage = "";
        this.Mid = -1;
    }

    public WbMobileReceiptItem(String telefono, String progressivo, String terminale, String notes, String numOp, String validita, String transId, String title, String cab, String abiCab, String date, String authId, int importo, String helpDesk, String logo, long creationDate, int Pid, String Pimage, int Mid) {
        Telefono = telefono;
        Progressivo = progressivo;
        Terminale = terminale;
        Notes = notes;
        NumOp = numOp;
        Validita = validita;
        TransId = transId;
        Title = title;
        Cab = cab;
        AbiCab = abiCab;
        Date = date;
        AuthId = authId;
        Importo = importo;
        HelpDesk = helpDesk;
        Logo = logo;

        CreationDate = creationDate;
        this.Pid = Pid;
        this.Pimage = Pimage;
        this.Mid = Mid;
    }

    public String getTelefono() {
        return Telefono;
    }

    public void setTelefono(String telefono) {
        Telefono = telefono;
    }

    public String getProgressivo() {
        return Progressivo;
    }

    public void setProgressivo(String progressivo) {
        Progressivo = progressivo;
    }

    public String getTerminale() {
        return Terminale;
    }

    public void setTerminale(String terminale) {
        Terminale = terminale;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }

    public String getNumOp() {
        return NumOp;
    }

    public void setNumOp(String numOp) {
        NumOp = numOp;
    }

    public String getValidita() {
        return Validita;
    }

    public void setValidita(String validita) {
        Validita = validita;
    }

    public String getTransId() {
        return TransId;
    }

    public void setTransId(String transId) {
        TransId = transId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getCab() {
        return Cab;
    }

    public void setCab(String cab) {
        Cab = cab;
    }

    public String getAbiCab() {
        return AbiCab;
    }

    public void setAbiCab(String abiCab) {
        AbiCab = abiCab;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getAuthId() {
        return AuthId;
    }

    public void setAuthId(String authId) {
        AuthId = authId;
    }

    public int getImporto() {
        return Importo;
    }

    public void setImporto(int importo) {
        Importo = importo;
    }

    public String getHelpDesk() {
        return HelpDesk;
    }

    public void setHelpDesk(String helpDesk) {
        HelpDesk = helpDesk;
    }

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String logo) {
        Logo = logo;
    }

    public long getCreationDate() {
        return CreationDate;
    }

    public void setCreationDate(long creationDate) {
        CreationDate = creationDate;
    }

    public int getPid() {
        return Pid;
    }

    public void setPid(int pid) {
        Pid = pid;
    }

    public String getPimage() {
        return Pimage;
    }

    public void setPimage(String pimage) {
        Pimage = pimage;
    }

    public int getMid() {
        return Mid;
    }

    public void setMid(int mid) {
        Mid = mid;
    }

    /**
     * Copies the product id, product image and merchant id from the product. A null product
     * changes nothing. If a getter throws, the exception is logged and the fields already set are
     * kept.
     */
    public void setProducData(WbProductItem product)
    {
        if(product != null)
        {
            try
            {
                setPid(product.getPid());
                setPimage(product.getImg());
                setMid(product.getMerchantID());
            }
            catch (Exception e)
            {
                Log.e("WbMobileReceiptItem", e.getMessage());
            }
        }
    }

    /**
     * Overwrites only Mid, so calling this after setProducData replaces the merchant id taken from
     * the product.
     */
    public void setMerchant(WbMerchantItem merchant)
    {
        if(merchant != null)
        {
            try
            {
                setMid(merchant.getMid());
            }
            catch (Exception e)
            {
                Log.e("WbMobileReceiptItem", e.getMessage());
            }
        }
    }

    /**
     * Only positive ids count, so both the default -1 and 0 read as no merchant.
     */
    public boolean hasMerchantID()
    {
        return (getMid() > 0);
    }

    /**
     * Returns "" for zero or negative amounts. Otherwise it divides by 100 and formats two
     * decimals, so 1250 gives "12.50". String.format uses the default locale, so the decimal
     * separator may be a comma.
     */
    public String getTotalCost()
    {
        String r = "";
        try
        {
            if(getImporto() > 0)
            {
                double p = getImporto();
                if(p <= 0.0)
                    return r;

                double amount = p / 100;
                r = String.format("%.2f", amount);
            }

        }
        catch (Exception e)
        {
            Log.e("WbMobileReceiptItem", e.getMessage());
        }
        return r;
    }

    /**
     * Converts CreationDate from seconds to milliseconds: 1000000000 becomes a Date 1000000000000
     * ms after the epoch. Returns null only if the conversion throws.
     */
    public Date orderDate()
    {
        Date r = null;
        try
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(CreationDate * 1000L);
            r = calendar.getTime();
        }
        catch (Exception e)
        {
            Log.e("WbMobileReceiptItem", e.getMessage());
        }
        return r;
    }
}

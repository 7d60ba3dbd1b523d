/*
 * Holds one parking benefit purchase as a Sugar ORM record: the plate, the place and zone it
 * covers, the chosen benefit, its validity window and the charged amount. Groups of fields are
 * filled one by one or copied from other model items by setTarga, setComune, setZona and
 * setAgevolazione, each of which first clears its group to sentinel values (-1 for ids and
 * numbers, empty string for text). The has* checks read those sentinels, and the isComplete*
 * methods chain them to decide whether the record holds enough data for a given step. Effective
 * start and end are stored as text in the pattern yyyy-MM-dd'T'HH:mm:ss and parsed on demand into
 * Date values, display strings with placeholders, or a seconds timestamp.
 */
package com.calrotor.android.models;

import android.util.Log;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.calrotor.android.utils.WolleyUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WbParkingBenefitItem extends SugarRecord<WbParkingBenefitItem> {

    // Benefit param
    private int merchantID;
    private String plate;
    private int placeID;
    private String placeName;
    private int zoneID;
    private String zoneName;
    private String zoneTAG;

    // Benefit
    private int agevolazioneId;
    private int agevolazionePrice;
    private String agevolazioneSku;
    private String agevolazioneName;
    private String agevolazioneDescription;
    /**
     * Text in the mPARKING_BENEFITS_DATE_FORMAT pattern; hasStartDate only checks that it is
     * non-empty, so malformed text still passes completeness checks but parses to null.
     */
    private String effectiveStart;
    private String effectiveEnd;
    /**
     * Kept in hundredths: getTotalCost divides it by 100 for display.
     */
    private int amount;
    private String transactionData;

    // Tmp value
    @Ignore
    private final String mPARKING_BENEFITS_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    @Ignore
    private Date tmpStartDate;
    @Ignore
    private Date tmpEndDate;


    public WbParkingBenefitItem() {
        // Starting from reset gives every field its sentinel value, which the has* checks read as
        // absent.
        reset();
    }

    /**
     * Copies every argument as given with no checks, so empty or -1 values here are later read as
     * missing by the has* methods.
     */
    public WbParkingBenefitItem(int merchantID, String plate, int placeID, String placeName, int zoneID, String zoneName, String zoneTAG,
                                int agevolazioneId, int agevolazionePrice, String agevolazioneSku, String agevolazioneName, String agevolazioneDescription,
                                String effectiveStart, String effectiveEnd, int amount, String transactionData, Date tmpStartdDate, Date tmpEndDate) {

        this.merchantID                 = merchantID;
        this.plate                      = plate;
        this.placeID                    = placeID;
        this.placeName                  = placeName;
        this.zoneID                     = zoneID;
        this.zoneName                   = zoneName;
        this.zoneTAG                    = zoneTAG;
        this.agevolazioneId             = agevolazioneId;
        this.agevolazionePrice          = agevolazionePrice;
        this.agevolazioneSku            = agevolazioneSku;
        this.agevolazioneName           = agevolazioneName;
        this.agevolazioneDescription    = agevolazioneDescription;
        this.effectiveStart                    = effectiveStart;
        this.effectiveEnd               = effectiveEnd;
        this.amount                     = amount;
        this.transactionData            = transactionData;
        this.tmpStartDate               = tmpStartdDate;
        this.tmpEndDate                 = tmpEndDate;

    }


    /**
     * Returns every field, including both in-memory dates, to its sentinel so the record reads as
     * empty.
     */
    public void reset() {

        try {
            this.merchantID                 = -1;
            this.plate                      = "";
            this.placeID                    = -1;
            this.placeName                  = "";
            this.zoneID                     = -1;
            this.zoneName                   = "";
            this.zoneTAG                    = "";
            this.agevolazioneId             = -1;
            this.agevolazionePrice          = -1;
            this.agevolazioneSku            = "";
            this.agevolazioneName           = "";
            this.agevolazioneDescription    = "";
            this.effectiveStart                    = "";
            this.effectiveEnd               = "";
            this.amount                     = -1;
            this.transactionData            = "";
            this.tmpStartDate               = null;
            this.tmpEndDate                 = null;
        }
        catch (Exception ex) {
            Log.e("WbParkingBenefitItem", ex.getMessage());
        }
    }


    /**
     * Same as reset except the plate is kept, letting the rest of the selection be redone for the
     * same vehicle.
     */
    public void resetNoPlate() {
        try {
            this.merchantID                 = -1;
            this.placeID                    = -1;
            this.placeName                  = "";
            this.zoneID                     = -1;
            this.zoneName                   = "";
            this.zoneTAG                    = "";
            this.agevolazioneId             = -1;
            this.agevolazionePrice          = -1;
            this.agevolazioneSku            = "";
            this.agevolazioneName           = "";
            this.agevolazioneDescription    = "";
            this.effectiveStart                    = "";
            this.effectiveEnd               = "";
            this.amount                     = -1;
            this.transactionData            = "";
            this.tmpStartDate               = null;
            this.tmpEndDate                 = null;
        }
        catch (Exception ex) {
            Log.e("WbParkingBenefitItem", ex.getMessage());
        }
    }


    /* ------------------------------------------------- GETTER / SETTER -------------------------------------------------*/

    public int getMerchantID() {
        return this.merchantID;
    }

    public void setMerchantID(int merchantID) {
        this.merchantID = merchantID;
    }

    public String getPlate() {
        return this.plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public int getPlaceID() {
        return this.placeID;
    }

    public void setPlaceID(int placeID) {
        this.placeID = placeID;
    }

    public String getPlaceName() {
        return this.placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public int getZoneID() {
        return this.zoneID;
    }

    public void setZoneID(int zoneID) {
        this.zoneID = zoneID;
    }

    public String getZoneName() {
        return this.zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getZoneTAG() {
        return this.zoneTAG;
    }

    public void setZoneTAG(String zoneTAG) {
        this.zoneTAG = zoneTAG;
    }

    public int getAgevolazioneId() {
        return this.agevolazioneId;
    }

    public void setAgevolazioneId(int agevolazioneId) {
        this.agevolazioneId = agevolazioneId;
    }

    public int getAgevolazionePrice() {
        return this.agevolazionePrice;
    }

    public void setAgevolazionePrice(int agevolazionePrice) {
        this.agevolazionePrice = agevolazionePrice;
    }

    public String getAgevolazioneSku() {
        return this.agevolazioneSku;
    }

    public void setAgevolazioneSku(String agevolazioneSku) {
        this.agevolazioneSku = agevolazioneSku;
    }

    public String getAgevolazioneName() {
        return this.agevolazioneName;
    }

    public void setAgevolazioneName(String agevolazioneName) {
        this.agevolazioneName = agevolazioneName;
    }

    public String getAgevolazioneDescription() {
        return this.agevolazioneDescription;
    }

    public void setAgevolazioneDescription(String agevolazioneDescription) {
        this.agevolazioneDescription = agevolazioneDescription;
    }

    public String getEffectiveStart() {
        return this.effectiveStart;
    }

    public void setEffectiveStart(String effectiveStart) {
        this.effectiveStart = effectiveStart;
    }

    public String getEffectiveEnd() {
        return this.effectiveEnd;
    }

    public void setEffectiveEnd(String effectiveEnd) {
        this.effectiveEnd = effectiveEnd;
    }

    public int getAmount() {
        return this.amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getTransactionData() {
        return this.transactionData;
    }

    public void setTransactionData(String transactionData) {
        this.transactionData = transactionData;
    }

    public Date getTmpStartDate() {
        return tmpStartDate;
    }

    public void setTmpStartDate(Date tmpStartdDate) {
        this.tmpStartDate = tmpStartdDate;
    }

    public Date getTmpEndDate() {
        return tmpEndDate;
    }

    public void setTmpEndDate(Date tmpEndDate) {
        this.tmpEndDate = tmpEndDate;
    }


    /* ------------------------------------------------- GETTER / SETTER FROM OTHER TYPES -------------------------------------------------*/

    public void setTarga(WbPlateItem targa) {
        // The plate is cleared before copying, so a null argument leaves an empty plate rather
        // than the previous one.
        try {
            this.plate = "";
            if (targa != null) {
                this.plate = targa.getPlate();
            }
        }
        catch (Exception ex) {
            Log.e("WbParkingBenefitItem", ex.getMessage());
        }
    }


    /**
     * Clears id and name together, then copies both from the item; a null item leaves the place
     * reading as absent for hasComune.
     */
    public void setComune(WbPlaceItem comune) {
        try {
            this.placeID = -1;
            this.placeName = "";
            if (comune != null) {
                this.placeID = comune.getPlaceID();
                this.placeName = comune.getPname();
            }
        }
        catch (Exception ex) {
            Log.e("WbParkingBenefitItem", ex.getMessage());
        }
    }

    /**
     * Id, name and tag are cleared together so a null zone never leaves a stale tag behind.
     */
    public void setZona(WbZoneItem zona) {
        try {
            this.zoneID = -1;
            this.zoneName = "";
            this.zoneTAG = "";
            if (zona != null) {
                this.zoneID = zona.getZoneID();
                this.zoneName = zona.getZname();
                this.zoneTAG = zona.getTag();
            }
        }
        catch (Exception ex) {
            Log.e("WbParkingBenefitItem", ex.getMessage());
        }
    }

    /**
     * If a getter throws partway, the fields already copied keep their new values, the rest stay
     * cleared, and the error is only logged.
     */
    public void setAgevolazione(WbAgevolazioneItem agevolazione) {
        try {
            this.agevolazioneId             = -1;
            this.agevolazionePrice          = -1;
            this.agevolazioneSku            = "";
            this.agevolazioneName           = "";
            this.agevolazioneDescription    = "";
            if (agevolazione != null) {
                this.agevolazioneId             = agevolazione.getPid();
                this.agevolazionePrice          = agevolazione.getPrice();
                this.agevolazioneSku            = agevolazione.getSku();
                this.agevolazioneName           = agevolazione.getPname();
                this.agevolazioneDescription    = agevolazione.getDescription();
            }
        }
        catch (Exception ex) {
            Log.e("WbParkingBenefitItem", ex.getMessage());
        }
    }


    /* ------------------------------------------------- HAS -------------------------------------------------*/

    public boolean hasMerchantID() {
        // Ids count as present only above zero, so both the -1 sentinel and 0 read as missing.
        return getMerchantID() > 0;
    }

    public boolean hasTarga() {
        return !WolleyUtils.isStringEmpty(getPlate());
    }

    public boolean hasComune() {
        return getPlaceID() > 0;
    }

    public boolean hasZona() {
        return getZoneID() > 0;
    }

    public boolean hasAgevolazione() {
        return getAgevolazioneId() > 0;
    }

    public boolean hasStartDate() {
        // Checks text presence only; it does not try to parse the value.
        return !WolleyUtils.isStringEmpty(getEffectiveStart());
    }

    public boolean hasEndDate() {
        return !WolleyUtils.isStringEmpty(getEffectiveEnd());
    }

    public boolean hasTmpStartDate() {
        // These two depend only on the in-memory dates, not on the stored effective start and end
        // text.
        return getTmpStartDate() != null;
    }

    public boolean hasTmpEndDate() {
        return getTmpEndDate() != null;
    }


    /* ------------------------------------------------- GETTER INFO -------------------------------------------------*/

    public boolean isCompleteForStart() {
        // Each missing piece returns false at once; the checks match isCompleteForAction with the
        // merchant id added last. Example: a record complete except for merchantID -1 gives true
        // from isCompleteForAction but false here.
        boolean ret = false;

        try {
            if (!hasTarga()) {
                return ret;
            }
            if (!hasComune()) {
                return ret;
            }
            if (!hasZona()) {
                return ret;
            }
            if (!hasAgevolazione()) {
                return ret;
            }
            if (!hasStartDate()) {
                return ret;
            }
            if (!hasEndDate()) {
                return ret;
            }
            if (!hasMerchantID()) {
                return ret;
            }

            ret = true;
        }
        catch (Exception ex) {
            Log.e("WbParkingBenefitItem", ex.getMessage());
        }

        return ret;
    }


    /**
     * Requires plate, place, zone, benefit and both effective date strings; the merchant id is not
     * checked.
     */
    public boolean isCompleteForAction() {
        boolean ret = false;

        try {
            if (!hasTarga()) {
                return ret;
            }
            if (!hasComune()) {
                return ret;
            }
            if (!hasZona()) {
                return ret;
            }
            if (!hasAgevolazione()) {
                return ret;
            }
            if (!hasStartDate()) {
                return ret;
            }
            if (!hasEndDate()) {
                return ret;
            }
            ret = true;
        }
        catch (Exception ex) {
            Log.e("WbParkingBenefitItem", ex.getMessage());
        }

        return ret;
    }


    /**
     * Needs plate, zone, benefit and the in-memory start date only; place and both effective date
     * strings are not checked.
     */
    public boolean isCompleteForInfo() {
        boolean ret = false;

        try {
            if (!hasTarga()) {
                return ret;
            }
            if (!hasZona()) {
                return ret;
            }
            if (!hasAgevolazione()) {
                return ret;
            }
            if (!hasTmpStartDate()) {
                return ret;
            }
            ret = true;
        }
        catch (Exception ex) {
            Log.e("WbParkingBenefitItem", ex.getMessage());
        }

        return ret;
    }


    /* ------------------------------------------------- GETTER DATE -------------------------------------------------*/

    public Date getStartDate() {
        // Builds a new formatter on each call and parses with the device default time zone; empty
        // text gives null, and unparsable text is logged and also gives null.
        Date ret = null;

        try {
            if (!WolleyUtils.isStringEmpty(this.getEffectiveStart())) {
                SimpleDateFormat dateFormatter = new SimpleDateFormat(mPARKING_BENEFITS_DATE_FORMAT);
                ret = dateFormatter.parse(this.getEffectiveStart());
            }
        }
        catch (Exception ex) {
            Log.e("WbParkingBenefitItem", ex.getMessage());
        }

        return ret;
    }

    /**
     * Same steps as getStartDate applied to the effective end text.
     */
    public Date getEndDate() {
        Date ret = null;

        try {
            if (!WolleyUtils.isStringEmpty(this.getEffectiveEnd())) {
                SimpleDateFormat dateFormatter = new SimpleDateFormat(mPARKING_BENEFITS_DATE_FORMAT);
                ret = dateFormatter.parse(this.getEffectiveEnd());
            }
        }
        catch (Exception ex) {
            Log.e("WbParkingBenefitItem", ex.getMessage());
        }

        return ret;
    }

    /**
     * Works in the opposite direction from getStartDate, turning the in-memory start date into
     * text in the stored pattern; returns an empty string when that date is not set.
     */
    public String getTmpStartDateFormatted() {
        String ret = "";

        try {
            if (hasTmpStartDate()) {
                SimpleDateFormat dateFormatter = new SimpleDateFormat(mPARKING_BENEFITS_DATE_FORMAT);
                ret = dateFormatter.format(getTmpStartDate());
            }
        }
        catch (Exception ex) {
            Log.e("WbParkingBenefitItem", ex.getMessage());
        }

        return ret;
    }

    public String getStartDateFormatted() {
        // The placeholder is kept when the text is empty or fails to parse, since getStartDate
        // then returns null; the catch restores it on any other failure.
        String ret = "--/--/--";

        try {
            if (hasStartDate()) {
                Date date = getStartDate();
                if (date != null) {
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
                    ret = dateFormatter.format(date);
                }
            }
        }
        catch (Exception ex) {
            ret = "--/--/--";
            Log.e("WbParkingBenefitItem", ex.getMessage());
        }

        return ret;
    }

    public String getStartTimeFormatted() {
        // Formats the parsed start in 24-hour HH:mm, falling back to the placeholder exactly as
        // getStartDateFormatted does.
        String ret = "--:--";

        try {
            if (hasStartDate()) {
                Date date = getStartDate();
                if (date != null) {
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm");
                    ret = dateFormatter.format(date);
                }
            }
        }
        catch (Exception ex) {
            ret = "--:--";
            Log.e("WbParkingBenefitItem", ex.getMessage());
        }

        return ret;
    }

    public String getEndDateFormatted() {
        // Mirrors getStartDateFormatted for the effective end, with the same dd/MM/yyyy output and
        // placeholder.
        String ret = "--/--/--";

        try {
            if (hasEndDate()) {
                Date date = getEndDate();
                if (date != null) {
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
                    ret = dateFormatter.format(date);
                }
            }
        }
        catch (Exception ex) {
            ret = "--/--/--";
            Log.e("WbParkingBenefitItem", ex.getMessage());
        }

        return ret;
    }

    public String getEndTimeFormatted() {
        // Mirrors getStartTimeFormatted for the effective end.
        String ret = "--:--";

        try {
            if (hasEndDate()) {
                Date date = getEndDate();
                if (date != null) {
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm");
                    ret = dateFormatter.format(date);
                }
            }
        }
        catch (Exception ex) {
            ret = "--:--";
            Log.e("WbParkingBenefitItem", ex.getMessage());
        }

        return ret;
    }

    public String getTotalCost() {
        // Amount is read as hundredths: 1250 becomes 12.5, and "%.2f" renders it with two decimals
        // using the default locale's separator, such as "12,50" or "12.50". Any amount of zero or
        // below, including the -1 sentinel, returns the "0,00" text unchanged.
        String ret = "0,00";

        try {
            if (getAmount() > 0) {
                double price = (double)this.amount / 100;
                ret = String.format("%.2f", price);
            }
        }
        catch (Exception ex) {
            ret = "0,00";
            Log.e("WbParkingBenefitItem", ex.getMessage());
        }

        return ret;
    }


    public long getStartDateAsTimeStamp() {
        // Milliseconds are divided by 1000 with integer division, so the result is whole seconds
        // truncated toward zero; -1 is returned when the start text is empty or does not parse.
        long ret = -1;

        try {
            if (hasStartDate()) {
                Date date = getStartDate();
                if (date != null) {
                    ret = date.getTime() / 1000;
                }
            }
        }
        catch (Exception ex) {
            Log.e("WbParkingBenefitItem", ex.getMessage());
        }

        return ret;
    }

    /**
     * Returns the parsed effective end, so it is null whenever that text is empty or unparsable.
     */
    public Date orderDate() {
        return getEndDate();
    }
}

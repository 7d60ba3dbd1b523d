/*
 * Carries the fields of a parking request and turns them into a JSON string with the keys Did,
 * Tag, Otp, Zone, PEnd, Plate and Repcode. Zone is sent as a number, and PEnd is sent as local
 * date-time text produced by getFormattedPEnd. The default constructor fills in empty strings, a
 * null PEnd and a Zone of -1.
 */
package com.calrotor.android.models;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ParkingRequestItem {

    private String Did;
    private String Otp;
    private String Tag;
    private Date PEnd;
    private int Zone;
    private String Plate;
    private String Repcode;

    public ParkingRequestItem() {
        this.Did = "";
        this.Otp = "";
        this.Tag = "";
        this.PEnd = null;
        this.Zone = -1;
        this.Plate = "";
        this.Repcode = "";
    }

    public ParkingRequestItem(String didValue, String otpValue, String tagValue, Date pendValue, int zoneValue, String plateValue, String repcodeValue) {
        this.Did = didValue;
        this.Otp = otpValue;
        this.Tag = tagValue;
        this.PEnd = pendValue;
        this.Zone = zoneValue;
        this.Plate = plateValue;
        this.Repcode = repcodeValue;
    }

    public String getDid() {
        return this.Did;
    }

    public void setDid(String value) {
        this.Did = value;
    }

    public String getOtp() {
        return this.Otp;
    }

    public void setOtp(String value) {
        this.Otp = value;
    }

    public String getTag() {
        return this.Tag;
    }

    public void setTag(String value) {
        this.Tag = value;
    }

    public Date getPEnd() {
        return this.PEnd;
    }

    public void setPEnd(Date value) {
        this.PEnd = value;
    }

    public int getZone() {
        return this.Zone;
    }

    public void setZone(int value) {
        this.Zone = value;
    }

    public String getPlate() {
        return this.Plate;
    }

    public void setPlate(String value) {
        this.Plate = value;
    }

    public String getRepcode() {
        return this.Repcode;
    }

    public void setRepcode(String value) {
        this.Repcode = value;
    }

    /**
     * Builds the body with org.json; putting a null value removes that key, so any field left null
     * is absent from the output rather than sent as null.
     */
    public String getJSONContent() {
        String r = "";
        try {
            JSONObject jso = new JSONObject();
            jso.put("Did", this.getDid());
            jso.put("Tag", this.getTag());
            jso.put("Otp", this.getOtp());
            jso.put("Zone", this.getZone());
            jso.put("PEnd", this.getFormattedPEnd());
            jso.put("Plate", this.getPlate());
            jso.put("Repcode", this.getRepcode());
            r = jso.toString();
        } catch (Exception ex) {
            Log.e("ParkingRequestItem", ex.getMessage());
        }
        return r;
    }

    /**
     * Formats PEnd as year-month-day, a literal T, then hours, minutes and seconds in the device's
     * default time zone with no offset; a null PEnd gives "".
     */
    public String getFormattedPEnd() {
        String r = "";
        try {
            if (this.getPEnd() != null) {
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                r = outputFormat.format(this.getPEnd());
            }
        } catch (Exception ex) {
            Log.e("ParkingRequestItem", ex.getMessage());
        }
        return r;
    }

}

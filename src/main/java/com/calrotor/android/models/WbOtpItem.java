/*
 * Stores one OTP entry as a Sugar ORM record with an id, the code, a status, a transaction id and
 * two timestamps. It has no logic beyond its accessors; the constructors differ in which fields
 * they set.
 */
package com.calrotor.android.models;

import com.orm.SugarRecord;

import java.sql.Timestamp;

public class WbOtpItem extends SugarRecord<WbOtpItem> {

    private int oid;
    private String otp;
    private int otpstatus;
    private String otptrxid;

    private Timestamp otputime;
    private Timestamp otpltime;

    /**
     * Leaves both timestamps null; oid -1 and an empty otptrxid serve as unset values.
     */
    public WbOtpItem() {
        this.oid = -1;
        this.otp = "";
        this.otpstatus = 0;
        this.otptrxid = "";
    }

    /**
     * Sets only the code and a 0 status, so oid stays 0 and otptrxid and both timestamps stay
     * null. This differs from the no-argument constructor's -1 and empty string.
     */
    public WbOtpItem(String o) {
        this.otp = o;
        this.otpstatus = 0;
    }

    public WbOtpItem(int oid, String otp, int otpstatus, String otptrxid, Timestamp otputime, Timestamp otpltime) {
        this.oid = oid;
        this.otp = otp;
        this.otpstatus = otpstatus;
        this.otptrxid = otptrxid;
        this.otputime = otputime;
        this.otpltime = otpltime;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public int getOtpstatus() {
        return otpstatus;
    }

    public void setOtpstatus(int otpstatus) {
        this.otpstatus = otpstatus;
    }

    public String getOtptrxid() {
        return otptrxid;
    }

    public void setOtptrxid(String otptrxid) {
        this.otptrxid = otptrxid;
    }

    public Timestamp getOtputime() {
        return otputime;
    }

    public void setOtputime(Timestamp otputime) {
        this.otputime = otputime;
    }

    public Timestamp getOtpltime() {
        return otpltime;
    }

    public void setOtpltime(Timestamp otpltime) {
        this.otpltime = otpltime;
    }
}

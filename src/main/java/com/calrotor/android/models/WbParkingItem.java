/*
 * Stores one parking session through Sugar ORM: the plate, place, zone, merchant, server codes,
 * paid time and amount, and the validity window. The selection setters (setTarga, setComune,
 * setZona, setStartDate) fill fields from picked items, and setResponseData later copies in a
 * server reply. Dates are kept as strings in one pattern and parsed again on every read, so
 * status, completeness checks and display text all go through getStartDate or getEndDate. Unset
 * values are marked with -1 or an empty string, and the has* checks test for those markers.
 */
package com.calrotor.android.models;

import android.content.Context;
import android.util.Log;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.calrotor.android.R;
import com.calrotor.android.utils.WolleyUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class WbParkingItem extends SugarRecord<WbParkingItem>{
    private int notificationID;
    private int merchantID;
    private String plate;
    private int placeID;
    private String placeName;
    private int zoneID;
    private String zoneName;
    private String zoneTAG;
    private String zonePayDesc;
    private String zonePayRateDesc;
    private String repCode;
    private String orderCode;
    /**
     * Counted in seconds, since getDurationFormattedByPaidTime splits it by 3600 and 60; -1 means
     * not paid yet.
     */
    private int paidTime;
    /**
     * Both window bounds are strings in mPARKING_DATE_FORMAT, written by setStartDate or
     * setResponseData and parsed by getStartDate and getEndDate.
     */
    private String effectiveStart;
    private String effectiveEnd;
    /**
     * Held in hundredths of the currency unit, which getTotalCost divides by 100.
     */
    private int paidAmount;
    private boolean stopped;
    /**
     * Kept only in memory and never saved. isCompleteForInfo needs it, so a reloaded record never
     * passes that check until this is set again.
     */
    @Ignore
    private Date tmpEndDate;
    @Ignore
    private final String mPARKING_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public enum ParkingItemStatus{
        IDLE,
        STARTED,
        STOPPED
    }

    /**
     * The -1 and empty values are the unset markers that hasMerchantID, hasTarga, hasComune,
     * hasZona and the date checks test for.
     */
    public WbParkingItem()
    {
        // The long timestamp is narrowed to int, keeping only its low 32 bits. It serves as this
        // item's notification id and as the base for getReminderNotificationId.
        notificationID = (int) WolleyUtils.getCurrentTimeStamp();
        merchantID = -1;
        plate = "";
        placeID = -1;
        placeName = "";
        zoneID = -1;
        zoneName = "";
        zoneTAG = "";
        zonePayDesc = "";
        zonePayRateDesc = "";
        repCode = "";
        orderCode = "";
        paidTime = -1;
        effectiveStart = "";
        effectiveEnd = "";
        paidAmount = -1;
        stopped = false;
        tmpEndDate = null;
    }

    public WbParkingItem(int merchantID,
                         String plate,
                         int placeID,
                         String placeName,
                         int zoneID,
                         String zoneName,
                         String zoneTAG,
                         String zonePayDesc,
                         String zonePayRateDesc,
                         String repCode,
                         String orderCode,
                         int paidTime,
                         String effectiveStart,
                         String effectiveEnd,
                         int paidAmount,
                         boolean stopped)
    {
        // The notification id is never taken from the arguments. It is always generated fresh
        // here.
        notificationID = (int) WolleyUtils.getCurrentTimeStamp();
        this.merchantID = merchantID;
        this.plate = plate;
        this.placeID = placeID;
        this.placeName = placeName;
        this.zoneID = zoneID;
        this.zoneName = zoneName;
        this.zoneTAG = zoneTAG;
        this.zonePayDesc = zonePayDesc;
        this.zonePayRateDesc = zonePayRateDesc;
        this.repCode = repCode;
        this.orderCode = orderCode;
        this.paidTime = paidTime;
        this.effectiveStart = effectiveStart;
        this.effectiveEnd = effectiveEnd;
        this.paidAmount = paidAmount;
        this.stopped         = stopped;
        tmpEndDate = null;
    }

    public int getNotificationID() {
        return notificationID;
    }

    public void setNotificationID(int notificationID) {
        this.notificationID = notificationID;
    }

    public int getMerchantID() {
        return merchantID;
    }

    public void setMerchantID(int merchantID) {
        this.merchantID = merchantID;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public int getPlaceID() {
        return placeID;
    }

    public void setPlaceID(int placeID) {
        this.placeID = placeID;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public int getZoneID() {
        return zoneID;
    }

    public void setZoneID(int zoneID) {
        this.zoneID = zoneID;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getZoneTAG() {
        return zoneTAG;
    }

    public void setZoneTAG(String zoneTAG) {
        this.zoneTAG = zoneTAG;
    }

    public String getZonePayDesc() {
        return zonePayDesc;
    }

    public void setZonePayDesc(String zonePayDesc) {
        this.zonePayDesc = zonePayDesc;
    }

    public String getZonePayRateDesc() {
        return zonePayRateDesc;
    }

    public void setZonePayRateDesc(String zonePayRateDesc) {
        this.zonePayRateDesc = zonePayRateDesc;
    }

    public String getRepCode() {
        return repCode;
    }

    public void setRepCode(String repCode) {
        this.repCode = repCode;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public int getPaidTime() {
        return paidTime;
    }

    public void setPaidTime(int paidTime) {
        this.paidTime = paidTime;
    }

    public String getEffectiveStart() {
        return effectiveStart;
    }

    public void setEffectiveStart(String effectiveStart) {
        this.effectiveStart = effectiveStart;
    }

    public String getEffectiveEnd() {
        return effectiveEnd;
    }

    public void setEffectiveEnd(String effectiveEnd) {
        this.effectiveEnd = effectiveEnd;
    }

    public int getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(int paidAmount) {
        this.paidAmount = paidAmount;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public Date getTmpEndDate() {
        return tmpEndDate;
    }

    /**
     * Returns the same field as getTmpEndDate.
     */
    public Date getTmpDate() {
        return tmpEndDate;
    }

    public void setTmpEndDate(Date tmpEndDate) {
        this.tmpEndDate = tmpEndDate;
    }

    public void setTarga(WbPlateItem data){
        try{
            // The plate is cleared first so that passing null drops an earlier selection instead
            // of leaving it behind.
            plate = "";
            if(data != null){
                plate = data.getPlate();
            }
        }catch(Exception e){
            Log.e("WbParkingItem", e.getMessage());
        }
    }

    public void setComune(WbPlaceItem data){
        try{
            // The place is reset before copying, so a null argument leaves the place unset with id
            // -1.
            placeID = -1;
            placeName = "";

            if(data != null){
                placeID = data.getPlaceID();
                placeName = data.getPname();
            }
        }catch (Exception e){
            Log.e("WbParkingItem", e.getMessage());
        }
    }

    public void setZona(WbZoneItem data){
        try{
            // All five zone fields are reset together, so a null argument cannot leave a mix of
            // old and new zone values.
            zoneID = -1;
            zoneName = "";
            zoneTAG = "";
            zonePayDesc = "";
            zonePayRateDesc = "";

            if(data != null){
                zoneID = data.getZoneID();
                zoneName = data.getZname();
                zoneTAG = data.getTag();
                zonePayDesc = data.getPaydesc();
                zonePayRateDesc = data.getPayratedesc();
            }
        }catch (Exception e){
            Log.e("WbParkingItem", e.getMessage());
        }
    }

    /**
     * Only the start has a Date setter. The end reaches this item as a string through
     * setResponseData or setEffectiveEnd.
     */
    public void setStartDate(Date sd){

        try{
            effectiveStart = "";

            if(sd != null){

                SimpleDateFormat outputFormat = new SimpleDateFormat(mPARKING_DATE_FORMAT);
                effectiveStart = outputFormat.format(sd);
            }
        }catch (Exception e){
            Log.e("WbParkingItem", e.getMessage());
        }
    }

    /**
     * The reminder id is offset from the main one so both notifications can coexist. For example,
     * 1000 becomes 1009.
     */
    public int getReminderNotificationId(){

        int r = 0;

        try{
            r = getNotificationID() + 9;
        }catch (Exception e){
            Log.e("WbParkingItem", e.getMessage());
        }

        return r;
    }

    public boolean hasMerchantID(){
        // Because the test is > 0, an id of 0 counts as unset just like -1.
        return getMerchantID() > 0;
    }

    public boolean hasRepCode(){
        return !WolleyUtils.isStringEmpty(getRepCode());
    }

    public boolean hasTarga(){
        return !WolleyUtils.isStringEmpty(getPlate());
    }

    public boolean hasComune(){
        return getPlaceID()>0;
    }

    public boolean hasZona(){
        return getZoneID()>0;
    }

    public boolean hasStartDate(){
        return !WolleyUtils.isStringEmpty(getEffectiveStart());
    }

    public boolean hasEndDate(){
        return !WolleyUtils.isStringEmpty(getEffectiveEnd());
    }

    public boolean hasTmpEndDate(){
        return tmpEndDate != null;
    }

    /**
     * With no rep code the status is IDLE. With a rep code plus both dates it is STARTED or
     * STOPPED, depending on isParkingFinished. With a rep code but a missing date it stays IDLE.
     */
    public ParkingItemStatus status(){

        ParkingItemStatus r = ParkingItemStatus.IDLE;

        try{
            if(!hasRepCode()){
                r = ParkingItemStatus.IDLE;
            }else{

                if(hasRepCode() && hasStartDate() && hasEndDate()){

                    if(!isParkingFinished()){
                        r = ParkingItemStatus.STARTED;
                    }else{
                        r = ParkingItemStatus.STOPPED;
                    }
                }
            }
        }catch (Exception e){
            Log.e("WbParkingItem", e.getMessage());
        }

        return r;
    }

    /**
     * Returns null when the string is empty or cannot be parsed; a parse error is caught and
     * logged.
     */
    public Date getStartDate(){

        Date r = null;

        try{
            if(!WolleyUtils.isStringEmpty(getEffectiveStart())){
                SimpleDateFormat format = new SimpleDateFormat(mPARKING_DATE_FORMAT);
                r = format.parse(getEffectiveStart());
            }
        }catch (Exception e){
            Log.e("WbParkingItem", e.getMessage());
        }

        return r;
    }

    public Date getEndDate(){

        Date r = null;

        try{
            if(!WolleyUtils.isStringEmpty(getEffectiveEnd())){
                SimpleDateFormat format = new SimpleDateFormat(mPARKING_DATE_FORMAT);
                r = format.parse(getEffectiveEnd());
            }
        }catch (Exception e){
            Log.e("WbParkingItem", e.getMessage());
        }

        return r;
    }

    public Date orderDate(){
        return getEndDate();
    }

    public void setParkingStopped(boolean stop){
        setStopped(stop);
    }

    /**
     * A null reply is ignored. Paid time, amount and both dates are overwritten even when the
     * reply holds empty or -1 values. The codes are replaced only when non-empty, so codes from an
     * earlier reply survive.
     */
    public void setResponseData(WbParkingNewResponseItem data){

        if(data != null){

            try{
                setPaidTime(data.getPaidtime());
                setPaidAmount(data.getPaidAmount());
                setEffectiveStart(data.getEffectiveStart());
                setEffectiveEnd(data.getEffectiveEnd());

                if(!WolleyUtils.isStringEmpty(data.getRepCode())){
                    setRepCode(data.getRepCode());
                }

                if(!WolleyUtils.isStringEmpty(data.getOrderCode())){
                    setOrderCode(data.getOrderCode());
                }
            }catch (Exception e){
                Log.e("WbParkingItem", e.getMessage());
            }
        }
    }

    /**
     * Checks run in a fixed order and return false at the first missing field. A place, zone and
     * merchant id need to be above 0, and an end date string must be present.
     */
    public boolean isCompleteForStart(){

        boolean r = false;

        try{
            if(!hasTarga()) return r;
            if(!hasComune()) return r;
            if(!hasZona()) return r;
            if(!hasEndDate()) return r;
            if(!hasMerchantID()) return r;

            r = true;

        }catch (Exception e){
            Log.e("WbParkingItem", e.getMessage());
        }

        return r;
    }

    /**
     * Needs the in-memory tmpEndDate rather than a stored end date, and does not require a place.
     */
    public boolean isCompleteForInfo(){

        boolean r = false;

        try{
            if(!hasTarga()) return r;
            if(!hasZona()) return r;
            if(!hasTmpEndDate()) return r;

            r = true;

        }catch (Exception e){
            Log.e("WbParkingItem", e.getMessage());
        }

        return r;
    }

    /**
     * A set stopped flag always wins. Otherwise the session is finished only when the parsed end
     * lies before now. With no end string it returns false. An unparsable end gives null, and the
     * exception that follows is caught, so the result stays false.
     */
    public boolean isParkingFinished(){

        boolean r = false;

        try{

            if(isStopped()){
                r = true;
            }else{

                if(hasEndDate()){

                    Date _end = getEndDate();
                    Date _now = new Date();
                    _now.setTime(System.currentTimeMillis());

                    if(_end.before(_now)){
                        r = true;
                    }else{
                        r = false;
                    }
                }
            }

        }catch (Exception e){
            Log.e("WbParkingItem", e.getMessage());
        }

        return r;
    }


    /**
     * Returns an empty string when there is no start, while the end-date methods return
     * placeholders instead.
     */
    public String getStartDateFormatted(){

        String r = "";

        try{

            if(hasStartDate()){

                Date d = getStartDate();

                if(d != null){

                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
                    r = outputFormat.format(d);

                }
            }
        }catch (Exception e){
            Log.e("WbParkingItem", e.getMessage());
        }

        return r;
    }

    public String getStartTimeFormatted(){

        String r = "";

        try{

            if(hasStartDate()){

                Date d = getStartDate();

                if(d != null){
                    SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");
                    r = outputFormat.format(d);
                }
            }
        }catch (Exception e){
            Log.e("WbParkingItem", e.getMessage());
        }

        return r;
    }

    /**
     * The placeholder is returned both when the end is missing and when an exception occurs.
     */
    public String getEndDateFormatted(){

        String r = "--/--/--";

        try{

            if(hasEndDate()){

                Date d = getEndDate();

                if(d != null){

                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
                    r = outputFormat.format(d);

                }
            }
        }catch (Exception e){
            r = "--/--/--";
            Log.e("WbParkingItem", e.getMessage());
        }

        return r;
    }

    /**
     * Same flow as getEndDateFormatted but shows only hours and minutes, with "--:--" as the
     * placeholder.
     */
    public String getEndTimeFormatted(){

        String r = "--:--";

        try{

            if(hasEndDate()){

                Date d = getEndDate();

                if(d != null){
                    SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");
                    r = outputFormat.format(d);
                }
            }
        }catch (Exception e){
            r = "--:--";
            Log.e("WbParkingItem", e.getMessage());
        }

        return r;
    }

    /**
     * For example, 250 becomes 2.5 and is shown with two decimals. %.2f uses the default locale's
     * separator, so the result may be "2.50" or "2,50". The fixed "0,00" is returned for amounts
     * of 0 or below, which includes the unset -1.
     */
    public String getTotalCost(){

        String r = "0,00";

        try{
            if(getPaidAmount() > 0){
                double c = (double)getPaidAmount() / 100;
                r   =   String.format("%.2f", c);
            }
        }catch (Exception e){
            r = "0,00";
            Log.e("WbParkingItem", e.getMessage());
        }

        return r;
    }

    public String getNotificationText(Context ctx){

        String r = "";

        try{

            r   = String.format("%s%s %s ", r, ctx.getString(R.string.parking_end_time_title),   getEndTimeFormatted());
            r   = String.format("%s%s %s", r,   ctx.getString(R.string.parking_duration_title),    getDurationFormatted());
        }catch (Exception e){
            Log.e("WbParkingItem", e.getMessage());
        }

        return r;
    }

    public String getNotificationText(Context ctx, int line){

        String r = "";

        try{

            if(line == 0){
                r   =   String.format("%s %s", ctx.getString(R.string.parking_place_title),  getPlaceName());
            }else if(line == 1){
                r   =   String.format("%s %s", ctx.getString(R.string.parking_zona_title),   getZoneName());
            }else if(line == 2){
                r   = String.format("%s%s %s ", r, ctx.getString(R.string.parking_end_time_title),   getEndTimeFormatted());
            }else if(line == 3){
                r   = String.format("%s%s %s", r,   ctx.getString(R.string.parking_duration_title),    getDurationFormatted());
            }
        }catch (Exception e){
            Log.e("WbParkingItem", e.getMessage());
        }

        return r;
    }

    /**
     * A paidTime of 0 or below, including the unset -1, falls back to the difference between the
     * two dates.
     */
    public String getDurationFormatted(){

        String r = "";

        try{

            if(paidTime <= 0){
                r = getDurationFormattedByDates();
            }else{
                r = getDurationFormattedByPaidTime();
            }
        }catch (Exception e){
            Log.e("WbParkingItem", e.getMessage());
        }

        return r;
    }

    /**
     * Whole hours are subtracted in a loop and the rest is cut to whole minutes, dropping leftover
     * seconds. For example, 5400 gives "01 h: 30 m" and 3659 gives "01 h: 00 m".
     */
    public String getDurationFormattedByPaidTime(){

        String r = "";

        try{

            if(paidTime > 0){

                int s = 3600;
                int m = 60;

                int fd = getPaidTime();

                int hours   = 0;
                int minuts  = 0;

                while(fd >= s){
                    ++hours;
                    fd -= s;
                }

                if(fd > 0){
                    minuts = fd / m;
                }

                r = String.format("%02d h: %02d m", hours, minuts);
            }
        }catch (Exception e){
            Log.e("WbParkingItem", e.getMessage());
        }

        return r;
    }

    /**
     * Works in whole seconds and folds days back into hours. For example, an end 90000 s after the
     * start gives 1 day with 3600 s left, so 1 hour and 0 minutes, then 25 hours, shown as "25 h :
     * 00 m". The default text stays when a date is missing or the end is not after the start.
     */
    public String getDurationFormattedByDates(){

        String r = "0 h : 0 m";

        try{

            if(hasStartDate() && hasEndDate()){

                Date _st = getStartDate();
                Date _en = getEndDate();

                long firstTimeInterval      = _st.getTime() / 1000L;
                long secondTimeInterval     = _en.getTime() / 1000L;
                int timeDifference = 0;
                int days    = 0;
                int hours   = 0;
                int mins    = 0;

                if (secondTimeInterval > firstTimeInterval) {

                    timeDifference = (int) (secondTimeInterval - firstTimeInterval);
                    days    = Math.abs(timeDifference/ 86400);
                    if(days > 0){
                        timeDifference = (timeDifference - (days * 86400));
                    }
                    hours   = Math.abs(timeDifference / 3600);
                    if(hours > 0){
                        timeDifference = (timeDifference - (hours * 3600));
                    }
                    mins    = Math.abs(timeDifference / 60);
                    if(mins > 0){
                        timeDifference = (timeDifference - (mins * 60));
                    }

                    if(days > 0){
                        hours   +=  (days * 24);
                    }

                    r = String.format("%02d h : %02d m", hours, mins);
                }
            }
        }catch (Exception e){

            Log.e("WbParkingItem", e.getMessage());
        }

        return r;
    }

    /**
     * Returns seconds from start to end: negative if the end comes first, and 0 if either date
     * string is missing or cannot be parsed.
     */
    public int getDurationByDates(){

        int r = 0;

        try{

            if(hasStartDate() && hasEndDate()){

                Date _st = getStartDate();
                Date _en = getEndDate();

                long diffInMillisec = _en.getTime() - _st.getTime();
                r = (int)TimeUnit.MILLISECONDS.toSeconds(diffInMillisec);
            }
        }catch (Exception e){
            Log.e("WbParkingItem", e.getMessage());
        }

        return r;
    }

    /**
     * Same difference as getDurationByDates, but in milliseconds as a long, so no int narrowing
     * happens.
     */
    public long getDurationInMilliseconds(){

        long r = 0;

        try{

            if(hasStartDate() && hasEndDate()){

                Date _st = getStartDate();
                Date _en = getEndDate();

                r = _en.getTime() - _st.getTime();
            }
        }catch (Exception e){
            Log.e("WbParkingItem", e.getMessage());
        }

        return r;
    }

    /**
     * Returns seconds from the start to dt: positive after the start, negative before it, and 0
     * without a start or with a null dt.
     */
    public int getTimeIntervalTo(Date dt){

        int r = 0;

        try{

            if(hasStartDate() && dt != null){

                Date _st = getStartDate();

                long diffInMillisec = dt.getTime() - _st.getTime();
                r = (int)TimeUnit.MILLISECONDS.toSeconds(diffInMillisec);
            }
        }catch (Exception e){
            Log.e("WbParkingItem", e.getMessage());
        }

        return r;
    }
}

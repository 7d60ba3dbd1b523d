/*
 * Holds one parking session: the chosen targa, comune and zona objects, a durata and an estensione
 * in seconds, a Repcode, a start time, a stopped flag and an amount. The end of the session is
 * computed from startedDate plus durata plus estensione, and the end date, end time, durations,
 * cost and notification lines are all derived from that. Call setStarted before asking for end
 * times; until then the current moment is used as the start, so the end time moves with the clock.
 * The static methods keep a list of items in the local file "parking.json" as JSON, and
 * saveParking replaces or appends entries matched by Repcode.
 */
package com.calrotor.android.models;

import android.content.Context;
import android.util.Log;

import com.calrotor.android.R;
import com.calrotor.android.utils.CalroTorModelsHelper;
import com.calrotor.android.utils.WolleyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ParkingItem implements Serializable {

    private int merchantID;
    private WbPlateItem targa;
    private WbPlaceItem comune;
    private WbZoneItem zona;
    /**
     * Seconds of parking bought; positive once set, since hasDurata and isComplete require it
     * above zero.
     */
    private int durata;
    /**
     * Extra seconds beyond durata, added to the end time only when positive.
     */
    private int estensione;
    private String Repcode;
    /**
     * Null until setStarted runs; reset puts it back to null.
     */
    private Date startedDate;
    private boolean stopped;
    /**
     * Cost in hundredths of the currency unit; 0 means no amount has been stored, so getTotalCost
     * asks the zona instead.
     */
    private int amount;

    public ParkingItem() {
        this.reset();
    }

    /**
     * Puts every field back to its empty state: -1 for the merchant id, 0 for the counts, null for
     * the objects and "" for Repcode, so each has* check reports false afterwards.
     */
    public void reset() {
        this.merchantID = -1;
        this.targa = null;
        this.comune = null;
        this.zona = null;
        this.durata = 0;
        this.estensione = 0;
        this.Repcode = "";
        this.startedDate = null;
        this.stopped = false;
        this.amount = 0;
    }

    public int getMerchantID() {
        return this.merchantID;
    }

    public void setMerchantID(int id) {
        this.merchantID = id;
    }

    public WbPlateItem getTarga() {
        return this.targa;
    }

    public void setTarga(WbPlateItem wbPlate) {
        this.targa = wbPlate;
    }

    public WbPlaceItem getComune() {
        return this.comune;
    }

    public void setComune(WbPlaceItem wbComune) {
        this.comune = wbComune;
    }

    public WbZoneItem getZona() {
        return this.zona;
    }

    public void setZona(WbZoneItem wbZona) {
        this.zona = wbZona;
    }

    public int getDurata() {
        return this.durata;
    }

    public void setDurata(int seconds) {
        this.durata = seconds;
    }

    public String getRepcode() {
        return this.Repcode;
    }

    public void setRepcode(String repCode) {
        this.Repcode = repCode;
    }

    public int getEstensione() {
        return this.estensione;
    }

    public void setEstensione(int seconds) {
        this.estensione = seconds;
    }

    public boolean isStopped() {
        return this.stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * The -1 from reset and a 0 both count as no merchant id.
     */
    public boolean hasMerchantID() {
        return this.getMerchantID() > 0;
    }

    public boolean hasTarga() {
        return this.getTarga() != null;
    }

    public boolean hasComune() {
        return this.getComune() != null;
    }

    public boolean hasZona() {
        return this.getZona() != null;
    }

    public boolean hasDurata() {
        return this.getDurata() > 0;
    }

    public boolean hasRepcode() {
        return !WolleyUtils.isStringEmpty(this.getRepcode());
    }

    public boolean hasEstensione() {
        return this.getEstensione() > 0;
    }

    public int getAmount() {
        return this.amount;
    }

    public void setAmount(int value) {
        this.amount = value;
    }

    /**
     * Stores the value as durata without comparing it to any estensione already held.
     */
    public void setDurataFromResponse(int seconds) {
        this.durata = seconds;
    }

    /**
     * Splits a total from a response into durata plus estensione. With durata 3600 and 5400
     * seconds received, estensione becomes 1800; with 3000 received, or when durata is still 0,
     * the value becomes the new durata and estensione drops to 0.
     */
    public void setEstensioneFromResponse(int seconds) {
        try {
            if (this.durata > 0 && seconds > this.durata) {
                this.estensione = seconds - this.durata;
            } else {
                this.durata = seconds;
                this.estensione = 0;
            }
        } catch (Exception ex) {
            Log.e("ParkingItem", ex.getMessage());
        }
    }

    /**
     * Returns true only when targa, comune and zona are all set and durata is positive; merchant
     * id, Repcode and estensione are not checked.
     */
    public boolean isComplete() {
        boolean r = false;
        try {
            if (!this.hasTarga()) {
                return r;
            }
            if (!this.hasComune()) {
                return r;
            }
            if (!this.hasZona()) {
                return r;
            }
            if (!this.hasDurata()) {
                return r;
            }
            r = true;
        } catch (Exception ex) {
            Log.e("ParkingItem", ex.getMessage());
        }
        return r;
    }

    /**
     * Stamps the current device time as the start; calling it again moves the start and therefore
     * the end.
     */
    public void setStarted() {
        try {
            this.startedDate = Calendar.getInstance().getTime();
        } catch (Exception ex) {
            Log.e("ParkingItem", ex.getMessage());
        }
    }

    /**
     * End time equals the start plus durata seconds plus any positive estensione, for example a
     * start of 10:00 with 3600 and 1800 gives 11:30; returns null only if an exception is caught.
     */
    public Date getEndParkingDateTime() {
        Date r = null;
        try {
            Date rDate = this.startedDate;
            if (rDate == null) {
                rDate = Calendar.getInstance().getTime();
            }
            Calendar c = Calendar.getInstance();
            c.setTime(rDate);
            c.add(Calendar.SECOND, this.getDurata());
            if (this.hasEstensione()) {
                c.add(Calendar.SECOND, this.getEstensione());
            }
            r = c.getTime();
        } catch (Exception ex) {
            Log.e("ParkingItem", ex.getMessage());
        }
        return r;
    }

    /**
     * Formats the computed end as day/month/year in the default time zone; returns "" when no end
     * can be computed.
     */
    public String getEndDate() {
        String r = "";
        try {
            Date rDate = this.getEndParkingDateTime();
            if (rDate != null) {
                DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                r = df.format(rDate);
            }
        } catch (Exception ex) {
            Log.e("ParkingItem", ex.getMessage());
        }
        return r;
    }

    /**
     * Same end moment as getEndDate, formatted as 24-hour hours and minutes.
     */
    public String getEndTime() {
        String r = "";
        try {
            Date rDate = this.getEndParkingDateTime();
            if (rDate != null) {
                DateFormat df = new SimpleDateFormat("HH:mm");
                r = df.format(rDate);
            }
        } catch (Exception ex) {
            Log.e("ParkingItem", ex.getMessage());
        }
        return r;
    }

    /**
     * Splits durata into whole hours and minutes, dropping leftover seconds: 5430 seconds gives 1
     * hour, then 1830 seconds gives 30 minutes, so the result is "01 : 30 h". Returns "" when
     * durata is not positive.
     */
    public String getFormattedDuration() {
        String r = "";
        try {
            if (this.hasDurata()) {
                int seconds = this.getDurata();
                int hours = 0;
                int minutes = 0;
                while (seconds >= 3600) {
                    hours++;
                    seconds -= 3600;
                }
                if (seconds > 0) {
                    minutes = seconds / 60;
                }
                r = String.format("%02d : %02d h", hours, minutes);
            }
        } catch (Exception ex) {
            Log.e("ParkingItem", ex.getMessage());
        }
        return r;
    }

    /**
     * Same hour and minute split as getFormattedDuration, applied to estensione; 1800 seconds
     * gives "00 : 30 h".
     */
    public String getFormattedEstensione() {
        String r = "";
        try {
            if (this.hasEstensione()) {
                int seconds = this.getEstensione();
                int hours = 0;
                int minutes = 0;
                while (seconds >= 3600) {
                    hours++;
                    seconds -= 3600;
                }
                if (seconds > 0) {
                    minutes = seconds / 60;
                }
                r = String.format("%02d : %02d h", hours, minutes);
            }
        } catch (Exception ex) {
            Log.e("ParkingItem", ex.getMessage());
        }
        return r;
    }

    /**
     * A stored positive amount wins and is formatted by getTotalCostByAmount; otherwise the zona
     * prices the durata. Its result is read as hundredths, so 250 shows as the currency text
     * followed by 2.50. A non-positive price gives the not-available text, and a missing durata or
     * zona gives "".
     */
    public String getTotalCost(Context appContext) {
        String r = "";
        try {
            if (this.getAmount() > 0) {
                r = this.getTotalCostByAmount(appContext);
            } else {
                if (this.hasDurata() && this.hasZona()) {
                    int amount = this.getZona().getCost(this.getDurata());
                    if (amount <= 0) {
                        r = appContext.getString(R.string.parking_cost_not_available);
                    } else if (amount == 0) {
                        r = String.format("%s %.2f", appContext.getString(R.string.parking_cost_currency), (double) amount);
                    } else {
                        double c = amount / 100.0;
                        r = String.format("%s %.2f", appContext.getString(R.string.parking_cost_currency), c);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("ParkingItem", ex.getMessage());
        }
        return r;
    }

    /**
     * Divides the stored amount by 100 and prints two decimals after the currency text, so 1250
     * becomes 12.50; String.format uses the default locale, so the decimal separator may be a
     * comma.
     */
    public String getTotalCostByAmount(Context appContext) {
        String r = "";
        try {
            if (this.getAmount() <= 0) {
                r = appContext.getString(R.string.parking_cost_not_available);
            } else {
                int amount = this.getAmount();
                if (amount <= 0) {
                    r = appContext.getString(R.string.parking_cost_not_available);
                } else {
                    double c = amount / 100.0;
                    r = String.format("%s %.2f", appContext.getString(R.string.parking_cost_currency), c);
                }
            }
        } catch (Exception ex) {
            Log.e("ParkingItem", ex.getMessage());
        }
        return r;
    }

    /**
     * Whole hours in durata, with the remainder discarded: 5430 seconds gives 1.
     */
    public int getHoursDuration() {
        int r = 0;
        try {
            if (this.hasDurata()) {
                int seconds = this.getDurata();
                while (seconds >= 3600) {
                    r++;
                    seconds -= 3600;
                }
            }
        } catch (Exception ex) {
            Log.e("ParkingItem", ex.getMessage());
        }
        return r;
    }

    /**
     * Minutes left after the whole hours are removed: 5430 seconds leaves 1830, which gives 30.
     */
    public int getMinutesDuration() {
        int r = 0;
        try {
            if (this.hasDurata()) {
                int seconds = this.getDurata();
                int hours = 0;
                while (seconds >= 3600) {
                    hours++;
                    seconds -= 3600;
                }
                if (seconds > 0) {
                    r = seconds / 60;
                }
            }
        } catch (Exception ex) {
            Log.e("ParkingItem", ex.getMessage());
        }
        return r;
    }

    /**
     * A stopped item counts as finished at once; otherwise the session is finished when the
     * current time is past the computed end.
     */
    public boolean isParkingFinished() {
        boolean r = false;

        try {

            if (this.stopped == true) {
                r = true;
                return r;
            }

            Date endDate = this.getEndParkingDateTime();
            if (endDate == null) {
                return r;
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            Date currentDate = calendar.getTime();
            r = currentDate.after(endDate);

        } catch (Exception ex) {
            Log.e("ParkingItem", ex.getMessage());
        }
        return r;
    }

    /**
     * Compares Repcodes ignoring case; a null argument gives false, and a null Repcode on this
     * item throws inside the try and also gives false.
     */
    public boolean hasSameRepCode(String repCode) {
        boolean r = false;
        try {
            r = this.getRepcode().equalsIgnoreCase(repCode);
        } catch (Exception ex) {
            Log.e("ParkingItem", ex.getMessage());
        }
        return r;
    }

    /**
     * Joins the end-time line and the duration line into one string separated by a space.
     */
    public String getNotificationText(Context appContext) {
        String r = "";
        try {
            r = String.format("%s%s %s ", r, appContext.getString(R.string.parking_end_time_title), this.getEndTime());
            r = String.format("%s%s %s", r, appContext.getString(R.string.parking_duration_title), this.getFormattedDuration());
        } catch (Exception ex) {
            Log.e("ParkingItem", ex.getMessage());
        }
        return r;
    }

    /**
     * Returns one notification line per row: 0 for comune, 1 for zona, 2 for end time and 3 for
     * duration; any other row gives "". Rows 0 and 1 need comune or zona set, otherwise the caught
     * exception leaves "".
     */
    public String getNotificationText(Context appContext, int row) {
        String r = "";
        try {
            if (row == 0) {
                r = String.format("%s %s", appContext.getString(R.string.parking_place_title), this.getComune().getPname());
            } else if (row == 1) {
                r = String.format("%s %s", appContext.getString(R.string.parking_zona_title), this.getZona().getZname());
            } else if (row == 2) {
                r = String.format("%s%s %s ", r, appContext.getString(R.string.parking_end_time_title), this.getEndTime());
            } else if (row == 3) {
                r = String.format("%s%s %s", r, appContext.getString(R.string.parking_duration_title), this.getFormattedDuration());
            }
        } catch (Exception ex) {
            Log.e("ParkingItem", ex.getMessage());
        }
        return r;
    }

    /**
     * Reads "parking.json" back into a list. A missing file, empty content or any read or parse
     * error gives an empty list, never null.
     */
    public static List<ParkingItem> getSavedParkingList(Context appContext) {
        List<ParkingItem> r = new ArrayList<ParkingItem>();
        try {
            String fName = "parking.json";
            if (!WolleyUtils.existsLocalFile(appContext, fName)) {
                return r;
            }
            File f = WolleyUtils.getLocalFile(appContext, fName);
            if (f.exists() == false) {
                return r;
            }
            // Buffer sized from the file length so the whole file is read in one call; the bytes
            // are decoded with the platform default charset.
            int size = (int) f.length();
            byte[] bytes = new byte[size];
            FileInputStream fis = new FileInputStream(f);
            try {
                fis.read(bytes);
            } finally {
                fis.close();
            }
            String content = new String(bytes);
            if (content == null || content.length() == 0) {
                return r;
            }
            r = CalroTorModelsHelper.getListFromJSON(content, ParkingItem[].class);
        } catch (IOException ex) {
            r = new ArrayList<ParkingItem>();
            Log.e("ParkingItem", ex.getMessage());
        } catch (Exception ex) {
            r = new ArrayList<ParkingItem>();
            Log.e("ParkingItem", ex.getMessage());
        }
        return r;
    }

    /**
     * Removes the whole saved list; the result is whatever the file helper reports.
     */
    public static boolean deleteAllParking(Context appContext) {
        return WolleyUtils.deleteLocalFile(appContext, "parking.json");
    }

    /**
     * A null or empty list writes empty content, which getSavedParkingList reads back as an empty
     * list. Returns true only when the write does not throw.
     */
    public static boolean saveParkingList(Context appContext, List<ParkingItem> parkingList) {
        boolean r = false;
        try {
            String content = "";
            if (parkingList != null && parkingList.size() > 0) {
                content = CalroTorModelsHelper.serializeObject(parkingList);
            }
            WolleyUtils.saveLocalJSONFile(appContext, "parking.json", content);
            r = true;
        } catch (IOException ex) {
            Log.e("ParkingItem", ex.getMessage());
        } catch (Exception ex) {
            Log.e("ParkingItem", ex.getMessage());
        }
        return r;
    }

    /**
     * Read, update and rewrite of the whole saved list. An item without a Repcode is never saved
     * and the call returns false.
     */
    public static boolean saveParking(Context appContext, ParkingItem pItem) {
        boolean r = false;
        try {
            if (pItem != null && pItem.hasRepcode()) {
                List<ParkingItem> pList = getSavedParkingList(appContext);
                if (pList == null) {
                    pList = new ArrayList<ParkingItem>();
                }
                if (pList.size() == 0) {
                    pList.add(pItem);
                } else {
                    boolean toBeAdded = true;
                    // The first stored item whose Repcode matches, ignoring case, is replaced in
                    // place; if none matches, the item is appended at the end.
                    for (int i = 0; i < pList.size(); i++) {
                        ParkingItem t = pList.get(i);
                        if (t.hasSameRepCode(pItem.getRepcode())) {
                            pList.set(i, pItem);
                            toBeAdded = false;
                            break;
                        }
                    }
                    if (toBeAdded) {
                        pList.add(pItem);
                    }
                }
                r = ParkingItem.saveParkingList(appContext, pList);
            }
        } catch (Exception ex) {
            Log.e("ParkingItem", ex.getMessage());
        }
        return r;
    }

}

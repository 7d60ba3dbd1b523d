/*
 * Represents one coupon both as an object Gson fills from JSON and as a Sugar ORM record, holding
 * its identifiers, targets, gift quantities, value, validity strings and display fields. Values
 * are kept as received: the amount is an integer count of hundredths and the times are strings.
 * The helper methods convert on read, turning Cvalue into a decimal and a formatted value label,
 * and Etime and ValidTo into display dates, a time or a Date. The conversion helpers catch their
 * own exceptions, log them and fall back to an empty string, zero or null.
 */
package com.calrotor.android.models;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.calrotor.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WbCouponItem extends SugarRecord<WbCouponItem> {

	/**
	 * Numeric codes for the coupon kinds, read through getValue; Unknown carries -1, the same
	 * number the no-argument constructor puts in Ctype.
	 */
	public enum CouponTypes {
		Unknown(-1),
		ScontoValore(1),
		ScontoPercentuale(2),
		ScontoQuantita(3),
		ProdottoAggiuntivoOmaggio(4),
		ScontoValoreProdottoDiverso(5),
		ScontoPercentualeProdottoDiverso(6);
		
		private int value;

		CouponTypes(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
	
	// class members
	@SerializedName("ID")
	private int couponID;

	private String Sku;
	private int MerchantID;
	private String Cname;
	private String Description;
	private String Img;
	private String Usableon;
	private int Ctype;
	private String Eantarget;
	private String Midtarget;
	private String Giftean;
	private String Giftmean;
	private int Qtytarget;
	private int Qtygift;
	
	/**
	 * Coupon value as a whole number of hundredths; getRealValue turns 250 into 2.5 and treats
	 * zero or the unset -1 as no value.
	 */
	private int Cvalue;
	private String Currency;
	private String Spec;
	private String Signature;
	private String Serial;
	/**
	 * Read by getDate and getTime, which both parse it with the same pattern and return an empty
	 * string if parsing fails.
	 */
	private String Etime;
	
	private String ValidFrom;
	/**
	 * Parsed by getValidToDate and getValidToDateAsDate as year-month-day, a T, hour:minute:second
	 * and then a literal Z.
	 */
	private String ValidTo;
	
	private String dayc;
	private String monthc;
	
	private String Mlogo;
	private String Advert;
	private String ListImg;
	private String Color1;
	private String Color2;
	
	/**
	 * Gson fills this from the JSON key Note, not Notes.
	 */
	@SerializedName("Note")
	private String Notes;
	private String Vcode;
	private String Warnings;

	/**
	 * Gson uses this no-argument constructor, so keys missing from the JSON keep these defaults:
	 * every string empty and every int -1, the value used for unset IDs, type, quantities and
	 * value.
	 */
	public WbCouponItem() {
		
		couponID = -1;
		Sku = "";
		MerchantID = -1;
		Cname = "";
		Description = "";
		Img = "";
		Usableon = "";
		Ctype = -1;
		Eantarget = "";
		Midtarget = "";
		Giftean = "";
		Giftmean = "";
		Qtytarget = -1;
		Qtygift = -1;
		
		Cvalue = -1;
		Currency = "";
		Spec = "";
		Signature = "";
		Serial = "";
		Etime = "";
		
		ValidFrom = "";
		ValidTo = "";
		
		dayc = "";
		monthc = "";
		
		Mlogo = "";
		Advert = "";
		ListImg = "";
		Color1 = "";
		Color2 = "";
		
		Notes = "";
		Vcode = "";
		Warnings = "";
	}
	
	/**
	 * Stores each argument exactly as passed, with no null or range checks, so nulls given here
	 * bypass the empty-string defaults of the other constructor.
	 */
	public WbCouponItem(int couponID, String Sku, int MerchantID, String Cname, String Description, String Img, String Usableon,
						int Ctype, String Eantarget, String Midtarget, String Giftean, String Giftmean,	int Qtytarget, int Qtygift,
			            
						int Cvalue, String Currency, String Spec, String Signature, String Serial, String Etime,
						String ValidFrom, String ValidTo,
						String dayc, String monthc, String Mlogo, String Advert, String ListImg, String Color1, String Color2,
						String Notes, String Vcode, String Warnings) {
		
		this.couponID = couponID;
		this.Sku = Sku;
		this.MerchantID = MerchantID;
		this.Cname = Cname;
		this.Description = Description;
		this.Img = Img;
		this.Usableon = Usableon;
		this.Ctype = Ctype;
		this.Eantarget = Eantarget;
		this.Midtarget = Midtarget;
		this.Giftean = Giftean;
		this.Giftmean = Giftmean;
		this.Qtytarget = Qtytarget;
		this.Qtygift = Qtygift;
		
		this.Cvalue = Cvalue;
		this.Currency = Currency;
		this.Spec = Spec;
		this.Signature = Signature;
		this.Serial = Serial;
		this.Etime = Etime;
		
		this.ValidFrom = ValidFrom;
		this.ValidTo = ValidTo;
		
		this.dayc = dayc;
		this.monthc = monthc;
		
		this.Mlogo = Mlogo;
		this.Advert = Advert;
		this.ListImg = ListImg;
		this.Color1 = Color1;
		this.Color2 = Color2;
		
		this.Notes = Notes;
		this.Vcode = Vcode;
		this.Warnings = Warnings;
		
	}
	
	public int getCouponID() {
		return couponID;
	}

	public void setCouponID(int couponid) {
		couponID = couponid;
	}

	public String getSku() {
		return Sku;
	}

	public void setSku(String sku) {
		Sku = sku;
	}

	public int getMerchantID() {
		return MerchantID;
	}

	public void setMerchantID(int merchantID) {
		MerchantID = merchantID;
	}

	public String getCname() {
		return Cname;
	}

	public void setCname(String cname) {
		Cname = cname;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getImg() {
		return Img;
	}

	public void setImg(String img) {
		Img = img;
	}

	public String getUsableon() {
		return Usableon;
	}

	public void setUsableon(String usableon) {
		Usableon = usableon;
	}

	public int getCtype() {
		return Ctype;
	}

	public void setCtype(int ctype) {
		Ctype = ctype;
	}

	public String getEantarget() {
		return Eantarget;
	}

	public void setEantarget(String eantarget) {
		Eantarget = eantarget;
	}

	public String getMidtarget() {
		return Midtarget;
	}

	public void setMidtarget(String midtarget) {
		Midtarget = midtarget;
	}

	public String getGiftean() {
		return Giftean;
	}

	public void setGiftean(String giftean) {
		Giftean = giftean;
	}

	public String getGiftmean() {
		return Giftmean;
	}

	public void setGiftmean(String giftmean) {
		Giftmean = giftmean;
	}

	public int getQtytarget() {
		return Qtytarget;
	}

	public void setQtytarget(int qtytarget) {
		Qtytarget = qtytarget;
	}

	public int getQtygift() {
		return Qtygift;
	}

	public void setQtygift(int qtygift) {
		Qtygift = qtygift;
	}

	public int getCvalue() {
		return Cvalue;
	}

	public void setCvalue(int cvalue) {
		Cvalue = cvalue;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		Currency = currency;
	}

	public String getSpec() {
		return Spec;
	}

	public void setSpec(String spec) {
		Spec = spec;
	}

	public String getSignature() {
		return Signature;
	}

	public void setSignature(String signature) {
		Signature = signature;
	}

	public String getSerial() {
		return Serial;
	}

	public void setSerial(String serial) {
		Serial = serial;
	}

	public String getEtime() {
		return Etime;
	}

	public void setEtime(String etime) {
		Etime = etime;
	}

	public String getValidFrom() {
		return ValidFrom;
	}

	public void setValidFrom(String validFrom) {
		ValidFrom = validFrom;
	}

	public String getValidTo() {
		return ValidTo;
	}

	public void setValidTo(String validTo) {
		ValidTo = validTo;
	}

	public String getDayc() {
		return dayc;
	}

	public void setDayc(String dayc) {
		this.dayc = dayc;
	}

	public String getMonthc() {
		return monthc;
	}

	public void setMonthc(String monthc) {
		this.monthc = monthc;
	}

	public String getMlogo() {
		return Mlogo;
	}

	public void setMlogo(String mlogo) {
		Mlogo = mlogo;
	}

	public String getAdvert() {
		return Advert;
	}

	public void setAdvert(String advert) {
		Advert = advert;
	}

	public String getListImg() {
		return ListImg;
	}

	public void setListImg(String listImg) {
		ListImg = listImg;
	}

	public String getColor1() {
		return Color1;
	}

	public void setColor1(String color1) {
		Color1 = color1;
	}

	public String getColor2() {
		return Color2;
	}

	public void setColor2(String color2) {
		Color2 = color2;
	}

	public String getNotes() {
		return Notes;
	}

	public void setNotes(String notes) {
		Notes = notes;
	}

	public String getVcode() {
		return Vcode;
	}

	public void setVcode(String vcode) {
		Vcode = vcode;
	}

	public String getWarnings() {
		return Warnings;
	}

	public void setWarnings(String warnings) {
		Warnings = warnings;
	}
	
	/**
	 * Divides by 100.0 rather than 100 so the cents are kept: Cvalue 1999 gives 19.99, while 0 or
	 * -1 leaves the result at 0.
	 */
	public double getRealValue() {

		double r = 0;
		
		try {
            
            if (Cvalue > 0) r = Cvalue / 100.0;
			
		}
		catch (Exception ex) {
			
			Log.e("WbCouponItem", ex.getMessage());
			
		}
		
		return r;
		
	}

	public String getValueForRow(Context ctx) {

		String r = "";
		
		try {
			
			double p = getRealValue();
            
            // Zero means no value, so the row shows an empty string rather than a zero amount.
            if (p <= 0) return r;
            
            // The amount is rounded to two decimals using the device's default locale, so 19.99
            // may appear as 19,99, and is then slotted into the coupon value string resource.
            r = String.format(ctx.getString(R.string.coupon_value_row_value), String.format("%.2f",p));
			
		}
		catch (Exception ex) {
			
			Log.e("WbCouponItem", ex.getMessage());
			
		}
		
		return r;
		
	}
	
	/**
	 * Builds the same text as getValueForRow, from the same string resource and the same
	 * two-decimal formatting.
	 */
	public String getValueForDetail(Context ctx) {

		String r = "";
		
		try {
			
			double p = getRealValue();
			if (p <= 0) return r;
            
            r = String.format(ctx.getString(R.string.coupon_value_row_value),String.format("%.2f",p));
			
		}
		catch (Exception ex) {
			
			Log.e("WbCouponItem", ex.getMessage());
			
		}
		
		return r;
		
	}

	public CouponTypes getCouponType() {
		
		CouponTypes r = CouponTypes.Unknown;

		return r;
		
	}
	
	public String getCouponTypeName(Context ctx) {

		String r = "";
		
		try {
			
			r = ctx.getString(R.string.coupon_type_buono_sconto);
			
		}
		catch (Exception ex) {
			
			Log.e("WbCouponItem", ex.getMessage());
			
		}
		
		return r;
		
	}

	public String getDate() {
		
		String r = "";

		try {

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.FFFFFFFFFzzz");   
			Date date;
			// The parsed instant is then written in the device's default time zone as
			// day/month/year.
			date = format.parse(getEtime());
			
			SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
			r = outputFormat.format(date);
			
		} catch (Exception e) {
			Log.e("WbCouponItem", e.getMessage());
		}
		
		return r;

	}

	public String getTime() {
		
		String r = "";

		try {

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.FFFFFFFFFzzz");   
			Date date;
			date = format.parse(getEtime());
			
			// Same parse as getDate, but only hours and minutes in 24-hour form are kept.
			SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");   
			r = outputFormat.format(date);
			
		} catch (Exception e) {
			Log.e("WbCouponItem", e.getMessage());
		}

		return r;

	}

	public String getValidToDate() {

		String r = "";

		try {

			// The Z in the pattern is matched as literal text, so the time is read in the device's
			// default time zone.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");   
			Date date;
			// An empty ValidTo, the default, fails to parse, is logged and leaves the result
			// empty.
			date = format.parse(getValidTo());

			SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");  
			r = outputFormat.format(date);

		} catch (Exception e) {
			Log.e("WbCouponItem", e.getMessage());
		}

		return r;
	}
	
	/**
	 * Returns null when ValidTo is empty or does not match the pattern, so callers must check
	 * before comparing dates.
	 */
	public Date getValidToDateAsDate() {

		Date r = null;

		try {

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");   
			r = format.parse(getValidTo());

		} catch (Exception e) {
			Log.e("WbCouponItem", e.getMessage());
		}

		return r;
	}
	
}

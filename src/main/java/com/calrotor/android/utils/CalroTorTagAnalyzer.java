/*
 * Splits an 83-character tag string into type, store, merchant and cash fields and marks it valid
 * only when its last 56 characters equal those four fields followed by the MD5 hex digest of the
 * same fields plus a fixed suffix. The constructor does all the work; the getters and type
 * predicates only read the stored fields.
 */
package com.calrotor.android.utils;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;


public class CalroTorTagAnalyzer {
	
	private String dataread;	
	private String fulltag;
	private String tagcode;
	private String type;
	private String store;
	private String merchant;
	private String cash;
	/**
	 * Stays false unless checkTagCode matches; for null, empty or wrong-length input every field
	 * except dataread stays null.
	 */
	private Boolean isvalid = false;
	
	public CalroTorTagAnalyzer(String tagdata){
		
		this.dataread = tagdata;
		
		if(tagdata == null || tagdata.isEmpty()){
			isvalid = false;
			return;
		}
		
		if (tagdata.length() != 83){
			isvalid = false;
			return;
		}
		
		this.fulltag = tagdata;
		// tagcode is characters 27–82 (56 chars): type 4 (27–30), store 8 (31–38), merchant 8
		// (39–46), cash 4 (47–50), then the 32 hex digits of the MD5 (51–82); the first 27
		// characters are not checked.
		this.tagcode = tagdata.substring(27);
		this.type = tagdata.substring(27,31);
        this.store = tagdata.substring(31,39);
       	this.merchant = tagdata.substring(39,47);
       	this.cash = tagdata.substring(47, 51);
       	
       	if (checkTagCode(tagcode, type, store, merchant, cash))
       		this.isvalid = true;
       	

	}
	
	public final String getDataread() {
		return dataread;
	}

	public final String getTagcode() {
		return tagcode;
	}

	public final String getFulltag() {
		return fulltag;
	}

	public final String getType() {
		return type;
	}

	public final String getStore() {
		return store;
	}

	public final String getMerchant() {
		return merchant;
	}

	public final String getCash() {
		return cash;
	}
	
	public final Boolean isValid(){
		return isvalid;
	}
	
	public final Boolean isaCouponsTag(){
		return type.equals("1001");
	}
	
	public final Boolean isaCashTag(){
		return type.equals("1000");
	}
	
	public final Boolean isaContestTag(){
		return type.equals("1002");
	}
	
	public final Boolean isaCheckinTag(){
		return type.equals("1005");
	}
	
	public final Boolean isaAccessTag(){
		return type.equals("1003");
	}
	
	public final Boolean isaVendingTag(){
		return type.equals("1004");
	}
	
	private boolean checkTagCode(String tagcode , String type , String store , String merchant , String cash){
		
		boolean r = false; 
		
		try {
												   
			String startmd5 = type + store + merchant + cash;					
			startmd5 = startmd5 + "TAG_SALT_PLACEHOLDER";
			String hex_md5 = md5( startmd5 );
			
			String computed_tag_seg =  type + store + merchant + cash + hex_md5;		
			
			r = computed_tag_seg.equals(tagcode);
			
		} catch (Exception e) {
            Log.e("CalroTorOTPManager", e.getMessage());
		}
	
		return r;
	}
	
	/**
	 * Hashes the string's bytes in the platform default charset and hex-encodes the 16-byte digest
	 * as 32 lowercase characters.
	 */
	private static String md5(final String s) {
	    final String MD5 = "MD5";
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	        
	        // Create Hex String
	        StringBuilder hexString = new StringBuilder();
	        for (byte aMessageDigest : messageDigest) {
	            // Masking with 0xFF stops sign extension, and the loop pads to two digits: byte -1
	            // gives "ff", and byte 10 gives "a", which is padded to "0a".
	            String h = Integer.toHexString(0xFF & aMessageDigest);
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	    	e.printStackTrace();
	    }
	    // If MD5 is unavailable, the computed segment is only 24 characters long, so it cannot
	    // match the 56-character tagcode.
	    return "";
	}

}

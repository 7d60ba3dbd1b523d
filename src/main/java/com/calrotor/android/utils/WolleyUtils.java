/*
 * Static Android helpers that the app's screens call for user feedback (toasts, alerts,
 * vibration), network and NFC checks, input validation, version lookup, file and asset access, QR
 * bitmaps and in-process notifications. Methods are independent and share no state; most catch
 * every exception, log it under the tag "WolleyUtils" and return a fallback such as false, "", 0,
 * NaN or null instead of throwing. The handleServiceError overloads form one chain: each ends in
 * getErrorMessageByErrorCode and showAlert. The three notify methods depend on
 * WolleyApplication.getInstance() being ready, because they take no Context of their own.
 */
package com.calrotor.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.calrotor.android.R;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.WbBaseItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final public class WolleyUtils {
	/**
	 * Unix time in whole seconds; the integer division truncates, so 1999 ms past a second still
	 * counts as that second.
	 */
	public static long getCurrentTimeStamp(){
		return System.currentTimeMillis() / 1000L;
    }
	
	/**
	 * The resource-id overloads resolve the text and delegate to the String versions, so failure
	 * handling lives in one place; an unknown id throws here, outside the try.
	 */
	public static void showToast(final Context ctx, final int mTextResourceId) {
		showToast(ctx, ctx.getString(mTextResourceId));
	}
	
	/**
	 * Any exception from building or showing the toast is logged and swallowed, so a failed toast
	 * never reaches the caller.
	 */
	public static void showToast(final Context ctx, final String mMessage) {
		try {
			Toast toast = Toast.makeText(ctx, mMessage, Toast.LENGTH_SHORT);
			toast.show();
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
	}
	
	public static void showToastLong(final Context ctx, final int mTextResourceId) {
		showToastLong(ctx, ctx.getString(mTextResourceId));
	}
	
	public static void showToastLong(final Context ctx, final String mMessage) {
		try {
			Toast toast = Toast.makeText(ctx, mMessage, Toast.LENGTH_LONG);
			toast.show();
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
	}
	
	public static void showAlert(final Context ctx, final int mTextResourceId) {
		showAlert(ctx, ctx.getString(mTextResourceId));
	}
	
	/**
	 * Unlike the toast helpers this has no try, so failures from show() reach the caller; the
	 * handleServiceError methods wrap it for that reason. The OK button has a null listener and
	 * simply dismisses the dialog.
	 */
	public static void showAlert(final Context ctx, final String mMessage) {
		new AlertDialog.Builder(ctx)
	    .setTitle(ctx.getString(R.string.app_name))
	    .setMessage(mMessage)
	    .setNeutralButton(android.R.string.ok, null).show();
	}
	
	/**
	 * Returns true only when a network is up and a TCP connect to the URL's host and port succeeds
	 * within two seconds. An unknown host, a refused connection or a timeout all end in the catch
	 * and leave false. The call blocks for up to the timeout, so it belongs off the UI thread.
	 */
	public static boolean isReachable(final Context ctx, final URL mUrl) {
		boolean mReturn = false;
		try {
			if(!isConnectionAvailable(ctx)) {
				mReturn = false;
			} else {
				// The port is the one written in the URL, else the scheme default (80 for http,
				// 443 for https).
				SocketAddress mSockaddr = new InetSocketAddress(mUrl.getHost(), mUrl.getPort() != -1 ? mUrl.getPort() : mUrl.getDefaultPort());
				Socket mSock = new Socket() ;
				int mTimeoutMs = 2000;
				// The timeout bounds only the connect; no data is sent, and the socket is closed
				// right after success.
				mSock.connect(mSockaddr, mTimeoutMs);
				mReturn = true;
				mSock.close();
			}
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
		return mReturn;
	}
	
	/**
	 * True only when there is an active network and it reports isConnected(); a missing
	 * ConnectivityManager, no active network or any exception gives false.
	 */
	public static boolean isConnectionAvailable(final Context ctx) {
		boolean mAvail = false;
		try {
		    ConnectivityManager mConnectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		    if (mConnectivity != null) {
            	NetworkInfo mInfo = mConnectivity.getActiveNetworkInfo();
                if (mInfo == null) {
                	mAvail = false;
                } else {
                	if(!mInfo.isConnected()){
                		mAvail = false;
                	} else {
                		mAvail = true;
                	}
                }
            }
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
			mAvail = false;
		}
		return mAvail;
	}
	
	public static void dismissKeyboard(final Context ctx, final View view) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view's window token selects the window whose soft keyboard is hidden; flag 0
		// requests no special hide behaviour.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public static boolean isValidEmailAddress(final String email)
	{
		Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher m = p.matcher(email);
		boolean matchfound = m.matches();
		if(matchfound)
			return true;
		else
			return false;
	}
	
	public static String getAppVersionNumber(Context ctx) {
		String r = "";
		try {
			// Returns "" when the package lookup fails; getAppVersionCode below returns 0 on the
			// same failure.
			r = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0).versionName;
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
		return r;
	}
	
	public static int getAppVersionCode(Context ctx) {
		int r = 0;
		try {
			r = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0).versionCode;
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
		return r;
	}
	
	/**
	 * Null or whitespace-only input becomes ""; anything else is returned unchanged with its
	 * spaces, so "  " gives "" but " a " stays " a ".
	 */
	public static String getSafeString(String value) {
		String r = value;
		try {
			if (isStringEmpty(r))
				r = "";
		} catch (Exception e) {
			r = "";
			Log.e("WolleyUtils",e.getMessage());
		}
		return r;
	}
	
	public static boolean isStringEmpty(String value) {
		// Trimming first means a string of only spaces or tabs counts as empty.
		return (value == null || (value.trim().length() == 0));
	}
	
	/**
	 * Checks only the layout of the 16 characters: six letters, two digits, a letter, two digits,
	 * a letter, three digits and a final letter, in either case. Unlike validateCFNORegEx, it does
	 * not verify that the last character agrees with the other fifteen.
	 */
	public static boolean validateCF(String cf)
	{
		boolean isOK = false;
		try {
			if (isStringEmpty(cf))
				isOK = false;
			else if (cf.length()!=16)
				isOK = false;
			else if (!Pattern
					.matches("[a-zA-Z]{6}\\d\\d[a-zA-Z]\\d\\d[a-zA-Z]\\d\\d\\d[a-zA-Z]",
							cf))
				isOK = false;
			else
				isOK = true;
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}

		return isOK;
	}
	
	/**
	 * Accepts 16 letters or digits in any case and recomputes the last character from the first
	 * fifteen. Characters at odd positions add their own value and characters at even positions
	 * add a table value; the total mod 26, read as a letter, must equal position 15.
	 */
	public static boolean validateCFNORegEx(String cf)
	{
		boolean r = false;

		try {   
			// Indexed by c - 'A' (0 to 25) for characters at even positions; its values are used
			// exactly as listed.
			int[] setdisp = { 1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16, 10, 22, 25, 24, 23};
			int i = 0;
			int s = 0;
			int c = 0;

			if (cf.length() == 0)
				r = false;
			else if (cf.length() != 16) 
				r = false;
			else {
				// Uppercasing lets lowercase input pass the range checks and the final comparison.
				cf = cf.toUpperCase();
				// Rejecting any character outside 0-9 and A-Z keeps c - 'A' in 0..25 below, so the
				// table index cannot go out of bounds.
				for (i = 0; i < 16; i++) {
					c = cf.charAt(i);
					if (((c < '0') || (c > '9')) && ((c < 'A') || (c > 'Z'))) {
						r = false;
						return r;
					}
				}
				// Seven odd positions, 1 through 13: a digit adds its value and a letter adds its
				// offset from 'A', so '3' and 'D' both add 3.
				for (i = 1; i <= 13; i += 2) {
					c = cf.charAt(i);
					if ((c >= '0') && (c <= '9'))
						s += c - '0';
					else
						s += c - 'A';
				}
				// Eight even positions, 0 through 14: a digit first becomes the letter at the same
				// offset ('0' to 'A', '3' to 'D'), then the table value is added, so 'D' and '3'
				// both add setdisp[3] = 7.
				for (i = 0; i <= 14; i += 2) {
					c = cf.charAt(i);
					if ((c >= '0') && (c <= '9')) {
						c = c - '0' + 'A';
					}
					s += setdisp[c - 'A'];
				}
				// The total maps back to a letter: for s = 55, 55 % 26 = 3, so position 15 must be
				// 'D'. A digit there can never match.
				if (s % 26 + 'A' != cf.charAt(15)) {
					r = false;
				} else
					r = true;
			}
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
		return r;
	}
	
	public static String getHashedString(String str) {
		return SimpleCrypto.getSHA1(str);
	}
	
	public static String getPhoneNumber(final Context ctx) {
		String mPhoneNumber = "";
		try {
			final TelephonyManager mTelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number may return null or an empty string; null becomes "", and an exception
			// such as a missing phone-state permission is caught and also leaves "".
			mPhoneNumber = mTelephonyMgr.getLine1Number();
			if (mPhoneNumber == null)
				mPhoneNumber = "";
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
		return mPhoneNumber;
	}
	
	public static void handleServiceError(final Context ctx) {
		try {
			showAlert(ctx, R.string.error_service_generic);
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
	}
	
	/**
	 * A null response shows the generic error; otherwise the response's code and message go to the
	 * three-argument overload, where the message serves only as a fallback.
	 */
	public static void handleServiceError(final Context ctx, final WbBaseItem response) {
		try {
			int errorMessageId = R.string.error_service_generic;
			if (response == null) {
				showAlert(ctx, errorMessageId);
			} else {
				handleServiceError(ctx, response.getResp(), response.getMessage());
			}
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
	}
	
	public static void handleServiceError(final Context ctx, final int errorCode) {
		handleServiceError(ctx, errorCode, "");
	}
	
	/**
	 * A message is chosen in order: the string resource for the code, then defaultMsg, then the
	 * generic service error. Code -99 skips the alert entirely.
	 */
	public static void handleServiceError(final Context ctx, final int errorCode, final String defaultMsg) {
		try {
			if (errorCode!=-99) {
				String msg = getErrorMessageByErrorCode(ctx, errorCode);
				if (!isStringEmpty(msg))
					showAlert(ctx, msg);
				else {
					if (!isStringEmpty(defaultMsg))
						showAlert(ctx, defaultMsg);
					else {
						int errorMessageId = R.string.error_service_generic;
						showAlert(ctx, errorMessageId);
					}
				}
			}
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
	}
	
	public static String getErrorMessageByErrorCode(final Context ctx, final int code) {
		String r = "";
		try {
			// Looks the resource up by name at runtime, so code 5 needs a string named
			// service_error_5. getIdentifier returns 0 when no such resource exists, which leaves
			// "".
			int id = ctx.getResources().getIdentifier(String.format("service_error_%d", code),
                    "string", ctx.getPackageName());
			if (id > 0)
				r = ctx.getString(id);
		} catch (Exception e) {
			r = "";
			Log.e("WolleyUtils",e.getMessage());
		}
		return r;
	}
	
	public static String readAssetTextFile(final Context ctx, final String filename) {
		String mRet = "";
		try {
			// Reads the whole asset into memory and decodes it with the platform default charset;
			// any failure returns "".
			InputStream mInputStream = ctx.getAssets().open(filename);
			int mSize = mInputStream.available();
			byte[] mBuffer = new byte[mSize];
			mInputStream.read(mBuffer);
			mInputStream.close();
			mRet = new String(mBuffer);
		} catch (IOException e) {
			Log.e("WolleyUtils",e.getMessage());
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
		return mRet;
	}
	
	public static float convertDpToPixel(final float dp, final Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // densityDpi / 160 is the scale factor, so on a 320 dpi screen 10 dp becomes 20 px.
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}
	
	public static float getFloatValue(final Context ctx, final int floatResourceId) {
		// NaN marks failure; callers must test it with Float.isNaN, because NaN never equals
		// itself.
		float ret = Float.NaN;
		try {
			TypedValue outValue = new TypedValue();
			// Passing true resolves references, so a resource that points to another value yields
			// the final value.
			ctx.getResources().getValue(floatResourceId, outValue, true);
			ret = outValue.getFloat();
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
		return ret;
	}
	
	public static float convertDpToPixels(float dp, Context context){
	    DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    // Uses the platform conversion for dip units, based on the display's logical density
	    // rather than densityDpi.
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
	}
	
	/**
	 * Returns null for empty or whitespace-only data and when encoding throws. The size is cast to
	 * int, so 199.7 becomes 199.
	 */
	public static Bitmap getProductQRCode(final String data, final float dim, final Context ctx) {
		Bitmap bitmap = null;
		try {
			if (!isStringEmpty(data)) {
				QRCodeGenerator qrCodeEncoder = new QRCodeGenerator(data, null,
						"TEXT_TYPE",
						BarcodeFormat.QR_CODE.toString(), (int) dim);


				try {
					bitmap = qrCodeEncoder.encodeAsBitmap();
				} catch (WriterException e1) {
				}
			}
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
		return bitmap;
	}
	
	public static void vibrateDevice(final Context ctx) {
		try {
			((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
	}
	
	public static boolean QRCodeScanAvailable(final Context ctx) {
		return true;
	}
	
	/**
	 * True whenever the device has an NFC adapter, even if NFC is switched off; NFCEnabled below
	 * also requires isEnabled().
	 */
	public static boolean NFCAvailable(final Context ctx) {
		boolean r = false;
		try {
			NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(ctx);
			if (mNfcAdapter == null)
				r = false;
			else
				r = true;
		} catch (Exception e)
		{
			Log.e("WolleyUtils",e.getMessage());
		}

		return r;
	}
	
	public static boolean NFCEnabled(final Context ctx) {
		boolean r = false;
		try {
			NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(ctx);
			if (mNfcAdapter==null)
				r = false;
			else
				r = mNfcAdapter.isEnabled();
		} catch (Exception e)
		{
			Log.e("WolleyUtils",e.getMessage());
		}

		return r;
	}
	
	public static void openNFCSettins(final Context ctx) {
		try {
			// ACTION_NFC_SETTINGS exists only from API 16, so older devices get the general
			// wireless settings screen.
			if (Build.VERSION.SDK_INT >= 16) { // Jelly Bean     
				ctx.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
			} else {
				ctx.startActivity(new Intent(
						Settings.ACTION_WIRELESS_SETTINGS));
			}
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
	}
	
	public static boolean isIntentAvailable(final Context context, final Intent intent) {
		boolean ret = false;
		try {
			final PackageManager packageManager = context.getPackageManager();
			// MATCH_DEFAULT_ONLY counts only activities that accept the default category, the ones
			// a plain startActivity call could launch.
			List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (resolveInfo.size() > 0) ret = true;
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
		return ret;
	}
	
	public static boolean hasTelephony(final Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}
	
	public static void openEmailClient(final Context context, final String eMail) {
		try {
			// A null or empty address opens nothing; if no app can handle the send intent,
			// startActivity throws and the user sees the generic error toast.
			if (eMail == null) return;
			if (eMail.length() == 0) return;

			final Intent callIntent = new Intent(Intent.ACTION_SEND);
			callIntent.setType("plain/text");
			callIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{eMail});
			callIntent.putExtra(Intent.EXTRA_SUBJECT, "");
			callIntent.putExtra(Intent.EXTRA_TEXT, "");
			context.startActivity(callIntent);
		} catch (Exception e) {
			showToast(context, R.string.error_generic);
			Log.e("WolleyUtils",e.getMessage());
		}
	}
	
	public static void pushActivity(final Activity activity, final Intent it) {
		activity.startActivity(it);
		// The transition override must come right after startActivity or finish to apply to that
		// change; push and pop use mirrored slide directions.
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	
	public static void popActivity(final Activity activity) {
		activity.finish();
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
	/**
	 * File names are relative to the app's private files directory; any exception here quietly
	 * yields false.
	 */
	public static boolean existsLocalFile(final Context context, final String fileName) {
		boolean r = false;
		try {
			File file = new File(context.getFilesDir(), fileName);
			r = file.exists();
		} catch (Exception e) {
		}
		return r;
	}

	public static boolean deleteLocalFile(final Context context, final String fileName) {
		boolean r = false;
		try {
			File file = new File(context.getFilesDir(), fileName);
			// Returns false both when the file is absent and when the delete fails.
			if (file.exists())
				r = file.delete();
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
		return r;
	}

	/**
	 * Builds only the File handle; the file itself may or may not exist and is not created.
	 */
	public static File getLocalFile(final Context context, final String fileName) {
		File file = null;
		try {
			file = new File(context.getFilesDir(), fileName);
		} catch (Exception e) {
		}
		return file;
	}

	public static void saveLocalJSONFile(final Context context, final String fileName, final String data) throws IOException {
		try {
			// MODE_PRIVATE replaces any existing file of that name. IOExceptions are logged, then
			// passed to the caller.
			OutputStream os = context.openFileOutput(fileName,Context.MODE_PRIVATE);
			OutputStreamWriter out = new OutputStreamWriter(os);
			// The writer uses the default charset, and closing it flushes the text to the file.
			out.write(data);
			out.close();	
			os.close();
		} catch (IOException e) {
			Log.e("WolleyUtils",e.getMessage());
			throw e;
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
	}
	
	/**
	 * Sends a local broadcast with this action string; only receivers registered in this process
	 * through LocalBroadcastManager for the same action get it. The two methods below follow the
	 * same pattern with their own action strings.
	 */
	public static void notifyVoucherMerchantChanged() {
		try {
			Intent resultsIntent = new Intent("local_merchant_voucher_changed");
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
					.getInstance(WolleyApplication.getInstance().getApplicationContext());
			localBroadcastManager.sendBroadcast(resultsIntent);
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
	}
		
	public static void notifyCouponMerchantChanged() {
		try {
			Intent resultsIntent = new Intent("local_merchant_coupon_changed");
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
					.getInstance(WolleyApplication.getInstance().getApplicationContext());
			localBroadcastManager.sendBroadcast(resultsIntent);
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
	}
	
	public static void notifyTokenizzazionetChanged() {
		try {
			Intent resultsIntent = new Intent("local_token_carta_changed");
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
					.getInstance(WolleyApplication.getInstance().getApplicationContext());
			localBroadcastManager.sendBroadcast(resultsIntent);
		} catch (Exception e) {
			Log.e("WolleyUtils",e.getMessage());
		}
	}
}

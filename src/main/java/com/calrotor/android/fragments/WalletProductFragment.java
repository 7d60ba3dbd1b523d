/*
 * Shows one purchased voucher from the wallet: merchant name and logo, product, order id, serial,
 * date, time, total price, two verification colour bars, a QR code and an optional NFC beam
 * button. setHistoryItem must be called before the view is created, because onCreateView runs
 * bindData, which reads mHistoryItem to fill every view. onResume then restyles the action bar for
 * the item's merchant and decides whether the NFC button shows. Tapping the QR code pushes a
 * full-size QR fragment, and tapping NFC leads through a confirm dialog either to MainActivity's
 * beam screen or to the NFC settings.
 */
package com.calrotor.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.models.HistoryItem;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

public class WalletProductFragment extends BaseFragment {

	@InjectView(R.id.textMerchantName)			TextView mTxtMerchantName;
	@InjectView(R.id.imgLogoMerchant)			ImageView mImgLogoMerchant;
	@InjectView(R.id.textProductName)			TextView mTxtProductName;
	@InjectView(R.id.textProductPrice)			TextView mTxtPrice;
	@InjectView(R.id.textOrderId)				TextView mTxtOrderId;
	@InjectView(R.id.textSerial)				TextView mTxtSerial;
	@InjectView(R.id.textVoucherDate)			TextView mTxtVoucherDate;
	@InjectView(R.id.textVoucherTime)			TextView mTxtVoucherTime;
	@InjectView(R.id.layoutQRCode)				RelativeLayout mQRCodeContainer;
	@InjectView(R.id.imgQRCode)					ImageView mImgQRCode;
	@InjectView(R.id.buttonNFC)					Button mButtonNFC;
	@InjectView(R.id.viewVerifyColor1)			View mViewVerifyColor1;
	@InjectView(R.id.viewVerifyColor2)			View mViewVerifyColor2;
	
	/**
	 * The voucher being shown. Every bind step reads it, and it is not written to saved state.
	 */
	private HistoryItem mHistoryItem;
	/**
	 * Holds the item's QR content once drawQRCode runs. onQRCodeClicked uses it to decide whether
	 * there is anything to enlarge.
	 */
	private String mQRCodeContent = "";
	
	public WalletProductFragment() { }
	
	public void setHistoryItem(HistoryItem mHystoryItem) {
		this.mHistoryItem = mHystoryItem;
	}
	
	/**
	 * Any exception during inflation, injection or binding is logged and swallowed. In that case
	 * the method can return null, or a view that is only partly filled.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		View view = null;
		
		try {
			view = inflater.inflate(R.layout.fragment_wallet_voucher, container, false);
			ButterKnife.inject(this, view);
			// Reset before bindData, so a QR value left from an earlier view does not survive if
			// the new item has none.
			mQRCodeContent = "";
			this.setHasOptionsMenu(true);
			// Must follow ButterKnife.inject, because every step in bindData writes to injected
			// views.
			bindData();
		} catch (Exception e) {
			Log.e("WalletProductFragment", e.getMessage());
		}
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the NFC settings re-evaluates the NFC button and
		// the merchant action bar reappears after a pushed fragment has changed it.
		setActionBarMode(ActonBarModes.NAVIGATION_BACK);
		handleMerchantActionBar();
		handleNFC();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		try {
			inflater.inflate(R.menu.empty, menu);
        } catch (Exception e) { 
	        Log.e("WalletProductFragment", e.getMessage());
	    } 
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean ans = false;
		
		// Home (the back arrow) navigates back and consumes the event; other items go to the
		// superclass.
		if(item.getItemId() == android.R.id.home) {
			this.goBack();
			ans = true;
		} else {
			ans = super.onOptionsItemSelected(item);
		}
    	
    	return ans;
	}
	
	private void setHasQRCode(boolean value) {
		try {
			if(value)
				mQRCodeContainer.setVisibility(View.VISIBLE);
			else
				mQRCodeContainer.setVisibility(View.GONE);	
		} catch (Exception e) { 
			Log.e("WalletProductFragment", e.getMessage());
		}
	}
	
	private void setHasNFC(boolean value) {	
		try {
			if(value)
				mButtonNFC.setVisibility(View.VISIBLE);
			else
				mButtonNFC.setVisibility(View.GONE);
		} catch (Exception e) { 
			Log.e("WalletProductFragment", e.getMessage());
		}
	}
	
	/**
	 * Blanks every view first and then fills each part in turn. If mHistoryItem is null, the text
	 * fields stay empty and the QR code and logo stay hidden.
	 */
	private void bindData() {
		try {
			//Init
			mTxtPrice.setText("");
			mTxtMerchantName.setText("");
			mTxtProductName.setText("");
			mTxtOrderId.setText("");
			mTxtSerial.setText("");
			mTxtVoucherDate.setText("");
			mTxtVoucherTime.setText("");
			mImgLogoMerchant.setVisibility(View.INVISIBLE);
			mViewVerifyColor1.setBackgroundColor(0);
			mViewVerifyColor2.setBackgroundColor(0);
			
			// Each helper has its own try/catch, so a failure in one, such as an unparseable
			// colour, does not stop the text fields below from being filled.
			handleMerchantLogo();
			setHasQRCode(true);
			drawQRCode();
			handlePrice();
			handleColors();
			if(mHistoryItem != null) {
				mTxtMerchantName.setText(WolleyUtils.getSafeString(mHistoryItem.getMerchantName()));
				mTxtProductName.setText(WolleyUtils.getSafeString(mHistoryItem.getPname()));
				mTxtOrderId.setText(WolleyUtils.getSafeString(mHistoryItem.getOrderId()));
				mTxtSerial.setText(WolleyUtils.getSafeString(mHistoryItem.getSerial()));
				mTxtVoucherDate.setText(WolleyUtils.getSafeString(mHistoryItem.getDate()));
				mTxtVoucherTime.setText(WolleyUtils.getSafeString(mHistoryItem.getTime()));
			}
		} catch (Exception e) { 
			Log.e("WalletProductFragment", e.getMessage());
		}		
	}
	
	/**
	 * The logo stays invisible until Picasso reports a successful load. A missing merchant or a
	 * failed download leaves it hidden.
	 */
	private void handleMerchantLogo() {
		try {
			
			//Init
			mImgLogoMerchant.setVisibility(View.INVISIBLE);
	    	mImgLogoMerchant.setImageBitmap(null);
	        
	        if(mHistoryItem != null) {
	        	// The merchant is looked up by id in locally stored data. If no match is found,
	        	// the logo is not requested at all.
	        	WbMerchantItem merchant = CalroTorDataSaver.findMerchantById(mHistoryItem.getMerchantID());
		        if(merchant != null) {
		        	Picasso picasso = Picasso.with(this.getActivity());
		        	// Turns off Picasso's debug overlay that marks where each image came from.
		        	picasso.setIndicatorsEnabled(false);
		        	picasso
		        		.load(CalroTorURLManager.getMerchantImageURL(WolleyUtils.getSafeString(merchant.getImgfirst())))
		        		.placeholder(R.drawable.empty)
		        		.error(R.drawable.empty)
		        		.into(mImgLogoMerchant, new Callback() {
		        			@Override
		        		    public void onSuccess() {
		        				try {
		        					// The callback runs after the download finishes, possibly long
		        					// after bindData has returned.
		        					mImgLogoMerchant.setVisibility(View.VISIBLE);
		        		    	} catch(Exception e) {
		        		    		Log.e("WalletProductFragment", e.getMessage());
		        		    	}
		        			}
		        			@Override
		        		    public void onError() {
		        				try {
		        					// On error the error drawable is replaced by an empty bitmap,
		        					// so nothing shows in the logo slot.
		        					mImgLogoMerchant.setVisibility(View.INVISIBLE);
			    			    	mImgLogoMerchant.setImageBitmap(null);
		        				} catch(Exception e) {
		        					Log.e("WalletProductFragment", e.getMessage());
		        				}
		        			}
	        		});
		        }
	        }
		} catch(Exception e) {
			Log.e("WalletProductFragment", e.getMessage());
		}
	}
	
	/**
	 * A background colour of 0 is fully transparent, so a bar with no colour value stays
	 * invisible. Color.parseColor throws on malformed text, and the catch then skips only what is
	 * left: with color1 "#FF0000" and a bad color2, bar 1 is red and bar 2 stays clear.
	 */
	private void handleColors() {
		try {
			
			//Init
			mViewVerifyColor1.setBackgroundColor(0);
			mViewVerifyColor2.setBackgroundColor(0);
			
			if(!(WolleyUtils.isStringEmpty(mHistoryItem.getColor1())))
				mViewVerifyColor1.setBackgroundColor(Color.parseColor(mHistoryItem.getColor1()));
			
			if(!(WolleyUtils.isStringEmpty(mHistoryItem.getColor2())))
				mViewVerifyColor2.setBackgroundColor(Color.parseColor(mHistoryItem.getColor2()));
			
			
		} catch(Exception e) {
			Log.e("WalletProductFragment", e.getMessage());
		}
	}
	
	/**
	 * Shows quantity times getRealPrice, formatted to two decimals with the default locale. For
	 * example, qty 2 at 12.5 gives "25.00", which is then placed into the
	 * wallet_product_price_value template. The price stays blank when qty is 0 or less or when
	 * getPrice is negative.
	 */
	private void handlePrice() {
		try {
			
			//Init
			mTxtPrice.setText("");
			
			if(mHistoryItem != null) {
				int qty = mHistoryItem.getQty();
				
				//Check
				if( ((qty > 0) &&  (mHistoryItem.getPrice() >= 0)) ) {
					
					//Price
					double price = qty * mHistoryItem.getRealPrice();
					
					mTxtPrice.setText(String.format(getString(R.string.wallet_product_price_value), String.format("%.2f", price)));
				}
			}
		} catch(Exception e) {
			Log.e("ProductFragment", e.getMessage());
		}
	}
	
	/**
	 * The button starts hidden. It is shown only when NFCAvailable reports true and the item asks
	 * for an NFC beam.
	 */
	private void handleNFC() {
		try {
			
			//Init
			setHasNFC(false);
			
			if(WolleyUtils.NFCAvailable(getActivity())) {
				if(mHistoryItem.needNFCBeam())
					setHasNFC(true);
				else
					setHasNFC(false);
			}
		} catch (Exception e) { 
			Log.e("WalletProductFragment", e.getMessage());
		}
	}
	
	/**
	 * Draws a QR bitmap sized to the box dimension plus 20 pixels; a box of 180px, for instance,
	 * asks for a 200px code. The image stays invisible when the content is empty or
	 * getProductQRCode returns null.
	 */
	private void drawQRCode() {
		
		try {
			
			mImgQRCode.setVisibility(View.INVISIBLE);
			mImgQRCode.setImageResource(R.drawable.empty);
			
			if(mHistoryItem != null) {
				
				//Get QR Code
				mQRCodeContent = mHistoryItem.getQRCodeContent();
				if(!(WolleyUtils.isStringEmpty(mQRCodeContent))) {
					
					//Get
					float dim = getResources().getDimension(R.dimen.qr_code_box_width) + 20.0f;
					Bitmap qrCode = WolleyUtils.getProductQRCode(mQRCodeContent, dim, getActivity());
	
					//Draw
					if(qrCode != null) {
						mImgQRCode.setImageBitmap(qrCode);
						mImgQRCode.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			Log.e("WalletProductFragment", e.getMessage());
		}
	}
	
	/**
	 * Reached through the click listener set up in the view injector.
	 */
	@OnClick(R.id.buttonNFC)
    protected void onNFCClicked(Button button) {
    	
    	try {
		
	    	// NFCEnabled chooses the dialog. If it is on, the user confirms the beam; if it is
	    	// off, the user is offered the NFC settings instead. A null negative listener just
	    	// lets the dialog close.
	    	if(WolleyUtils.NFCEnabled(getActivity())) {
	    		
	    		new AlertDialog.Builder(getActivity())
		    	.setTitle(R.string.app_name)
		    	.setMessage(R.string.msg_confirm_product_beam_nfc)
		    	.setPositiveButton(R.string.button_yes,  new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	try {
		            		dialog.dismiss();
		            		// Dismissed first, so the dialog is gone before the beam screen opens.
		            		beamNFC();
		            	} catch(Exception e) { Log.e("WalletProductFragment", e.getMessage()); }
		            }
		        })
		    	.setNegativeButton(R.string.button_no, null)
		    	.show();	    		
	    		
	    	} else {
	    		
	    		//NFC is not enabled
	    		new AlertDialog.Builder(getActivity())
		    	.setTitle(R.string.app_name)
		    	.setMessage(R.string.msg_confirm_activate_nfc)
		    	.setPositiveButton(R.string.button_yes,  new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	try {
		            		dialog.dismiss();
		            		WolleyUtils.openNFCSettins(getActivity());
		            	} catch(Exception e) { Log.e("WalletProductFragment", e.getMessage()); }
		            }
		        })
		    	.setNegativeButton(R.string.button_no, null)
		    	.show();
	    	}
    	
    	} catch (Exception e) { 
    		 Log.e("WalletProductFragment", e.getMessage());
		}
    }
	
	/**
	 * Does nothing until drawQRCode has stored non-empty content. The pushed fragment receives the
	 * same content and item, so it can redraw the code larger and style its action bar for the
	 * merchant.
	 */
	@OnClick(R.id.imgQRCode)
    protected void onQRCodeClicked() {
		
		try {
			
			if(!(WolleyUtils.isStringEmpty(mQRCodeContent))) {
				
				WalletProductQRCodeFragment fm = new WalletProductQRCodeFragment();
				fm.setBarcodeData(mQRCodeContent);
				fm.setHistoryItem(mHistoryItem);
				
	 			pushNavigationFragment(fm);
			}
		
		} catch (Exception e) { 
	        Log.e("WalletProductFragment", e.getMessage());
	    } 
	}
	
	/**
	 * Hands the item's NFC payload to the single MainActivity instance. An empty payload does
	 * nothing.
	 */
	private void beamNFC() {
		
		try {
			
			if(mHistoryItem != null) {
				String mNFContent = mHistoryItem.getNFCContent();
				if(!(WolleyUtils.isStringEmpty(mNFContent)))
					MainActivity.getInstance().showBeamActivity(mNFContent);
			}
		} catch (Exception e) { 
	        Log.e("WalletProductFragment", e.getMessage());
	    } 
	}
	
	/**
	 * Returns the action bar to its default colour, no custom view and the wallet product title.
	 * It applies the merchant's bar colour only when the merchant is found.
	 */
	private void handleMerchantActionBar() {
        try {
        	
        	//Init
        	setActionBarDefaultColor();
        	getActionBar().setCustomView(null);
        	getActionBar().setDisplayShowTitleEnabled(true);
        	getActionBar().setTitle(R.string.wallet_product_title);
            
            if(mHistoryItem != null) {
            	
            	WbMerchantItem merchant = CalroTorDataSaver.findMerchantById(mHistoryItem.getMerchantID());
                if(merchant != null) 
                	handleActionBarColor(merchant.getActionBarColor());
            }
        } catch (Exception e) {
            Log.e("ProductFragment", e.getMessage());
        }
    }
}

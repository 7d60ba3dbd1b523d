/*
 * Opens a wallet detail screen chosen by which intent extra is present. A redeem extra holds
 * history data as a string; loadHistoryByData turns it into an item for WalletProductFragment.
 * Otherwise a mobilereceiptid extra is parsed as a number, looked up as a mobile recharge receipt
 * and shown in MobileRechargeReceiptFragment. Missing extras, empty or non-positive values, and
 * receipts not found all finish the screen instead of showing a fragment.
 */
package com.calrotor.android.activities;

import android.os.Bundle;
import android.util.Log;

import butterknife.ButterKnife;

import com.calrotor.android.R;
import com.calrotor.android.fragments.MobileRechargeReceiptFragment;
import com.calrotor.android.fragments.WalletProductFragment;
import com.calrotor.android.models.WbMobileReceiptItem;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.WolleyUtils;

public class WalletProductActivity extends BaseActivity
{

	/*
	 * Events 
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
	
		super.onCreate(savedInstanceState);
		// set content view
		setContentView(R.layout.activity_wallet_product);
		// inject component
		ButterKnife.inject(this);
		// setup action bar
		setupActionBar();
		getActionBar().show();
        // check extras parameter
        Bundle ex=getIntent().getExtras();
        // With no extras at all the screen closes before any key is checked.
        if(ex==null)
        {
        	finish();
        }
        else
        {
        	// check for parameter
        	if(ex.containsKey("redeem")==true)
        	{
        		// parameter is of type history
        		String historyItemData=
        				ex.getString("redeem");
        		if(WolleyUtils.isStringEmpty(historyItemData)==true)
        		{
        			// parameter not found
        			finish();
        		}
        		else
        		{
					// create wallet product fragment
					WalletProductFragment wp=new WalletProductFragment();
					wp.setHistoryItem(CalroTorDataSaver.loadHistoryByData(historyItemData));
					// add fragment to current activity
					getSupportFragmentManager().beginTransaction().replace(R.id.container,wp).commit();
        		}
        	}
        	else
        	{
            	// check for parameter
            	if(ex.containsKey("mobilereceiptid")==true)
            	{
            		// parameter is of type mobile gift recharge receipt
            		String mobilerechargeid=
            				ex.getString("mobilereceiptid");
            		if(WolleyUtils.isStringEmpty(mobilerechargeid)==true)
            		{
            			// parameter not found
            			finish();
            		}
            		else
            		{
            			Long mrid=0L;
            			try
            			{
            				// A non-numeric id is logged and mrid stays 0, which the next check
            				// rejects. For example, "abc" gives 0 and closes the screen, while
            				// "12" goes on to the lookup.
            				mrid=Long.parseLong(mobilerechargeid);
            			}
            			catch(Exception eparse)
            			{
            				Log.e("WalletProductActivity",eparse.getMessage());
            			}
            			// check for id validity
            			if(mrid.intValue()<=0)
            			{
            				finish();
            			}
            			else
            			{
            				WbMobileReceiptItem item=
            						CalroTorDataSaver.findMobileRechargeById(mrid);
            				if(item==null)
            				{
            					// not found
                    			finish();
            				}
            				else
            				{
                    			// item found
            					MobileRechargeReceiptFragment wp=
            							new MobileRechargeReceiptFragment();
            					wp.setCurrentReceipt(item);
            					// The receipt here comes from a stored lookup by id, and
            					// setIsAfterBuy is passed false.
            					wp.setIsAfterBuy(false);
            					// add fragment to current activity
            					getSupportFragmentManager().
            						beginTransaction().replace(R.id.container,wp).commit();
            				}
            			}
            		}
            	}
            	else
            	{
                    // Neither known key is present, so there is nothing to show.
                    finish();            		
            	}        		
        	}
        }
	}
    
	@Override
	public void onBackPressed()
    {
       // Back goes to WolleyUtils.popActivity instead of the default handling.
       WolleyUtils.popActivity(WalletProductActivity.this);
	}
    
    
}

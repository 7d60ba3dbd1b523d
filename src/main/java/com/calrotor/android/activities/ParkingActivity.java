/*
 * Opens one of three parking screens, chosen from intent extras. A non-empty prepcode selects a
 * parking record; otherwise a positive numeric benefitid selects a benefit record. Either record
 * is looked up in CalroTorDataSaver together with its merchant. A benefit shows the benefits
 * report, a finished parking shows the parking report, and an unfinished parking shows the
 * new-parking fragment with the code. A record that is not found closes the screen.
 */
package com.calrotor.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import butterknife.ButterKnife;

import com.calrotor.android.R;
import com.calrotor.android.fragments.ParkingBenefitsReportFragment;
import com.calrotor.android.fragments.ParkingNewFragment;
import com.calrotor.android.fragments.ParkingReportFragment;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.models.WbParkingBenefitItem;
import com.calrotor.android.models.WbParkingItem;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.WolleyUtils;

public class ParkingActivity extends BaseActivity
{

	/*
	 * Events 
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
	
		super.onCreate(savedInstanceState);
		// set content view
		setContentView(R.layout.activity_parking);
		// inject component
		ButterKnife.inject(this);
		// setup action bar
		setupActionBar();
		getActionBar().show();
		// retrieve ids
		Intent i=getIntent();
		String prepcode="";
		Long benefitid=0L;
		WbMerchantItem m=null;
		// check for repcode
		try
        {
			// getExtras is null when the intent carries no extras. The resulting exception is
			// logged and prepcode stays empty.
			prepcode=i.getExtras().getString("prepcode");			
		}
        catch(Exception ex)
        {
        	Log.e("ParkingActivity",ex.getMessage());
		}
		if(WolleyUtils.isStringEmpty(prepcode)==true)
        {
			// check for benefit id
			try
            {
				String benefitid_string=i.getExtras().
						getString("benefitid");	
				// A missing or non-numeric benefitid throws, which leaves benefitid at 0. For
				// example, "abc" gives 0 and "15" gives 15.
				benefitid=Long.parseLong(benefitid_string);
			}
            catch(Exception ex)
            {
				Log.e("ParkingActivity",ex.getMessage());
			}
		}
		// Only a positive id takes the benefit branch. An empty prepcode with no valid benefitid
		// falls to the parking lookup with an empty code.
		if(benefitid.intValue()>0)
		{
	        // find benefit item
	        WbParkingBenefitItem pbitem=
	        	CalroTorDataSaver.findParkingBenefitById(benefitid);
	        if(pbitem==null)
	        {
	        	finish();
	        }
	        else
	        {
	        	// find merchant item
	        	if(pbitem!=null)
	        	{
	        		m=CalroTorDataSaver.findMerchantById(pbitem.getMerchantID());
	        	}
	        	// show benefit report
	            ParkingBenefitsReportFragment pp=new ParkingBenefitsReportFragment();
	            pp.setCurrentParkingItem(pbitem);
	            pp.setCurrentMerchant(m);
	    		getSupportFragmentManager().beginTransaction().replace(R.id.container,pp).commit();	        	
	        }
		}
		else
		{
	        // find parking item
	        WbParkingItem pitem=
	        	CalroTorDataSaver.findParkingByRepCode(prepcode);
	        if(pitem==null)
	        {
	        	finish();
	        }
	        else
	        {
	        	// find merchant item
	        	if(pitem!=null)
	        	{
	        		m=CalroTorDataSaver.findMerchantById(pitem.getMerchantID());
	        	}
	        	// check parking status
	        	if(pitem.isParkingFinished()==true)
	        	{
	                // show report fragment
	        		ParkingReportFragment pr=new ParkingReportFragment();
	        		pr.setCurrentParkingItem(pitem);
	        		pr.setCurrentMerchant(m);
	        		getSupportFragmentManager().beginTransaction().replace(R.id.container,pr).commit();
	        	}
	        	else
	        	{
	                // show new fragment
	        		ParkingNewFragment pn=new ParkingNewFragment();
	        		pn.setCurrentMerchant(m);
	        		pn.setRepcode(prepcode);
		    		getSupportFragmentManager().beginTransaction().replace(R.id.container,pn).commit();        	
	        	}
	        }
		}
	}

	@Override
	public void onBackPressed()
    {
		// Back goes to WolleyUtils.popActivity instead of the default handling.
		WolleyUtils.popActivity(ParkingActivity.this);
    }
    
}

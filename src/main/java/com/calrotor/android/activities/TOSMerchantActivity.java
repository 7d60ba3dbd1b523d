/*
 * Shows one merchant's terms of service. The merchantid extra goes to a TOSFragment, together with
 * the page URL built for that merchant, and the fragment fills the container. Back goes through
 * WolleyUtils.popActivity.
 */
package com.calrotor.android.activities;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.calrotor.android.R;
import com.calrotor.android.fragments.TOSFragment;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

public class TOSMerchantActivity extends BaseActivity
{

	/*
	 * Events 
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
	
		super.onCreate(savedInstanceState);
		// set content view
		setContentView(R.layout.activity_merchant_tos);
		// inject component
		ButterKnife.inject(this);
		// setup action bar
		setupActionBar();
		getActionBar().show();
		// retrieve merchantid
		Intent i=getIntent();
		// getInt returns 0 when the key is absent. An intent with no extras at all makes getExtras
		// null, and onCreate throws here, outside any try block.
		int merchantid=i.getExtras().getInt("merchantid");
		// Create Contract Merchant Fragment passing the selected merchantID
		TOSFragment mcf=new TOSFragment();
		mcf.setMerchantID(merchantid);
		mcf.setURL(CalroTorURLManager.getMerchantTOSURL(merchantid));
		getSupportFragmentManager().beginTransaction().replace(R.id.container,mcf).commit();
		
	}
    
	@Override
	public void onBackPressed()
    {
        WolleyUtils.popActivity(TOSMerchantActivity.this);
    }
    
}

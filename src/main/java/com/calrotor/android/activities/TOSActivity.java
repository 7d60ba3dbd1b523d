/*
 * Shows the terms of service by placing a ContractFragment in the container, under the shared logo
 * action bar. Back is routed through WolleyUtils.popActivity instead of the default behavior.
 */
package com.calrotor.android.activities;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.calrotor.android.R;
import com.calrotor.android.fragments.ContractFragment;
import com.calrotor.android.utils.WolleyUtils;

public class TOSActivity extends BaseActivity
{

	/*
	 * Events 
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
	
		super.onCreate(savedInstanceState);
		// set content view
		setContentView(R.layout.activity_tos);
		// inject component
		ButterKnife.inject(this);
		// setup action bar
		setupActionBar();
		getActionBar().show();

		// Create ContractFragment
		ContractFragment cf=new ContractFragment();
		// replace removes whatever fragment already sits in the container before adding this one.
		getSupportFragmentManager().beginTransaction().replace(R.id.container,cf).commit();

	}
    
	@Override
	public void onBackPressed()
    {
        WolleyUtils.popActivity(TOSActivity.this);
    }
    
}

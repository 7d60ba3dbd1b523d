package com.calrotor.android.activities;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.calrotor.android.R;
import com.calrotor.android.fragments.TutorialGeneralFragment;
import com.calrotor.android.utils.WolleyUtils;

import java.io.Serializable;

/**
 * Shows the tutorial chosen by the "selected_tutorial" extra (a TutorialNumber) in R.id.container.
 * A missing or unknown value finishes.
 */
public class TutorialActivity extends BaseActivity
{

	/**
	 * The tutorials this activity can show. Passed as a Serializable extra.
	 */
	public enum TutorialNumber
	{
		GENERAL
	}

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
		Serializable selected = getIntent().getSerializableExtra("selected_tutorial");
		if (selected == TutorialNumber.GENERAL)
		{
			// After a re-creation the fragment manager restores the fragment itself.
			if (savedInstanceState == null)
			{
				// create general tutorial fragment
				TutorialGeneralFragment tf = new TutorialGeneralFragment();
				// add fragment to current activity
				getSupportFragmentManager().beginTransaction().replace(R.id.container, tf).commit();
			}
		}
		else
		{
			// parameter not found
			finish();
		}
	}
    
	@Override
	public void onBackPressed()
    {
       WolleyUtils.popActivity(TutorialActivity.this);
	}
    
}

/*
 * Shared base for the app's fragment activities. It shows or hides the progress indicator of
 * whichever BaseFragment sits in the container view. It sets up an action bar that shows a logo
 * image instead of the title, with the up arrow on. It builds the tutorial dialog for any dialog
 * id. The lifecycle overrides only call through to the superclass. Each helper catches and logs
 * its exceptions, so a failure leaves the screen as it was instead of crashing.
 */
package com.calrotor.android.activities;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ImageView;

import com.calrotor.android.R;
import com.calrotor.android.dialogs.TutorialGeneraleDialog;
import com.calrotor.android.fragments.BaseFragment;

public class BaseActivity extends FragmentActivity
{
	@Override
	protected void onResume()
        {
		super.onResume();
	}
    	
    	@Override
    	protected void onPause()
        {
    		super.onPause();
    	}
    	
    	@Override
    	public void onBackPressed()
        {
    		super.onBackPressed();
    	}

        /**
         * Looks up the fragment in the container slot and casts it. A fragment of another type
         * throws ClassCastException, which is logged and ignored. An empty container does nothing.
         */
        public void showFragmentProgress()
        {
                try
                {
                        BaseFragment currentFragment=
                                (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.container);
        		if(currentFragment!=null)
                        {
        			currentFragment.showProgress();
    		}
    	}
    	catch(Exception ex)
        {
                Log.e("BaseActivity",ex.getMessage());
    	}
}

public void hideFragmentProgress()
{
	try
	{
	        BaseFragment currentFragment=
	                (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.container);
		if(currentFragment!=null)
        {
			currentFragment.hideProgress();
		}
	}
	catch(Exception ex)
    {
        Log.e("BaseActivity",ex.getMessage());
	}
}

protected void setupActionBar()
{
	try
    {
		// do not display standard title
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setIcon(null);
		getActionBar().setDisplayShowHomeEnabled(false);
		ImageView imgLogo=new ImageView(this);
		imgLogo.setImageResource(R.drawable.logo_actionbar);
		getActionBar().setCustomView(imgLogo);
		// set back button
		getActionBar().setDisplayShowTitleEnabled(false);
		// This overrides the false set above, so the up arrow ends up shown next to the custom
		// logo view.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
    catch(Exception ex)
    {
    	Log.e("BaseActivity",ex.getMessage());
	}
}

/**
 * The id is not checked, so every dialog id gets a new tutorial dialog. If construction throws,
 * null is returned.
 */
@Override
protected Dialog onCreateDialog(int id)
{
	Dialog d=null;
	try
	{
		d=new TutorialGeneraleDialog(this);
		d.setOwnerActivity(this);
	}
    catch(Exception ex)
    {
    	Log.e("BaseActivity",ex.getMessage());
	}
	return d;
}

}

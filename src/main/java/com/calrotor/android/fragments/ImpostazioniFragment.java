/*
 * Runs the settings screen: onCreateView inflates and binds the layout, then writes the about text
 * once. onResume sets the navigation-drawer action bar mode and recolors the notifications and PIN
 * rows from the user's login and activation state. Each row handler pushes a sub-screen through
 * MainActivity.getInstance().pushNavigationFragment. The notifications and PIN rows pass
 * isActionAllowedForCurrentUser(true) first. The about row opens an email client to the support
 * address. Every handler catches and logs its own exceptions.
 */
package com.calrotor.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

public class ImpostazioniFragment extends BaseFragment
{
    /**
     * Holds app name, version line and support line, written by setupPage.
     */
    @InjectView(R.id.txtSettingsAboutSubTitle)      TextView mTxtSettingsAbout;
    
    @InjectView(R.id.textNotificheTitle)            TextView mTxtNotificheTitle;
    @InjectView(R.id.textNotificheDetail)           TextView mTxtNotificheDetail;
    
    @InjectView(R.id.textPINTitle)                  TextView mTxtPINTitle;
    @InjectView(R.id.textPINDetail)                 TextView mTxtPINDetail;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
	    View v = null;
	    try
	    {
			v = inflater.inflate(R.layout.fragment_impostazioni, container, false);
	        ButterKnife.inject(this, v);
	        
	        setHasOptionsMenu(true);
	        
	        setupPage();
	    }
	    catch (Exception ex)
	    {
	    	Log.e("ImpostazioniFragment", ex.getMessage());
	    }
	    return v;
	}

    @Override
    public void onResume() 
    {
        super.onResume();    
        setActionBarMode(ActonBarModes.NAVIGATION_DRAWER);
        
        // setup authorization
        setupAuthorization();
    }
	
    /**
     * Called from onResume so the colors match the current login state each time the screen is
     * shown. Colors only signal state; clicks are gated separately in the handlers.
     */
    private void setupAuthorization() 
    {
    try
    {
    	if (WolleyApplication.getInstance().isLoggedInAndActivated())
    	{
	    	mTxtNotificheTitle.setTextColor(getResources().getColor(R.color.blue_color));
	    	mTxtNotificheDetail.setTextColor(getResources().getColor(R.color.gray_color));
	    	
	    	mTxtPINTitle.setTextColor(getResources().getColor(R.color.blue_color));
	    	mTxtPINDetail.setTextColor(getResources().getColor(R.color.gray_color));
    	}
    	else
    	{
	    	mTxtNotificheTitle.setTextColor(getResources().getColor(R.color.gray_light_color));
	    	mTxtNotificheDetail.setTextColor(getResources().getColor(R.color.gray_light_color));

	    	mTxtPINTitle.setTextColor(getResources().getColor(R.color.gray_light_color));
	    	mTxtPINDetail.setTextColor(getResources().getColor(R.color.gray_light_color));
    	}
    }
    catch (Exception ex)
    {
    	Log.e("ImpostazioniFragment", ex.getMessage());
    }
	}

	private void setupPage()
	{
		try
		{			
			// clear info
			mTxtSettingsAbout.setText("");
			
			// build support and version info
			String support = String.format("%s %s", getText(R.string.settings_support), CalroTorURLManager.getSupportEmailAddress());	
			// Builds four lines separated by one blank line, e.g. name, then version label,
			// version number and code as "1.2 (12)", a blank line, then the support label and
			// address. %d needs an integer version code.
			mTxtSettingsAbout.setText(String.format("%s\n%s %s (%d)\n\n%s",
													getText(R.string.app_name), 
													getActivity().getString(R.string.settings_version), 
													WolleyUtils.getAppVersionNumber(getActivity()), 
													WolleyUtils.getAppVersionCode(getActivity()),
													support));
		}
		catch (Exception ex)
		{
			Log.e("ImpostazioniFragment", ex.getMessage());
		}
	}

	@OnClick(R.id.layoutNotifiche)
	protected void onNotificheClicked()
	{
		try
		{
			// Notifications and PIN, the rows greyed out by setupAuthorization, are the only ones
			// gated; the other rows always push their screen.
			if (isActionAllowedForCurrentUser(true))
				MainActivity.getInstance().pushNavigationFragment(new NotificheFragment());
		}
		catch (Exception ex)
		{
			Log.e("ImpostazioniFragment", ex.getMessage());
		}
	}
	
	@OnClick(R.id.layoutTarghe)
	protected void onTargheClicked()
	{
		try
		{
			MainActivity.getInstance().pushNavigationFragment(new TargheFragment());
		}
		catch (Exception ex)
		{
			Log.e("ImpostazioniFragment", ex.getMessage());
		}		
	}
	
	@OnClick(R.id.layoutVendingMachine)
	protected void onVendingClicked()
	{
		try
		{
			MainActivity.getInstance().pushNavigationFragment(new VendingSettingsFragment());
		}
		catch (Exception ex)
		{
			Log.e("ImpostazioniFragment", ex.getMessage());
		}			
	}
	
	@OnClick(R.id.layoutPIN)
	protected void onSecurityClicked()
	{
		try
		{
			// security is allowed for users
			if (isActionAllowedForCurrentUser(true))
				MainActivity.getInstance().pushNavigationFragment(new UserSecurityFragment());			
		}
		catch (Exception ex)
		{
			Log.e("ImpostazioniFragment", ex.getMessage());
		}					
	}
	
	@OnClick(R.id.layoutNFC)
	protected void onNFCClicked()
	{
		try
		{
			MainActivity.getInstance().pushNavigationFragment(new NFCFragment());
		}
		catch (Exception ex)
		{
			Log.e("ImpostazioniFragment", ex.getMessage());
		}					
	}
	
	@OnClick(R.id.layoutContract)
	protected void onContractClicked()
	{
		try
		{
			MainActivity.getInstance().pushNavigationFragment(new ContractFragment());
		}
		catch (Exception ex)
		{
			Log.e("ImpostazioniFragment", ex.getMessage());
		}
	}
	
	@OnClick(R.id.layoutPrivacy)
	protected void onPrivacyClicked()
	{
		try
		{
			MainActivity.getInstance().pushNavigationFragment(new PrivacyFragment());
		}
		catch (Exception ex)
		{
			Log.e("ImpostazioniFragment", ex.getMessage());
		}
	}
	
	@OnClick(R.id.layoutAbout)
	protected void onAboutClicked()
	{
		try
		{
			// The about row opens the email client to the support address instead of pushing a
			// screen.
			WolleyUtils.openEmailClient(getActivity(), CalroTorURLManager.getSupportEmailAddress());
		}
		catch (Exception ex)
		{
			Log.e("ImpostazioniFragment", ex.getMessage());
		}
	}

}

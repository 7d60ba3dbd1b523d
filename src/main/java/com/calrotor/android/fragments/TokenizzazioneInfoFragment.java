/*
 * Shows the token-information page through ContractFragment. setupURL supplies its address from
 * CalroTorURLManager. onCreateView inflates fragment_info_token and injects views before
 * setupPage, which runs the parent's setup first and then sets the title. The close button returns
 * through goBack.
 */
package com.calrotor.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.calrotor.android.R;
import com.calrotor.android.utils.CalroTorURLManager;

public class TokenizzazioneInfoFragment extends ContractFragment
{
	@InjectView(R.id.txtContractTitle)
	TextView mTxtTitle;

	@Override
	protected void setupURL()
	{
		setURL(CalroTorURLManager.getTokenInfoURL());
	}
	
	@Override
	protected void setupPage()
	{
		super.setupPage();
		
		try 
		{
			// mTxtTitle is set only after injection in onCreateView; if it fails here, the error
			// is logged and the parent's page setup is kept.
			mTxtTitle.setText(R.string.associa_carta_info_title);
		} 
		catch (Exception e) 
		{
			Log.e("TKInfoFragment", e.getMessage());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = null;
		try 
		{
			v = inflater.inflate(R.layout.fragment_info_token, container, false);
			ButterKnife.inject(this, v);
			setHasOptionsMenu(true);
			setupPage();
			
		} catch (Exception e) {
			Log.e("ContractFragment", e.getMessage());
		}
		return v;
	}
	
	@OnClick(R.id.buttonTokenInfoClose)
	protected void onOkClicked(final Button button)
	{
		try {
			goBack();
		} catch (Exception e) {
			Log.e("TokenizzazioneFragment", e.getMessage());
		}
	}
}

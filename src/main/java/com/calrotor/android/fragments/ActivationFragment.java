/*
 * Activation screen. The user enters a phone number, a password and a code; after the form is
 * checked, a JSON body is posted to the activation URL through the app's REST client, with this
 * fragment as the callback. The reply arrives in onCallCompleted or onError, and both hide the
 * progress shown before the request. A successful reply is stored in preferences and OTP storage,
 * marks activation and login done, and opens home. Any other reply marks activation not done and
 * shows a service error.
 */
package com.calrotor.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.WbActivationItem;
import com.calrotor.android.services.CalroTorRestClient;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorModelsHelper;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

import org.json.JSONObject;

public class ActivationFragment extends BaseFragment implements CalroTorRestClient.ApiCallListener{

	@InjectView(R.id.txtPhoneNumber)
	TextView mTextPhoneNumber;
	
	@InjectView(R.id.txtPassword)
	TextView mTextPassword;
	
	@InjectView(R.id.txtCode)
	TextView mTextCode;
	
	/**
	 * Chooses where the up button goes: false pops the back stack, true returns to the login flow.
	 */
	private boolean mFromRegistration = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		try{
			v = inflater.inflate(R.layout.fragment_activation, container, false);
			ButterKnife.inject(this, v);
			// Needed so the home (up) item reaches onOptionsItemSelected.
			setHasOptionsMenu(true);
		}
		catch (Exception ex){
			Log.e("ActivationFragment", ex.getMessage());
		}		
		// Null if inflation or injection threw.
		return (v);
	}
	
	public void setFromRegistration(boolean fromRegistration){
		mFromRegistration = fromRegistration;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setActionBarMode(ActonBarModes.NAVIGATION_BACK);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			if (!mFromRegistration){
				getFragmentManager().popBackStack();
			}
			else{
				MainActivity.getInstance().showLoginProcess();
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@OnClick(R.id.buttonActivation)
	public void onActivationClicked(Button button){
		try{
			hideKeyboard();
			// The connection check runs first and short-circuits, so with no connection the form
			// is not validated and no field errors appear.
			if (WolleyApplication.getInstance().checkDataConnection(getActivity()) && validateForm()){
				JSONObject jso = new JSONObject();
				jso.put("Login", mTextPhoneNumber.getText().toString());
				jso.put("Pwd", mTextPassword.getText().toString());
				jso.put("Mcc", mTextCode.getText().toString());
				// Code carries the application's installation ID, not a value the user typed.
				jso.put("Code", WolleyApplication.getInstance().getInstallationID());
				
				// Progress is shown just before posting; onError and onCallCompleted hide it in
				// their finally blocks.
				showProgress();
				WolleyApplication.getInstance().getRestClient().doPostRequest(this, CalroTorURLManager.getActivationURL(), jso.toString());
			}
		}
		catch(Exception ex){
			// Hides progress in case the failure came after showProgress.
			hideProgress();
			Log.e("ActivationFragment", ex.getMessage());
		}
	}
	
	private boolean validateForm(){
		boolean bResult = true;
		try{
			// Old errors are cleared first so only the current check's error remains.
			mTextPhoneNumber.setError(null);
			mTextPassword.setError(null);
			mTextCode.setError(null);
			
			// Fields are checked in the order phone, password, code. The first empty one gets the
			// error and the focus, and the method returns, so at most one error shows at a time.
			if (WolleyUtils.isStringEmpty(mTextPhoneNumber.getText().toString())){
				mTextPhoneNumber.setError(getString(R.string.error_field_required));
				mTextPhoneNumber.requestFocus();
				return (false);
			}
			if (WolleyUtils.isStringEmpty(mTextPassword.getText().toString())){
				mTextPassword.setError(getString(R.string.error_field_required));
				mTextPassword.requestFocus();
				return (false);
			}
			if (WolleyUtils.isStringEmpty(mTextCode.getText().toString())){
				mTextCode.setError(getString(R.string.error_field_required));
				mTextCode.requestFocus();
				return (false);
			}
			
		}
		catch(Exception ex){
			Log.e("ActivationFragment", ex.getMessage());
			// bResult turns false only through an exception; the normal false results return early
			// above.
			bResult = false;
		}
		return (bResult);
	}
	
	@Override
	public void onError(int errorCode) {
		try{
			// errorCode is not passed on; the error handler gets a null item.
			WolleyUtils.handleServiceError(getActivity(), null);
		}
		catch(Exception ex){
			Log.e("ActivationFragment", ex.getMessage());
		}
		finally{
			hideProgress();
		}
	}

	@Override
	public void onCallCompleted(String result) {
		
		try{
		if (WolleyUtils.isStringEmpty(result)){
			// Returning inside try still runs the finally block, so progress is hidden even for an
			// empty reply.
			return;
		}
		
		// If parsing yields no object, the null check below sends the case to the else branch with
		// a null item.
		WbActivationItem activationItem = CalroTorModelsHelper.getObjectFromJSON(result, WbActivationItem.class);
		if (activationItem != null && activationItem.operationSuccessful()){
			
			boolean savedData = CalroTorPreferencesHelper.saveActivationData(activationItem);
			// Both saves run whatever the first one returns, and activation counts only if both
			// succeed.
			boolean savedOtp = CalroTorDataSaver.saveOTPData(activationItem.getOtps());
			
			if (savedData && savedOtp){
				CalroTorPreferencesHelper.setActivationDone(true);
				CalroTorPreferencesHelper.setLoginDone(true);
				WolleyUtils.showToastLong(getActivity(), R.string.activation_success_message);
				MainActivity.getInstance().showHome();
			}
			else{
				CalroTorPreferencesHelper.setActivationDone(false);
				WolleyUtils.handleServiceError(getActivity(), null);
			}
		}
		else{
			// An unsuccessful reply clears the activation flag and passes the parsed item,
			// possibly null, to the error handler.
			CalroTorPreferencesHelper.setActivationDone(false);
			WolleyUtils.handleServiceError(getActivity(), activationItem);
		}

		}
		catch(Exception ex){
			Log.e("ActivationFragment", ex.getMessage());
		}
		finally{
			hideProgress();
		}
		
	}

	
}

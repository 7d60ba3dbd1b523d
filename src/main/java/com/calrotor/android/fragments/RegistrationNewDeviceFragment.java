/*
 * Lets a user register on a new device. It fills a country-code spinner from a bundled
 * countries.json asset and pre-selects a code, pre-filling the phone field from the device's own
 * number when a prefix matches. It then validates the form and posts email, password, code, phone
 * and recovery code as JSON. The REST client answers through onError or onCallCompleted; on
 * success the registration flag is stored and a dialog leads on to an ActivationFragment. Views
 * must be injected before loadData and setupView run, and setRecoveryCode should be called before
 * the button is pressed so the request carries it.
 */
package com.calrotor.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.CountryItem;
import com.calrotor.android.models.WbRegistrationItem;
import com.calrotor.android.services.CalroTorRestClient;
import com.calrotor.android.utils.CalroTorModelsHelper;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RegistrationNewDeviceFragment extends BaseFragment implements CalroTorRestClient.ApiCallListener {

	/**
	 * Spinner position to pre-select; -1 means none, which setupView checks before calling
	 * setSelection.
	 */
	private Integer mDefaultCountryIndex = -1;
	private List<String> mCountryCodes;
	private String mRecoveryCode;

	@InjectView(R.id.spinnerCodes)
	Spinner mSpinnerCodes;
	@InjectView(R.id.buttonRegistration)
	Button mBtnRegistration;
	@InjectView(R.id.txtEmail)
	EditText mTextEmail;
	@InjectView(R.id.txtPassword)
	EditText mTextPassword;
	@InjectView(R.id.txtPhoneNumber)
	EditText mTextPhoneNumber;
	@InjectView(R.id.txtPhoneNumberConfirm)
	EditText mTextPhoneNumberConfirm;

	public String getRecoveryCode() {
		return mRecoveryCode;
	}
	public void setRecoveryCode(String mRecoveryCode) {
		this.mRecoveryCode = mRecoveryCode;
	}

	public RegistrationNewDeviceFragment(){};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = null;

		try
		{
			v = inflater.inflate(R.layout.fragment_registration_new_device, container, false);
			// Must run before loadData and setupView, which both use the injected fields. Any
			// failure is caught, so this may return a view with an unfilled spinner, or null if
			// inflate itself failed.
			ButterKnife.inject(this,v);
			setHasOptionsMenu(true);
			loadData();
			setupView();
		}

		catch(Exception e)
		{
			Log.e("RegistrationNewDeviceFragment", e.getMessage());
		}
		return v;
	}

	@Override
	public void onResume() {

		try
		{
			super.onResume();
			setActionBarMode(ActonBarModes.NAVIGATION_BACK);
		}
		catch(Exception e)
		{
			Log.e("RegistrationNewDeviceFragment", e.getMessage());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home navigates back, but the item is still passed on to the superclass and its result is
		// returned.
		if(item.getItemId()==android.R.id.home)
		{
			//show previous fragment
			goBack();
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadData() {

		try
		{
			// Cleared first so the field stays empty unless a country prefix is matched below.
			mTextPhoneNumber.setText("");
			String phoneNumber = WolleyUtils.getPhoneNumber(getActivity());

			String countryCodes = WolleyUtils.readAssetTextFile(getActivity(), "countries.json");
			CountryItem[] countryCodesArray = CalroTorModelsHelper.getObjectFromJSON(countryCodes, CountryItem[].class);

			mCountryCodes = new ArrayList<String>();

			// Entries with an empty spinner label are skipped, so positions follow the filtered
			// list; if several items are marked default, the last one wins.
			for (int i = 0; i < countryCodesArray.length; i++)
			{
				CountryItem item = countryCodesArray[i];
				String country = item.getCountryCodeForSpinner();
				if(!WolleyUtils.isStringEmpty(country))
				{
					mCountryCodes.add(country);
					if(item.isDefault())
						mDefaultCountryIndex = mCountryCodes.size() - 1;
				}
			}

			// A matching prefix overrides the default index. Example: entry "AB +12" splits into
			// "AB" and "+12"; a device number "+12555123" starts with "+12", so the field gets
			// "555123" and that entry's position is selected. Entries that don't split into
			// exactly two parts are ignored, and the first match stops the search.
			if(!WolleyUtils.isStringEmpty(phoneNumber))
			{
				//phone number found
				for(int i=0;i<mCountryCodes.size();i++)
				{
					String countryCode = mCountryCodes.get(i);
					String[] countryCodeArr = countryCode.split(" ");

					if(countryCodeArr != null && countryCodeArr.length == 2)
					{
						if(!WolleyUtils.isStringEmpty(countryCodeArr[1]))
						{
							if(phoneNumber.startsWith(countryCodeArr[1]))
							{
								//phone number contains country code
								//get phone number without country code
								phoneNumber = phoneNumber.substring(countryCodeArr[1].length());
								mDefaultCountryIndex = i;
								//set phone number input without country code
								mTextPhoneNumber.setText(phoneNumber);
								break;
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			Log.e("RegistrationNewDeviceFragment", e.getMessage());
		}
	}

	private void setupView() {

		try
		{
			// The adapter shows mCountryCodes as built by loadData, so loadData must run first.
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,mCountryCodes);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerCodes.setAdapter(spinnerArrayAdapter);

			// Passing false selects without animation; this is skipped when neither a default nor
			// a phone prefix was found.
			if(mDefaultCountryIndex >= 0)
				mSpinnerCodes.setSelection(mDefaultCountryIndex,false);
		}
		catch(Exception e)
		{
			Log.e("RegistrationNewDeviceFragment", e.getMessage());
		}
	}

	@OnClick(R.id.buttonRegistration)
	public void onRegistrationClicked(Button b)
	{
		try
		{
			hideKeyboard();
			// Nothing is sent without a data connection and a valid form; only then does the
			// progress indicator appear, and a thrown exception hides it again.
			if(WolleyApplication.getInstance().checkDataConnection(getActivity()))
			{
				if(validateForm())
				{
					// create json object with all user input
					JSONObject jso = new JSONObject();

					jso.put("Email", mTextEmail.getText().toString());
					jso.put("Pwd", mTextPassword.getText().toString());
					// Phc is the whole spinner label, not just the prefix part that loadData
					// matched on.
					jso.put("Phc", mSpinnerCodes.getSelectedItem().toString());
					jso.put("Phone", mTextPhoneNumber.getText().toString());
					// If no recovery code was set, JSONObject.put with null removes the key, so
					// Repcode is left out of the request.
					jso.put("Repcode", getRecoveryCode());

					//send web service
					showProgress();
					// The result arrives later on this fragment through onError or
					// onCallCompleted, and both hide the progress indicator.
					WolleyApplication.getInstance().getRestClient().doPostRequest(this, CalroTorURLManager.getRegistrationNewDeviceURL(), jso.toString());
				}
			}
		}
		catch(Exception e)
		{
			hideProgress();
			Log.e("RegistrationNewDeviceFragment", e.getMessage());
		}
	}

	private boolean validateForm() {

		// Fields are checked in order and only the first failure gets an error and focus; old
		// errors are cleared first so stale messages don't linger.
		boolean valid = false;

		try
		{
			mTextEmail.setError(null);
			mTextPassword.setError(null);
			mTextPhoneNumber.setError(null);
			mTextPhoneNumberConfirm.setError(null);

			if(WolleyUtils.isStringEmpty(mTextEmail.getText().toString()))
			{
				mTextEmail.setError(getString(R.string.error_field_required));
				mTextEmail.requestFocus();
			}
			else if(!WolleyUtils.isValidEmailAddress(mTextEmail.getText().toString()))
			{
				mTextEmail.setError(getString(R.string.error_invalid_email));
				mTextEmail.requestFocus();
			}
			else if(WolleyUtils.isStringEmpty(mTextPassword.getText().toString()))
			{
				mTextPassword.setError(getString(R.string.error_field_required));
				mTextPassword.requestFocus();
			}
			else if(WolleyUtils.isStringEmpty(mTextPhoneNumber.getText().toString()))
			{
				mTextPhoneNumber.setError(getString(R.string.error_field_required));
				mTextPhoneNumber.requestFocus();
			}
			else if(WolleyUtils.isStringEmpty(mTextPhoneNumberConfirm.getText().toString()))
			{
				mTextPhoneNumberConfirm.setError(getString(R.string.error_field_required));
				mTextPhoneNumberConfirm.requestFocus();
			}
			else if(mTextPhoneNumber.getText().toString().compareToIgnoreCase(mTextPhoneNumberConfirm.getText().toString())!=0)
			{
				mTextPhoneNumberConfirm.setError(getString(R.string.error_invalid_confirm_phone_number));
				mTextPhoneNumberConfirm.requestFocus();
			}
			else
				valid = true;
		}
		catch(Exception e)
		{
			valid = false;
			Log.e("RegistrationNewDeviceFragment", e.getMessage());
		}

		return valid;
	}

	@Override
	public void onError(int errorCode) {

		try
		{
			WolleyUtils.handleServiceError(getActivity(), null);
		}
		catch(Exception e)
		{
			Log.e("RegistrationNewDeviceFragment", e.getMessage());
		}
		finally
		{
			hideProgress();
		}
	}

	@Override
	public void onCallCompleted(String response) {

		try
		{
			// An empty response returns early, but finally still hides the progress indicator.
			if(WolleyUtils.isStringEmpty(response))
				return;

			WbRegistrationItem item = CalroTorModelsHelper.getObjectFromJSON(response, WbRegistrationItem.class);

			// Success sets the registration-done flag and waits for the user to press continue
			// before navigating. A null or failed item clears the flag and is passed to
			// handleServiceError.
			if(item != null && item.operationSuccessful())
			{
				CalroTorPreferencesHelper.setRegistrationDone(true);

				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setTitle(R.string.app_name);
				alert.setMessage(R.string.registration_new_device_success_message);
				alert.setPositiveButton(R.string.button_continue, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();
						handlePostRegistration();
					}
				});
				alert.show();
			}
			else
			{
				CalroTorPreferencesHelper.setRegistrationDone(false);
				WolleyUtils.handleServiceError(getActivity(), item);
			}
		}
		catch(Exception e)
		{
			Log.e("RegistrationNewDeviceFragment", e.getMessage());
		}
		finally
		{
			hideProgress();
		}
	}

	/**
	 * Hands an ActivationFragment marked as coming from registration to
	 * MainActivity.pushNavigationFragment.
	 */
	protected void handlePostRegistration() {

		try
		{
			ActivationFragment f = new ActivationFragment();
			f.setFromRegistration(true);
			MainActivity.getInstance().pushNavigationFragment(f);
		}
		catch(Exception e)
		{
			Log.e("RegistrationNewDeviceFragment", e.getMessage());
		}
	}
}

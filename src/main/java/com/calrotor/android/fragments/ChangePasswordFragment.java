/*
 * Screen for changing the account password: the user enters the current password, a new one and
 * its confirmation, while a strength bar follows the new one as it is typed. Pressing the change
 * button checks the data connection and the form, then posts the three values as JSON through the
 * app's REST client with this fragment as the listener. The reply arrives in onCallCompleted or
 * onError, and both hide the progress shown before the request; on success the fields are cleared
 * and a toast confirms the change.
 */
package com.calrotor.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.calrotor.android.R;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.WbResponseItem;
import com.calrotor.android.services.CalroTorRestClient;
import com.calrotor.android.utils.CalroTorModelsHelper;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;
import com.calrotor.android.widgets.PasswordStrengthBarView;

import org.json.JSONObject;

public class ChangePasswordFragment extends BaseFragment implements CalroTorRestClient.ApiCallListener{
	
	@InjectView(R.id.txtPassword)				EditText 		mTextPassword;
	@InjectView(R.id.txtPasswordNew)			EditText 		mTextPasswordNew;
	@InjectView(R.id.txtPasswordConfirm)		EditText 		mTextPasswordConfirm;
	@InjectView(R.id.pwdStrength)				PasswordStrengthBarView 	mPwdStrength;
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try
		{
			view = inflater.inflate(R.layout.fragment_change_password, container, false);
			ButterKnife.inject(this, view);
			setHasOptionsMenu(true);
			// Runs after inject so the fields are bound; clearing the new-password text here also
			// fires its watcher, so the strength bar starts from an empty password.
			setupView();
		}
		catch(Exception ex)
		{
			Log.e("ChangePasswordFragment", ex.getMessage());
		}
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		setActionBarMode(ActonBarModes.NAVIGATION_BACK);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
    	{
    		goBack();
    	}
		return super.onOptionsItemSelected(item);
	}
	
	private void setupView()
	{
		try
		{
			mTextPassword.setText("");
			mTextPasswordNew.setText("");
			mTextPasswordConfirm.setText("");
			mPwdStrength.setShowGuides(true);
			mPwdStrength.setStrengthRequirement(1);
		}
		catch(Exception ex)
		{
			Log.e("ChangePasswordFragment", ex.getMessage());
		}
	}
	
	@OnTextChanged(R.id.txtPasswordNew)
    protected void passwordChanged()
    {
		try
		{
			// Runs on each change to the new-password text, so when isValidPassword asks the bar
			// whether its requirement is met, the bar has already seen the latest text.
			mPwdStrength.setPassword(mTextPasswordNew.getText().toString());
		}
		catch(Exception ex)
		{
			Log.e("ChangePasswordFragment", ex.getMessage());
		}
    }
	
	
	@OnClick(R.id.buttonChangePassword)
    public void onChangeClicked(Button button) {
		try
		{
			hideKeyboard();
			// The && short-circuits: without a data connection validateForm never runs, so no
			// field errors are shown.
			if ((WolleyApplication.getInstance().checkDataConnection(this.getActivity())) && (validateForm()))
			{
				
				// Opwd, NewPwd and BisPwd carry the current password, the new one and its
				// confirmation, in that order.
				JSONObject jso = new JSONObject();
				jso.put("Opwd", mTextPassword.getText().toString());
				jso.put("NewPwd", mTextPasswordNew.getText().toString());
				jso.put("BisPwd", mTextPasswordConfirm.getText().toString());
				// onCallCompleted and onError both hide this progress in their finally blocks.
				showProgress();
				WolleyApplication.getInstance().getRestClient().doPostRequestAuth(this, CalroTorURLManager.getChangePasswordURL(), jso.toString());
			}
		}
		catch(Exception ex)
		{
			// Building the JSON or sending can fail after showProgress, so the progress is taken
			// down here.
			hideProgress();
			Log.e("ChangePasswordFragment", ex.getMessage());
		}
    }
	
	/**
	 * Returns true only when the password has at least 8 characters and the strength bar reports
	 * its requirement met. A 7-character password fails at the length check without consulting the
	 * bar, and any exception also gives false.
	 */
	private boolean isValidPassword(String password)
	{
		boolean result = false;
		try
		{
			// check the length of the password
			if (password.length() < 8)
			{
				return result;
			}
			boolean isValid = mPwdStrength.isStrengthRequirementMet();
			if (!isValid)
				return result;
			result = true;
		}
		catch(Exception ex)
		{
			Log.e("RegistrationFragment", ex.getMessage());
		}
		return result;
	}
	
	/**
	 * Checks the fields in a fixed order and stops at the first failure, putting an error on that
	 * field and focusing it. The order is: every field non-empty, then the current password at
	 * least 8 characters, then the new one through isValidPassword, then the confirmation equal to
	 * the new one. Errors from an earlier attempt are cleared first, so only the current failure
	 * shows.
	 */
	private boolean validateForm()
	{
		boolean result = true;
		try
		{
			mTextPassword.setError(null);
			mTextPasswordNew.setError(null);
			mTextPasswordConfirm.setError(null);

			if (WolleyUtils.isStringEmpty(mTextPassword.getText().toString()))
			{
				mTextPassword.setError(getString(R.string.error_field_required));
				mTextPassword.requestFocus();
				return false;
			}
			if (WolleyUtils.isStringEmpty(mTextPasswordNew.getText().toString()))
			{
				mTextPasswordNew.setError(getString(R.string.error_field_required));
				mTextPasswordNew.requestFocus();
				return false;
			}
			if (WolleyUtils.isStringEmpty(mTextPasswordConfirm.getText().toString()))
			{
				mTextPasswordConfirm.setError(getString(R.string.error_field_required));
				mTextPasswordConfirm.requestFocus();
				return false;
			}
			if (mTextPassword.getText().toString().length() < 8)
			{
				mTextPassword.setError(getString(R.string.error_short_password));
				mTextPassword.requestFocus();
				return false;
			}
			if (!isValidPassword(mTextPasswordNew.getText().toString()))
			{
				mTextPasswordNew.setError(getString(R.string.error_invalid_password));
				mTextPasswordNew.requestFocus();
				return false;
			}
			// Compared case-sensitively, so "Secret12" and "secret12" do not count as matching.
			if (!mTextPasswordNew.getText().toString().equals(mTextPasswordConfirm.getText().toString()))
			{
				mTextPasswordConfirm.setError(getString(R.string.error_invalid_confirm_password));
				mTextPasswordConfirm.requestFocus();
				return false;
			}
		}
		catch (Exception ex)
		{
			result = false;
			Log.e("ChangePasswordFragment", ex.getMessage());
		}
		return result;
	}

	@Override
	public void onError(int requestCode) {
		try
		{
			// No response item exists on this path, so null is passed.
			WolleyUtils.handleServiceError(getActivity(), null);
		}
		catch(Exception ex)
		{
			Log.e("ChangePasswordFragment", ex.getMessage());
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
			// An empty reply leaves the fields unchanged, and the finally block still hides the
			// progress.
			if (WolleyUtils.isStringEmpty(response))
				return;
			// A null parse result, or an item whose operation did not succeed, goes to
			// handleServiceError instead.
			WbResponseItem responseItem = CalroTorModelsHelper.getObjectFromJSON(response, WbResponseItem.class);
			if ((responseItem != null) && (responseItem.operationSuccessful()))
			{
				// the change password was successfully
				mTextPassword.setText("");
				mTextPasswordNew.setText("");
				mTextPasswordConfirm.setText("");
				WolleyUtils.showToastLong(getActivity(), R.string.change_password_success_message);
			}
			else
			{
				WolleyUtils.handleServiceError(getActivity(), responseItem);
			}
		}
		catch(Exception ex)
		{
			Log.e("ChangePasswordFragment", ex.getMessage());
		}
		finally
		{
			hideProgress();
		}
	}
	

}

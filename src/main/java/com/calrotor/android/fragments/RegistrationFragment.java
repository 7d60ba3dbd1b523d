/*
 * Registration screen that collects personal, contact and password data, checks it locally and
 * posts it as JSON to the registration URL. When the view is created it binds the views, builds
 * the country dial-code list from an asset file, and preselects a code from the device phone
 * number. The register button is enabled only while the license checkbox is checked. The REST
 * client reports back through onCallCompleted or onError; both record whether registration is done
 * and hide the progress indicator. On success, a dialog leads on to an ActivationFragment. Nearly
 * every method catches all exceptions and only logs them.
 */
package com.calrotor.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.activities.TOSActivity;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.CountryItem;
import com.calrotor.android.models.WbRegistrationItem;
import com.calrotor.android.services.CalroTorRestClient;
import com.calrotor.android.utils.CalroTorModelsHelper;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;
import com.calrotor.android.widgets.PasswordStrengthBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RegistrationFragment extends BaseFragment implements CalroTorRestClient.ApiCallListener {

	@InjectView(R.id.spinnerCodes)
	Spinner mSpinnerCodes;

	@InjectView(R.id.buttonRegistration)
	Button mBtnRegistration;

	@InjectView(R.id.txtLicenseLink)
	TextView mTextLic;

	@InjectView(R.id.checkbox_license)
	CheckBox mCbLicense;

	// UI references.
	@InjectView(R.id.txtName)
	EditText mTextName;

	@InjectView(R.id.txtSurname)
	EditText mTextSurname;

	@InjectView(R.id.txtCF)
	EditText mTextCF;

	@InjectView(R.id.txtEmail)
	EditText mTextEmail;

	@InjectView(R.id.txtEmailConfirm)
	EditText mTextEmailConfirm;

	@InjectView(R.id.txtPassword)
	EditText mTextPassword;

	@InjectView(R.id.txtPasswordConfirm)
	EditText mTextPasswordConfirm;

	@InjectView(R.id.txtPhoneNumber)
	EditText mTextPhoneNumber;

	@InjectView(R.id.txtPhoneNumberConfirm)
	EditText mTextPhoneNumberConfirm;

	@InjectView(R.id.pwdStrength)
	PasswordStrengthBarView mPwdStrength;

	/**
	 * Spinner items in spinner order, holding only non-empty codes, so any index stored in
	 * mDefaultCountryIndex refers to a spinner position.
	 */
	private List<String> mCountryCodes;

	/**
	 * -1 means no preselection; setupView selects an entry only when this is 0 or more.
	 */
	private Integer mDefaultCountryIndex = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		try {

			// The steps run in a fixed order: views must be injected before loadData writes
			// mTextPhoneNumber, and loadData must fill mCountryCodes before setupView builds the
			// adapter. If any step throws, the method returns whatever view was inflated so far,
			// or null if inflation failed.
			v = inflater.inflate(R.layout.fragment_registration, container, false);

			ButterKnife.inject(this, v);

			setHasOptionsMenu(true);

			loadData();
			setupView();

		} catch (Exception e) {
			Log.e("RegistrationFragment", e.getMessage());
		}
		return v;
	}

	/*
	 * Load data saved in asset file or from device services
	 */
	private void loadData() {
		try {
			// Cleared first so the field stays empty unless a dial prefix is matched below.
			mTextPhoneNumber.setText("");
			String pn = WolleyUtils.getPhoneNumber(getActivity());
			String f = WolleyUtils.readAssetTextFile(getActivity(), "countries.json");
			CountryItem[] countries = CalroTorModelsHelper.getObjectFromJSON(f, CountryItem[].class);
			mCountryCodes = new ArrayList<String>();
			for (int i = 0; i < countries.length; i++) {
				CountryItem item = countries[i];

				String code = item.getCountryCodeForSpinner();
				if (!WolleyUtils.isStringEmpty(code)) {
					mCountryCodes.add(code);
				}

				// The default is recorded as the last position in the filtered list, not in the
				// countries array. For example, countries [X with an empty code, Y marked default]
				// give mDefaultCountryIndex 0.
				if (item.isDefault() && !WolleyUtils.isStringEmpty(code)) {
					mDefaultCountryIndex = mCountryCodes.size() - 1;
				}
			}

			// A code is expected to be two space-separated parts whose second part is a dial
			// prefix. Given the entry "A +12" and the number "+125550100", the field gets
			// "5550100" and that entry becomes the default, overriding the asset default. The
			// first match in list order wins.
			if (!WolleyUtils.isStringEmpty(pn)) {
				for (int i = 0; i < mCountryCodes.size(); i++) {
					String[] parts = mCountryCodes.get(i).split(" ");
					if (parts != null && parts.length == 2 && !WolleyUtils.isStringEmpty(parts[1]) && pn.startsWith(parts[1])) {
						pn = pn.substring(parts[1].length());
						mDefaultCountryIndex = i;
						mTextPhoneNumber.setText(pn);
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.e("RegistrationFragment", e.getMessage());
		}
	}

	/*
	 * Prepare fragment UI components
	 */
	private void setupView() {
		try {
			// Set text for license agreement
			mTextLic.setText(Html.fromHtml(getActivity().getString(R.string.registration_tos)));
			// The HTML text is not link-clickable itself; the whole TextView instead opens
			// TOSActivity on click.
			mTextLic.setLinksClickable(false);
			mTextLic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// -- Show TOS activity
						Intent intent = new Intent(getActivity(), TOSActivity.class);
						WolleyUtils.pushActivity(getActivity(), intent);
					} catch (Exception e) {
						Log.e("RegistrationFragment", e.getMessage());
					}
				}
			});

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mCountryCodes);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
			mSpinnerCodes.setAdapter(spinnerArrayAdapter);
			// Passing false selects the entry without animation; with no default found, the
			// spinner keeps its own initial selection.
			if (mDefaultCountryIndex >= 0) mSpinnerCodes.setSelection(mDefaultCountryIndex, false);

			// -- Static setup
			mPwdStrength.setShowGuides(true);
			mPwdStrength.setStrengthRequirement(1);

		} catch (Exception ex) {
			Log.e("RegistrationFragment", ex.getMessage());
		}
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			setActionBarMode(BaseFragment.ActonBarModes.NAVIGATION_BACK);
			// Applies the same checkbox rule as checkLicenseChanged each time the fragment
			// resumes, so the button matches the box even when no checked-change event has fired.
			if (mCbLicense.isChecked()) {
				mBtnRegistration.setEnabled(true);
			} else {
				mBtnRegistration.setEnabled(false);
			}

		} catch (Exception e) {
			Log.e("RegistrationFragment", e.getMessage());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// goBack runs for the home/up item, but the item is still passed to super and its
			// result returned.
			this.goBack();
		}
		return super.onOptionsItemSelected(item);
	}

	@OnTextChanged(R.id.txtPassword)
	protected void passwordChanged() {
		try {
			// Runs on every keystroke in the password field, keeping the strength bar in step with
			// the typed text.
			mPwdStrength.setPassword(mTextPassword.getText().toString());
		} catch (Exception e) {
			Log.e("RegistrationFragment", e.getMessage());
		}
	}

	@OnCheckedChanged(R.id.checkbox_license)
	public void checkLicenseChanged() {
		try {
			if (mCbLicense.isChecked()) {
				mBtnRegistration.setEnabled(true);
			} else {
				mBtnRegistration.setEnabled(false);
			}
		} catch (Exception e) {
			Log.e("RegistrationFragment", e.getMessage());
		}
	}

	@OnClick(R.id.buttonRegistration)
	public void onRegistrationClicked(Button button) {
		try {
			hideKeyboard();

			// -- Check for data connection
			if (WolleyApplication.getInstance().checkDataConnection(getActivity())) {
				if (validateForm()) {
					JSONObject jso = new JSONObject();
					jso.put("Fname", mTextName.getText().toString());
					jso.put("Lname", mTextSurname.getText().toString());
					jso.put("Fcode", mTextCF.getText().toString());
					jso.put("Email", mTextEmail.getText().toString());
					jso.put("Pwd", mTextPassword.getText().toString());
					// The phone code sent is the spinner's full displayed string. If the spinner
					// has no items, getSelectedItem returns null and toString throws, which lands
					// in the catch below.
					jso.put("Phc", mSpinnerCodes.getSelectedItem().toString());
					jso.put("Ph", mTextPhoneNumber.getText().toString());

					// -- Show progress before sending the request
					showProgress();

					// --00: SUBMIT REGISTRATION REQUEST
					WolleyApplication.getInstance().getRestClient().doPostRequest(this, CalroTorURLManager.getRegistrationURL(), jso.toString());
				}
			}
		} catch (Exception e) {
			hideProgress();
			Log.e("RegistrationFragment", e.getMessage());
		}
	}

	private interface ProfileQuery {
		/**
		 * ADDRESS and IS_PRIMARY are the column positions of the two entries in PROJECTION, so
		 * reordering the array means renumbering them.
		 */
		String[] PROJECTION = { ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.IS_PRIMARY, };

		int ADDRESS = 0;

		int IS_PRIMARY = 1;
	}

	private boolean isValidPassword(String password) {
		boolean valid = false;
		try {
			// Length is the only rule: "abcdefg" (7 chars) fails and "abcdefgh" (8) passes. A null
			// password throws, which is logged, and false is returned.
			if (password.length() < 8) {
				return valid;
			}

			valid = true;
		} catch (Exception e) {
			Log.e("RegistrationFragment", e.getMessage());
		}
		return valid;
	}

	private boolean validateForm() {
		boolean valid = false;
		try {

			// Reset errors.
			mTextName.setError(null);
			// Every error is cleared first so a field fixed since the last attempt no longer shows
			// a stale message.
			mTextSurname.setError(null);
			mTextCF.setError(null);
			mTextEmail.setError(null);
			mTextEmailConfirm.setError(null);
			mTextPassword.setError(null);
			mTextPasswordConfirm.setError(null);
			mTextPhoneNumber.setError(null);
			mTextPhoneNumberConfirm.setError(null);

			// Checks run in a fixed order (name, surname, CF, email, password, phone) and stop at
			// the first failure, setting an error on that field and focusing it.
			if (WolleyUtils.isStringEmpty(mTextName.getText().toString())) {
				valid = false;
				mTextName.setError(getString(R.string.error_field_required));
				mTextName.requestFocus();
				return valid;
			}

			if (WolleyUtils.isStringEmpty(mTextSurname.getText().toString())) {
				valid = false;
				mTextSurname.setError(getString(R.string.error_field_required));
				mTextSurname.requestFocus();
				return valid;
			}

			if (WolleyUtils.isStringEmpty(mTextCF.getText().toString())) {
				valid = false;
				mTextCF.setError(getString(R.string.error_field_required));
				mTextCF.requestFocus();
				return valid;
			} else if (!WolleyUtils.validateCF(mTextCF.getText().toString().trim())) {
				valid = false;
				mTextCF.setError(getString(R.string.error_invalid_cf));
				mTextCF.requestFocus();
				return valid;
			}

			if (WolleyUtils.isStringEmpty(mTextEmail.getText().toString())) {
				valid = false;
				mTextEmail.setError(getString(R.string.error_field_required));
				mTextEmail.requestFocus();
				return valid;
			} else if (WolleyUtils.isStringEmpty(mTextEmailConfirm.getText().toString())) {
				valid = false;
				mTextEmailConfirm.setError(getString(R.string.error_field_required));
				mTextEmailConfirm.requestFocus();
				return valid;
			} else if (mTextEmail.getText().toString().compareToIgnoreCase(mTextEmailConfirm.getText().toString()) != 0) {
				valid = false;
				mTextEmailConfirm.setError(getString(R.string.error_invalid_confirm_email));
				mTextEmailConfirm.requestFocus();
				return valid;
			} else if (!WolleyUtils.isValidEmailAddress(mTextEmail.getText().toString())) {
				valid = false;
				mTextEmail.setError(getString(R.string.error_invalid_email));
				mTextEmail.requestFocus();
				return valid;
			}

			if (WolleyUtils.isStringEmpty(mTextPassword.getText().toString())) {
				valid = false;
				mTextPassword.setError(getString(R.string.error_field_required));
				mTextPassword.requestFocus();
				return valid;
			} else if (WolleyUtils.isStringEmpty(mTextPasswordConfirm.getText().toString())) {
				valid = false;
				mTextPasswordConfirm.setError(getString(R.string.error_field_required));
				mTextPasswordConfirm.requestFocus();
				return valid;
			} else if (!isValidPassword(mTextPassword.getText().toString())) {
				valid = false;
				mTextPassword.setError(getString(R.string.error_invalid_password));
				mTextPassword.requestFocus();
				return valid;
			} else if (mTextPassword.getText().toString().compareTo(mTextPasswordConfirm.getText().toString()) != 0) {
				valid = false;
				mTextPasswordConfirm.setError(getString(R.string.error_invalid_confirm_password));
				mTextPasswordConfirm.requestFocus();
				return valid;
			}

			if (WolleyUtils.isStringEmpty(mTextPhoneNumber.getText().toString())) {
				valid = false;
				mTextPhoneNumber.setError(getString(R.string.error_field_required));
				mTextPhoneNumber.requestFocus();
				return valid;
			} else if (WolleyUtils.isStringEmpty(mTextPhoneNumberConfirm.getText().toString())) {
				valid = false;
				mTextPhoneNumberConfirm.setError(getString(R.string.error_field_required));
				mTextPhoneNumberConfirm.requestFocus();
				return valid;
			} else if (mTextPhoneNumber.getText().toString().compareToIgnoreCase(mTextPhoneNumberConfirm.getText().toString()) != 0) {
				valid = false;
				mTextPhoneNumberConfirm.setError(getString(R.string.error_invalid_confirm_phone_number));
				mTextPhoneNumberConfirm.requestFocus();
				return valid;
			}

			// Reached only when every check has passed; an exception at any point leaves the
			// result false.
			valid = true;

		} catch (Exception e) {
			valid = false;
			Log.e("RegistrationFragment", e.getMessage());
		}
		return valid;
	}

	@Override
	public void onError(int errorCode) {
		try {
			// -- Mark service as not successfull
			CalroTorPreferencesHelper.setRegistrationDone(false);
			// -- Handle Register error response
			WolleyUtils.handleServiceError(getActivity(), null);
		} catch (Exception e) {
			Log.e("RegistrationFragment", e.getMessage());
		} finally {
			hideProgress();
		}
	}

	@Override
	public void onCallCompleted(String response) {
		try {
			// An empty response returns without changing the registration flag, but the finally
			// block still hides progress.
			if (WolleyUtils.isStringEmpty(response)) {
				return;
			}

			WbRegistrationItem item = CalroTorModelsHelper.getObjectFromJSON(response, WbRegistrationItem.class);
			// Success requires both a parsed item and operationSuccessful; any other case clears
			// the flag and hands the item, possibly null, to handleServiceError.
			if (item != null && item.operationSuccessful()) {

				// -- Mark registration successfull
				CalroTorPreferencesHelper.setRegistrationDone(true);

				// -- Handle Register success response
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setTitle(R.string.app_name);
				alert.setMessage(R.string.registration_success_message);
				alert.setPositiveButton(R.string.button_continue, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// Navigation to activation happens only after the user taps continue, not
						// as soon as the response arrives.
						handlePostRegistration();
					}
				});
				alert.show();
			} else {
				CalroTorPreferencesHelper.setRegistrationDone(false);
				// -- Handle Register error response
				WolleyUtils.handleServiceError(getActivity(), item);
			}
		} catch (Exception e) {
			Log.e("RegistrationFragment", e.getMessage());
		} finally {
			hideProgress();
		}
	}

	protected void handlePostRegistration() {
		try {
			// The activation screen is told it was reached from registration, then pushed through
			// MainActivity's static instance.
			ActivationFragment f = new ActivationFragment();
			f.setFromRegistration(true);
			MainActivity.getInstance().pushNavigationFragment(f);
		} catch (Exception e) {
			Log.e("RegistrationFragment", e.getMessage());
		}
	}
}

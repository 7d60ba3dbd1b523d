/*
 * Lets the user pick a PIN by typing it twice, then saves a hash of it as the operative PIN.
 * onCreateView inflates the layout and binds the fields through ButterKnife. onConfirmClicked then
 * runs validateForm first, and it shows the yes/cancel dialog only when every check passes. Only a
 * yes tap writes the hashed PIN through the preferences helper and navigates back. Exceptions in
 * each step are logged, not rethrown.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.calrotor.android.R;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.WolleyUtils;

public class PINSetFragment extends BaseFragment {

	//region UI Objects
	@InjectView(R.id.txtPINHint)
	TextView mtxtMsg;
	@InjectView(R.id.buttonConfirm)
	Button mButtonConfirm;
	@InjectView(R.id.txtPIN)
	EditText mtxtPIN;
	@InjectView(R.id.txtPINConfirm)
	EditText mtxtPINConfirm;
	
	//endregion

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stays null if inflation throws, and that null is what gets returned.
		View v = null;
		try{
			v = inflater.inflate(R.layout.fragment_pinset, container, false);
			// Binding has to follow inflation so that the fields point at this layout's views.
			ButterKnife.inject(this, v);
			
			setHasOptionsMenu(true);
			setupPage();
		}
		catch (Exception ex) {
			Log.e("PINSetFragment", ex.getMessage());
		}
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		setActionBarMode(ActonBarModes.NAVIGATION_BACK);
	}
	
	
	//region OPTIONS MENU
	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		  
		    // The home arrow pops the back stack, but the method still returns whatever super
		    // reports.
		    if (item.getItemId() == android.R.id.home) {
		        getFragmentManager().popBackStack();
		    }
		   
		    return super.onOptionsItemSelected(item);
		}

	//endregion
	
	//region PAGE HELPER
		private void setupPage() {
			
		}
	//endregion
	
	//region EVENTS
	@OnClick(R.id.buttonConfirm) 
	public void onConfirmClicked(Button btn) {

		try {

			if (validateForm()) {
				hideKeyboard();

				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.app_name)
						.setMessage(R.string.msg_confirm_set_pin)
						.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The PIN text is read when yes is tapped, and only its hash is
								// stored, never the plain digits.
								CalroTorPreferencesHelper.setOperativePIN(WolleyUtils.getHashedString(mtxtPIN.getText().toString()));
								dialog.dismiss();
								goBack();
							}
						})
						.setNegativeButton(R.string.button_cancel, null)
						.show();
			}

		}
		catch (Exception ex) {
			Log.e("PINSetFragment", ex.getMessage());
		}
	}
	//endregion
	
	//region Validations
	private boolean validateForm() {
        // Stays false unless the whole chain of checks passes. The checks run in order, and the
        // first failure marks its field and takes focus, so only one error shows at a time.
        boolean res = false;
		try {
            // Errors from an earlier attempt are cleared first, so a field that is now valid does
            // not keep its old error.
            mtxtPIN.setError(null);
            mtxtPINConfirm.setError(null);

            if (WolleyUtils.isStringEmpty(mtxtPIN.getText().toString())) {
                mtxtPIN.setError(getString(R.string.error_field_required));
                mtxtPIN.requestFocus();
            }
            else  if ((mtxtPIN.getText().length() < 3) || (mtxtPIN.getText().length() > 5)){
                mtxtPIN.setError(String.format(getString(R.string.error_invalid_pin_length), 3, 5));
                mtxtPIN.requestFocus();
            }
            else if (WolleyUtils.isStringEmpty(mtxtPINConfirm.getText().toString())) {
                mtxtPINConfirm.setError(getString(R.string.error_field_required));
                mtxtPINConfirm.requestFocus();
            }
            else if (mtxtPIN.getText().toString().compareToIgnoreCase(mtxtPINConfirm.getText().toString()) != 0){
                mtxtPINConfirm.setError(getString(R.string.error_invalid_confirm_pin));
                mtxtPINConfirm.requestFocus();
            }
			else {
                res = true;
            }
		}
		catch (Exception ex) {
			Log.e("PINSetFragment", ex.getMessage());
		}
		
		return res;
    }
	//endregion
}

/*
 * Lets the user remove the stored operative PIN after entering it. A confirm click runs
 * validateForm; if the entry passes, a yes/cancel dialog appears, and yes stores an empty string
 * as the operative PIN and goes back.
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

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.calrotor.android.R;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.WolleyUtils;

public class PINDeleteFragment extends BaseFragment {
	
	@InjectView(R.id.txtPIN) EditText mtxtPIN;
	@InjectView(R.id.buttonConfirm) Button mButtonConfirm;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;
	    try {
	    	rootView = inflater.inflate(R.layout.fragment_pindelete, container, false);
	    	ButterKnife.inject(this, rootView);
	    	
	    	setHasOptionsMenu(true);
	    	
	    } catch (Exception ex) {
	    	Log.e("PINDeleteFragment", ex.getMessage());
	    }
	    
	    return rootView;	    
	}
	
	@Override
    public void onResume() {
    	super.onResume();
    	setActionBarMode(ActonBarModes.NAVIGATION_BACK);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home pops the back stack, and the item is still passed on to BaseFragment, which
		// supplies the return value.
		if(item.getItemId() == android.R.id.home) {
	        getFragmentManager().popBackStack();
        }
		return super.onOptionsItemSelected(item);
	}
	
	@OnClick(R.id.buttonConfirm)
	public void onConfirmClicked(Button button) {
		try{
			if(validateForm()){
				hideKeyboard();	
				new AlertDialog.Builder(getActivity())
	            .setTitle(R.string.app_name)
	            .setMessage(R.string.msg_confirm_delete_pin)
	            .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {                                                      
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	// Deletion saves an empty string in place of the stored PIN and goes
	                	// straight back, with no success dialog, unlike PINChangeFragment.
	                	CalroTorPreferencesHelper.setOperativePIN("");
	                	dialog.dismiss();
	                	goBack();
	                }
	            })
	            .setNegativeButton(R.string.button_cancel, null)
	            .show();
			}
		} catch (Exception ex) {
	    	Log.e("PINDeleteFragment", ex.getMessage());
	    }
	}
	
	/**
	 * Returns true only when the field is non-empty, is 3 to 5 characters long and, after
	 * getHashedString, equals the stored PIN ignoring case. The first failing check marks and
	 * focuses the field and returns false.
	 */
	private boolean validateForm() {
		boolean result = false;
		
		try{
			//Reset
			mtxtPIN.setError(null);
			
			//Validate control
			if(WolleyUtils.isStringEmpty(mtxtPIN.getText().toString())){
				mtxtPIN.setError(getString(R.string.error_field_required));
				mtxtPIN.requestFocus();
				return result;
			}
			
			// For example, "1234" passes this check, while "12" and "123456" do not.
			if(mtxtPIN.getText().length() < 3 || mtxtPIN.getText().length() > 5){
				mtxtPIN.setError(String.format(getString(R.string.error_invalid_pin_length), 3, 5));
				mtxtPIN.requestFocus();
				return result;
			}
			
			// The comparison is done in hashed form, the same form in which PINChangeFragment
			// saves the PIN with setOperativePIN.
			if(WolleyUtils.getHashedString(mtxtPIN.getText().toString()).compareToIgnoreCase(CalroTorPreferencesHelper.getOperativePIN()) != 0){
				mtxtPIN.setError(getString(R.string.error_invalid_confirm_delete_pin));
				mtxtPIN.requestFocus();
				return result;
			}
			
			result = true;
		} catch (Exception ex) {
	    	Log.e("PINDeleteFragment", ex.getMessage());
	    }
	    	    
	    return result;	    
	}
	
}

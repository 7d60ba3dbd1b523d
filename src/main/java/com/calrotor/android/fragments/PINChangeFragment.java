/*
 * Lets the user replace the stored operative PIN after entering the current one. A confirm click
 * runs validateForm, which checks the fields one at a time. Only when every check passes does a
 * yes/cancel dialog appear. Yes passes the new PIN through WolleyUtils.getHashedString, stores it
 * with CalroTorPreferencesHelper, then shows a success dialog whose button goes back.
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

public class PINChangeFragment extends BaseFragment {
	
	@InjectView(R.id.txtOldPIN) EditText mtxtOldPIN;
	@InjectView(R.id.txtPIN) EditText mtxtPIN;
	@InjectView(R.id.txtPINConfirm) EditText mtxtPINConfirm;
	@InjectView(R.id.buttonConfirm) Button mButtonConfirm;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;
	    try {
	    	rootView = inflater.inflate(R.layout.fragment_pinchange, container, false);
	    	ButterKnife.inject(this, rootView);
	    	
	    	setHasOptionsMenu(true);
	    	
	    } catch (Exception ex) {
	    	Log.e("PINChangeFragment", ex.getMessage());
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
		// Home pops the back stack, but the item is still passed to BaseFragment, which supplies
		// the return value.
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
	            .setMessage(R.string.msg_confirm_change_pin)
	            .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {                                                      
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	// The new PIN is read from mtxtPIN when yes is tapped, so the text stored
	                	// is what the field holds at that moment.
	                	CalroTorPreferencesHelper.setOperativePIN(WolleyUtils.getHashedString(mtxtPIN.getText().toString()));
	                	dialog.dismiss();
	                	showSuccess();
	                }
	            })
	            .setNegativeButton(R.string.button_cancel, null)
	            .show();
			}
		} catch (Exception ex) {
	    	Log.e("PINChangeFragment", ex.getMessage());
	    }
	}
	
	private void showSuccess()
	{
		try{
			new AlertDialog.Builder(getActivity())
	        .setTitle(R.string.app_name)
	        .setMessage(R.string.message_pin_changed)
	        .setNeutralButton(R.string.button_continue, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	            	goBack();
	            }
	        })
	        .show();	
		}catch (Exception ex) {
	    	Log.e("PINChangeFragment", ex.getMessage());
	    }
	}
	
	/**
	 * Stops at the first failing check, sets an error on that field, focuses it and returns false;
	 * any exception also gives false. The checks cover the old PIN, then the new PIN, then the
	 * confirmation.
	 */
	private boolean validateForm() {
		boolean result = false;
		
		try{
			//Reset
			mtxtOldPIN.setError(null);
			mtxtPIN.setError(null);
			mtxtPINConfirm.setError(null);
			
			//Validate control
			if(WolleyUtils.isStringEmpty(mtxtOldPIN.getText().toString())){
				mtxtOldPIN.setError(getString(R.string.error_field_required));
				mtxtOldPIN.requestFocus();
				return result;
			}
			
			// Length must be 3 to 5 characters inclusive: "123" and "12345" pass, while "12" and
			// "123456" fail. The 3 and 5 fill the placeholders of the error text.
			if(mtxtOldPIN.getText().length() < 3 || mtxtOldPIN.getText().length() > 5){
				mtxtOldPIN.setError(String.format(getString(R.string.error_invalid_pin_length), 3, 5));
				mtxtOldPIN.requestFocus();
				return result;
			}
			
			// The entered old PIN goes through getHashedString and is compared, ignoring case,
			// with the stored value, because setOperativePIN below stores the PIN in that form.
			if(WolleyUtils.getHashedString(mtxtOldPIN.getText().toString()).compareToIgnoreCase(CalroTorPreferencesHelper.getOperativePIN()) != 0){
				mtxtOldPIN.setError(getString(R.string.error_invalid_confirm_delete_pin));
				mtxtOldPIN.requestFocus();
				return result;
			}
			
			if(WolleyUtils.isStringEmpty(mtxtPIN.getText().toString())){
				mtxtPIN.setError(getString(R.string.error_field_required));
				mtxtPIN.requestFocus();
				return result;
			}
			
			if(mtxtPIN.getText().length() < 3 || mtxtPIN.getText().length() > 5){
				mtxtPIN.setError(String.format(getString(R.string.error_invalid_pin_length), 3, 5));
				mtxtPIN.requestFocus();
				return result;
			}
			
			if(WolleyUtils.isStringEmpty(mtxtPINConfirm.getText().toString())){
				mtxtPINConfirm.setError(getString(R.string.error_field_required));
				mtxtPINConfirm.requestFocus();
				return result;
			}
			
			// Compares the new PIN and its confirmation as plain text. The confirmation's length
			// needs no separate check, since it must equal the new PIN, whose length was already
			// checked.
			if(mtxtPIN.getText().toString().compareToIgnoreCase(mtxtPINConfirm.getText().toString()) != 0){
				mtxtPINConfirm.setError(getString(R.string.error_invalid_confirm_pin));
				mtxtPINConfirm.requestFocus();
				return result;
			}
			
			
			result = true;
		} catch (Exception ex) {
	    	Log.e("PINChangeFragment", ex.getMessage());
	    }
	    	    
	    return result;	    
	}
	
}

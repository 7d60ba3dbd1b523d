/*
 * Full-screen dialog under the AppTheme style that holds an optional listener for a terms answer.
 * The listener is only stored and handed back by the accessor pair here, so code that shows the
 * dialog sets or reads it.
 */
package com.calrotor.android.dialogs;

import android.app.Dialog;
import android.content.Context;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class MerchantTOSDialog extends Dialog{
	
	public interface MerchantTOSDialogSelectedListener{
		void OnTosAccepted(boolean accepted);
	}
	
	private MerchantTOSDialogSelectedListener mListener;
	
	public MerchantTOSDialogSelectedListener getMerchantTOSDialogSelectedListener(){
		return (mListener);
	}
	
	public void setMerchantTOSDialogSelectedListener(MerchantTOSDialogSelectedListener listener){
		mListener = listener;
	}	
	
	
	/**
	 * Content is set before ButterKnife.inject so that any views the injection looks up already
	 * exist in the window.
	 */
	public MerchantTOSDialog(Context ctx){
		super(ctx,R.style.AppTheme);
		this.setContentView(R.layout.simple_progress);
		ButterKnife.inject(this);
		
	}
}

/*
 * Dialog that shows the simple_progress layout under the AppTheme_Dialog style, with no state or
 * behaviour beyond that content.
 */
package com.calrotor.android.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.calrotor.android.R;

public class SimpleProgressDialog extends Dialog{

	public SimpleProgressDialog(Context ctx){
		super(ctx,R.style.AppTheme_Dialog);	
		setContentView(R.layout.simple_progress);
	}
}

/*
 * Reuses ContractFragment's layout and URL hooks to show fragment_webview_full pointed at the
 * reset-password URL.
 */
package com.calrotor.android.fragments;

import com.calrotor.android.R;
import com.calrotor.android.utils.CalroTorURLManager;

public class ForgetPasswordFragment extends ContractFragment
{
    protected void setupLayoutFragment()
    {
    	setLayoutFragment(R.layout.fragment_webview_full);
    }
    
    protected void setupURL()
    {
    	setURL(CalroTorURLManager.getResetPasswordURL());
    }
}

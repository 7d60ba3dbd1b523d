/*
 * Binds TokenizzazioneInfoFragment by first running ContractFragment's injector for the inherited
 * views, then the title text and the close button. reset clears in the same order, parent fields
 * first.
 */
package com.calrotor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrotor.android.R;

public class TokenizzazioneInfoFragment$$ViewInjector
{
	public static void inject(ButterKnife.Finder finder, final TokenizzazioneInfoFragment target, Object source)
	{
		ContractFragment$$ViewInjector.inject(finder, target, source);

		View view;
		view = finder.findRequiredView(source, R.id.txtContractTitle, "field 'mTxtTitle'");
		target.mTxtTitle = (TextView) view;
		view = finder.findRequiredView(source, R.id.buttonTokenInfoClose, "method 'onOkClicked'");
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View p0)
			{
				target.onOkClicked((Button) p0);
			}
		});
	}

	public static void reset(TokenizzazioneInfoFragment target)
	{
		ContractFragment$$ViewInjector.reset(target);
		target.mTxtTitle = null;
	}
}

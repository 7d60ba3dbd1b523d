/*
 * Paged tutorial dialog. The constructor wires a TutorialPagerAdapter into the ViewPager and a
 * circle indicator. The adapter calls back into this dialog when a page button is pressed, and
 * presses on the last page go to an optional TutorialDialogClickListener before the dialog
 * dismisses itself. Every dismissal through dismiss() records in preferences that the tutorial has
 * been shown.
 */
package com.calrotor.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.viewpagerindicator.CirclePageIndicator;
import com.calrotor.android.R;
import com.calrotor.android.adapters.TutorialPagerAdapter;
import com.calrotor.android.utils.CalroTorPreferencesHelper;

public class TutorialDialog extends Dialog implements TutorialPagerAdapter.OnPageButtonClickListener{
	
	@InjectView(R.id.pagerTutorial)
	ViewPager mPager;

	@InjectView(R.id.indicator)
	CirclePageIndicator mIndicator;
	
	private TutorialDialogClickListener mTutorialDialogClickListener;
	
	public void setTutorialDialogClickListener(TutorialDialogClickListener listener){
		mTutorialDialogClickListener = listener;
	}
	
	private TutorialPagerAdapter mAdapter;
	
	
	public TutorialDialog(Context ctx){
		super(ctx,R.style.AppTheme_Dialog);
		// Any failure during setup is only logged, so the dialog can still be shown with an empty
		// or partly wired pager.
		try{
			setContentView(R.layout.dialog_tutorial);
			// Must follow setContentView: injection looks up mPager and mIndicator in the window
			// content.
			ButterKnife.inject(this);

			mAdapter = new TutorialPagerAdapter(ctx);
			mAdapter.setOnPageButtonClickListener(this);
			mPager.setAdapter(mAdapter);
			mIndicator.setPageColor(ctx.getResources().getColor(R.color.gray_light_color));
			mIndicator.setFillColor(ctx.getResources().getColor(R.color.blue_color));
			// setAdapter runs first because the indicator's setViewPager needs a pager that
			// already has an adapter.
			mIndicator.setViewPager(mPager);
			
		}	
		catch(Exception ex){
			Log.e("TutorialDialog", ex.getMessage());
		}
	}
	
	
	/**
	 * The shown flag is written before the window closes, whichever button path led here.
	 */
	@Override
	public void dismiss(){
		CalroTorPreferencesHelper.setTutorialShown(true);
		super.dismiss();
	}
	
	
	@Override
	public void onPageButtonClicked(int currentPage) {
		try{
			// Only the last page reacts. With four pages only currentPage 3 passes, and presses on
			// earlier pages do nothing.
			if (currentPage == mAdapter.getCount() -1){
				if (mTutorialDialogClickListener != null){
					// Setting the flag here, before the listener runs, lets the listener already
					// see the tutorial as shown; dismiss() below sets it again.
					CalroTorPreferencesHelper.setTutorialShown(true);
					mTutorialDialogClickListener.onCloseButtonClicked();					
				}
				dismiss();
			}
		}
		catch(Exception ex){
			Log.e("TutorialDialog", ex.getMessage());
		}
	}
	
	@Override
	public void onPageRegistrationButtonClicked(int currentPage) {
		try{
			// Same last-page rule. On this path the flag is written only by dismiss(), after the
			// listener has returned.
			if (currentPage == mAdapter.getCount() -1){
				if (mTutorialDialogClickListener != null){
					mTutorialDialogClickListener.onRegistrationButtonClicked();					
				}
				dismiss();
			}
		}
		catch(Exception ex){
			Log.e("TutorialDialog", ex.getMessage());
		}
	}
	
	
	public interface TutorialDialogClickListener{
		void onCloseButtonClicked();
		void onRegistrationButtonClicked();
	}

}

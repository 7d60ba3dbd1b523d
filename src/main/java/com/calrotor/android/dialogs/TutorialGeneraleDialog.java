/*
 * Second paged tutorial dialog that reuses the dialog_tutorial layout with a
 * TutorialGeneralePagerAdapter. Page-button presses from the adapter are forwarded, on the last
 * page only, to an optional TutorialGeneraleDialogClickListener, and then the dialog closes.
 * Unlike TutorialDialog, neither its buttons nor dismiss() write anything to preferences.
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
import com.calrotor.android.adapters.TutorialGeneralePagerAdapter;

public class TutorialGeneraleDialog extends Dialog implements TutorialGeneralePagerAdapter.OnPageButtonClickListener{
	
	@InjectView(R.id.pagerTutorial)
	ViewPager mPager;

	@InjectView(R.id.indicator)
	CirclePageIndicator mIndicator;
	
	private TutorialGeneraleDialogClickListener mTutorialDialogClickListener;
	/**
	 * Holds the context passed to the constructor.
	 */
	Context mContext;

	public void setTutorialDialogClickListener(TutorialGeneraleDialogClickListener listener){
		mTutorialDialogClickListener = listener;
	}
	
	private TutorialGeneralePagerAdapter mAdapter;
	
	
	public TutorialGeneraleDialog(Context ctx){
		super(ctx,R.style.AppTheme_Dialog);
		// Exceptions during setup are only logged. The dialog then exists with whatever parts were
		// wired before the failure.
		try{
			setContentView(R.layout.dialog_tutorial);
			
			mContext = ctx;
			ButterKnife.inject(this);
			setupActionBar();
			mAdapter = new TutorialGeneralePagerAdapter(ctx);
			mAdapter.setOnPageButtonClickListener(this);
			mPager.setAdapter(mAdapter);
			mIndicator.setPageColor(ctx.getResources().getColor(R.color.gray_light_color));
			mIndicator.setFillColor(ctx.getResources().getColor(R.color.blue_color));
			// The indicator is attached last because it needs a pager that already has its
			// adapter.
			mIndicator.setViewPager(mPager);
			
		}	
		catch(Exception ex){
			Log.e("TutorialGeneraleDialog", ex.getMessage());
		}
	}
	
	private void setupActionBar(){
		

	}
	
	/**
	 * Only delegates; no tutorial-shown flag is stored for this dialog.
	 */
	@Override
	public void dismiss(){
		super.dismiss();
	}
	
	
	@Override
	public void onPageButtonClicked(int currentPage) {
		try{
			// A press counts only on the last page. For an adapter of 5 pages, currentPage must be
			// 4, and the listener runs before the dialog is dismissed.
			if (currentPage == mAdapter.getCount() -1){
				if (mTutorialDialogClickListener != null){
					mTutorialDialogClickListener.onCloseButtonClicked();					
				}
				dismiss();
			}
		}
		catch(Exception ex){
			Log.e("TutorialGeneraleDialog", ex.getMessage());
		}
	}
	
	@Override
	public void onPageRegistrationButtonClicked(int currentPage) {
		try{
			// Registration presses follow the same last-page rule and close the dialog even when
			// no listener is set.
			if (currentPage == mAdapter.getCount() -1){
				if (mTutorialDialogClickListener != null){
					mTutorialDialogClickListener.onRegistrationButtonClicked();					
				}
				dismiss();
			}
		}
		catch(Exception ex){
			Log.e("TutorialGeneraleDialog", ex.getMessage());
		}
	}
	
	
	public interface TutorialGeneraleDialogClickListener{
		void onCloseButtonClicked();
		void onRegistrationButtonClicked();
	}

}

/*
 * Card-association screen. The name, number, expiry and CVV fields of the inflated form are handed
 * to a CardView so the card picture follows them. Focus changes on those fields turn the card back
 * to its front once none of them is focused. The associate button clears focus from all four
 * fields, which drives that same focus handler.
 */
package com.calrotor.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import br.com.zynger.cardview.CardView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.calrotor.android.R;

public class AssociaCartaFragment extends BaseFragment{

	
	@InjectView(R.id.creditCardView)
	CardView mCrediCardView;
	
	@InjectView(R.id.txtNumber)
	EditText mTextNumber;
	
	@InjectView(R.id.txtName)
	EditText mTextName;
	
	@InjectView(R.id.txtExpirationDate)
	EditText mTextExpirationDate;
	
	@InjectView(R.id.txtCVV)
	EditText mTextCVV;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		try{
			v = inflater.inflate(R.layout.fragment_associa_carta, container, false);
			ButterKnife.inject(this, v);
			setHasOptionsMenu(true);
			// Runs after injection because setupPage uses the injected views.
			setupPage();
		}
		catch (Exception ex){
			Log.e("AssociaCartaFragment", ex.getMessage());
		}		
		return (v);
	}

	@Override
	public void onResume() {
		super.onResume();
		setActionBarMode(ActonBarModes.NAVIGATION_BACK);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			// The up arrow returns to the previous screen by popping the back stack.
			getFragmentManager().popBackStack();
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	private void setupPage(){
		try{
			
			mCrediCardView.setValidThruText("valida", "fino");
			mCrediCardView.setMonthYearText("MESE/ANNO");
			
			// Connects each input to its place on the card view.
			mCrediCardView.setNameTextInput(mTextName);
			mCrediCardView.setNumberTextInput(mTextNumber);
			mCrediCardView.setExpirationTextInput(mTextExpirationDate);
			mCrediCardView.setCvvTextInput(mTextCVV);
		}
		catch(Exception ex){
			Log.e("AssociaCartaFragment", ex.getMessage());
		}
		
	}
	
	@OnFocusChange({R.id.txtNumber,R.id.txtName,R.id.txtExpirationDate,R.id.txtCVV})
	protected void creditCardFormFocusChange(){
		try{
			// All four fields must lack focus. Moving from number to name leaves name focused, so
			// the card keeps its current face; leaving the form entirely turns the card to its
			// front if it shows the back.
			if (!mTextNumber.hasFocus() && !mTextName.hasFocus() && !mTextExpirationDate.hasFocus() && !mTextCVV.hasFocus()){
				if (!mCrediCardView.isShowingFront())
					mCrediCardView.toggleCardFace();
			}
		}
		catch(Exception ex){
			Log.e("AssociaCartaFragment", ex.getMessage());
		}
	}
	
	@OnClick(R.id.buttonAssociaCarta)
	protected void onAssociaClicked(Button button){
		try{
			// Clearing focus on every field fires the shared focus handler, which can then find no
			// field focused and turn the card to its front.
			mTextName.clearFocus();
			mTextNumber.clearFocus();
			mTextExpirationDate.clearFocus();
			mTextCVV.clearFocus();
		}
		catch(Exception ex){
			Log.e("AssociaCartaFragment", ex.getMessage());
		}
	}
	
}

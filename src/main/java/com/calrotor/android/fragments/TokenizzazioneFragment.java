/*
 * Shows the card linked for token payments, first from stored preferences and then from the
 * service, and lets the user link, change or delete it or open an info page. When options are
 * enabled, the user can also switch scope between ricarica (0) and acquisti (1). mData is the
 * shared state: loadData and tokenDownloaded set it, and bindData renders it after reset has put
 * the view into the no-card state. Each remote call first checks isActionAllowedForCurrentUser and
 * the data connection, then runs through CalroTorRedeemManager. Each success callback ends with
 * bindData and hideProgress, so the screen matches mData after the reply. Every step catches and
 * logs its own exceptions instead of propagating them.
 */
package com.calrotor.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.WbPaydataInfoResponseItem;
import com.calrotor.android.utils.CalroTorModelsHelper;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.CalroTorRedeemManager;
import com.calrotor.android.utils.WolleyUtils;

public class TokenizzazioneFragment extends BaseFragment
{

	@InjectView(R.id.txtAssociaHint)
	TextView mTxtAssociaHint;
	@InjectView(R.id.buttonTokenAssocia)
	Button mButtonTokenAssocia;
	@InjectView(R.id.buttonTokenDelete)
	Button mButtonTokenDelete;
	@InjectView(R.id.buttonTokenChange)
	TextView mButtonTokenChange;
	@InjectView(R.id.radioRicarica)
	RadioButton mRadioRicarica;
	@InjectView(R.id.radioAcquisti)
	RadioButton mRadioAcquisti;
	@InjectView(R.id.txtCartaAssociata)
	TextView mTxtCartaAssociata;
	@InjectView(R.id.txtDataScadenza)
	TextView mTxtDataScadenza;
	@InjectView(R.id.viewRadio)
	LinearLayout mViewRadio;
	
	/**
	 * Card info from storage or the service; null means no card. Readers test it with isDataValid
	 * or a null check before using it.
	 */
	private WbPaydataInfoResponseItem mData = null;
	/**
	 * While false, the scope radios are hidden, no change listeners are registered and new or
	 * changed associations start with scope 0.
	 */
	private boolean TOKENIZZAZIONE_USE_OPTIONS = false;
	/**
	 * While true, needData returns true no matter what mData holds.
	 */
	private boolean alwaysReload = true;	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = null;
		try 
		{
			// ButterKnife.inject must come before setupView and bindData, which read the injected
			// fields. If anything here throws, the exception is logged and v may be null or only
			// partly set up.
			v = inflater.inflate(R.layout.fragment_tokenizzazione, container, false);
			ButterKnife.inject(this, v);
			// Needed so onCreateOptionsMenu is called and the reload menu is added.
			setHasOptionsMenu(true);
			setupView();
			
			// The stored token is loaded and shown at once, without waiting for the network.
			loadData();
			bindData();
			
		} catch (Exception e) {
			Log.e("TokenizzazioneFragment", e.getMessage());
		}
		return v;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Runs the generated reset, nulling the view fields so they are not used after the view is
		// destroyed.
		ButterKnife.reset(this);
	}

	/**
	 * Sets default texts and selects ricarica. Radio listeners are attached only when options are
	 * enabled; otherwise the whole radio row is removed from the layout.
	 */
	private void setupView()
	{
		try 
		{
			// The hint string is parsed as HTML, so its markup is rendered rather than shown as
			// text.
			mTxtAssociaHint.setText(Html.fromHtml(getActivity().getString(R.string.associa_carta_hint)));
			mRadioRicarica.setChecked(true);
			mRadioAcquisti.setChecked(false);
			mTxtCartaAssociata.setText("");
			mTxtDataScadenza.setText("");
			
			if(TOKENIZZAZIONE_USE_OPTIONS)
			{
				mViewRadio.setVisibility(View.VISIBLE);
				// Both listeners ignore isChecked and pass their own button, so checking or
				// unchecking a radio asks onScopeChanged about that radio's scope.
				mRadioRicarica.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						onScopeChanged(mRadioRicarica);
					}
				});
				mRadioAcquisti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						onScopeChanged(mRadioAcquisti);
					}
				});
			}
			else
			{
				mViewRadio.setVisibility(View.GONE);
			}
		} 
		catch (Exception e) 
		{
			Log.e("TokenizzazioneFragment", e.getMessage());
		}
	}
	
	/**
	 * True only when mData is non-null and its isValid check passes; an exception inside isValid
	 * also yields false.
	 */
	public boolean isDataValid()
	{
		boolean RetVal = false;
		try {
			if(mData != null)
			{
				if(mData.isValid())
				{
					RetVal = true;
				}
			}
		} catch (Exception e) {
			Log.e("TokenizzazioneFragment", e.getMessage());
		}
		return RetVal;
	}
	
	/**
	 * reset runs first, so null or invalid data leaves the no-card state with only Associa
	 * visible. Valid data fills in the card number and expiry, swaps Associa for Change and
	 * Delete, and checks the radio that matches the stored scope.
	 */
	private void bindData()
	{
		try 
		{
			reset();
			if(isDataValid())
			{
				mTxtCartaAssociata.setText(String.format(
						getResources().getString(R.string.associa_carta_associazione_numero), 
						WolleyUtils.getSafeString(mData.getCardid())));
				mTxtDataScadenza.setText(String.format(
						getResources().getString(R.string.associa_carta_associazione_scadenza), 
						mData.getFormattedExpiry()));
				mButtonTokenAssocia.setVisibility(View.GONE);
				mButtonTokenChange.setVisibility(View.VISIBLE);
				mButtonTokenDelete.setVisibility(View.VISIBLE);
				if(mData.isScopeAcquisto())
				{
					mRadioRicarica.setChecked(false);
					mRadioAcquisti.setChecked(true);
				}
				else
				{
					mRadioRicarica.setChecked(true);
					mRadioAcquisti.setChecked(false);
				}
			}
		}
		catch (Exception e) 
		{
			Log.e("TokenizzazioneFragment", e.getMessage());
		}
	}
	
	/**
	 * Puts the view into the no-card state. The expiry label is formatted with an empty value, so
	 * its prefix text stays and the date is blank.
	 */
	private void reset()
	{
		try {
			mTxtCartaAssociata.setText(R.string.associa_carta_associazione_none);
			mTxtDataScadenza.setText(String.format(getResources().getString(R.string.associa_carta_associazione_scadenza), ""));
			mRadioRicarica.setChecked(true);
			mRadioAcquisti.setChecked(false);
			
			mButtonTokenAssocia.setVisibility(View.VISIBLE);
			mButtonTokenChange.setVisibility(View.GONE);
			mButtonTokenDelete.setVisibility(View.GONE);
		} 
		catch (Exception e) 
		{
			Log.e("TokenizzazioneFragment", e.getMessage());
		}
	}
	
	/**
	 * mData is cleared first, so an empty preference or a JSON parse failure leaves null rather
	 * than the previous value.
	 */
	private void loadData()
	{
		try 
		{
			mData = null;
			String value = CalroTorPreferencesHelper.getTokenizzazione();
			if(!WolleyUtils.isStringEmpty(value))
			{
				mData = CalroTorModelsHelper.getObjectFromJSON(value, WbPaydataInfoResponseItem.class);
			}
		} catch (Exception e) {
			Log.e("TokenizzazioneFragment", e.getMessage());
		}
	}
	
	/**
	 * Asks for confirmation before changing the scope. For example, checking acquisti gives
	 * newScope 1; if mData.getScope() is already 1, nothing happens. Otherwise a dialog offers the
	 * change: yes calls callScopeChange(1), and no restores the radios. Without permission or
	 * valid data, the radios are restored at once.
	 */
	private void onScopeChanged(RadioButton b)
	{
		try
		{
			if(isActionAllowedForCurrentUser(true))
			{
				if(!isDataValid())
				{
					resetScopeOnError();
				}
				else
				{
					final int newScope;
					if(b == mRadioRicarica)
					{
						Log.d("checked", "mRadioRicarica");
						newScope = 0;
					}
					else
					{
						Log.d("checked", "mRadioAcquisti");
						newScope = 1;
					}
					// A dialog appears only when the selected scope differs from the stored one,
					// so re-checking the current scope is ignored.
					if(newScope != mData.getScope())
					{
						new AlertDialog.Builder(getActivity())
						.setTitle(R.string.app_name)
						.setMessage(R.string.msg_confirm_associazione_change_scope)
						.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								try 
								{
									dialog.dismiss();
									callScopeChange(newScope);
								} catch (Exception e) {
									Log.e("TokenizzazioneFragment", e.getMessage());
								}
							}
						})
						.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								try 
								{
									resetScopeOnError();
									dialog.dismiss();
								} catch (Exception e) {
									Log.e("TokenizzazioneFragment", e.getMessage());
								}
							}
						})
						.show();
					}
				}
			}
			else
			{
				resetScopeOnError();
			}
		}
		catch (Exception e) 
		{
			Log.e("TokenizzazioneFragment", e.getMessage());
		}	
	}
	
	/**
	 * Checks permission again because time may have passed while the dialog was open. Every
	 * failure path, including no connection and a service error, puts the radios back to mData's
	 * scope.
	 */
	private void callScopeChange(int newScope)
	{
		try
		{
			if(!isActionAllowedForCurrentUser(true))
			{
				resetScopeOnError();
			}
			else
			{
				if(!WolleyApplication.getInstance().checkDataConnection(getActivity()))
				{
					resetScopeOnError();
				}
				else
				{
					showProgress();
				
					// A new manager is created for each call. Progress stays visible until one of
					// the two callbacks hides it.
					CalroTorRedeemManager dataLoader = new CalroTorRedeemManager(getActivity());
					dataLoader.changeScopeTokenizzazione(newScope, new CalroTorRedeemManager.RedeemManagerCallListener()
					{
						@Override
						public void RedeemManagerOnError(int errorCode, String errorMessage)
						{
							try 
							{
								resetScopeOnError();
								WolleyUtils.handleServiceError(getActivity(), errorCode, errorMessage);
							} catch (Exception e) {
								Log.e("TokenizzazioneFragment", e.getMessage());
							} finally {
								hideProgress();
							}
						}

						@Override
						public void RedeemManagerOnCallCompleted(String tag, Object object)
						{
							try 
							{
								// On success, mData is reloaded from stored preferences, not from
								// the callback's object, and other listeners are told the token
								// changed.
								loadData();
								WolleyUtils.notifyTokenizzazionetChanged();
							} catch (Exception e) {
								Log.e("TokenizzazioneFragment", e.getMessage());
							} finally {
								// bindData and hideProgress run in finally, so the view is redrawn
								// and the spinner removed even if reloading throws.
								bindData();
								hideProgress();
							}
						}
					});
				}
			}
		}
		catch (Exception e) 
		{
			hideProgress();
			Log.e("TokenizzazioneFragment", e.getMessage());
		}
	}
	
	/**
	 * Puts the radios back to the stored scope; with null mData or a ricarica scope, ricarica is
	 * checked.
	 */
	private void resetScopeOnError()
	{
		try 
		{
			// ripristino la selezione
			if(mData != null && mData.isScopeAcquisto())
			{
				mRadioRicarica.setChecked(false);
				mRadioAcquisti.setChecked(true);
			}
			else
			{
				mRadioRicarica.setChecked(true);
				mRadioAcquisti.setChecked(false);
			}
		} 
		catch (Exception e) 
		{
			Log.e("TokenizzazioneFragment", e.getMessage());
		}
	}
	
	@Override  
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {  
        // Inflate the menu; this adds items to the action bar if it is present.
		try
		{
			// Adds the reload_only items; onOptionsItemSelected leaves their handling to
			// BaseFragment.
			inflater.inflate(R.menu.reload_only, menu);
		} 
		catch (Exception e) 
		{
			Log.e("TokenizzazioneFragment", e.getMessage());
		}
		super.onCreateOptionsMenu(menu, inflater);  
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The navigation-drawer action bar mode is set again on every resume.
		setActionBarMode(ActonBarModes.NAVIGATION_DRAWER);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
	
	@OnClick(R.id.buttonTokenInfo)
	protected void onInfoClicked(final Button button)
	{
		try {
			TokenizzazioneInfoFragment f = new TokenizzazioneInfoFragment();
			MainActivity.getInstance().pushNavigationFragment(f);
			
		} catch (Exception e) {
			Log.e("TokenizzazioneFragment", e.getMessage());
		}
	}
	
	/**
	 * Opens TokenizzazioneCartaFragment for a new association (isUpdate false). While options are
	 * disabled, the scope passed is always 0.
	 */
	@OnClick(R.id.buttonTokenAssocia)
	protected void onAssociaClicked(final Button button)
	{
		try {
			if(isActionAllowedForCurrentUser())
			{
				int CurrentScope = 0;
				if(TOKENIZZAZIONE_USE_OPTIONS)
				{
					if(button == mRadioRicarica)
					{
						Log.d("checked", "mRadioRicarica");
						CurrentScope = 0;
					}
					else
					{
						Log.d("checked", "mRadioAcquisti");
						CurrentScope = 1;
					}
				}
				TokenizzazioneCartaFragment f = new TokenizzazioneCartaFragment();
				f.setCurrentScope(CurrentScope);
				f.setIsUpdate(false);
				MainActivity.getInstance().pushNavigationFragment(f);
			}
		} catch (Exception e) {
			Log.e("TokenizzazioneFragment", e.getMessage());
		}
	}
	
	/**
	 * Works only when a valid card is shown. Yes in the confirm dialog runs callDelete; no only
	 * closes the dialog.
	 */
	@OnClick(R.id.buttonTokenDelete)
	protected void onDeleteClicked(final Button button)
	{
		try
		{
			if(isActionAllowedForCurrentUser())
			{
				if(isDataValid())
				{
					new AlertDialog.Builder(getActivity())
						.setTitle(R.string.app_name)
						.setMessage(R.string.msg_confirm_associazione_delete_scope)
						.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								try
								{
									dialog.dismiss();
									callDelete();
								} catch (Exception e) {
									Log.e("TokenizzazioneFragment", e.getMessage());
								}
							}
						})
						.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								try
								{
									dialog.dismiss();
								} catch (Exception e) {
									Log.e("TokenizzazioneFragment", e.getMessage());
								}
							}
						})
						.show();
				}
			}	
		} catch (Exception e) {
			Log.e("TokenizzazioneFragment", e.getMessage());
		}
	}
	
	/**
	 * When checkDataConnection returns false, this method does nothing further and shows no
	 * progress.
	 */
	private void callDelete()
	{
		try
		{
			if(isActionAllowedForCurrentUser(true))
			{
				if(!WolleyApplication.getInstance().checkDataConnection(getActivity()))
				{
					
				}
				else
				{
					showProgress();
				
					CalroTorRedeemManager dataLoader = new CalroTorRedeemManager(getActivity());
					dataLoader.deleteTokenizzazione(new CalroTorRedeemManager.RedeemManagerCallListener()
					{
						@Override
						public void RedeemManagerOnError(int errorCode, String errorMessage)
						{
							try 
							{
								WolleyUtils.handleServiceError(getActivity(), errorCode, errorMessage);
							} catch (Exception e) {
								Log.e("TokenizzazioneFragment", e.getMessage());
							} finally {
								hideProgress();
							}
						}

						@Override
						public void RedeemManagerOnCallCompleted(String tag, Object object)
						{
							try 
							{
								// On success, mData is cleared locally, so bindData in finally
								// shows the no-card state without reading preferences.
								mData = null;
								WolleyUtils.notifyTokenizzazionetChanged();
							} catch (Exception e) {
								Log.e("TokenizzazioneFragment", e.getMessage());
							} finally {
								bindData();
								hideProgress();
							}
						}
					});
				}
			}
		}
		catch (Exception e) 
		{
			hideProgress();
			Log.e("TokenizzazioneFragment", e.getMessage());
		}
	
	}
	
	/**
	 * Same as onAssociaClicked but opens the card screen as an update (isUpdate true) of the
	 * existing association.
	 */
	@OnClick(R.id.buttonTokenChange)
	protected void onChangeClicked(final Button button)
	{
		try {
			if(isActionAllowedForCurrentUser())
			{	
				int CurrentScope = 0;
				if(TOKENIZZAZIONE_USE_OPTIONS)
				{
					if(button == mRadioRicarica)
					{
						Log.d("checked", "mRadioRicarica");
						CurrentScope = 0;
					}
					else
					{
						Log.d("checked", "mRadioAcquisti");
						CurrentScope = 1;
					}
				}
				TokenizzazioneCartaFragment f = new TokenizzazioneCartaFragment();
				f.setCurrentScope(CurrentScope);
				f.setIsUpdate(true);
				MainActivity.getInstance().pushNavigationFragment(f);
			}	
		} catch (Exception e) {
			Log.e("TokenizzazioneFragment", e.getMessage());
		}
	}
	
	/**
	 * While alwaysReload is true, this always returns true; otherwise the result equals
	 * isDataValid().
	 */
	@Override
	protected boolean needData()
	{
		boolean RetValue = true;
		try
		{
			if(!alwaysReload)
			{
				// verifichiamo se abbiamo già i dati o no
				if(isDataValid())
				{
					RetValue = true;
				}
				else
				{
					RetValue = false;
				}
			}
		}
		catch (Exception e)
		{
			Log.e("TokenizzazioneFragment", e.getMessage());
		}
		return RetValue;
	}

	/**
	 * Fetches the current token info from the service and passes the reply to tokenDownloaded.
	 * Both callbacks hide progress in finally, so the spinner never outlives the call.
	 */
	@Override
	protected void getPageData()
	{
		try 
		{
			if(isActionAllowedForCurrentUser(true))
			{
				if(!WolleyApplication.getInstance().checkDataConnection(getActivity()))
				{
				}
				else
				{
					showProgress();
				
					CalroTorRedeemManager dataLoader = new CalroTorRedeemManager(getActivity());
					dataLoader.getInfoTokenizzazione(new CalroTorRedeemManager.RedeemManagerCallListener()
					{
						@Override
						public void RedeemManagerOnError(int errorCode, String errorMessage)
						{
							try {
								WolleyUtils.handleServiceError(getActivity(), errorCode, errorMessage);
							} catch (Exception e) {
								Log.e("TokenizzazioneFragment", e.getMessage());
							} finally {
								hideProgress();
							}
						}

						@Override
						public void RedeemManagerOnCallCompleted(String tag, final Object object)
						{
							try 
							{
								tokenDownloaded(object);
							} catch (Exception e) {
								Log.e("TokenizzazioneFragment", e.getMessage());
							} finally {
								hideProgress();
							}
						}
					});
				}
			}
		} catch (Exception e) {
			hideProgress();
			Log.e("TokenizzazioneFragment", e.getMessage());
		}
	}
	
	/**
	 * A null reply reports a generic service error and keeps the current mData. A reply with
	 * operationSuccessful replaces mData, and any other reply clears it. For example, an
	 * unsuccessful reply sets mData to null, so bindData shows the no-card state. bindData runs in
	 * finally on every path.
	 */
	private void tokenDownloaded(Object object)
	{
		try 
		{
			if(object == null)
			{
				WolleyUtils.handleServiceError(getActivity(), null);
			}
			else
			{
				WbPaydataInfoResponseItem item = (WbPaydataInfoResponseItem)object;
				if(item.operationSuccessful())
				{
					mData = item;
				}
				else
				{
					mData = null;
				}
			}
		} 
		catch (Exception e) 
		{
			Log.e("TokenizzazioneFragment", e.getMessage());
		} 
		finally 
		{
			bindData();
		}
	}
}

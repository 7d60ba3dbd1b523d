/*
 * Shows the user's wallet balance, lets them pick a top-up amount and starts a recharge.
 * onCreateView inflates the layout, injects the views, builds amount labels from a resource array
 * and shows the balance cached in preferences; getPageData fetches a fresh balance, and the
 * completion callback stores it in mData and rebinds the text. One recharge path pushes a card
 * tokenisation page with the amount in cents. The one-click path first fetches tokenisation info,
 * asks for confirmation, then charges and shows the new balance. selectedValue carries the chosen
 * amount between the picker and both recharge paths through getChargeValueIndex.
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
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.WbBalanceResponseItem;
import com.calrotor.android.models.WbCCChargeResponseItem;
import com.calrotor.android.models.WbChargeRequestResponseItem;
import com.calrotor.android.models.WbPaydataInfoResponseItem;
import com.calrotor.android.utils.CalroTorCatalogDataManager;
import com.calrotor.android.utils.CalroTorModelsHelper;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.CalroTorRedeemManager;
import com.calrotor.android.utils.WolleyUtils;

public class BorsellinoFragment extends BaseFragment implements CalroTorCatalogDataManager.CatalogDataManagerCallListener,
    CreditCardFragment.CreditCardFragmentListener
{

  /**
   * Filled by ButterKnife.inject in onCreateView and set back to null by the injector's reset.
   */
  @InjectView(R.id.txtSaldo) TextView mTxtSaldo;
  @InjectView(R.id.txtBorsellinoHint) TextView mTxtBorsellinoHint;
  @InjectView(R.id.buttonBorsellinoValue) Button mButtonAmount;
  @InjectView(R.id.buttonBorsellinoRicarica) Button mButtonRicarica;

  /**
   * DRAWER unless a subclass changes it; in POPUP mode the action bar home item navigates back.
   */
  protected BorsellinoFragmentMode mMode;
  /**
   * Holds one entry of mAmounts as a string; empty means no choice yet, which getChargeValueIndex
   * turns into the default "10".
   */
  private String selectedValue = "";
  /**
   * Nothing in this class sets it to false, so needData always answers true.
   */
  private boolean alwaysReload = true;

  /**
   * mAmounts and mAmountsLabels are parallel arrays: the same index gives the numeric string and
   * its display label.
   */
  private String[] mAmounts;
  private String[] mAmountsLabels;
  /**
   * Last known balance, from the preferences cache or the server; null means unknown and hides the
   * balance text.
   */
  private WbBalanceResponseItem mData = null;

  public enum BorsellinoFragmentMode
  {
    DRAWER, POPUP
  }

  public BorsellinoFragment()
  {
    mMode = BorsellinoFragmentMode.DRAWER;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = null;

    try
    {
      view = inflater.inflate(R.layout.fragment_borsellino, container, false);

      // Must run before setupView and bindSaldo, which use the injected fields.
      ButterKnife.inject(this, view);

      setHasOptionsMenu(true);

      this.setupView();

      this.loadData();
      // Shows only the cached balance; a fresh value arrives later through getPageData and its
      // callback.
      this.bindSaldo();
    }
    catch (Exception e)
    {
      // Any failure is only logged, so the returned view may be partly set up.
      Log.e("BorsellinoFragment", e.getMessage());
    }

    return view;
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
  {
    try
    {
      inflater.inflate(R.menu.reload_only, menu);
    }
    catch (Exception e)
    {
      Log.e("DashboardFragment", e.getMessage());
    }

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onResume() {
    super.onResume();
    this.setActionBarMode(ActonBarModes.NAVIGATION_DRAWER);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean ret = false;

    // Only the popup variant handles the home item itself; in drawer mode it goes to the base
    // class.
    if ((mMode == BorsellinoFragmentMode.POPUP) && (item.getItemId() == android.R.id.home))
    {
      this.goBack();
      ret = true;
    }
    else
    {
      ret = super.onOptionsItemSelected(item);
    }

    return ret;
  }

  private void setupView()
  {
    try
    {
      mTxtBorsellinoHint.setText(Html.fromHtml(getActivity().getString(R.string.borsellino_hint)));

      mButtonRicarica.setVisibility(View.VISIBLE);
      mButtonAmount.setText("");

      mAmounts = getResources().getStringArray(R.array.credit_card_amounts_array);

      if (mAmounts != null)
      {
        // Each label is the amount followed by the currency string, e.g. "10" becomes "10 " plus
        // the borsellino_charge_eur text.
        mAmountsLabels = new String[mAmounts.length];

        for (int i = 0; i < mAmounts.length; i++)
        {
          String label = String.format("%s %s", mAmounts[i],
              getString(R.string.borsellino_charge_eur));
          mAmountsLabels[i] = label;
        }

        // The first time this also sets selectedValue to the default, so the button shows the
        // default amount's label.
        int index = this.getChargeValueIndex();

        mButtonAmount.setText(mAmountsLabels[index]);
      }
    }
    catch (Exception e)
    {
      Log.e("BorsellinoFragment", e.getMessage());
    }
  }

  /**
   * Finds selectedValue in mAmounts, falling back to index 0. Example: amounts {"5","10","20"}
   * with an empty selection sets selectedValue to "10" and returns 1. If "10" were absent, it
   * would return 0 while selectedValue stays "10".
   */
  private int getChargeValueIndex()
  {
    int index = 0;

    try
    {
      if (WolleyUtils.isStringEmpty(selectedValue) == true)
      {
        selectedValue = String.format("%d", 10);
      }

      if (mAmounts != null)
      {
        for (int i = 0; i < mAmounts.length; i++)
        {
          if (mAmounts[i].equalsIgnoreCase(selectedValue) == true)
          {
            index = i;
            break;
          }
        }
      }
    }
    catch (Exception e)
    {
      Log.e("BorsellinoFragment", e.getMessage());
    }

    return index;
  }

  @OnClick(R.id.buttonBorsellinoValue)
  protected void onChangeValueClicked(final Button button)
  {
    try
    {
      // The picker needs the labels built by setupView; without them no dialog opens.
      if (this.isActionAllowedForCurrentUser() && mAmountsLabels != null)
      {
        new AlertDialog.Builder(getActivity())
            .setTitle(R.string.vending_settings_default_prompt)
            .setItems(mAmountsLabels, new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                try
                {
                  // which is the tapped row of mAmountsLabels, so it indexes mAmounts too.
                  setRicaricaValueAtIndex(which);
                }
                catch (Exception ex0)
                {
                }
                finally
                {
                  // and dismiss the dialog
                  dialog.dismiss();
                }
              }
            }).show();
      }
    }
    catch (Exception e)
    {
      Log.e("BorsellinoFragment", e.getMessage());
    }
  }

  private void setRicaricaValueAtIndex(int index)
  {
    try
    {
      // An index past the end throws here; the catch below clears selectedValue so the next lookup
      // falls back to the default.
      if (index >= 0 && mAmounts != null)
      {
        mButtonAmount.setText(mAmountsLabels[index]);
        selectedValue = mAmounts[index];
      }
    }
    catch (Exception e)
    {
      selectedValue = "";
      Log.e("BorsellinoFragment", e.getMessage());
    }
  }

  @OnClick(R.id.buttonBorsellinoRicaricaOneClick)
  protected void onOneCLickValueClicked(final Button button)
  {
    try
    {
      // Step one of the one-click recharge: check permission and connectivity, then ask the server
      // for tokenisation info.
      if (this.isActionAllowedForCurrentUser() && WolleyApplication.getInstance()
          .checkDataConnection(getActivity()))
      {

        this.hideKeyboard();

        this.showProgress();

        CalroTorRedeemManager dataLoader = new CalroTorRedeemManager(getActivity());
        dataLoader.getInfoTokenizzazione(new CalroTorRedeemManager.RedeemManagerCallListener()
        {
          @Override
          public void RedeemManagerOnError(final int npErrorCode, final String errorMsg)
          {
            try
            {
              WolleyUtils.handleServiceError(getActivity(), npErrorCode, errorMsg);
            }
            catch (Exception e)
            {
              Log.e("BorsellinoFragment", e.getMessage());
            }
            finally
            {
              hideProgress();
            }
          }

          @Override
          public void RedeemManagerOnCallCompleted(String userData, Object npResponse)
          {
            try
            {
              // On success, progress stays shown while the confirmation dialog is open;
              // tokenDownloaded and the dialog buttons hide it.
              tokenDownloaded(npResponse);
            }
            catch (Exception e)
            {
              hideProgress();
              Log.e("BorsellinoFragment", e.getMessage());
            }
          }
        });
      }
    }
    catch (Exception e)
    {
      hideProgress();
      Log.e("BorsellinoFragment", e.getMessage());
    }
  }

  private void tokenDownloaded(Object npResponse)
  {
    try
    {
      if (npResponse == null)
      {
        hideProgress();
        WolleyUtils.handleServiceError(getActivity(), null);
      }
      else
      {
        // A response of another type throws ClassCastException, which the catch handles by hiding
        // progress.
        WbPaydataInfoResponseItem response = (WbPaydataInfoResponseItem) npResponse;
        if (response != null && response.operationSuccessful() == true && response.isValid() == true)
        {
          new AlertDialog.Builder(getActivity())
              .setTitle(R.string.app_name)
              .setMessage("Vuoi procedere alla ricarica del borsellino?")
              .setPositiveButton("Confermo", new DialogInterface.OnClickListener()
              {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                  // Progress is still visible here; callOneClickRecharge hides it on its early
                  // exits and after the charge callback.
                  callOneClickRecharge();

                  // and dismiss the dialog
                  dialog.dismiss();
                }
              }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
              {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                  // and dismiss the dialog
                  dialog.dismiss();
                  // Both cancel and dismissing the dialog with back must hide the progress left
                  // shown by the token request.
                  hideProgress();
                }
              }).setOnCancelListener(new DialogInterface.OnCancelListener()
              {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                  hideProgress();
                }
              }).show();
        }
        else
        {
          hideProgress();
          WolleyUtils.showAlert(getActivity(), R.string.error_missing_tokenizzazione);
        }
      }
    }
    catch (Exception e)
    {
      hideProgress();
      Log.e("BorsellinoFragment", e.getMessage());
    }
  }

  /**
   * Checks permission and connectivity again, because the user may have lost either while the
   * confirmation dialog was open.
   */
  private void callOneClickRecharge()
  {
    try
    {
      if (this.isActionAllowedForCurrentUser() == false)
      {
        this.hideProgress();
        return;
      }

      if (WolleyApplication.getInstance().checkDataConnection(getActivity()) == false)
      {
        this.hideProgress();
        return;
      }

      this.hideKeyboard();

      if (mAmounts == null)
      {
        this.hideProgress();
        return;
      }

      int index = this.getChargeValueIndex();
      String selVal = mAmounts[index];
      // A non-numeric amount string throws here, and the outer catch hides progress.
      int value = Integer.parseInt(selVal);

      if (value > 0)
      {
        // Example: "10" becomes 1000, the amount in cents sent to MakeOCCharge.
        value = value * 100; // to cents
        this.showProgress();

        CalroTorRedeemManager dataLoader = new CalroTorRedeemManager(getActivity());
        dataLoader.MakeOCCharge(value, new CalroTorRedeemManager.RedeemManagerCallListener()
        {
          @Override
          public void RedeemManagerOnError(final int npErrorCode, final String errorMsg)
          {
            try
            {
              WolleyUtils.handleServiceError(getActivity(), npErrorCode, errorMsg);
            }
            catch (Exception e)
            {
              Log.e("BorsellinoFragment", e.getMessage());
            }
            finally
            {
              hideProgress();
            }
          }

          @Override
          public void RedeemManagerOnCallCompleted(String userData, Object npResponse)
          {
            try
            {
              // The finally hides progress whether the response is shown or fails.
              oneClickRechargeDone(npResponse);
            }
            catch (Exception e)
            {
              Log.e("BorsellinoFragment", e.getMessage());
            }
            finally
            {
              hideProgress();
            }
          }
        });

      }
    }
    catch (Exception e)
    {
      hideProgress();
      Log.e("BorsellinoFragment", e.getMessage());
    }
  }

  private void oneClickRechargeDone(Object npResponse)
  {
    try
    {
      if (npResponse == null)
      {
        WolleyUtils.handleServiceError(getActivity(), null);
      }
      else
      {
        WbCCChargeResponseItem response = (WbCCChargeResponseItem) npResponse;
        if (response != null && response.operationSuccessful() == true)
        {
          // Shows the balance returned by the charge with two decimals after the label, replacing
          // the cached value on screen; mData is not updated.
          this.mTxtSaldo.setText(String.format("%s %.2f",
              getActivity().getString(R.string.borsellino_saldo_eur),
              response.getRealAmount()));
          this.mTxtSaldo.setVisibility(View.VISIBLE);
        }
        else
        {
          // Reached when the server reports failure; its own code and message go to the error
          // handler.
          WolleyUtils.handleServiceError(getActivity(), response.getResp(), response.getMessage());
        }
      }
    }
    catch (Exception e)
    {
      Log.e("BorsellinoFragment", e.getMessage());
    }
  }

  /**
   * Starts the card recharge flow without any network call: the chosen amount in cents and its
   * label go to TokenizzazioneCartaFragment, e.g. "20" becomes 2000 plus its "20 …" label.
   */
  @OnClick(R.id.buttonBorsellinoRicarica)
  protected void onRicaricaClicked(final Button button)
  {
    try
    {
      if (this.isActionAllowedForCurrentUser() == true)
      {
        this.hideKeyboard();

        if (mAmounts != null)
        {
          int index = this.getChargeValueIndex();
          String selVal = mAmounts[index];
          String valLabel = mAmountsLabels[index];
          int value = Integer.parseInt(selVal);

          if (value > 0)
          {
            TokenizzazioneCartaFragment cfrg = new TokenizzazioneCartaFragment();
            cfrg.setRechargeMode(true);
            cfrg.setCurrentScope(0);
            cfrg.setIsUpdate(false);
            cfrg.setRicaricaAmountValue(value*100);
            cfrg.setRicaricaAmountString(valLabel);
            MainActivity.getInstance().pushNavigationFragment(cfrg);
          }
        }
      }
    }
    catch (Exception e)
    {
      hideProgress();
      Log.e("BorsellinoFragment", e.getMessage());
    }
  }

  /**
   * Opens the card payment page for a charge request and registers this fragment as its listener,
   * so the result arrives in OnCreditCardTransactionResult.
   */
  private void openChargePage(WbChargeRequestResponseItem resp)
  {
    if (resp != null)
    {
      try
      {
        CreditCardFragment cfrg = new CreditCardFragment();
        cfrg.setChargeItem(resp);
        cfrg.setCreditCardFragmentListener(this);
        MainActivity.getInstance().pushNavigationFragment(cfrg);
      }
      catch (Exception e)
      {
        Log.e("BorsellinoFragment", e.getMessage());
      }
    }
  }

  @OnClick(R.id.buttonBorsellinoSisal)
  protected void sisalClicked()
  {
    try
    {
      if (this.isActionAllowedForCurrentUser() == true)
        MainActivity.getInstance().pushNavigationFragment(new SisalFragment());
    }
    catch (Exception e)
    {
      Log.e("BorsellinoFragment", e.getMessage());
    }
  }

  @Override
  protected void handleReloadData()
  {
    // Reloading always goes to the server instead of the preferences cache.
    this.getPageData();
  }

  private void loadData()
  {
    try
    {
      // Cleared first so that an empty or unparseable cache leaves mData null and bindSaldo hides
      // the balance.
      mData = null;

      String value = CalroTorPreferencesHelper.getBalance();

      // load cached balance
      if (WolleyUtils.isStringEmpty(value) == false)
      {
        mData = CalroTorModelsHelper.getObjectFromJSON(value,
            WbBalanceResponseItem.class);
      }
    }
    catch (Exception e)
    {
      Log.e("BorsellinoFragment", e.getMessage());
    }
  }

  private void bindSaldo()
  {
    try
    {
      // Cleared first so an old balance never stays in the view while it is hidden.
      this.mTxtSaldo.setText("");

      if (mData == null)
      {
        // INVISIBLE keeps the view's space in the layout, so nothing shifts when the balance
        // appears.
        this.mTxtSaldo.setVisibility(View.INVISIBLE);
      }
      else
      {
        this.mTxtSaldo.setText(String.format("%s %.2f",
            getActivity().getString(R.string.borsellino_saldo_eur),
            mData.getRealBalance()));

        this.mTxtSaldo.setVisibility(View.VISIBLE);
      }
    }
    catch (Exception e)
    {
      Log.e("BorsellinoFragment", e.getMessage());
    }
  }

  @Override
  protected boolean needData()
  {
    boolean ret = true;

    try
    {
      if (alwaysReload == true)
      {
        ret = true;
      }
      else
      {
        // A negative balance is treated the same as having no data.
        if (mData == null || mData.getBalance() < 0)
          ret = true;
        else
          ret = false;
      }
    }
    catch (Exception e)
    {
      Log.e("BorsellinoFragment", e.getMessage());
    }

    return ret;
  }

  @Override
  protected void getPageData()
  {
    try
    {
      // These early returns happen before showProgress, so nothing needs hiding.
      if (WolleyApplication.getInstance().isLoggedInAndActivated() == false)
        return;

      if (WolleyApplication.getInstance().checkDataConnection(getActivity()) == false)
        return;

      showProgress();

      CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(
          getActivity());

      // The result comes back through CatalogDataManagerOnCallCompleted or
      // CatalogDataManagerOnError on this fragment.
      dataLoader.getBalanceData(this);
    }
    catch (Exception e)
    {
      hideProgress();
      Log.e("BorsellinoFragment", e.getMessage());
    }
  }

  @Override
  public void CatalogDataManagerOnError(final int npErrorCode)
  {
    try
    {
      // The error code is not passed on; a generic service error is shown.
      WolleyUtils.handleServiceError(getActivity(), null);
    }
    catch (Exception e)
    {
      Log.e("BorsellinoFragment", e.getMessage());
    }
    finally
    {
      this.hideProgress();
    }
  }

  @Override
  public void CatalogDataManagerOnCallCompleted(Object npData)
  {
    try
    {
      // A null result keeps the previous mData, so the rebind below still shows the old balance.
      if (npData == null)
      {
        WolleyUtils.handleServiceError(getActivity(), null);
      }
      else
      {
        mData = (WbBalanceResponseItem) npData;
      }

    }
    catch (Exception e)
    {
      Log.e("BorsellinoFragment", e.getMessage());
    }
    finally
    {
      // Runs even if the cast fails, so the view always reflects mData and progress is always
      // hidden.
      this.bindSaldo();
      this.hideProgress();
    }
  }

  @Override
  public void OnCreditCardTransactionResult(CreditCardFragment.CreditCardTransactionResult npResult, int npAmount)
  {
    try
    {
      // Three outcomes: failure shows an alert; success without an amount shows a plain toast;
      // otherwise the amount is converted from cents and shown.
      if (npResult == com.calrotor.android.fragments.CreditCardFragment.CreditCardTransactionResult.FAILURE)
      {
        WolleyUtils.showAlert(getActivity(), R.string.error_creditcard_transaction_ko);
      }
      else if (npAmount <= 0)
      {
        WolleyUtils.showToast(getActivity(), R.string.message_creditcard_transaction_ok);
      }
      else
      {
        // cents to euro
        double eur = (double) npAmount / 100;
        // Example: npAmount 1500 becomes 15.0, which fills the format placeholder of the detail
        // message.
        WolleyUtils.showToast(getActivity(),
            String.format(getString(R.string.message_creditcard_transaction_ok_detail), eur));
      }
    }
    catch (Exception e)
    {
      Log.e("BorsellinoFragment", e.getMessage());
    }
  }
}

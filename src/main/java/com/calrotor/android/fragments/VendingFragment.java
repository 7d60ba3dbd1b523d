/*
 * Drives a vending-machine screen where the user inserts credit, later retrieves it, and sees the
 * credit inserted and used. The session state lives in the application-wide VendingItem held by
 * WolleyApplication, and resetControls turns its status (IDLE, CHECKED_IN, CHECKED_OUT) into which
 * button is enabled. Insert runs a chain of asynchronous calls: token info, then the wallet
 * balance when needed, then the insert-key call, with failure paths hiding the progress indicator.
 * Retrieve needs CHECKED_IN and the oid saved at insert, and moves the status to CHECKED_OUT. A
 * promo image for the current merchant is drawn from saved promos and refreshed by a service call
 * when the view is created.
 */
package com.calrotor.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.calrotor.android.R;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.VendingItem;
import com.calrotor.android.models.WbBalanceResponseItem;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.models.WbPaydataInfoResponseItem;
import com.calrotor.android.models.WbPromoItem;
import com.calrotor.android.models.WbVendingResponseItem;
import com.calrotor.android.utils.CalroTorCatalogDataManager;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.CalroTorRedeemManager;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

import java.util.List;

public class VendingFragment extends BaseFragment {

    /**
     * Filled by the generated view injector in onCreateView and nulled by ButterKnife.reset in
     * onDestroyView, so these widgets are usable only while the view exists.
     */
    @InjectView(R.id.txtVendingCredit) TextView mTxtVendingCredit;
    @InjectView(R.id.txtVendingCreditUsed) TextView mTxtVendingCreditUsed;
    @InjectView(R.id.buttonVendingInsert) Button mButtonVendingInsert;
    @InjectView(R.id.buttonVendingRetrieve) Button mButtonVendingRetrieve;
    @InjectView(R.id.layoutVendingInsert) RelativeLayout mLayoutVendingInsert;
	@InjectView(R.id.layoutVendingRetrieve) RelativeLayout mLayoutVendingRetrieve;
    @InjectView(R.id.layoutVendingCreditUsed) LinearLayout mLayoutVendingCreditUsed;
    @InjectView(R.id.imgAreaVending)  ImageView mImgVending;

    /**
     * Raw amount strings from resources, parsed as whole integers; mAmountsLabels holds their
     * formatted labels at the same indices.
     */
    private String[] mAmounts;
	private String[] mAmountsLabels;
	
    /**
     * Amount sent to both the insert and retrieve services, set to the matching preference amount
     * times 100, e.g. "5" gives 500; it stays 0 when no resource amount matches the stored
     * preference.
     */
    private int mRechargeAmount;

    /**
     * Created in setupView and released in onDestroyView; MediaPlayer.create gives null when it
     * cannot create the player, which playSoundEffect checks for.
     */
    MediaPlayer soundEffect = null;

    /*
    Promo
     */
    private float currentPromoHeight = 0;
    /**
     * Prevents overlapping promo requests; once set, every exit of getPromoImage and each of its
     * callbacks clears it again.
     */
    private boolean mGettingPromos = false;
    /**
     * Set to 0 before each use because only the first promo is shown.
     */
    private int mCurrentPromoIndex;

    public VendingFragment() {
    }

    /*
    Current Vending
     */
    public WbMerchantItem getCurrentMerchant() {
        // Returns null when there is no current vending; any exception during the lookup is logged
        // and also yields null.
        WbMerchantItem result = null;
        try {
            if(WolleyApplication.getInstance().getCurrentVending()!=null) {
                result = WolleyApplication.getInstance().getCurrentVending().getCurrentMerchant();
            }
        } catch (Exception e) {
            Log.e("VendingFragment", e.getMessage());
        }
        return result;
    }

    /**
     * Replaces the application's current vending with a new VendingItem carrying only this
     * merchant, so status, credit and oid stored on the previous item are no longer reachable.
     */
    public void setCurrentMerchant(WbMerchantItem mCurrentMerchant) {
        try {
            VendingItem vi = new VendingItem();
            vi.setCurrentMerchant(mCurrentMerchant);
            WolleyApplication.getInstance().setCurrentVending(vi);
        } catch (Exception e) {
            Log.e("VendingFragment", e.getMessage());
        }
    }

        /*
    Init
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Views must be injected before setupView and the promo methods touch them.
     * handlePromoVendingPage first shows promos already saved for the merchant, then getPromoImage
     * requests fresh ones and redraws on success. If any step throws, the error is logged and the
     * view, possibly null, is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=null;
        try {
            view = inflater.inflate(R.layout.fragment_vending, container, false);
            ButterKnife.inject(this, view);
            setHasOptionsMenu(true);
            setupView();
            handlePromoVendingPage();
            getPromoImage();
        } catch (Exception e) {
            Log.e("VendingFragment", e.getMessage());
        }
        return view;
    }

    /**
     * Unbinds the injected views and frees the coin sound player that setupView created.
     */
    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
            ButterKnife.reset(this);
            if (soundEffect != null) {
                soundEffect.release();
            }
        } catch (Exception e) {
            Log.e("VendingFragment", e.getMessage());
        }
    }

    /**
     * Starts each new view from empty texts, the default credit label and IDLE controls;
     * onResume's bindData later overlays the stored vending state.
     */
    private void setupView() {
        try {
            // Reset so a height from an earlier view is not reused; handlePromoVendingPage sets it
            // from the first promo.
            currentPromoHeight = 0;
            mTxtVendingCredit.setText("");
            mTxtVendingCreditUsed.setText("");
            loadDefaultCredit();
            resetControls(VendingItem.VendingStatus.IDLE);
            soundEffect = MediaPlayer.create(getActivity(), R.raw.coin_drop);
        } catch (Exception e) {
            Log.e("VendingFragment", e.getMessage());
        }
    }

    /**
     * Builds one label per resource amount, then shows the one matching the stored preference.
     * Example: amount "5" with currency string C gives "C 5.00"; String.format uses the default
     * locale, so the separator may be a comma.
     */
    private void loadDefaultCredit() {
        try {
            mTxtVendingCredit.setText("");
            mAmounts = getResources().getStringArray(R.array.vending_amounts_array);
            if(mAmounts!=null) {
                mAmountsLabels = new String[mAmounts.length];
                for (int i = 0; i < mAmounts.length; i++) {
                    // A non-integer entry throws NumberFormatException, which aborts the loop,
                    // leaves mAmountsLabels partly filled and the credit text empty.
                    float amount = Integer.parseInt(mAmounts[i]);
                    String label = String.format("%s %.2f",getString(R.string.vending_carica_credit_currency), amount);
                    mAmountsLabels[i] = label;
                }
                // getVendingValueIndex also sets mRechargeAmount, so loading the labels is what
                // prepares the amount used by insert and retrieve.
                int index = getVendingValueIndex();
                mTxtVendingCredit.setText(mAmountsLabels[index]);
            }
        } catch (Exception e) {
            Log.e("VendingSettingsFragment", e.getMessage());
        }
    }

    /**
     * Linear search for the first resource amount equal to the saved preference. Example: amounts
     * {"1","2","5"} with preference 2 give index 1 and mRechargeAmount 200. With no match it
     * returns 0, showing the first label while mRechargeAmount keeps its previous value.
     */
    private int getVendingValueIndex() {
        int result = 0;
        try {
            if(mAmounts!=null) {
                int vendingAmount = CalroTorPreferencesHelper.getVendingAmount();
                for (int i = 0; i < mAmounts.length; i++) {
                    if (Integer.parseInt(mAmounts[i]) == vendingAmount) {
                        result = i;
                        mRechargeAmount = (Integer.parseInt(mAmounts[i])*100);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("VendingSettingsFragment", e.getMessage());
        }
        return result;
    }

    /**
     * Layouts and the credit text are made visible first; then IDLE and CHECKED_OUT enable only
     * insert, CHECKED_IN enables only retrieve, and only CHECKED_OUT shows the used-credit text.
     * Any other status, null included, leaves the buttons' enabled state unchanged and the used
     * text hidden.
     */
    private void resetControls(VendingItem.VendingStatus status) {
        try {
            mLayoutVendingInsert.setVisibility(View.VISIBLE);
            mLayoutVendingRetrieve.setVisibility(View.VISIBLE);
            mTxtVendingCredit.setVisibility(View.VISIBLE);
            mTxtVendingCreditUsed.setVisibility(View.INVISIBLE);


            if (status== VendingItem.VendingStatus.IDLE) {
                // NIENTE CHECK IN, PUOI SOLO INSERIRE, NON RITIRARE (NON AVREI DI CHE QUINDI)
                mButtonVendingInsert.setVisibility(View.VISIBLE);
                mButtonVendingRetrieve.setVisibility(View.VISIBLE);
                mButtonVendingInsert.setEnabled(true);
                mButtonVendingRetrieve.setEnabled(false);
                mTxtVendingCreditUsed.setVisibility(View.INVISIBLE);
            } else if (status== VendingItem.VendingStatus.CHECKED_IN) {
                // CHECK IN ESEGUITO
                mButtonVendingInsert.setVisibility(View.VISIBLE);
                mButtonVendingRetrieve.setVisibility(View.VISIBLE);
                mButtonVendingInsert.setEnabled(false);
                mButtonVendingRetrieve.setEnabled(true);
                mTxtVendingCreditUsed.setVisibility(View.INVISIBLE);
            } else if (status== VendingItem.VendingStatus.CHECKED_OUT) {
                // CHECK OUT ESEGUITO
                mButtonVendingInsert.setVisibility(View.VISIBLE);
                mButtonVendingRetrieve.setVisibility(View.VISIBLE);
                mButtonVendingInsert.setEnabled(true);
                mButtonVendingRetrieve.setEnabled(false);
                mTxtVendingCreditUsed.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("VendingFragment", e.getMessage());
        }
    }

    /**
     * Does not restart the clip while it is still playing, so quick repeated inserts play it once.
     */
    private void playSoundEffect() {
        try {
            if(soundEffect!=null) {
                if(!soundEffect.isPlaying()) {
                    soundEffect.start();
                }
            }
        } catch (Exception e) {
            Log.e("VendingFragment", e.getMessage());
        }
    }

    /**
     * Creates an empty VendingItem only when none exists, so callers can dereference
     * getCurrentVending right after; an existing item and its state are kept.
     */
    private void initVendingItemIfNeeded() {
        try {
            if(WolleyApplication.getInstance().getCurrentVending() == null) {
                VendingItem vi = new VendingItem();
                WolleyApplication.getInstance().setCurrentVending(vi);
            }
        } catch (Exception e) {
            Log.e("VendingFragment", e.getMessage());
        }
    }

    /*
    Bind
     */
    private void bindData() {
        // Reloads the default labels, then replaces the credit text with the stored
        // inserted-credit label when it is non-empty and restores the controls for the stored
        // status. With no current vending the controls stay as they were.
        try {
            mTxtVendingCreditUsed.setText("");
            loadDefaultCredit();
            if (WolleyApplication.getInstance().getCurrentVending()!= null) {
                if(!WolleyUtils.isStringEmpty(WolleyApplication.getInstance().getCurrentVending().getCreditInserted())) {
                    mTxtVendingCredit.setText(WolleyApplication.getInstance().getCurrentVending().getCreditInserted());
                }
                mTxtVendingCreditUsed.setText(WolleyApplication.getInstance().getCurrentVending().getCreditUsed());
                resetControls(WolleyApplication.getInstance().getCurrentVending().getCurrentStatus());
            }
        } catch (Exception e) {
            Log.e("VendingFragment", e.getMessage());
        }
    }

    /*
    Forza rilettura dati
     */
    @Override
    public void onResume() {
        // Runs on every return to the foreground, so changes to the application-wide VendingItem
        // made while away are shown again.
        super.onResume();
        setActionBarMode(ActonBarModes.NAVIGATION_BACK);
        bindData();
        handleMerchantLogo();
    }

    /*
     Gestione frecce indietro
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // The vending menu is inflated before the base class adds its own items.
            inflater.inflate(R.menu.vending, menu);
        } catch (Exception e) {
            Log.e("VendingFragment", e.getMessage());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void goBack() {
        // Both the toolbar home item and the base class's back handling come through here.
        handleGoBack();
    }

    /**
     * While CHECKED_IN, meaning credit inserted but not retrieved, leaving is refused with a
     * dialog. Otherwise the last check-in is reset and the current vending discarded before
     * popping the back stack, so a later visit starts with no status, credit or oid.
     */
    public void handleGoBack() {
        /*
        Permesso check out
         */
        try {
            if(WolleyApplication.getInstance().getCurrentVending()!=null)  {
                if(WolleyApplication.getInstance().getCurrentVending().getCurrentStatus()== VendingItem.VendingStatus.CHECKED_IN) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.error_vending_back)
                            .setNeutralButton(R.string.button_continue,null)
                            .show();
                    return;
                }
            }
            WolleyApplication.getInstance().resetLastCheckIn();
            WolleyApplication.getInstance().setCurrentVending(null);
            getFragmentManager().popBackStack();
        } catch (Exception e) {
            Log.e("VendingFragment", e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Only the home item is consumed here; every other item goes to the base class.
        if (item.getItemId()==android.R.id.home) {
            goBack();
            handled = true;
        }
        if(!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void handleReloadData() {
        try {
            getPageData();
        } catch (Exception e) {
            Log.e("VendingFragment", e.getMessage());
        }
    }

    @Override
    protected boolean needData() {
        return false;
    }

    @Override
    protected void getPageData() {

    }

    /**
     * With no merchant, throwing with an empty message sends control to the catch, which clears
     * the custom logo; any failure reading the merchant ends the same way.
     */
    private void handleMerchantLogo() {
        try {
            if(getCurrentMerchant()==null) {
                throw  new Exception("");
            }
            handleActionBarColor(getCurrentMerchant().getActionBarColor());
            handleActionBarCustomLogo(CalroTorURLManager.getMerchantImageURL(WolleyUtils.getSafeString(getCurrentMerchant().getImgfirst())));
        } catch (Exception e) {
            handleActionBarCustomLogo("");
            Log.e("VendingFragment", e.getMessage());
        }
    }

    /*
    Insert
     */
    @OnClick(R.id.buttonVendingInsert)
    protected void onInsertClicked(Button button) {
        // Insert starts the asynchronous check chain rather than calling the service directly.
        checkTokenizzazioneAdGoOn();
    }

    /**
     * First insert step: user permission and data connection are checked, then token info is
     * fetched. Only the error paths hide the progress here; on success it stays visible because
     * tokenInfoDownloaded continues the chain.
     */
    protected void checkTokenizzazioneAdGoOn() {
        try {
            if(!isActionAllowedForCurrentUser()) return;
            if(!WolleyApplication.getInstance().checkDataConnection(getActivity())) return;

            showProgress();
            CalroTorRedeemManager dataLoader = new CalroTorRedeemManager(getActivity());

            dataLoader.getInfoTokenizzazione(new CalroTorRedeemManager.RedeemManagerCallListener() {
                @Override
                public void RedeemManagerOnError(int errorCode, String defaultMsg) {
                    try {
                        WolleyUtils.handleServiceError(getActivity(),errorCode, defaultMsg);
                    } catch (Exception e) {
                        Log.e("VendingFragment", e.getMessage());
                    } finally {
                        hideProgress();
                    }
                }

                @Override
                public void RedeemManagerOnCallCompleted(String response, Object obj) {
                    try {
                        tokenInfoDownloaded(obj);
                    } catch (Exception e) {
                        hideProgress();
                        Log.e("VendingFragment", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            hideProgress();
            Log.e("VendingFragment", e.getMessage());
        }
    }

    /**
     * A null response reports a service error and hides progress. An unsuccessful result, or one
     * whose scope is not purchase, falls back to the wallet balance check; a purchase scope goes
     * straight to makeInsertKey, with progress still shown.
     */
    private void tokenInfoDownloaded(Object response) {
        try {
            if(response==null) {
                WolleyUtils.handleServiceError(getActivity(),null);
                hideProgress();
            } else {
                WbPaydataInfoResponseItem item = (WbPaydataInfoResponseItem)response;
                if((item==null)||(!item.operationSuccessful())) {
                    // Token di tokenizzazione non accessibile o non valido, proseguo comunque
                    // controllando il credito borsellino
                    checkBorsellinoAdGoOn();
                } else {
                    if(item.isScopeAcquisto()) {
                        // Scope acquisto, procedo con l'inserimento
                        makeInsertKey();
                    } else {
                        // Scope non valido quindi controllo credito borsellino
                        checkBorsellinoAdGoOn();
                    }
                }
            }
        } catch (Exception e) {
            hideProgress();
            Log.e("VendingFragment", e.getMessage());
        }
    }

    /**
     * Early exits here hide the progress shown by the earlier step. A positive balance continues
     * to makeInsertKey; otherwise progress is hidden and a dialog offers to open the wallet
     * through handleWallet or to cancel.
     */
    protected void checkBorsellinoAdGoOn() {
        try {
            if(!isActionAllowedForCurrentUser()) {
                hideProgress();
                return;
            }
            if(!WolleyApplication.getInstance().checkDataConnection(getActivity())) {
                hideProgress();
                return;
            }

            showProgress();
            /*
            Lancio BalanceData
             */
            CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(getActivity());
            dataLoader.getBalanceData(new CalroTorCatalogDataManager.CatalogDataManagerCallListener() {
                @Override
                public void CatalogDataManagerOnError(int errorCode) {
                    try {
                        WolleyUtils.handleServiceError(getActivity(),null);
                    } catch (Exception e) {
                        Log.e("VendingFragment", e.getMessage());
                    } finally {
                        hideProgress();
                    }
                }

                @Override
                public void CatalogDataManagerOnCallCompleted(Object response) {
                    try {
                        if (response==null) {
                            WolleyUtils.handleServiceError(getActivity(),null);
                            hideProgress();
                        } else {
                            WbBalanceResponseItem mData = (WbBalanceResponseItem)response;
                            // The balance must be strictly greater than 0; a balance of 0 shows
                            // the wallet dialog instead of inserting.
                            if((mData!=null)&&(mData.getBalance()>0)) {
                                // Borsellino ok, accetto ricarica
                                makeInsertKey();
                            } else {
                                hideProgress();
                                // Redirect to borsellino
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.app_name)
                                        .setMessage(R.string.message_load_borsellino_before_purchase)
                                        .setPositiveButton(R.string.button_borsellino, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.dismiss();
                                                    handleWallet();
                                                } catch (Exception e) {
                                                    Log.e("VendingFragment", e.getMessage());
                                                }
                                            }
                                        })
                                        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int i) {
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                    Log.e("VendingFragment", e.getMessage());
                                                }
                                            }
                                        })
                                        .show();
                            }
                        }
                    } catch (Exception e) {
                        hideProgress();
                        Log.e("VendingFragment", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            hideProgress();
            Log.e("VendingFragment", e.getMessage());
        }
    }

    /**
     * Last insert step: the last check-in must have been a vending one, then mRechargeAmount is
     * sent with the last check-in tag. A reply with a non-empty oid stores that oid on the current
     * vending and leads to insertKeyDone; a reply without one shows a generic error.
     */
    protected void makeInsertKey() {
        try {
            if(!WolleyApplication.getInstance().isLastCheckInVending()) {
                WolleyUtils.showAlert(getActivity(), R.string.error_invalid_checkin_vending);
                hideProgress();
                return;
            }

            if(!WolleyApplication.getInstance().checkDataConnection(getActivity())) {
                hideProgress();
                return;
            }

            showProgress();
            CalroTorRedeemManager redeemManager = new CalroTorRedeemManager(getActivity());
            redeemManager.VendingInsertKey(mRechargeAmount,WolleyApplication.getInstance().getLastCheckInTAG(),new CalroTorRedeemManager.RedeemManagerCallListener() {
                @Override
                public void RedeemManagerOnError(int errorCode, String defaultMsg) {
                    try {
                        WolleyUtils.handleServiceError(getActivity(),errorCode, defaultMsg);
                    } catch (Exception e) {
                        Log.e("VendingFragment", e.getMessage());
                    } finally {
                        hideProgress();
                    }
                }

                @Override
                public void RedeemManagerOnCallCompleted(String response, Object obj) {
                    boolean success = false;
                    WbVendingResponseItem item = null;
                    if(obj==null) {
                        hideProgress();
                        if(success) {
                            insertKeyDone(item);
                        }
                    } else {
                        try {
                            item = (WbVendingResponseItem)obj;
                            // The oid is what onRetrieveClicked later sends back, so it is stored
                            // only when present.
                            if((item!=null)&&(!WolleyUtils.isStringEmpty(item.getOid()))) {
                                initVendingItemIfNeeded();
                                WolleyApplication.getInstance().getCurrentVending().setOid(WolleyUtils.getSafeString(item.getOid()));
                                success = true;

                            } else {
                                success = false;
                                WolleyUtils.showAlert(getActivity(), R.string.error_service_generic);
                            }
                        } catch (Exception e) {
                            Log.e("VendingFragment", e.getMessage());
                        } finally {
                            // Progress is hidden before insertKeyDone runs; an exception while
                            // storing the oid leaves success false and skips the state change.
                            hideProgress();
                            if(success) {
                                insertKeyDone(item);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            hideProgress();
            Log.e("VendingFragment", e.getMessage());
        }
    }

    /**
     * Moves the status to CHECKED_IN, which enables only retrieve, then shows the balance returned
     * by the insert and plays the coin sound.
     */
    private void insertKeyDone(WbVendingResponseItem response) {
        try {
            initVendingItemIfNeeded();
            WolleyApplication.getInstance().getCurrentVending().setCurrentStatus(VendingItem.VendingStatus.CHECKED_IN);
            resetControls(WolleyApplication.getInstance().getCurrentVending().getCurrentStatus());
            if(response!=null) {
                insertKeyBalanceSet(response.getBalance());
            }
            playSoundEffect();
        } catch (Exception e) {
            Log.e("VendingFragment", e.getMessage());
        }
    }

    /**
     * The balance is divided by 100 for display, so 250 becomes "C 2.50"; the stored label is what
     * bindData shows on resume. A zero or negative balance leaves the credit label unchanged.
     */
    private void insertKeyBalanceSet(int balance) {
        if(balance > 0) {
            try {
                initVendingItemIfNeeded();
                double credit = (double)balance/(double)100;
                String label = String.format("%s %.2f",getString(R.string.vending_carica_credit_currency),credit);
                WolleyApplication.getInstance().getCurrentVending().setCreditInserted(label);
                mTxtVendingCredit.setText(label);
            } catch (Exception e) {
                Log.e("VendingFragment", e.getMessage());
            }
        }
    }

    /*
    Retrieve
     */
    @OnClick(R.id.buttonVendingRetrieve)
    protected void onRetrieveClicked(Button button) {
        // Ignored unless the user may act, a vending exists, its status is CHECKED_IN and a
        // connection is available. The same mRechargeAmount is sent with the oid saved at insert
        // and the last check-in tag; only a reply with a non-empty oid counts as done.
        try {
            if(!isActionAllowedForCurrentUser()) return;
            if(WolleyApplication.getInstance().getCurrentVending() == null) return;
            if(WolleyApplication.getInstance().getCurrentVending().getCurrentStatus() != VendingItem.VendingStatus.CHECKED_IN) return;
            if(!WolleyApplication.getInstance().checkDataConnection(getActivity())) return;

            showProgress();
            CalroTorRedeemManager redeemManager = new CalroTorRedeemManager(getActivity());
            redeemManager.VendingRetrieveKey(mRechargeAmount, WolleyApplication.getInstance().getCurrentVending().getOid(), WolleyApplication.getInstance().getLastCheckInTAG(), new CalroTorRedeemManager.RedeemManagerCallListener() {
                @Override
                public void RedeemManagerOnError(int errorCode, String defaultMsg) {
                    try {
                        WolleyUtils.handleServiceError(getActivity(),errorCode, defaultMsg);
                    } catch (Exception e) {
                        Log.e("VendingFragment", e.getMessage());
                    } finally {
                        hideProgress();
                    }
                }

                @Override
                public void RedeemManagerOnCallCompleted(String response, Object obj) {
                    if(obj==null) {
                        hideProgress();
                    } else {
                        try {
                            WbVendingResponseItem item = (WbVendingResponseItem)obj;
                            if((item!=null)&&(!WolleyUtils.isStringEmpty(item.getOid()))) {
                                retrieveKeyDone(item.getBalance());
                            } else {
                                WolleyUtils.showAlert(getActivity(), R.string.error_service_generic);
                            }
                        } catch (Exception e) {
                            Log.e("VendingFragment", e.getMessage());
                        } finally {
                            hideProgress();
                        }
                    }
                }
            });
        } catch (Exception e) {
            hideProgress();
            Log.e("VendingFragment", e.getMessage());
        }
    }

    /**
     * Sets CHECKED_OUT and stores the returned amount divided by 100 as the used-credit label,
     * e.g. 180 gives "C 1.80".
     */
    private void retrieveKeyDone(int amount) {
        try {
            initVendingItemIfNeeded();
            // Dopo un retrieve lo stato e' CHECKED_OUT
            WolleyApplication.getInstance().getCurrentVending().setCurrentStatus(VendingItem.VendingStatus.CHECKED_OUT);
            double credit = (double)(amount)/(double)100;
            WolleyApplication.getInstance().getCurrentVending().setCreditUsed(String.format("%s %.2f",getString(R.string.vending_carica_credit_currency),credit));
            mTxtVendingCreditUsed.setText(WolleyApplication.getInstance().getCurrentVending().getCreditUsed());
        } catch (Exception e) {
            Log.e("VendingFragment", e.getMessage());
        } finally {
            // Runs even when the label failed, clearing the oid so it is not sent again and
            // reapplying the controls, which enables insert for the next round.
            WolleyApplication.getInstance().getCurrentVending().setOid("");
            resetControls(WolleyApplication.getInstance().getCurrentVending().getCurrentStatus());
        }
    }

    /*
    Gestione Promos
     */

    private void getPromoImage() {
        // Hides the image, then, for a known merchant and no request already running, asks the
        // service for the merchant's vending promos.
        try {
            mImgVending.setVisibility(View.GONE);
            if(getCurrentMerchant() == null) return;
            if(mGettingPromos) return;
            mGettingPromos = true;

            // Lancio servizio
            if(!WolleyApplication.getInstance().checkDataConnection(getActivity(),true)) {
                mGettingPromos = false;
                return;
            }
            CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(getActivity());
            // On success the page is redrawn from the promos stored through CalroTorDataSaver,
            // not from the response object.
            dataLoader.getVendingPromo(getCurrentMerchant().getMid(), true,new CalroTorCatalogDataManager.CatalogDataManagerCallListener() {
                @Override
                public void CatalogDataManagerOnError(int errorCode) {
                    mGettingPromos = false;
                }

                @Override
                public void CatalogDataManagerOnCallCompleted(Object response) {
                    if (response == null) {
                        mGettingPromos = false;
                    } else {
                        try {
                            handlePromoVendingPage();
                        } catch (Exception e) {
                            Log.e("VendingFragment", e.getMessage());
                        } finally {
                            mGettingPromos = false;
                        }
                    }
                }
            });
        } catch (Exception e) {
            mGettingPromos = false;
            Log.e("VendingFragment", e.getMessage());
        }
    }

    /**
     * Shows only the first saved promo for the current merchant. Picasso shows the empty drawable
     * while loading and on error; the promo height is applied only once a drawable is actually
     * set, and a load error keeps the image hidden.
     */
    protected void handlePromoVendingPage() {
        try {
            mImgVending.setVisibility(View.GONE);
            if (getCurrentMerchant() == null) return;

            List<WbPromoItem> promos = CalroTorDataSaver.loadPromosVending(getCurrentMerchant().getMid());
            if (promos != null && promos.size()!=0) {
                /*
                Basta solo il primo
                 */
                mCurrentPromoIndex = 0;
                WbPromoItem item = promos.get(mCurrentPromoIndex);
                // Kept in a field because the Picasso callback reads it later to size the image.
                currentPromoHeight = item.getPromoHeight(getActivity());
                Picasso picasso = Picasso.with(getActivity());
                picasso.setIndicatorsEnabled(false);
                picasso.load(CalroTorURLManager.getProductImageURL(item.getImg()))
                        .placeholder(R.drawable.empty)
                        .error(R.drawable.empty)
                        .into(mImgVending,new Callback() {
                            @Override
                            public void onSuccess() {
                                try {
                                    if (mImgVending.getDrawable() != null) {
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                (int) currentPromoHeight);
                                        mImgVending.setLayoutParams(layoutParams);
                                        mImgVending.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    Log.e("VendingFragment", e.getMessage());
                                }
                            }
                            @Override
                            public void onError() {
                                try {
                                    mImgVending.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    Log.e("VendingFragment", e.getMessage());
                                }
                            }
                        });
            }
        } catch (Exception e1) {
            Log.e("VendingFragment", e1.getMessage());
        }
    }

}

/*
 * Runs a screen for one merchant with two tabs. The Sosta tab asks the server for the price of a
 * timed parking for a plate, place, zone and end time, then starts, extends and stops it. The
 * benefits tab prices and buys an Agevolazione for a plate, place, zone, type and start date. The
 * in-progress parking and benefit items are kept on the application singleton and read through
 * mCurrentParkingItem and mCurrentBenefitItem, and setters create them lazily. Each purchase first
 * runs checkTokenizzazioneAdGoOn, sometimes a balance check and an optional PIN dialog. A started
 * parking is followed by a self-rearming five-second Handler timer, a status notification and an
 * alarm-based reminder.
 */
package com.calrotor.android.fragments;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.ParkingBenefitRequestItem;
import com.calrotor.android.models.ParkingRequestItem;
import com.calrotor.android.models.WbAgevolazioneItem;
import com.calrotor.android.models.WbAgevolazioniResponseItem;
import com.calrotor.android.models.WbBalanceResponseItem;
import com.calrotor.android.models.WbInfoAgevolazioneResponseItem;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.models.WbParkingBenefitItem;
import com.calrotor.android.models.WbParkingItem;
import com.calrotor.android.models.WbParkingNewResponseItem;
import com.calrotor.android.models.WbPaydataInfoResponseItem;
import com.calrotor.android.models.WbPlaceItem;
import com.calrotor.android.models.WbPlacesResponseItem;
import com.calrotor.android.models.WbPlateItem;
import com.calrotor.android.models.WbPlatesResponseItem;
import com.calrotor.android.models.WbRedeemResponseItem;
import com.calrotor.android.models.WbZoneItem;
import com.calrotor.android.models.WbZonesResponseItem;
import com.calrotor.android.receivers.AlarmManagerReceiver;
import com.calrotor.android.utils.CalroTorCatalogDataManager;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.CalroTorRedeemManager;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;
import com.calrotor.android.widgets.CustomActionBarTwoTabs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Implements Handler.Callback so the progress timer's delayed messages come back to handleMessage
 * on this fragment instead of a separate handler subclass.
 */
public class ParkingNewFragment extends BaseFragment implements Handler.Callback {
    /**
     * Two-tab bar whose selected section (0 for Sosta, anything else for benefits) decides which
     * flow targaSelected, tokenInfoDownloaded and checkBorsellinoAdGoOn continue; it is disabled
     * while a parking is started or stopped and after a benefit purchase.
     */
    @InjectView(R.id.customActionBarParking) CustomActionBarTwoTabs mCustomActionBar;
    @InjectView(R.id.scrollSosta) ScrollView vSosta;
    @InjectView(R.id.scrollBenefits) ScrollView vBenefits;

    @InjectView(R.id.buttonParkingNewSostaTarga) Button buttonParkingNewSostaTarga;
    @InjectView(R.id.buttonParkingNewSostaComune) Button buttonParkingNewSostaComune;
    @InjectView(R.id.buttonParkingNewSostaZona) Button buttonParkingNewSostaZona;
    @InjectView(R.id.buttonSostaOra) LinearLayout buttonSostaOra;
    @InjectView(R.id.txtSostaResoconto) TextView txtSostaResoconto;
    @InjectView(R.id.txtSostaResoconto2) TextView txtSostaResoconto2;
    @InjectView(R.id.txtSostaDataFine) TextView txtSostaDataFine;
    @InjectView(R.id.txtSostaOraFine) TextView txtSostaOraFine;
    @InjectView(R.id.txtSostaDurataTotale) TextView txtSostaDurataTotale;
    @InjectView(R.id.txtSostaImportoTotale) TextView txtSostaImportoTotale;
    /**
     * Looked up by hand in onCreateView rather than injected; resetControlsByStatus and
     * bindProgress use it directly, and only setupPageAndLoad checks it for null first.
     */
    RoundCornerProgressBar progressSosta;
    @InjectView(R.id.txtProgressSosta) TextView txtProgressSosta;
    @InjectView(R.id.txtSostaTarga) TextView txtSostaTarga;
    @InjectView(R.id.txtSostaComune) TextView txtSostaComune;
    @InjectView(R.id.txtSostaZona) TextView txtSostaZona;
    @InjectView(R.id.txtSostaDurationHint) TextView txtSostaDurationHint;
    @InjectView(R.id.buttonSostaStart) Button buttonSostaStart;
    @InjectView(R.id.txtButtonSostaOra) TextView txtButtonSostaOra;

    @InjectView(R.id.buttonParkingNewBenefitTarga) Button buttonParkingNewBenefitTarga;
    @InjectView(R.id.buttonParkingNewBenefitComune) Button buttonParkingNewBenefitComune;
    @InjectView(R.id.buttonParkingNewBenefitZona) Button buttonParkingNewBenefitZona;
    @InjectView(R.id.buttonParkingNewBenefitTipo) Button buttonParkingNewBenefitTipo;
    @InjectView(R.id.buttonBenefitsPeriodo) LinearLayout buttonBenefitsPeriodo;
    @InjectView(R.id.buttonBenefitsAcquista) Button buttonBenefitsAcquista;

    @InjectView(R.id.txtBenefitTarga) TextView txtBenefitTarga;
    @InjectView(R.id.txtBenefitComune) TextView txtBenefitComune;
    @InjectView(R.id.txtBenefitZona) TextView txtBenefitZona;
    @InjectView(R.id.txtBenefitTipo) TextView txtBenefitTipo;
    @InjectView(R.id.txtBenefitDataInizio) TextView txtBenefitDataInizio;
    @InjectView(R.id.txtBenefitDataFine) TextView txtBenefitDataFine;
    @InjectView(R.id.txtBenefitImporto) TextView txtBenefitImporto;
    @InjectView(R.id.txtBenefitResoconto) TextView txtBenefitResoconto;

    /**
     * Message "what" value for the progress timer; handleMessage ignores any other value, and
     * stopTimer removes pending ticks by this same value.
     */
    private int TIMER_MSG_ID = 9999;
    /**
     * Null whenever no tick is pending; startTimer creates a fresh Handler after stopTimer has
     * removed the previous one's message and cleared this field.
     */
    private Handler mTimerHandler = null;

    /**
     * Repcode of a parking to reopen, set through setRepcode; setupPageAndLoad uses it once and
     * resets it to "" in its finally block, so later resumes fall back to the merchant's
     * unfinished parking.
     */
    private String repcode = "";
    private MenuItem mFavouriteButton;
    /**
     * When null, buildPage hides both tabs and the action bar falls back to the default parking
     * style; setupPageAndLoad can fill it from a loaded parking's merchant id.
     */
    private WbMerchantItem mCurrentMerchant = null;

    /**
     * Enabled, name-sorted places from the latest place download; the Sosta and benefits pickers
     * share it, so a dialog index is only meaningful against the download that produced that
     * dialog.
     */
    private List<WbPlaceItem> mPlaces;
    /**
     * Zones from the latest zone download, filtered differently per tab (Sosta availability or
     * Agevolazione availability) and shared between the tabs like mPlaces.
     */
    private List<WbZoneItem> mZones;
    /**
     * Non-hidden Agevolazione types from the latest type download, sorted by name so dialog
     * indices map straight into it.
     */
    private List<WbAgevolazioneItem> mTipi;
    /**
     * Plates from the latest plate download, kept in the order the server returned them; plate
     * dialog indices map directly into this list.
     */
    private List<WbPlateItem> mPlates;
    /**
     * Input field of the most recently shown PIN dialog; the confirm handler reads it only when
     * the user presses confirm.
     */
    private EditText mTxtAlertPIN = null;

    public WbMerchantItem getCurrentMerchant() {
        return mCurrentMerchant;
    }

    /**
     * Only stores the merchant; buildPage reads it from onCreateView, so a merchant set after the
     * view exists changes the tabs only if setupPageAndLoad later rebuilds the page.
     */
    public void setCurrentMerchant(WbMerchantItem mCurrentMerchant) {
        this.mCurrentMerchant = mCurrentMerchant;
    }

    public String getRepcode() {
        return repcode;
    }

    /**
     * Read on the next resume by setupPageAndLoad, which looks the parking up by this value and
     * then clears it.
     */
    public void setRepcode(String repcode) {
        this.repcode = repcode;
    }

    /**
     * Injection must happen before buildPage, which touches the injected views; any exception is
     * logged and the view, possibly null, is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        try{
            v = inflater.inflate(R.layout.fragment_parking_new, container, false);
            ButterKnife.inject(this, v);
            setHasOptionsMenu(true);
            progressSosta = (RoundCornerProgressBar) v.findViewById(R.id.progressBarParking);
            buildPage();
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        }
        return v;
    }

    /**
     * Order matters: setupPageAndLoad first restores a parking by repcode or the merchant's
     * unfinished one and drops it if finished, so fillPlaceZone, which acts only when no parking
     * item exists, can restore the last place and zone into a fresh item; handlePlate runs last so
     * it sees the final status.
     */
    @Override
    public void onResume() {
        super.onResume();
        setActionBarMode(ActonBarModes.NAVIGATION_BACK);
        setupPageAndLoad();
        loadFavourite();
        handleMerchantLogo();
        fillPlaceZone();
        fillPlaceZoneTypeBenefit();
        handlePlate();
    }

    /**
     * The timer is stopped before the views are released, because a pending tick would otherwise
     * call bindProgress on views that ButterKnife.reset has cleared.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopTimer();
        ButterKnife.reset(this);
    }

    /**
     * mFavouriteButton is assigned only here, so loadFavourite runs again because the call made
     * from onResume may have happened before the menu item existed.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try{
            inflater.inflate(R.menu.favourite_only, menu);
            mFavouriteButton = menu.findItem(R.id.action_favourite);
            loadFavourite();
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The home button goes back through goBack, the favourite item toggles the merchant, and any
     * other item is passed to the base class, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            goBack();
        } else {
            switch (item.getItemId()) {
                case R.id.action_favourite:
                    handleToggleFavorite();
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return handled;
    }

    /**
     * Clears the parking and benefit items held on the application before leaving, so the next
     * opening of this screen starts from empty items rather than this visit's selections.
     */
    @Override
    protected void goBack() {
        try{
            WolleyApplication.getInstance().resetParkingItems();
            super.goBack();
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * With no merchant every section is hidden and the method returns early, but the finally block
     * still runs buildSosta and buildBenefits, so both tabs' texts are reset in every case.
     * Without parking benefits the tab bar is hidden and only Sosta shows; with them the bar shows
     * with Sosta selected.
     */
    private void buildPage(){
        try{
            if(mCurrentMerchant == null){
                mCustomActionBar.setVisibility(View.GONE);
                vSosta.setVisibility(View.GONE);
                vBenefits.setVisibility(View.GONE);
                return;
            }
            mCustomActionBar.setSelectedButton(0);
            // Position 0 shows the Sosta scroll view and any other position shows benefits; the
            // selected position also decides which tab a chosen plate or a purchase check applies
            // to.
            mCustomActionBar.setCustomActionBarButtonClickedListener(new CustomActionBarTwoTabs.CustomActionBarTwoTabsButtonClickedListener() {
                @Override
                public void onCustomActionBarButtonClicked(int position) {
                    try{
                        mCustomActionBar.setSelectedButton(position);
                        if(position == 0){
                            vSosta.setVisibility(View.VISIBLE);
                            vBenefits.setVisibility(View.GONE);
                        } else {
                            vSosta.setVisibility(View.GONE);
                            vBenefits.setVisibility(View.VISIBLE);
                        }
                    } catch(Exception e){
                        Log.e("ParkingNewFragment", e.getMessage());
                    }
                }
            });
            if(!mCurrentMerchant.isParkingBenefitsEnabled()){
                mCustomActionBar.setVisibility(View.GONE);
                vSosta.setVisibility(View.VISIBLE);
                vBenefits.setVisibility(View.GONE);
            } else {
                mCustomActionBar.setVisibility(View.VISIBLE);
                vSosta.setVisibility(View.VISIBLE);
                vBenefits.setVisibility(View.GONE);
            }
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        } finally{
            buildSosta();
            buildBenefits();
        }
    }

    /**
     * Blanks the Sosta texts and then applies the placeholder values from resetSostaFields, so end
     * date, end time, duration and amount show dashes and zeros instead of empty text.
     */
    private void buildSosta(){
        try{
            txtSostaTarga.setText("");
            txtSostaComune.setText("");
            txtSostaZona.setText("");
            txtSostaResoconto.setText("");
            txtSostaResoconto2.setText("");
            txtSostaDataFine.setText("");
            txtSostaOraFine.setText("");
            txtSostaDurataTotale.setText("");
            txtSostaImportoTotale.setText("");
            resetSostaFields();
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        }
    }

    private void buildBenefits(){
        try{
            txtBenefitTarga.setText("");
            txtBenefitComune.setText("");
            txtBenefitZona.setText("");
            txtBenefitTipo.setText("");
            txtBenefitResoconto.setText("");
            txtBenefitDataInizio.setText("");
            txtBenefitDataFine.setText("");
            txtBenefitImporto.setText("");
            resetBenefitsFields();
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        }
    }

    /**
     * Makes the first saved parking for the merchant that is not finished, in the order
     * loadParkingByMerchant returns them, the current item; a null or empty list, or one with only
     * finished parkings, leaves the current item as it was.
     */
    private void checkAndLoadPendingParkingForMerchant(){
        try {
            if(mCurrentMerchant != null){
                List<WbParkingItem> list = CalroTorDataSaver.loadParkingByMerchant(mCurrentMerchant.getMid());
                if(list != null && list.size() != 0){
                    WbParkingItem parking;
                    for(Iterator<WbParkingItem> iterator = list.iterator(); iterator.hasNext();) {
                        parking = iterator.next();
                        if(!parking.isParkingFinished()){
                            WolleyApplication.getInstance().setCurrentparkingItem(parking);
                            return;
                        }
                    }
                }
            }
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        }
    }

    /**
     * Restores state on resume: a pending repcode wins, otherwise the merchant's unfinished
     * parking is searched. A loaded parking that knows its merchant fills a missing
     * mCurrentMerchant and rebuilds the page, and a finished one is dropped. The finally block
     * always clears repcode and rebinds controls, values, progress and timer, even when nothing
     * was loaded or a step threw.
     */
    private void setupPageAndLoad(){
        try{
            showProgress();
            // The bar runs on a 0 to 1 scale, matching the ratio bindProgress computes.
            if(progressSosta != null){
                progressSosta.setMax(1.0f);
                progressSosta.setProgress(0.0f);
            }
            resetSostaFields();
            resetBenefitsFields();
            // Re-enabled unconditionally here; resetControlsByStatus in the finally block disables
            // it again for a started or stopped parking.
            mCustomActionBar.setClickable(true);
            mCustomActionBar.setEnabled(true);
            if(!WolleyUtils.isStringEmpty(repcode)){
                // The looked-up item replaces the current one even when findParkingByRepCode finds
                // nothing; in that case the early return below is taken.
                WolleyApplication.getInstance().setCurrentparkingItem(CalroTorDataSaver.findParkingByRepCode(repcode));
            } else {
                checkAndLoadPendingParkingForMerchant();
            }
            // With nothing to restore the method returns here, and the finally block still sets
            // the idle controls.
            if(mCurrentParkingItem() == null){
                return;
            }
            if(mCurrentMerchant == null && mCurrentParkingItem().hasMerchantID()){
                mCurrentMerchant = CalroTorDataSaver.findMerchantById(mCurrentParkingItem().getMerchantID());
                // buildPage is run again because, with a null merchant, it had hidden every
                // section.
                buildPage();
            }
            if(mCurrentParkingItem().isParkingFinished()){
                // Dropping a finished parking lets fillPlaceZone start a new item later in the
                // same onResume.
                WolleyApplication.getInstance().setCurrentparkingItem(null);
            }
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        } finally{
            hideProgress();
            repcode = "";
            resetControlsByStatus(currentParkingstatus());
            bindSostaValues();
            bindProgress();
            checkForTimer();
        }
    }

    /**
     * Runs only for an idle parking whose benefit item has no plate. With no stored plates it
     * starts the plate download in automatic mode (null button), which asks nothing if the server
     * list is also empty. Otherwise it binds the first stored plate matching the last used one,
     * ignoring case, to both tabs; a last plate no longer stored binds nothing.
     */
    private void handlePlate(){
        try {
            if(currentParkingstatus() == WbParkingItem.ParkingItemStatus.IDLE && (mCurrentBenefitItem() == null || !mCurrentBenefitItem().hasTarga())){
                String lastPlate = CalroTorPreferencesHelper.getLastParkingPlate();
                List<WbPlateItem> plates = CalroTorDataSaver.loadAllPlates();
                if(plates == null || plates.size() == 0){
                    onSelectTargaClicked(null);
                } else {
                    WbPlateItem plate;
                    for(Iterator<WbPlateItem> iterator = plates.iterator(); iterator.hasNext();) {
                        plate = iterator.next();
                        // Case is ignored, so "ab123cd" matches a saved "AB123CD".
                        if(plate.getPlate().equalsIgnoreCase(lastPlate)){
                            bindSostaTarga(plate);
                            bindBenefitsTarga(plate);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * setFavouriteMenuItemIcon may receive a null item when the menu has not been created yet;
     * onCreateOptionsMenu calls this again once it exists.
     */
    protected void loadFavourite(){
        try{
            if(mCurrentMerchant != null){
                boolean favourite = CalroTorDataSaver.isMarchantFavourite(mCurrentMerchant);
                setFavouriteMenuItemIcon(mFavouriteButton, favourite);
            }
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        }
    }

    /**
     * Reads the stored state and flips it; the icon and the toast change only when the delete or
     * add call reports success, so a failed write leaves the menu showing the previous state.
     */
    private void handleToggleFavorite(){
        try{
            if(mCurrentMerchant != null){
                boolean response = false;
                if(CalroTorDataSaver.isMarchantFavourite(mCurrentMerchant)){
                    response = CalroTorDataSaver.deleteMerchantFavourite(mCurrentMerchant);
                    if(response){
                        setFavouriteMenuItemIcon(mFavouriteButton, false);
                        WolleyUtils.showToast(getActivity(), R.string.message_merchant_favourite_deleted);
                    }
                } else {
                    response = CalroTorDataSaver.addMerchantToFavourites(mCurrentMerchant);
                    if(response){
                        setFavouriteMenuItemIcon(mFavouriteButton, true);
                        WolleyUtils.showToast(getActivity(), R.string.message_merchant_favourite_added);
                    }
                }
            }
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        }
    }

    /**
     * A missing merchant is routed into the catch block, as is any failure while styling, and the
     * catch applies the default parking colour and title through handleParkingActionBar. With a
     * merchant, an empty first image gives a text title (its name, or the parking title when the
     * name is empty), otherwise the image URL is built and shown as a custom logo.
     */
    private void handleMerchantLogo(){
        try{
            if(getCurrentMerchant() == null) { throw new Exception(""); }

            if(getCurrentMerchant() != null){
                handleActionBarColor(getCurrentMerchant().getActionBarColor(), getResources().getColor(R.color.parking_actionbar_color));

                if(WolleyUtils.isStringEmpty(getCurrentMerchant().getImgfirst())){
                    getActionBar().setCustomView(null);
                    getActionBar().setDisplayShowTitleEnabled(true);
                    if(WolleyUtils.isStringEmpty(getCurrentMerchant().getName())){
                        getActionBar().setTitle(R.string.parking_title);
                    } else {
                        getActionBar().setTitle(WolleyUtils.getSafeString(getCurrentMerchant().getName()));
                    }
                } else {
                    String imgURL = CalroTorURLManager.getMerchantImageURL(WolleyUtils.getSafeString(getCurrentMerchant().getImgfirst()));
                    handleActionBarCustomLogo(imgURL);
                }
            }
        } catch(Exception e){
            handleParkingActionBar();
            Log.e("ParkingNewFragment", e.getMessage());
        }
    }

    /**
     * Applies the default parking colour and title first, so the bar keeps that state if a later
     * step throws or there is no merchant; with a merchant it then repeats the name-or-logo choice
     * of handleMerchantLogo while keeping the default colour.
     */
    private void handleParkingActionBar(){
        try{
            setActionBarColor(getResources().getColor(R.color.parking_actionbar_color));
            getActionBar().setCustomView(null);
            getActionBar().setDisplayShowTitleEnabled(true);
            getActionBar().setTitle(R.string.parking_title);
            if(getCurrentMerchant() == null) { return; }

            if(getCurrentMerchant() != null){
                if(WolleyUtils.isStringEmpty(getCurrentMerchant().getImgfirst())){
                    getActionBar().setCustomView(null);
                    getActionBar().setDisplayShowTitleEnabled(true);
                    if(WolleyUtils.isStringEmpty(getCurrentMerchant().getName())){
                        getActionBar().setTitle(R.string.parking_title);
                    } else {
                        getActionBar().setTitle(WolleyUtils.getSafeString(getCurrentMerchant().getName()));
                    }
                } else {
                    String imgURL = CalroTorURLManager.getMerchantImageURL(WolleyUtils.getSafeString(getCurrentMerchant().getImgfirst()));
                    handleActionBarCustomLogo(imgURL);
                }
            }
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        }
    }

    /**
     * Returns IDLE when there is no parking item or when status() throws, so callers treat a
     * missing item like a parking that has not started.
     */
    private WbParkingItem.ParkingItemStatus currentParkingstatus(){
        WbParkingItem.ParkingItemStatus status = WbParkingItem.ParkingItemStatus.IDLE;
        try{
            if(mCurrentParkingItem() != null){
                status = mCurrentParkingItem().status();
            }
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        }
        return status;
    }

    /**
     * The item lives on the application singleton rather than in this fragment, so it survives
     * view recreation; goBack resets it there.
     */
    private WbParkingItem mCurrentParkingItem(){
        WbParkingItem item = null;
        try{
            item = WolleyApplication.getInstance().getCurrentparkingItem();
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        }
        return item;
    }

    /**
     * Setters call this first so the following mCurrentParkingItem() returns an item; a failure of
     * the singleton is only logged.
     */
    private void initParkingItemIfNeeded(){
        try{
            if(mCurrentParkingItem() == null){
                WolleyApplication.getInstance().setCurrentparkingItem(new WbParkingItem());
            }
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        }
    }

    /**
     * Runs only when no parking item exists. It creates one and restores the place and then the
     * zone last saved for this merchant id; an id of 0 or less, or one that no longer resolves,
     * ends the chain, so a zone is never restored without its place.
     */
    private void fillPlaceZone(){
        try{
            if(mCurrentParkingItem() == null && mCurrentMerchant != null){
                initParkingItemIfNeeded();
                int comuneId = CalroTorPreferencesHelper.getParkingLastPlace(mCurrentMerchant.getMid());
                if(comuneId > 0){
                    WbPlaceItem comune = CalroTorDataSaver.findPlaceById(comuneId);
                    if(comune != null){
                        bindSostaComune(comune);
                        int zonaId = CalroTorPreferencesHelper.getParkingLastZone(mCurrentMerchant.getMid());
                        if(zonaId > 0){
                            WbZoneItem zona = CalroTorDataSaver.findZoneById(zonaId);
                            if(zona != null){
                                bindSostaZona(zona);
                            }
                        }
                    }
                }
            }
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        }
    }

    /**
     * Each Sosta binder sets one field and then, in finally, redraws every Sosta text, so the
     * screen is refreshed even when the setter throws.
     */
    private void bindSostaTarga(WbPlateItem targa){
        try{
            initParkingItemIfNeeded();
            mCurrentParkingItem().setTarga(targa);
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        } finally {
            bindSostaValues();
        }
    }

    private void bindSostaComune(WbPlaceItem comune){
        try{
            initParkingItemIfNeeded();
            mCurrentParkingItem().setComune(comune);
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        } finally {
            bindSostaValues();
        }
    }

    private void bindSostaZona(WbZoneItem zona){
        try{
            initParkingItemIfNeeded();
            mCurrentParkingItem().setZona(zona);
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        } finally {
            bindSostaValues();
        }
    }

    /**
     * Redraws from scratch: placeholders first, then plate, place and zone texts only when the
     * item has them, while end time, end date, duration and amount always come from the item's
     * formatters.
     */
    private void bindSostaValues(){
        try{
            resetSostaFields();
            if(mCurrentParkingItem() != null){
                if(mCurrentParkingItem().hasTarga()){
                    txtSostaTarga.setText(WolleyUtils.getSafeString(mCurrentParkingItem().getPlate()));
                }
                if(mCurrentParkingItem().hasComune()){
                    txtSostaComune.setText(WolleyUtils.getSafeString(mCurrentParkingItem().getPlaceName()));
                }
                // The pay-rate and pay descriptions belong to the zone, so they are shown only
                // once a zone is set.
                if(mCurrentParkingItem().hasZona()){
                    txtSostaZona.setText(WolleyUtils.getSafeString(mCurrentParkingItem().getZoneName()));
                    txtSostaResoconto.setText(WolleyUtils.getSafeString(mCurrentParkingItem().getZonePayRateDesc()));
                    txtSostaResoconto2.setText(WolleyUtils.getSafeString(mCurrentParkingItem().getZonePayDesc()));
                }
                txtSostaOraFine.setText(mCurrentParkingItem().getEndTimeFormatted());
                txtSostaDataFine.setText(mCurrentParkingItem().getEndDateFormatted());
                txtSostaDurataTotale.setText(mCurrentParkingItem().getDurationFormatted());

                // getTotalCost goes straight into the localised amount format string, so the
                // string's placeholder must match the type that method returns.
                String importo = String.format(getResources().getString(R.string.parking_new_importo_sosta_value), mCurrentParkingItem().getTotalCost());
                txtSostaImportoTotale.setText(importo);

            }
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        }
    }

    /**
     * Placeholder values shown whenever no parking data is bound; bindSostaValues starts from
     * these and overwrites whatever the item can supply.
     */
    private void resetSostaFields(){
        try{
            txtSostaTarga.setText("");
            txtSostaComune.setText("");
            txtSostaZona.setText("");
            txtSostaResoconto.setText("");
            txtSostaResoconto2.setText("");
            txtSostaOraFine.setText("--/--");
            txtSostaDataFine.setText("--/--/--");
            txtSostaDurataTotale.setText("0 h : 0 m");
            txtSostaImportoTotale.setText("€ 0,00");
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        }
    }

    /**
     * IDLE unlocks every input and shows the start label. STARTED locks plate, place, zone and the
     * tab bar, shows the progress bar from 0 and turns the main button into a stop button, keeping
     * the end-time button for extensions. STOPPED disables and hides the actions. Any other status
     * leaves the controls unchanged.
     */
    private void resetControlsByStatus(WbParkingItem.ParkingItemStatus status){
        try{
            if(status == WbParkingItem.ParkingItemStatus.IDLE){
                mCustomActionBar.setClickable(true);
                mCustomActionBar.setEnabled(true);
                progressSosta.setVisibility(View.INVISIBLE);
                txtProgressSosta.setVisibility(View.GONE);
                buttonParkingNewSostaTarga.setEnabled(true);
                buttonParkingNewSostaComune.setEnabled(true);
                buttonParkingNewSostaZona.setEnabled(true);
                buttonSostaOra.setEnabled(true);
                buttonSostaOra.setClickable(true);
                buttonSostaStart.setClickable(true);
                // Start stays disabled until infoSostaDone enables it after a successful price
                // reply, so a parking cannot start without a current price.
                buttonSostaStart.setEnabled(false);
                txtSostaDurationHint.setVisibility(View.VISIBLE);
                buttonSostaOra.setVisibility(View.VISIBLE);
                buttonSostaStart.setVisibility(View.VISIBLE);
                txtButtonSostaOra.setText(R.string.button_parking_new_ora_fine);
                buttonSostaStart.setText(R.string.button_parking_new_start);
                buttonSostaStart.setBackgroundResource(R.drawable.button_parking_acquista_new);
            } else if(status == WbParkingItem.ParkingItemStatus.STARTED){
                mCustomActionBar.setClickable(false);
                mCustomActionBar.setEnabled(false);
                // Reset to 0 here; during setupPageAndLoad bindProgress runs right after and sets
                // the real value, and after a fresh start the first timer tick does.
                progressSosta.setProgress(0.0f);
                progressSosta.setVisibility(View.VISIBLE);
                txtProgressSosta.setVisibility(View.VISIBLE);
                buttonParkingNewSostaTarga.setEnabled(false);
                buttonParkingNewSostaComune.setEnabled(false);
                buttonParkingNewSostaZona.setEnabled(false);
                buttonSostaOra.setEnabled(true);
                buttonSostaOra.setClickable(true);
                buttonSostaStart.setEnabled(true);
                txtSostaDurationHint.setVisibility(View.VISIBLE);
                buttonSostaOra.setVisibility(View.VISIBLE);
                buttonSostaStart.setVisibility(View.VISIBLE);
                txtButtonSostaOra.setText(R.string.button_parking_new_edit_ora_fine);
                buttonSostaStart.setText(R.string.button_parking_new_stop);
                buttonSostaStart.setBackgroundResource(R.drawable.button_parking_ferma_new);
            } else if(status == WbParkingItem.ParkingItemStatus.STOPPED){
                mCustomActionBar.setClickable(false);
                mCustomActionBar.setEnabled(false);
                progressSosta.setVisibility(View.INVISIBLE);
                txtProgressSosta.setVisibility(View.GONE);
                buttonParkingNewSostaTarga.setEnabled(false);
                buttonParkingNewSostaComune.setEnabled(false);
                buttonParkingNewSostaZona.setEnabled(false);
                buttonSostaOra.setEnabled(false);
                buttonSostaStart.setClickable(false);
                buttonSostaStart.setEnabled(false);
                txtSostaDurationHint.setVisibility(View.INVISIBLE);
                buttonSostaOra.setVisibility(View.INVISIBLE);
                buttonSostaStart.setVisibility(View.INVISIBLE);
            }
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        }
    }

    /**
     * Pattern shared by every catalogue picker: after the user and connection checks a progress
     * indicator is shown, and both callbacks hide it in finally; a null response is reported as a
     * service error.
     */
    @OnClick(R.id.buttonParkingNewSostaComune)
    protected void onSostaComuneClicked(final Button button){
        try {
            if(isActionAllowedForCurrentUser() && WolleyApplication.getInstance().checkDataConnection(getActivity())){
                showProgress();
                CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(getActivity());
                dataLoader.getPlaces(getCurrentMerchant(), true, new CalroTorCatalogDataManager.CatalogDataManagerCallListener() {
                    @Override
                    public void CatalogDataManagerOnError(int errorCode) {
                        try{
                            WolleyUtils.handleServiceError(getActivity(), null);
                        } catch(Exception e){
                            Log.e("ParkingFragment", e.getMessage());
                        } finally{
                            hideProgress();
                        }
                    }
                    @Override
                    public void CatalogDataManagerOnCallCompleted(Object response) {
                        try{
                            if(response == null){
                                WolleyUtils.handleServiceError(getActivity(), null);
                                return;
                            }
                            // The cast expects a WbPlacesResponseItem; a different type throws,
                            // which is caught and logged while finally still hides the progress.
                            WbPlacesResponseItem item = (WbPlacesResponseItem)response;
                            afterDownloadComuniSosta(item.getPlaces());
                        } catch(Exception e){
                            Log.e("TargheFragment", e.getMessage());
                        } finally{
                            hideProgress();
                        }
                    }
                });
            }
        } catch (Exception e) {
            hideProgress();
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Keeps only enabled places. A single place is selected at once without a dialog; several are
     * sorted by name with String.compareTo, which is case sensitive, so "b", "A" and "c" are
     * listed as "A", "b", "c", and the dialog index maps directly into the sorted mPlaces.
     */
    private void afterDownloadComuniSosta(List<WbPlaceItem> comuni){
        try{
            // Cleared first so an empty download leaves no list from an earlier download for
            // comuneSostaSelected to index.
            mPlaces = null;
            if(comuni == null || comuni.size() == 0){
                WolleyUtils.showAlert(getActivity(), R.string.message_no_places_for_parking);
            } else{
                mPlaces = new ArrayList<WbPlaceItem>();
                for(WbPlaceItem item: comuni){
                    if(item.getEnabled()){
                        mPlaces.add(item);
                    }
                }
                if(mPlaces == null || mPlaces.size() == 0){
                    WolleyUtils.showAlert(getActivity(), R.string.message_no_places_for_parking);
                } else{
                    if(mPlaces.size() == 1){
                        comuneSostaSelected(0);
                        return;
                    }
                    Collections.sort(mPlaces, new Comparator<WbPlaceItem>() {
                        @Override
                        public int compare(WbPlaceItem o1, WbPlaceItem o2) {
                            return o1.getPname().compareTo(o2.getPname());
                        }
                    });
                    String[] mComuni = new String[mPlaces.size()];
                    for(int i=0; i<mPlaces.size(); i++){
                        mComuni[i] = mPlaces.get(i).getPname();
                    }
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.parking_select_place_title)
                            .setItems(mComuni, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                        comuneSostaSelected(which);
                                    } catch(Exception e){
                                    } finally{
                                        dialog.dismiss();
                                    }
                                }
                            }).show();
                }
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Clears both the saved last place and last zone for the merchant and then saves the new
     * place; the item's zone is set to null before binding because a zone of another place would
     * no longer match.
     */
    private void comuneSostaSelected(int which){
        try{
            if(mPlaces == null || mPlaces.size() == 0){ return; }
            WbPlaceItem item = mPlaces.get(which);
            if(item != null){
                if(mCurrentMerchant != null){
                    CalroTorPreferencesHelper.deleteParkingLastPlace(mCurrentMerchant.getMid());
                    CalroTorPreferencesHelper.deleteParkingLastZone(mCurrentMerchant.getMid());
                    CalroTorPreferencesHelper.setParkingLastPlace(item.getPlaceID(), mCurrentMerchant.getMid());
                }
                initParkingItemIfNeeded();
                mCurrentParkingItem().setZona(null);
                bindSostaComune(item);
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Zones are requested only for the place already on the parking item; without a place the user
     * gets an alert instead of a request.
     */
    @OnClick(R.id.buttonParkingNewSostaZona)
    protected void onSostaZonaClicked(final Button button){
        try {
            if(!isActionAllowedForCurrentUser()){ return; }
            if(mCurrentParkingItem() == null || !mCurrentParkingItem().hasComune()){
                WolleyUtils.showAlert(getActivity(), R.string.message_no_place_selected_for_parking);
                return;
            }
            if(WolleyApplication.getInstance().checkDataConnection(getActivity())){
                showProgress();
                CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(getActivity());
                dataLoader.getZones(mCurrentParkingItem().getPlaceID(), true, new CalroTorCatalogDataManager.CatalogDataManagerCallListener() {
                    @Override
                    public void CatalogDataManagerOnError(int errorCode) {
                        try{
                            WolleyUtils.handleServiceError(getActivity(), null);
                        } catch(Exception e){
                            Log.e("ParkingFragment", e.getMessage());
                        } finally{
                            hideProgress();
                        }
                    }
                    @Override
                    public void CatalogDataManagerOnCallCompleted(Object response) {
                        try{
                            if(response == null){
                                WolleyUtils.handleServiceError(getActivity(), null);
                                return;
                            }
                            WbZonesResponseItem item = (WbZonesResponseItem)response;
                            afterDownloadZoneSosta(item.getZones());
                        } catch(Exception e){
                            Log.e("ParkingFragment", e.getMessage());
                        } finally{
                            hideProgress();
                        }
                    }
                });
            }
        } catch (Exception e) {
            hideProgress();
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Same selection rules as the place list, but a zone must be enabled and offer Sosta to be
     * listed; a single remaining zone is selected without a dialog.
     */
    private void afterDownloadZoneSosta(List<WbZoneItem> zone){
        try{
            mZones = null;
            if(zone == null || zone.size() == 0){
                WolleyUtils.showAlert(getActivity(), R.string.message_no_zones_for_parking);
            } else{
                mZones = new ArrayList<WbZoneItem>();
                for(WbZoneItem item: zone){
                    if(item.getEnabled()  && item.isSostaAvailable()){
                        mZones.add(item);
                    }
                }
                if(mZones == null || mZones.size() == 0){
                    WolleyUtils.showAlert(getActivity(), R.string.message_no_zones_for_parking);
                } else{
                    if(mZones.size() == 1){
                        zonaSostaSelected(0);
                        return;
                    }
                    Collections.sort(mZones, new Comparator<WbZoneItem>() {
                        @Override
                        public int compare(WbZoneItem o1, WbZoneItem o2) {
                            return o1.getZname().compareTo(o2.getZname());
                        }
                    });
                    String[] mZone = new String[mZones.size()];
                    for(int i=0; i<mZones.size(); i++){
                        mZone[i] = mZones.get(i).getZname();
                    }
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.parking_select_zone_title)
                            .setItems(mZone, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                        zonaSostaSelected(which);
                                    } catch(Exception e){
                                    } finally{
                                        dialog.dismiss();
                                    }
                                }
                            }).show();
                }
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Only the saved last zone is replaced; the saved place stays, since it has not changed.
     */
    private void zonaSostaSelected(int which){
        try{
            if(mZones == null || mZones.size() == 0){ return; }
            WbZoneItem item = mZones.get(which);
            if(item != null){
                if(mCurrentMerchant != null){
                    CalroTorPreferencesHelper.deleteParkingLastZone(mCurrentMerchant.getMid());
                    CalroTorPreferencesHelper.setParkingLastZone(item.getZoneID(), mCurrentMerchant.getMid());
                }
                initParkingItemIfNeeded();
                bindSostaZona(item);
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Starts from the current end date, or now when none is set, and replaces only hour and
     * minute, so the day is kept: an end at 14:30 with 16:00 picked gives 16:00 on that same day.
     * A started parking treats the result as an extension, an idle one stores it as the tentative
     * end and requests the price, and a stopped one ignores it.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListenerFineSosta = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            try{
                Calendar newDate = Calendar.getInstance();
                Date def = mCurrentParkingItem().getEndDate();
                if(def != null){
                    newDate.setTimeInMillis(def.getTime());
                }
                newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                newDate.set(Calendar.MINUTE, minute);

                // The status is read when the time is picked, not when the picker opened.
                if(currentParkingstatus() == WbParkingItem.ParkingItemStatus.STARTED){
                    estensioneSelected(newDate.getTime());
                } else if(currentParkingstatus() == WbParkingItem.ParkingItemStatus.IDLE){
                    initParkingItemIfNeeded();
                    mCurrentParkingItem().setTmpEndDate(newDate.getTime());
                    checkAndCallInfoSosta();
                }
            } catch(Exception e){
                Log.e("ParkingFragment", e.getMessage());
            }
        }
    };

    /**
     * The picker opens at the current end time, or at now when the item has none, using a 24-hour
     * clock.
     */
    @OnClick(R.id.buttonSostaOra)
    protected void onSostaOraClicked(){
        try {
            if(!isActionAllowedForCurrentUser()){ return; }
            initParkingItemIfNeeded();
            Calendar newDate = Calendar.getInstance();
            Date def = mCurrentParkingItem().getEndDate();
            if(def != null){
                newDate.setTimeInMillis(def.getTime());
            }
            TimePickerDialog tmPicker = new TimePickerDialog(getActivity(), mTimeSetListenerFineSosta, newDate.get(Calendar.HOUR_OF_DAY), newDate.get(Calendar.MINUTE), true);
            tmPicker.show();
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Returns silently until place, zone and a tentative end are all present, so picking the time
     * before the zone raises no alert.
     */
    private void checkAndCallInfoSosta(){
        try {
            initParkingItemIfNeeded();
            if(!mCurrentParkingItem().hasComune() || !mCurrentParkingItem().hasZona() || !mCurrentParkingItem().hasTmpEndDate()){ return; }
            callInfoSosta();
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Sends zone tag, plate, zone id and the tentative end to ParkingInfoSosta. A failure keeps
     * the start button disabled, so a parking cannot start on a missing or failed price.
     */
    private void callInfoSosta(){
        try {
            if(!isActionAllowedForCurrentUser()){ return; }
            if(mCurrentParkingItem() == null || !mCurrentParkingItem().isCompleteForInfo()){
                WolleyUtils.showAlert(getActivity(), R.string.error_parking_info_validation);
                return;
            }
            if(WolleyApplication.getInstance().checkDataConnection(getActivity())){
                showProgress();
                ParkingRequestItem rq = new ParkingRequestItem();
                rq.setTag(mCurrentParkingItem().getZoneTAG());
                rq.setPlate(mCurrentParkingItem().getPlate());
                rq.setZone(mCurrentParkingItem().getZoneID());
                rq.setPEnd(mCurrentParkingItem().getTmpEndDate());
                CalroTorRedeemManager redeemManager = new CalroTorRedeemManager(getActivity());
                redeemManager.ParkingInfoSosta(rq, new CalroTorRedeemManager.RedeemManagerCallListener() {
                    @Override
                    public void RedeemManagerOnError(int errorCode, String defaultMsg) {
                        try{
                            buttonSostaStart.setEnabled(false);
                            WolleyUtils.handleServiceError(getActivity(), errorCode, defaultMsg);
                        } catch(Exception e){
                            Log.e("ParkingFragment", e.getMessage());
                        } finally{
                            hideProgress();
                        }
                    }
                    @Override
                    public void RedeemManagerOnCallCompleted(String response, Object obj) {
                        try{
                            infoSostaDone(obj);
                        } catch(Exception e){
                            Log.e("ParkingFragment", e.getMessage());
                        } finally {
                            hideProgress();
                        }
                    }
                });
            }
        } catch (Exception e) {
            hideProgress();
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * On success copies paid time, paid amount and effective start and end onto the item, enables
     * the start button and redraws; a null or unsuccessful reply disables the button and reports
     * the error.
     */
    protected void infoSostaDone(Object response){
        try{
            if(response == null){
                buttonSostaStart.setEnabled(false);
                WolleyUtils.handleServiceError(getActivity());
            } else {
                WbParkingNewResponseItem item = (WbParkingNewResponseItem)response;
                if(!item.operationSuccessful()){
                    buttonSostaStart.setEnabled(false);
                    WolleyUtils.handleServiceError(getActivity(), item.getResp(), item.getMessage());
                } else {
                    initParkingItemIfNeeded();
                    mCurrentParkingItem().setPaidTime(item.getPaidtime());
                    mCurrentParkingItem().setPaidAmount(item.getPaidAmount());
                    mCurrentParkingItem().setEffectiveStart(item.getEffectiveStart());
                    mCurrentParkingItem().setEffectiveEnd(item.getEffectiveEnd());
                    buttonSostaStart.setEnabled(true);
                    bindSostaValues();
                }
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * The new end must not be earlier than the current end; an equal time passes this check. The
     * request repeats the pricing fields and adds the parking's repcode, so ParkingAggiornaSosta
     * applies to the running parking.
     */
    private void estensioneSelected(Date d){
        try{
            if(!isActionAllowedForCurrentUser()){ return; }
            initParkingItemIfNeeded();
            if(d == null){ return; }
            Date pd = mCurrentParkingItem().getEndDate();
            // A parking with no end date is rejected too, since there is no end to extend.
            if(pd == null || d.before(pd)){
                WolleyUtils.showAlert(getActivity(), R.string.error_parking_extension_date);
                return;
            }
            mCurrentParkingItem().setTmpEndDate(d);
            if(mCurrentParkingItem() == null || !mCurrentParkingItem().isCompleteForInfo()){
                WolleyUtils.showAlert(getActivity(), R.string.error_parking_info_validation);
                return;
            }
            if(WolleyApplication.getInstance().checkDataConnection(getActivity())){
                showProgress();
                ParkingRequestItem rq = new ParkingRequestItem();
                rq.setTag(mCurrentParkingItem().getZoneTAG());
                rq.setPlate(mCurrentParkingItem().getPlate());
                rq.setZone(mCurrentParkingItem().getZoneID());
                rq.setPEnd(mCurrentParkingItem().getTmpEndDate());
                rq.setRepcode(mCurrentParkingItem().getRepCode());
                CalroTorRedeemManager redeemManager = new CalroTorRedeemManager(getActivity());
                redeemManager.ParkingAggiornaSosta(rq, new CalroTorRedeemManager.RedeemManagerCallListener() {
                    @Override
                    public void RedeemManagerOnError(int errorCode, String defaultMsg) {
                        try{
                            WolleyUtils.handleServiceError(getActivity(), errorCode, defaultMsg);
                        } catch(Exception e){
                            Log.e("ParkingFragment", e.getMessage());
                        } finally{
                            hideProgress();
                        }
                    }
                    @Override
                    public void RedeemManagerOnCallCompleted(String response, Object obj) {
                        try{
                            estensioneSostaDone(obj);
                        } catch(Exception e){
                            Log.e("ParkingFragment", e.getMessage());
                        } finally {
                            hideProgress();
                        }
                    }
                });
            }
        } catch (Exception e) {
            hideProgress();
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * A successful extension stores the full reply, keeps the parking running and saves it, then
     * restarts the timer and the notification, which also reschedules the reminder for the new
     * end.
     */
    protected void estensioneSostaDone(Object response){
        try{
            if(response == null){
                WolleyUtils.handleServiceError(getActivity());
            } else {
                WbParkingNewResponseItem item = (WbParkingNewResponseItem)response;
                if(!item.operationSuccessful()){
                    WolleyUtils.handleServiceError(getActivity(), item.getResp(), item.getMessage());
                } else {
                    initParkingItemIfNeeded();
                    mCurrentParkingItem().setResponseData(item);
                    mCurrentParkingItem().setStopped(false);
                    mCurrentParkingItem().save();
                    bindSostaValues();
                    startTimer();
                    launchParkingNotification();
                }
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * For a started parking the button stops it. Otherwise it needs a start and an end date on the
     * item, returning without feedback when either is missing, and then begins the purchase checks
     * in checkTokenizzazioneAdGoOn, which for tab 0 end in startTapped.
     */
    @OnClick(R.id.buttonSostaStart)
    protected void startStopTapped(){
        try{
            if(currentParkingstatus() == WbParkingItem.ParkingItemStatus.STARTED){
                stopTapped();
            } else {
                initParkingItemIfNeeded();
                if(!mCurrentParkingItem().hasStartDate() || !mCurrentParkingItem().hasEndDate()){ return; }
                checkTokenizzazioneAdGoOn();
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Records the merchant id, validates the item for start and checks the connection. Without an
     * operative PIN startGo runs directly; with one, a dialog collects the PIN and startGo runs
     * only on a match.
     */
    private void startTapped(){
        try {
            if(!isActionAllowedForCurrentUser()){ return; }
            initParkingItemIfNeeded();
            if(mCurrentMerchant != null){
                mCurrentParkingItem().setMerchantID(mCurrentMerchant.getMid());
            }
            if(mCurrentParkingItem() == null || !mCurrentParkingItem().isCompleteForStart()){
                WolleyUtils.showAlert(getActivity(), R.string.error_parking_validation);
                return;
            }
            if(!WolleyApplication.getInstance().checkDataConnection(getActivity())){ return; }
            if(!CalroTorPreferencesHelper.isOperativePINSet()){
                startGo();
            } else{
                // Inflated without a parent; if inflation returns null no dialog appears and
                // nothing starts.
                View alertContent = LayoutInflater.from(getActivity()).inflate(R.layout.alert_pin_view, null, false);
                if(alertContent != null){
                    mTxtAlertPIN = (EditText)alertContent.findViewById(R.id.txtAlertPINInsert);
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name)
                            .setView(alertContent)
                            .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                        dialog.dismiss();
                                        // The stored PIN is kept hashed, so the typed PIN is
                                        // hashed first and the two are compared ignoring case.
                                        if(WolleyUtils.getHashedString(mTxtAlertPIN.getText().toString()).compareToIgnoreCase(CalroTorPreferencesHelper.getOperativePIN()) != 0){
                                            WolleyUtils.showAlert(getActivity(), R.string.error_invalid_confirm_purchase_pin);
                                        } else{
                                            startGo();
                                        }
                                    } catch(Exception e){
                                        Log.e("ParkingFragment", e.getMessage());
                                    }
                                }
                            })
                            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int i) {
                                    try{
                                        dialog.dismiss();
                                    } catch(Exception e){
                                        Log.e("ParkingFragment", e.getMessage());
                                    }
                                }
                            }).show();
                }
            }
        } catch (Exception e) {
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Runs only for an idle parking, so a repeated confirmation after a start has gone through
     * sends nothing. It validates again because it is reached asynchronously after the PIN dialog.
     */
    private void startGo(){
        try{
            if(currentParkingstatus() == WbParkingItem.ParkingItemStatus.IDLE){
                initParkingItemIfNeeded();
                if(mCurrentMerchant != null){
                    mCurrentParkingItem().setMerchantID(mCurrentMerchant.getMid());
                }
                if(mCurrentParkingItem() == null || !mCurrentParkingItem().isCompleteForStart()){
                    WolleyUtils.showAlert(getActivity(), R.string.error_parking_validation);
                    return;
                }
                if(WolleyApplication.getInstance().checkDataConnection(getActivity())){
                    showProgress();
                    ParkingRequestItem rq = new ParkingRequestItem();
                    rq.setTag(mCurrentParkingItem().getZoneTAG());
                    rq.setPlate(mCurrentParkingItem().getPlate());
                    rq.setZone(mCurrentParkingItem().getZoneID());
                    rq.setPEnd(mCurrentParkingItem().getTmpEndDate());
                    CalroTorRedeemManager redeemManager = new CalroTorRedeemManager(getActivity());
                    redeemManager.ParkingAvvioSosta(rq, new CalroTorRedeemManager.RedeemManagerCallListener() {
                        @Override
                        public void RedeemManagerOnError(int errorCode, String defaultMsg) {
                            try{
                                WolleyUtils.handleServiceError(getActivity(), errorCode, defaultMsg);
                            } catch(Exception e){
                                Log.e("ParkingFragment", e.getMessage());
                            } finally{
                                hideProgress();
                            }
                        }
                        @Override
                        public void RedeemManagerOnCallCompleted(String response, Object obj) {
                            try{
                                startDone(obj);
                            } catch(Exception e){
                                Log.e("ParkingFragment", e.getMessage());
                            } finally {
                                hideProgress();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            hideProgress();
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * On success copies timings, repcode, order code and the full reply onto the item, marks it
     * running and saves it before startParkingDone updates the screen; the repcode saved here is
     * what stop, extension, notification and reminder use later.
     */
    protected void startDone(Object response){
        try{
            if(response == null){
                WolleyUtils.handleServiceError(getActivity());
            } else {
                WbParkingNewResponseItem item = (WbParkingNewResponseItem)response;
                if(!item.operationSuccessful()){
                    WolleyUtils.handleServiceError(getActivity(), item.getResp(), item.getMessage());
                } else {
                    initParkingItemIfNeeded();
                    mCurrentParkingItem().setPaidTime(item.getPaidtime());
                    mCurrentParkingItem().setPaidAmount(item.getPaidAmount());
                    mCurrentParkingItem().setEffectiveStart(item.getEffectiveStart());
                    mCurrentParkingItem().setEffectiveEnd(item.getEffectiveEnd());
                    mCurrentParkingItem().setRepCode(item.getRepCode());
                    mCurrentParkingItem().setOrderCode(item.getOrderCode());
                    mCurrentParkingItem().setResponseData(item);
                    mCurrentParkingItem().setStopped(false);
                    mCurrentParkingItem().save();
                    startParkingDone();
                }
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Start the timer and notification in finally, so a started parking is still followed even if
     * redrawing the screen failed.
     */
    private void startParkingDone(){
        try{
            initParkingItemIfNeeded();
            mCurrentParkingItem().setStopped(false);
            mCurrentParkingItem().save();
            bindSostaValues();
            resetControlsByStatus(currentParkingstatus());
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        } finally {
            startTimer();
            launchParkingNotification();
        }
    }

    /**
     * Needs a repcode and a STARTED status, returning without feedback otherwise; the stop request
     * carries only the repcode.
     */
    private void stopTapped(){
        try {
            if(!isActionAllowedForCurrentUser()){ return; }
            initParkingItemIfNeeded();
            if(!mCurrentParkingItem().hasRepCode() || currentParkingstatus() != WbParkingItem.ParkingItemStatus.STARTED){
                return;
            }
            if(WolleyApplication.getInstance().checkDataConnection(getActivity())){
                showProgress();
                ParkingRequestItem rq = new ParkingRequestItem();
                rq.setRepcode(mCurrentParkingItem().getRepCode());

                CalroTorRedeemManager redeemManager = new CalroTorRedeemManager(getActivity());
                redeemManager.ParkingTerminaSosta(rq, new CalroTorRedeemManager.RedeemManagerCallListener() {
                    @Override
                    public void RedeemManagerOnError(int errorCode, String defaultMsg) {
                        try{
                            WolleyUtils.handleServiceError(getActivity(), errorCode, defaultMsg);
                        } catch(Exception e){
                            Log.e("ParkingFragment", e.getMessage());
                        } finally{
                            hideProgress();
                        }
                    }
                    @Override
                    public void RedeemManagerOnCallCompleted(String response, Object obj) {
                        try{
                            stopDone(obj);
                        } catch(Exception e){
                            Log.e("ParkingFragment", e.getMessage());
                        } finally {
                            hideProgress();
                        }
                    }
                });
            }
        } catch (Exception e) {
            hideProgress();
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * A successful stop stores the reply, marks the item stopped and saves it before
     * stopParkingDone updates the screen.
     */
    protected void stopDone(Object response){
        try{
            if(response == null){
                WolleyUtils.handleServiceError(getActivity());
            } else {
                WbParkingNewResponseItem item = (WbParkingNewResponseItem)response;
                if(!item.operationSuccessful()){
                    WolleyUtils.handleServiceError(getActivity(), item.getResp(), item.getMessage());
                } else {
                    initParkingItemIfNeeded();
                    mCurrentParkingItem().setResponseData(item);
                    mCurrentParkingItem().setStopped(true);
                    mCurrentParkingItem().save();
                    stopParkingDone();
                }
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Also reached from bindProgress and checkForTimer when the end time passes, with no server
     * call on that path. It marks the item stopped, saves it, calls notifyVoucherMerchantChanged
     * and shows the final total; the finally block stops the timer, rebinds controls and removes
     * the notifications even if the dialog fails.
     */
    private void stopParkingDone(){
        try{
            initParkingItemIfNeeded();
            mCurrentParkingItem().setStopped(true);
            mCurrentParkingItem().save();
            WolleyUtils.notifyVoucherMerchantChanged();
            bindSostaValues();
            // The message format receives the item's final total cost.
            String _msg = String.format(getResources().getString(R.string.message_stopped_parking_new), mCurrentParkingItem().getTotalCost());
            new AlertDialog.Builder(getActivity())
                    .setTitle(getActivity().getString(R.string.app_name))
                    .setMessage(_msg)
                    .setNeutralButton(R.string.button_continue, null).show();
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        } finally {
            stopTimer();
            resetControlsByStatus(currentParkingstatus());
            cancelParkingNotification();
        }
    }

    /**
     * Same pattern as mCurrentParkingItem: the benefit item lives on the application singleton and
     * is null until initBenfitsIfNeeded creates it.
     */
    private WbParkingBenefitItem mCurrentBenefitItem(){
        WbParkingBenefitItem item = null;
        try{
            item = WolleyApplication.getInstance().getCurrentParkingBenefitItem();
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        }
        return item;
    }

    /**
     * Benefit setters call this first so the following mCurrentBenefitItem() returns an item.
     */
    private void initBenfitsIfNeeded(){
        try{
            if(mCurrentBenefitItem() == null){
                WolleyApplication.getInstance().setCurrentParkingBenefitItem(new WbParkingBenefitItem());
            }
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        }
    }

    /**
     * Only when no benefit item exists: restores the place, then the zone, then the type saved for
     * this merchant, each step needing the previous one plus an id above 0 that still resolves.
     */
    private void fillPlaceZoneTypeBenefit(){
        try{
            if(mCurrentBenefitItem() == null && mCurrentMerchant != null){
                initBenfitsIfNeeded();
                int comuneId = CalroTorPreferencesHelper.getParkingBenfitLastPlace(mCurrentMerchant.getMid());
                if(comuneId > 0){
                    WbPlaceItem comune = CalroTorDataSaver.findPlaceById(comuneId);
                    if(comune != null){
                        bindBenefitsComune(comune);
                        int zonaId = CalroTorPreferencesHelper.getParkingBenefitLastZone(mCurrentMerchant.getMid());
                        if(zonaId > 0){
                            WbZoneItem zona = CalroTorDataSaver.findZoneById(zonaId);
                            if(zona != null){
                                bindBenefitsZona(zona);
                                int agevolazioneId = CalroTorPreferencesHelper.getParkingBeneiftLastType(mCurrentMerchant.getMid());
                                if(agevolazioneId > 0){
                                    WbAgevolazioneItem agevolazione = CalroTorDataSaver.findAgevolazioneById(agevolazioneId);
                                    if(agevolazione != null){
                                        bindBenefitsAgevolazione(agevolazione);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        }
    }

    /**
     * Each benefit binder sets one field and then redraws all benefit texts in finally, which also
     * re-evaluates the buy button.
     */
    private void bindBenefitsTarga(WbPlateItem targa){
        try{
            initBenfitsIfNeeded();
            mCurrentBenefitItem().setTarga(targa);
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        } finally {
            bindBenefitsValues();
        }
    }

    private void bindBenefitsComune(WbPlaceItem comune){
        try{
            initBenfitsIfNeeded();
            mCurrentBenefitItem().setComune(comune);
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        } finally {
            bindBenefitsValues();
        }
    }

    private void bindBenefitsZona(WbZoneItem zona){
        try{
            initBenfitsIfNeeded();
            mCurrentBenefitItem().setZona(zona);
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        } finally {
            bindBenefitsValues();
        }
    }

    private void bindBenefitsAgevolazione(WbAgevolazioneItem item){
        try{
            initBenfitsIfNeeded();
            mCurrentBenefitItem().setAgevolazione(item);
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        } finally {
            bindBenefitsValues();
        }
    }

    /**
     * Redraws every benefit text from scratch; plate, place, zone and type texts appear only when
     * set, while dates and amount always come from the item's formatters.
     */
    private void bindBenefitsValues(){
        try{
            resetBenefitsFields();
            if(mCurrentBenefitItem() != null){
                if(mCurrentBenefitItem().hasTarga()){
                    txtBenefitTarga.setText(WolleyUtils.getSafeString(mCurrentBenefitItem().getPlate()));
                }
                if(mCurrentBenefitItem().hasComune()){
                    txtBenefitComune.setText(WolleyUtils.getSafeString(mCurrentBenefitItem().getPlaceName()));
                }
                if(mCurrentBenefitItem().hasZona()){
                    txtBenefitZona.setText(WolleyUtils.getSafeString(mCurrentBenefitItem().getZoneName()));
                }
                // The type's description fills the summary text, so it shows only once a type is
                // set.
                if(mCurrentBenefitItem().hasAgevolazione()){
                    txtBenefitTipo.setText(WolleyUtils.getSafeString(mCurrentBenefitItem().getAgevolazioneName()));
                    txtBenefitResoconto.setText(WolleyUtils.getSafeString(mCurrentBenefitItem().getAgevolazioneDescription()));
                }
                txtBenefitDataInizio.setText(mCurrentBenefitItem().getStartDateFormatted());
                txtBenefitDataFine.setText(mCurrentBenefitItem().getEndDateFormatted());
                String importo = String.format(getResources().getString(R.string.parking_new_importo_sosta_value), mCurrentBenefitItem().getTotalCost());
                txtBenefitImporto.setText(importo);

            }
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        }
    }

    /**
     * The buy button is disabled with no benefit item and otherwise follows isCompleteForAction,
     * so every redraw recomputes whether a purchase is possible.
     */
    private void resetBenefitsFields(){
        try{
            txtBenefitTarga.setText("");
            txtBenefitComune.setText("");
            txtBenefitZona.setText("");
            txtBenefitTipo.setText("");
            txtBenefitResoconto.setText("");
            txtBenefitDataInizio.setText("--/--/--");
            txtBenefitDataFine.setText("--/--/--");
            txtBenefitImporto.setText("€ 0,00");
            buttonBenefitsAcquista.setEnabled(false);
            if(mCurrentBenefitItem() != null){
                buttonBenefitsAcquista.setEnabled(mCurrentBenefitItem().isCompleteForAction());
            }
        } catch(Exception e){
            Log.e("ParkingNewFragment", e.getMessage());
        }
    }

    @OnClick(R.id.buttonParkingNewBenefitComune)
    protected void onBenefitComuneClicked(final Button button){
        try {
            if(!isActionAllowedForCurrentUser()){ return; }
            if(WolleyApplication.getInstance().checkDataConnection(getActivity())){
                showProgress();
                CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(getActivity());
                dataLoader.getPlaces(getCurrentMerchant(), true, new CalroTorCatalogDataManager.CatalogDataManagerCallListener() {
                    @Override
                    public void CatalogDataManagerOnError(int errorCode) {
                        try{
                            WolleyUtils.handleServiceError(getActivity(), null);
                        } catch(Exception e){
                            Log.e("ParkingFragment", e.getMessage());
                        } finally{
                            hideProgress();
                        }
                    }
                    @Override
                    public void CatalogDataManagerOnCallCompleted(Object response) {
                        try{
                            if(response == null){
                                WolleyUtils.handleServiceError(getActivity(), null);
                                return;
                            }
                            WbPlacesResponseItem item = (WbPlacesResponseItem)response;
                            afterDownloadComuniBenfits(item.getPlaces());
                        } catch(Exception e){
                            Log.e("TargheFragment", e.getMessage());
                        } finally{
                            hideProgress();
                        }
                    }
                });
            }
        } catch (Exception e) {
            hideProgress();
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Same rules as afterDownloadComuniSosta, but the selection goes to the benefit item; both
     * flows write the shared mPlaces.
     */
    private void afterDownloadComuniBenfits(List<WbPlaceItem> comuni){
        try{
            mPlaces = null;
            if(comuni == null || comuni.size() == 0){
                WolleyUtils.showAlert(getActivity(), R.string.message_no_places_for_parking);
            } else{
                mPlaces = new ArrayList<WbPlaceItem>();
                for(WbPlaceItem item: comuni){
                    if(item.getEnabled()){
                        mPlaces.add(item);
                    }
                }
                if(mPlaces == null || mPlaces.size() == 0){
                    WolleyUtils.showAlert(getActivity(), R.string.message_no_places_for_parking);
                } else{
                    if(mPlaces.size() == 1){
                        comuneBenfitsSelected(0);
                        return;
                    }
                    Collections.sort(mPlaces, new Comparator<WbPlaceItem>() {
                        @Override
                        public int compare(WbPlaceItem o1, WbPlaceItem o2) {
                            return o1.getPname().compareTo(o2.getPname());
                        }
                    });
                    String[] mComuni = new String[mPlaces.size()];
                    for(int i=0; i<mPlaces.size(); i++){
                        mComuni[i] = mPlaces.get(i).getPname();
                    }
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.parking_select_place_title)
                            .setItems(mComuni, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                        comuneBenfitsSelected(which);
                                    } catch(Exception e){
                                    } finally{
                                        dialog.dismiss();
                                    }
                                }
                            }).show();
                }
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Resets the benefit item except its plate and clears the saved place, zone and type before
     * saving the new place, because zone and type depend on the place.
     */
    private void comuneBenfitsSelected(int which){
        try{
            if(mPlaces == null || mPlaces.size() == 0){ return; }
            WbPlaceItem item = mPlaces.get(which);
            if(item != null){
                initBenfitsIfNeeded();
                mCurrentBenefitItem().resetNoPlate();
                if(mCurrentMerchant != null){
                    CalroTorPreferencesHelper.deleteParkingBenefitLastPlace(mCurrentMerchant.getMid());
                    CalroTorPreferencesHelper.deleteParkingBenefitLastZone(mCurrentMerchant.getMid());
                    CalroTorPreferencesHelper.deleteParkingBenefitLastType(mCurrentMerchant.getMid());
                    CalroTorPreferencesHelper.setParkingBenefitLastPlace(item.getPlaceID(), mCurrentMerchant.getMid());
                }
                bindBenefitsComune(item);
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    @OnClick(R.id.buttonParkingNewBenefitZona)
    protected void onBenfitZonaClickedonBenfitZonaClicked(final Button button){
        try {
            if(!isActionAllowedForCurrentUser()){ return; }
            if(mCurrentBenefitItem() == null || !mCurrentBenefitItem().hasComune()){
                WolleyUtils.showAlert(getActivity(), R.string.message_no_place_selected_for_parking);
                return;
            }
            if(WolleyApplication.getInstance().checkDataConnection(getActivity())){
                showProgress();
                CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(getActivity());
                dataLoader.getZones(mCurrentBenefitItem().getPlaceID(), true, new CalroTorCatalogDataManager.CatalogDataManagerCallListener() {
                    @Override
                    public void CatalogDataManagerOnError(int errorCode) {
                        try{
                            WolleyUtils.handleServiceError(getActivity(), null);
                        } catch(Exception e){
                            Log.e("ParkingFragment", e.getMessage());
                        } finally{
                            hideProgress();
                        }
                    }
                    @Override
                    public void CatalogDataManagerOnCallCompleted(Object response) {
                        try{
                            if(response == null){
                                WolleyUtils.handleServiceError(getActivity(), null);
                                return;
                            }
                            WbZonesResponseItem item = (WbZonesResponseItem)response;
                            afterDownloadZoneBenefits(item.getZones());
                        } catch(Exception e){
                            Log.e("ParkingFragment", e.getMessage());
                        } finally{
                            hideProgress();
                        }
                    }
                });
            }
        } catch (Exception e) {
            hideProgress();
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Lists only enabled zones that offer an Agevolazione; a single match is selected directly.
     */
    private void afterDownloadZoneBenefits(List<WbZoneItem> zone){
        try{
            mZones = null;
            if(zone == null || zone.size() == 0){
                WolleyUtils.showAlert(getActivity(), R.string.message_no_zones_for_parking);
            } else{
                mZones = new ArrayList<WbZoneItem>();
                for(WbZoneItem item: zone){
                    if(item.getEnabled() && item.isAgevolazioneAvailable()){
                        mZones.add(item);
                    }
                }
                if(mZones == null || mZones.size() == 0){
                    WolleyUtils.showAlert(getActivity(), R.string.message_no_zones_for_parking);
                } else{
                    if(mZones.size() == 1){
                        zonaBenfitsSelected(0);
                        return;
                    }
                    Collections.sort(mZones, new Comparator<WbZoneItem>() {
                        @Override
                        public int compare(WbZoneItem o1, WbZoneItem o2) {
                            return o1.getZname().compareTo(o2.getZname());
                        }
                    });
                    String[] mZone = new String[mZones.size()];
                    for(int i=0; i<mZones.size(); i++){
                        mZone[i] = mZones.get(i).getZname();
                    }
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.parking_select_zone_title)
                            .setItems(mZone, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                        zonaBenfitsSelected(which);
                                    } catch(Exception e){
                                    } finally{
                                        dialog.dismiss();
                                    }
                                }
                            }).show();
                }
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * A new zone invalidates the chosen type, both tentative dates, the effective period and the
     * amount, which is set to -1; the saved type is cleared as well.
     */
    private void zonaBenfitsSelected(int which){
        try{
            if(mZones == null || mZones.size() == 0){ return; }
            WbZoneItem item = mZones.get(which);
            if(item != null){
                if(mCurrentMerchant != null){
                    CalroTorPreferencesHelper.deleteParkingBenefitLastZone(mCurrentMerchant.getMid());
                    CalroTorPreferencesHelper.deleteParkingBenefitLastType(mCurrentMerchant.getMid());
                    CalroTorPreferencesHelper.setParkingBenefitLastZone(item.getZoneID(), mCurrentMerchant.getMid());
                }
                initBenfitsIfNeeded();
                mCurrentBenefitItem().setAgevolazione(null);
                mCurrentBenefitItem().setTmpStartDate(null);
                mCurrentBenefitItem().setTmpEndDate(null);
                mCurrentBenefitItem().setEffectiveStart("");
                mCurrentBenefitItem().setEffectiveEnd("");
                mCurrentBenefitItem().setAmount(-1);
                bindBenefitsZona(item);
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Types are requested only for the benefit's current zone; without one the user gets an alert.
     */
    @OnClick(R.id.buttonParkingNewBenefitTipo)
    protected void onBenfitTipoClicked(final Button button){
        try {
            if(!isActionAllowedForCurrentUser()){ return; }
            if(mCurrentBenefitItem() == null || !mCurrentBenefitItem().hasZona()){
                WolleyUtils.showAlert(getActivity(), R.string.message_no_zone_selected_for_parking_benefits);
                return;
            }
            if(WolleyApplication.getInstance().checkDataConnection(getActivity())){
                showProgress();
                CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(getActivity());
                dataLoader.getAgevolazioni(mCurrentBenefitItem().getZoneID(), true, new CalroTorCatalogDataManager.CatalogDataManagerCallListener() {
                    @Override
                    public void CatalogDataManagerOnError(int errorCode) {
                        try{
                            WolleyUtils.handleServiceError(getActivity(), null);
                        } catch(Exception e){
                            Log.e("ParkingFragment", e.getMessage());
                        } finally{
                            hideProgress();
                        }
                    }
                    @Override
                    public void CatalogDataManagerOnCallCompleted(Object response) {
                        try{
                            if(response == null){
                                WolleyUtils.handleServiceError(getActivity(), null);
                                return;
                            }
                            WbAgevolazioniResponseItem item = (WbAgevolazioniResponseItem)response;
                            afterDownloadTipiBenefits(item.getAgevolazioni());
                        } catch(Exception e){
                            Log.e("ParkingFragment", e.getMessage());
                        } finally{
                            hideProgress();
                        }
                    }
                });
            }
        } catch (Exception e) {
            hideProgress();
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Keeps types that are not hidden, sorts them by getPname with the same case-sensitive rule as
     * places, and selects a single one directly.
     */
    private void afterDownloadTipiBenefits(List<WbAgevolazioneItem> tipi){
        try{
            mTipi = null;
            if(tipi == null || tipi.size() == 0){
                WolleyUtils.showAlert(getActivity(), R.string.message_no_benfits_for_parking);
            } else{
                mTipi = new ArrayList<WbAgevolazioneItem>();
                for(WbAgevolazioneItem item: tipi){
                    if(!item.getHidden()){
                        mTipi.add(item);
                    }
                }
                if(mTipi == null || mTipi.size() == 0){
                    WolleyUtils.showAlert(getActivity(), R.string.message_no_benfits_for_parking);
                } else{
                    if(mTipi.size() == 1){
                        tipoBenfitsSelected(0);
                        return;
                    }
                    Collections.sort(mTipi, new Comparator<WbAgevolazioneItem>() {
                        @Override
                        public int compare(WbAgevolazioneItem o1, WbAgevolazioneItem o2) {
                            return o1.getPname().compareTo(o2.getPname());
                        }
                    });
                    String[] mTipo = new String[mTipi.size()];
                    for(int i=0; i<mTipi.size(); i++){
                        mTipo[i] = mTipi.get(i).getPname();
                    }
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.parking_select_benefit_title)
                            .setItems(mTipo, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                        tipoBenfitsSelected(which);
                                    } catch(Exception e){
                                    } finally{
                                        dialog.dismiss();
                                    }
                                }
                            }).show();
                }
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * A new type keeps plate, place and zone but clears dates, effective period and amount (-1),
     * which the next date pick and info call fill again.
     */
    private void tipoBenfitsSelected(int which){
        try{
            if(mTipi == null || mTipi.size() == 0){ return; }
            WbAgevolazioneItem item = mTipi.get(which);
            if(item != null){
                if(mCurrentMerchant != null){
                    CalroTorPreferencesHelper.deleteParkingBenefitLastType(mCurrentMerchant.getMid());
                    CalroTorPreferencesHelper.setParkingBenefitLastType(item.getPid(), mCurrentMerchant.getMid());
                }
                initBenfitsIfNeeded();
                mCurrentBenefitItem().setTmpStartDate(null);
                mCurrentBenefitItem().setTmpEndDate(null);
                mCurrentBenefitItem().setEffectiveStart("");
                mCurrentBenefitItem().setEffectiveEnd("");
                mCurrentBenefitItem().setAmount(-1);
                bindBenefitsAgevolazione(item);
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Calendar.set(year, month, day) keeps the current time of day from getInstance and expects
     * the zero-based month the picker supplies. Picking a start clears the tentative end, redraws
     * and requests the details for that start.
     */
    private DatePickerDialog.OnDateSetListener mBenefitDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            try{
                initBenfitsIfNeeded();
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                mCurrentBenefitItem().setTmpEndDate(null);
                mCurrentBenefitItem().setTmpStartDate(newDate.getTime());
                bindBenefitsValues();
                callInfoAgevolazione();
            } catch(Exception e){
                Log.e("ParkingFragment", e.getMessage());
            }
        }
    };

    /**
     * The picker opens at the tentative start date, or today when none is set.
     */
    @OnClick(R.id.buttonBenefitsPeriodo)
    protected void onBenfitPeriodoClicked(){
        try {
            if(!isActionAllowedForCurrentUser()){ return; }
            initBenfitsIfNeeded();
            Calendar newDate = Calendar.getInstance();
            Date def = mCurrentBenefitItem().getTmpStartDate();
            if(def != null){
                newDate.setTimeInMillis(def.getTime());
            }
            DatePickerDialog dtPicker = new DatePickerDialog(getActivity(), mBenefitDateListener, newDate.get(Calendar.YEAR), newDate.get(Calendar.MONTH), newDate.get(Calendar.DAY_OF_MONTH));
            dtPicker.show();
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Needs a benefit item complete for info, then sends the formatted tentative start and the
     * Agevolazione id; a failure disables the buy button.
     */
    private void callInfoAgevolazione(){
        try {
            if(!isActionAllowedForCurrentUser()){ return; }
            if(mCurrentBenefitItem() == null || !mCurrentBenefitItem().isCompleteForInfo()){
                WolleyUtils.showAlert(getActivity(), R.string.error_parking_benefits_info_validation);
                return;
            }
            if(WolleyApplication.getInstance().checkDataConnection(getActivity())){
                showProgress();
                CalroTorRedeemManager redeemManager = new CalroTorRedeemManager(getActivity());
                redeemManager.getInfoAgevolazione(mCurrentBenefitItem().getTmpStartDateFormatted(), mCurrentBenefitItem().getAgevolazioneId(), new CalroTorRedeemManager.RedeemManagerCallListener() {
                    @Override
                    public void RedeemManagerOnError(int errorCode, String defaultMsg) {
                        try{
                            buttonBenefitsAcquista.setEnabled(false);
                            WolleyUtils.handleServiceError(getActivity(), errorCode, defaultMsg);
                        } catch(Exception e){
                            Log.e("ParkingFragment", e.getMessage());
                        } finally{
                            hideProgress();
                        }
                    }
                    @Override
                    public void RedeemManagerOnCallCompleted(String response, Object obj) {
                        try{
                            infoAgevolazioneDownloaded(obj);
                        } catch(Exception e){
                            Log.e("ParkingFragment", e.getMessage());
                        } finally{
                            hideProgress();
                        }
                    }
                });
            }
        } catch (Exception e) {
            hideProgress();
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * On success stores amount and effective period, and the redraw re-evaluates the buy button; a
     * null or unsuccessful reply disables it.
     */
    protected void infoAgevolazioneDownloaded(Object response){
        try{
            if(response == null){
                buttonBenefitsAcquista.setEnabled(false);
                WolleyUtils.handleServiceError(getActivity());
            } else {
                WbInfoAgevolazioneResponseItem item = (WbInfoAgevolazioneResponseItem)response;
                if(!item.operationSuccessful()){
                    buttonBenefitsAcquista.setEnabled(false);
                    WolleyUtils.handleServiceError(getActivity(), item.getResp(), item.getMessage());
                } else {
                    initBenfitsIfNeeded();
                    mCurrentBenefitItem().setAmount(item.getAmount());
                    mCurrentBenefitItem().setEffectiveStart(item.getEffectiveStart());
                    mCurrentBenefitItem().setEffectiveEnd(item.getEffectiveEnd());
                    bindBenefitsValues();
                }
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * After validation the user confirms the total cost; only a yes starts the purchase checks,
     * which for a non-zero tab end in startBuyBenefit.
     */
    @OnClick(R.id.buttonBenefitsAcquista)
    protected void onBenfitAcquistaClicked(final Button button){
        try {
            if(!isActionAllowedForCurrentUser()){ return; }
            initBenfitsIfNeeded();
            if(mCurrentMerchant != null){
                mCurrentBenefitItem().setMerchantID(mCurrentMerchant.getMid());
            }
            if(mCurrentBenefitItem() == null || !mCurrentBenefitItem().isCompleteForStart()){
                WolleyUtils.showAlert(getActivity(), R.string.error_parking_benefits_validation);
                return;
            }

            String _msg = String.format(getResources().getString(R.string.msg_confirm_parking_benefit_buy), mCurrentBenefitItem().getTotalCost());
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.app_name).setMessage(_msg)
                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                checkTokenizzazioneAdGoOn();
                            } catch(Exception e){
                                Log.e("ParkingFragment", e.getMessage());
                            } finally{
                                dialog.dismiss();
                            }
                        }
                    }).setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception e) {
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Mirrors startTapped for the benefit: sets the merchant id, validates, checks the connection
     * and applies the same hashed PIN comparison before buyBenefitGo.
     */
    private void startBuyBenefit(){
        try {
            if(!isActionAllowedForCurrentUser()){ return; }
            initBenfitsIfNeeded();
            if(mCurrentMerchant != null){
                mCurrentBenefitItem().setMerchantID(mCurrentMerchant.getMid());
            }
            if(mCurrentBenefitItem() == null || !mCurrentBenefitItem().isCompleteForStart()){
                WolleyUtils.showAlert(getActivity(), R.string.error_parking_benefits_validation);
                return;
            }
            if(!WolleyApplication.getInstance().checkDataConnection(getActivity())){ return; }
            if(!CalroTorPreferencesHelper.isOperativePINSet()){
                buyBenefitGo();
            } else{
                View alertContent = LayoutInflater.from(getActivity()).inflate(R.layout.alert_pin_view, null, false);
                if(alertContent != null){
                    mTxtAlertPIN = (EditText)alertContent.findViewById(R.id.txtAlertPINInsert);
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name)
                            .setView(alertContent)
                            .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                        dialog.dismiss();
                                        if(WolleyUtils.getHashedString(mTxtAlertPIN.getText().toString()).compareToIgnoreCase(CalroTorPreferencesHelper.getOperativePIN()) != 0){
                                            WolleyUtils.showAlert(getActivity(), R.string.error_invalid_confirm_purchase_pin);
                                        } else{
                                            buyBenefitGo();
                                        }
                                    } catch(Exception e){
                                        Log.e("ParkingFragment", e.getMessage());
                                    }
                                }
                            })
                            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int i) {
                                    try{
                                        dialog.dismiss();
                                    } catch(Exception e){
                                        Log.e("ParkingFragment", e.getMessage());
                                    }
                                }
                            }).show();
                }
            }
        } catch (Exception e) {
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Validates again because it runs after asynchronous dialogs; here validation comes before
     * initBenfitsIfNeeded, so a missing item alerts rather than being created. The request carries
     * id, SKU, plate and the start as a timestamp.
     */
    private void buyBenefitGo(){
        try{
            if(!isActionAllowedForCurrentUser()){ return; }
            if(mCurrentBenefitItem() == null || !mCurrentBenefitItem().isCompleteForStart()){
                WolleyUtils.showAlert(getActivity(), R.string.error_parking_benefits_validation);
                return;
            }
            initBenfitsIfNeeded();
            if(mCurrentMerchant != null){
                mCurrentBenefitItem().setMerchantID(mCurrentMerchant.getMid());
            }
            if(WolleyApplication.getInstance().checkDataConnection(getActivity())){
                showProgress();
                ParkingBenefitRequestItem rq = new ParkingBenefitRequestItem();
                rq.setAgevolazioneId(mCurrentBenefitItem().getAgevolazioneId());
                rq.setAgevolazioneSku(mCurrentBenefitItem().getAgevolazioneSku());
                rq.setPlate(mCurrentBenefitItem().getPlate());
                rq.setTime(mCurrentBenefitItem().getStartDateAsTimeStamp());
                CalroTorRedeemManager redeemManager = new CalroTorRedeemManager(getActivity());
                redeemManager.buyParkingAgevolazione(rq, new CalroTorRedeemManager.RedeemManagerCallListener(){
                    @Override
                    public void RedeemManagerOnError(int errorCode, String defaultMsg) {
                        try{
                            WolleyUtils.handleServiceError(getActivity(), errorCode, defaultMsg);
                        } catch(Exception e){
                            Log.e("ParkingFragment", e.getMessage());
                        } finally{
                            hideProgress();
                        }
                    }
                    @Override
                    public void RedeemManagerOnCallCompleted(String response, Object obj) {
                        try{
                            buyBenefitDone(obj);
                        } catch(Exception e){
                            Log.e("ParkingFragment", e.getMessage());
                        } finally{
                            hideProgress();
                        }
                    }
                });
            }
        } catch (Exception e) {
            hideProgress();
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * A successful purchase stores the transaction data, saves the item and calls
     * notifyVoucherMerchantChanged, then locks the tab bar and all benefit inputs and hides the
     * period and buy buttons, so the same benefit cannot be sent twice from this screen.
     */
    protected void buyBenefitDone(Object response) {
        try{
            if(response == null){
                WolleyUtils.handleServiceError(getActivity());
            } else {
                WbRedeemResponseItem item = (WbRedeemResponseItem)response;
                if(!item.operationSuccessful()){
                    WolleyUtils.handleServiceError(getActivity(), item.getResp(), item.getMessage());
                } else {
                    initBenfitsIfNeeded();
                    mCurrentBenefitItem().setTransactionData(item.getSourceData());
                    mCurrentBenefitItem().save();
                    WolleyUtils.notifyVoucherMerchantChanged();
                    mCustomActionBar.setClickable(false);
                    mCustomActionBar.setEnabled(false);
                    buttonParkingNewBenefitTarga.setEnabled(false);
                    buttonParkingNewBenefitComune.setEnabled(false);
                    buttonParkingNewBenefitZona.setEnabled(false);
                    buttonParkingNewBenefitTipo.setEnabled(false);
                    buttonBenefitsPeriodo.setVisibility(View.INVISIBLE);
                    buttonBenefitsAcquista.setVisibility(View.INVISIBLE);
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getActivity().getString(R.string.app_name))
                            .setMessage(R.string.message_parking_benefits_validation_bought)
                            .setNeutralButton(android.R.string.ok, null).show();
                }
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Shared by both tabs' plate buttons. A null button marks the automatic call from handlePlate,
     * which passes the opposite flag to isActionAllowedForCurrentUser and, on an empty list, does
     * not offer the plates screen.
     */
    @OnClick({R.id.buttonParkingNewBenefitTarga, R.id.buttonParkingNewSostaTarga})
    protected void onSelectTargaClicked(final Button button){
        try{
            final boolean isManual = (button != null) ? true : false;
            if(!isActionAllowedForCurrentUser(isManual ? false: true)){ return; }
            if(WolleyApplication.getInstance().checkDataConnection(getActivity())){
                showProgress();
                CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(getActivity());
                dataLoader.getTargheData(true, new CalroTorCatalogDataManager.CatalogDataManagerCallListener() {
                    @Override
                    public void CatalogDataManagerOnError(int errorCode) {
                        try{
                            WolleyUtils.handleServiceError(getActivity(), null);
                        } catch(Exception e){
                            Log.e("ParkingFragment", e.getMessage());
                        } finally{
                            hideProgress();
                        }
                    }
                    @Override
                    public void CatalogDataManagerOnCallCompleted(Object response) {
                        try{
                            if(response == null){
                                WolleyUtils.handleServiceError(getActivity(), null);
                                return;
                            }
                            WbPlatesResponseItem item = (WbPlatesResponseItem)response;
                            afterDownloadTarghe(item.getPlatesList(), isManual);
                        } catch(Exception e){
                            Log.e("TargheFragment", e.getMessage());
                        } finally{
                            hideProgress();
                        }
                    }
                });
            }
        } catch(Exception e){
            hideProgress();
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Plates are neither filtered nor sorted. An empty list offers the plates screen only after a
     * manual tap; a single plate is chosen directly; otherwise the dialog index maps into mPlates.
     */
    private void afterDownloadTarghe(List<WbPlateItem> targhe, boolean manual){
        try{
            mPlates = null;
            if(targhe == null || targhe.size() == 0){
                if(manual){
                    askForOpenPlates();
                }
            } else{
                mPlates = targhe;
                String[] mTarghe = new String[mPlates.size()];
                for(int i=0; i<mPlates.size(); i++){
                    mTarghe[i] = mPlates.get(i).getPlate();
                }
                if(mPlates.size() == 1){
                    targaSelected(0);
                    return;
                }
                new AlertDialog.Builder(getActivity()).setTitle(R.string.parking_select_plate_title)
                        .setItems(mTarghe, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try{
                                    targaSelected(which);
                                } catch(Exception e){
                                } finally{
                                    dialog.dismiss();
                                }
                            }
                        }).show();
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Skips plates with an empty number. The plate is saved as the last used one, which
     * handlePlate restores on a later resume, and bound to the tab currently selected in the
     * action bar.
     */
    private void targaSelected(int which){
        try{
            if(mPlates == null || mPlates.size() == 0){ return; }
            WbPlateItem item = mPlates.get(which);
            if(item != null && !WolleyUtils.isStringEmpty(item.getPlate())){
                CalroTorPreferencesHelper.setLastParkingPlate(item.getPlate());
                if(mCustomActionBar.getSelectedSection() == 0){
                    bindSostaTarga(item);
                } else{
                    bindBenefitsTarga(item);
                }
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Yes opens the plates screen; no only closes the dialog.
     */
    private void askForOpenPlates(){
        try{
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.msg_confirm_parking_open_plates)
                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                showPlates();
                            } catch(Exception e){
                                Log.e("ParkingFragment", e.getMessage());
                            } finally{
                                dialog.dismiss();
                            }
                        }
                    }).setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Replaces the container with the plates screen and adds it to the back stack, so returning
     * resumes this fragment and handlePlate runs again.
     */
    private void showPlates(){
        try{
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            BaseFragment.setDefaultAnimation(ft);
            ft.replace(R.id.container, new TargheFragment());
            ft.addToBackStack(null);
            ft.commit();
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * First step of every purchase. The progress indicator stays visible through
     * tokenInfoDownloaded and the balance check when that is reached; each branch hides it before
     * continuing.
     */
    protected void checkTokenizzazioneAdGoOn(){
        try {
            if(!isActionAllowedForCurrentUser() || !WolleyApplication.getInstance().checkDataConnection(getActivity())){ return; }
            showProgress();
            CalroTorRedeemManager dataLoader = new CalroTorRedeemManager(getActivity());
            dataLoader.getInfoTokenizzazione(new CalroTorRedeemManager.RedeemManagerCallListener() {
                @Override
                public void RedeemManagerOnError(int errorCode, String defaultMsg) {
                    try{
                        WolleyUtils.handleServiceError(getActivity(), errorCode, defaultMsg);
                    } catch(Exception e){
                        Log.e("ParkingFragment", e.getMessage());
                    } finally{
                        hideProgress();
                    }
                }
                @Override
                public void RedeemManagerOnCallCompleted(String response, Object obj) {
                    try{
                        tokenInfoDownloaded(obj);
                    } catch(Exception e){
                        hideProgress();
                        Log.e("ParkingFragment", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            hideProgress();
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * A successful reply with isScopeAcquisto, or an unsuccessful reply, goes straight to the
     * selected tab's purchase: startTapped for tab 0, startBuyBenefit otherwise. A successful
     * reply without that scope runs the balance check first. Only a null reply stops with an
     * error.
     */
    private void tokenInfoDownloaded(Object response){
        try{
            if(response == null){
                WolleyUtils.handleServiceError(getActivity(), null);
                hideProgress();
            } else {
                WbPaydataInfoResponseItem item = (WbPaydataInfoResponseItem)response;
                if(item != null && item.operationSuccessful()){
                    if(item.isScopeAcquisto()){
                        hideProgress();
                        if(mCustomActionBar.getSelectedSection() == 0){
                            startTapped();
                        } else {
                            startBuyBenefit();
                        }
                    } else {
                        checkBorsellinoAdGoOn();
                    }
                } else{
                    hideProgress();
                    if(mCustomActionBar.getSelectedSection() == 0){
                        startTapped();
                    } else {
                        startBuyBenefit();
                    }
                }
            }
        } catch(Exception e){
            hideProgress();
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Continues to the selected tab's purchase only when the balance is above 0; a zero or
     * negative balance shows a dialog whose positive button calls handleWallet.
     */
    protected void checkBorsellinoAdGoOn(){
        try{
            if(!isActionAllowedForCurrentUser()){ hideProgress(); }
            else if(!WolleyApplication.getInstance().checkDataConnection(getActivity())){ hideProgress(); }
            else{
                showProgress();
                CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(getActivity());
                dataLoader.getBalanceData(new CalroTorCatalogDataManager.CatalogDataManagerCallListener() {
                    @Override
                    public void CatalogDataManagerOnError(int errorCode) {
                        try {
                            WolleyUtils.handleServiceError(getActivity(), null);
                        } catch (Exception e) {
                            Log.e("ParkingFragment", e.getMessage());
                        } finally {
                            hideProgress();
                        }
                    }
                    @Override
                    public void CatalogDataManagerOnCallCompleted(Object response) {
                        try {
                            if (response == null) {
                                WolleyUtils.handleServiceError(getActivity(), null);
                                hideProgress();
                            } else {
                                WbBalanceResponseItem mData = (WbBalanceResponseItem) response;
                                if (mData != null && mData.getBalance() > 0) {
                                    hideProgress();
                                    if(mCustomActionBar.getSelectedSection() == 0){
                                        startTapped();
                                    } else {
                                        startBuyBenefit();
                                    }
                                } else {
                                    hideProgress();
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(R.string.app_name)
                                            .setMessage(R.string.message_load_borsellino_before_purchase)
                                            .setPositiveButton(R.string.button_borsellino, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        dialog.dismiss();
                                                        handleWallet();
                                                    } catch (Exception e) {
                                                        Log.e("ParkingFragment", e.getMessage());
                                                    }
                                                }
                                            }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int i) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                                Log.e("ParkingFragment", e.getMessage());
                                            }
                                        }
                                    }).show();
                                }
                            }
                        } catch (Exception e) {
                            hideProgress();
                            Log.e("ParkingFragment", e.getMessage());
                        }
                    }
                });
            }
        } catch(Exception e){
            hideProgress();
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Cancels the earlier notifications first, then posts one under the item's notification id
     * with four text lines (indexes 0 to 3). Tapping opens MainActivity with clear-top and
     * single-top flags and the repcode under the key "repcode". The reminder is scheduled in
     * finally even if posting fails.
     */
    private void launchParkingNotification(){
        try {
            cancelParkingNotification();
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getActivity().getString(R.string.parking_notification_title))
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(getActivity().getString(R.string.parking_notification_subtitle));
            inboxStyle.addLine(mCurrentParkingItem().getNotificationText(getActivity(), 0));
            inboxStyle.addLine(mCurrentParkingItem().getNotificationText(getActivity(), 1));
            inboxStyle.addLine(mCurrentParkingItem().getNotificationText(getActivity(), 2));
            inboxStyle.addLine(mCurrentParkingItem().getNotificationText(getActivity(), 3));
            mBuilder.setStyle(inboxStyle);

            Intent resultIntent = new Intent(getActivity(), MainActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.putExtra("repcode", mCurrentParkingItem().getRepCode());
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getActivity());
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);

            // The request code is the timestamp cast to int, so it usually differs between calls;
            // FLAG_UPDATE_CURRENT refreshes the extras when a matching PendingIntent already
            // exists.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent((int)WolleyUtils.getCurrentTimeStamp(), PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);

            // Gets an instance of the NotificationManager service
            NotificationManager mNotificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(mCurrentParkingItem().getNotificationID(), mBuilder.build());
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        } finally{
            launchReminderNotification();
        }
    }

    /**
     * Removes both the status notification and the reminder notification of the current item.
     */
    private void cancelParkingNotification(){
        try{
            NotificationManager mNotificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(mCurrentParkingItem().getNotificationID());
            mNotificationManager.cancel(mCurrentParkingItem().getReminderNotificationId());
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * The broadcast's request code is the reminder id, which is how cancelReminderNotification
     * finds the same alarm, since PendingIntent matching ignores extras. An alarm is set only for
     * parkings longer than 10 minutes (600000 ms).
     */
    private void launchReminderNotification(){
        try{
            cancelReminderNotification();
            if(mCurrentParkingItem() == null) { return ;}

            Intent notificationIntent = new Intent(getActivity(), AlarmManagerReceiver.class);
            notificationIntent.putExtra(AlarmManagerReceiver.NOTIFICATION_ID, mCurrentParkingItem().getNotificationID());
            notificationIntent.putExtra(AlarmManagerReceiver.NOTIFICATION_REMINDER_ID, mCurrentParkingItem().getReminderNotificationId());
            notificationIntent.putExtra(AlarmManagerReceiver.NOTIFICATION_REPCODE, mCurrentParkingItem().getRepCode());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
                    mCurrentParkingItem().getReminderNotificationId(),
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            if(mCurrentParkingItem().getDurationInMilliseconds() > (10 * 60 * 1000)){
                // The alarm time is the end minus 10 minutes: an end at 18:00 gives 17:50, so at
                // 17:00 the delay is 3000000 ms. The wall-clock delay is added to elapsedRealtime
                // because ELAPSED_REALTIME_WAKEUP counts time since boot.
                long newDuration = mCurrentParkingItem().getEndDate().getTime() - (10 * 60 * 1000);
                Date afterAddingTenMins = new Date(newDuration);
                long delay = afterAddingTenMins.getTime() - System.currentTimeMillis();
                long futureInMillis = SystemClock.elapsedRealtime() + delay;
                AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Builds a broadcast for the same receiver with the reminder id as request code, which matches
     * the one set in launchReminderNotification because extras are not compared, and cancels that
     * alarm.
     */
    private void cancelReminderNotification(){
        try{
            if(mCurrentParkingItem() == null) { return ;}
            Intent notificationIntent = new Intent(getActivity(), AlarmManagerReceiver.class);
            notificationIntent.putExtra(AlarmManagerReceiver.NOTIFICATION_ID, mCurrentParkingItem().getNotificationID());
            notificationIntent.putExtra(AlarmManagerReceiver.NOTIFICATION_REMINDER_ID, mCurrentParkingItem().getNotificationID());
            notificationIntent.putExtra(AlarmManagerReceiver.NOTIFICATION_REPCODE, mCurrentParkingItem().getRepCode());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
                    mCurrentParkingItem().getReminderNotificationId(),
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Returns false when there is nothing to follow (no item or IDLE) or when the parking has
     * reached its end. Otherwise it returns true, including after an exception past the first
     * check, so the timer keeps running. Progress is elapsed time over total duration, both from
     * the item: 1800 of 3600 gives 0.5, and a total of 0 or less gives 0.
     */
    private boolean bindProgress(){
        boolean result = true;
        try{
            if(mCurrentParkingItem() == null || currentParkingstatus() == WbParkingItem.ParkingItemStatus.IDLE){
                return false;
            }
            float current, total, val;
            total = mCurrentParkingItem().getDurationByDates();
            Calendar newDate = Calendar.getInstance();
            newDate.setTimeInMillis(System.currentTimeMillis());
            current = mCurrentParkingItem().getTimeIntervalTo(newDate.getTime());
            val = (total > 0.0f) ? (current / total) : 0.0f;
            // Capped at 1 so a parking viewed after its end shows a full bar.
            if(val > 1.0f){
                val = 1.0f;
            }
            progressSosta.setProgress(val);
            // Reaching the end stops the parking locally through stopParkingDone, with no stop
            // request to the server.
            if(progressSosta.getProgress() >= 1.0f){
                result = false;
                stopTimer();
                stopParkingDone();
            } else{
                result = true;
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
        return result;
    }

    /**
     * Each tick schedules the next one only while bindProgress returns true, so the timer is a
     * chain of single delayed messages rather than a repeating one.
     */
    private void timerElapsed(){
        try{
            boolean result = bindProgress();
            if(result){ startTimer(); }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = false;
        // Only timer messages are handled; returning false for others lets the Handler treat them
        // normally.
        if(message.what == TIMER_MSG_ID){
            handled = true;
            timerElapsed();
        }
        return handled;
    }

    /**
     * Removes any pending tick before scheduling a new one 5 seconds (5000 ms) later, so at most
     * one tick is queued at a time. The Handler uses the looper of the thread calling this method,
     * with this fragment as callback.
     */
    private void startTimer(){
        try{
            stopTimer();
            mTimerHandler = new Handler(this);
            mTimerHandler.sendEmptyMessageDelayed(TIMER_MSG_ID, 5 * 1000);
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Can be called repeatedly: with no handler it returns at once, otherwise it removes the
     * pending tick and drops the handler so startTimer creates a new one.
     */
    private void stopTimer(){
        try{
            if(mTimerHandler == null) { return ; }
            try{
                mTimerHandler.removeMessages(TIMER_MSG_ID);
            } catch(Exception e){
                Log.e("ParkingFragment", e.getMessage());
            }
            mTimerHandler = null;
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

    /**
     * Does nothing without an item or for IDLE; a finished parking is stopped locally, and any
     * other is followed by the timer.
     */
    private void checkForTimer(){
        try{
            if(mCurrentParkingItem() == null || currentParkingstatus() == WbParkingItem.ParkingItemStatus.IDLE){ return; }
            if(mCurrentParkingItem().isParkingFinished()){
                stopTimer();
                stopParkingDone();
            } else{
                startTimer();
            }
        } catch(Exception e){
            Log.e("ParkingFragment", e.getMessage());
        }
    }

}

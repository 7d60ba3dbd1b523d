/*
 * Runs one paid parking session on screen. The user picks a plate, a place, a zone and a duration,
 * starts the session on the server, and can then extend or stop it. mCurrentParkingItem holds the
 * session and mCurrentStatus (IDLE, STARTED, STOPPED) tracks its stage. bindParking repaints the
 * text fields from the item, and resetControls chooses which buttons show for the status. A caller
 * can set the merchant and a repcode before the view is created, so that setupPage reloads a saved
 * session with that repcode and fillPlaceZone restores the last place and zone. Starting saves the
 * session and posts a notification that carries its repcode, and stopping cancels that
 * notification.
 */
package com.calrotor.android.fragments;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.ParkingItem;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.models.WbParkingStartResponseItem;
import com.calrotor.android.models.WbParkingStopResponseItem;
import com.calrotor.android.models.WbPlaceItem;
import com.calrotor.android.models.WbPlacesResponseItem;
import com.calrotor.android.models.WbPlateItem;
import com.calrotor.android.models.WbPlatesResponseItem;
import com.calrotor.android.models.WbZoneItem;
import com.calrotor.android.models.WbZonesResponseItem;
import com.calrotor.android.utils.CalroTorCatalogDataManager;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.CalroTorRedeemManager;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ParkingFragment extends BaseFragment {

    // <editor-fold defaultstate="collapsed" desc="Members">
    public enum ParkingStatus {IDLE, STARTED, STOPPED}
    /**
     * Set from outside through setCurrentMerchant. Its Mid keys the remembered place and zone, is
     * stamped on the session at start, and supplies the action bar colour and logo.
     * handleMerchantLogo may replace it with the merchant saved on a reloaded session.
     */
    private WbMerchantItem mCurrentMerchant;
    /**
     * One-shot input for setupPage. When it is non-empty, setupPage looks for a saved session with
     * the same repcode. setupPage always resets it to "" in its finally block, so later view
     * creations start a new session unless it is set again.
     */
    private String repcode = "";
    /**
     * The session being edited or shown. Most handlers create it lazily, so null means nothing has
     * been chosen or loaded yet.
     */
    private ParkingItem mCurrentParkingItem;
    /**
     * Starts as IDLE. Only setupPage, startParkingDone and stopParkingDone change it.
     */
    private ParkingStatus mCurrentStatus = ParkingStatus.IDLE;
    // </editor-fold>

    @InjectView(R.id.txtTarga) TextView mTxtTarga;
    /**
     * These fields are assigned by ParkingFragment$$ViewInjector during onCreateView. They are
     * package-private because the injector sets them directly from the same package. They stay
     * null until injection, so any UI method that runs earlier throws into its own catch.
     */
    @InjectView(R.id.buttonSelectTarga) Button mButtonSelectTarga;
    @InjectView(R.id.buttonComune) Button mButtonComune;
    @InjectView(R.id.buttonZona) Button mButtonZona;
    @InjectView(R.id.buttonDurata) Button mButtonDurata;
    @InjectView(R.id.buttonStart) Button mButtonStart;
    @InjectView(R.id.buttonStop) Button mButtonStop;
    @InjectView(R.id.buttonExtend) Button mButtonExtend;

    @InjectView(R.id.textPlaceValue) TextView mTxtPlaceValue;
    @InjectView(R.id.textZoneValue) TextView mTxtZoneValue;
    @InjectView(R.id.textEndDateValue) TextView mTxtEndDateValue;
    @InjectView(R.id.textEndTimeValue) TextView mTxtEndTimeValue;
    @InjectView(R.id.textDurationValue) TextView mTxtDurationValue;
    @InjectView(R.id.textCostValue) TextView mTxtCostValue;
    @InjectView(R.id.textExtentedTimeValue) TextView mTxtExtentedTimeValue;

    /**
     * The hint and both button rows are hidden only when the status is STOPPED.
     */
    @InjectView(R.id.textParkingHint) TextView mTxtParkingHint;
    @InjectView(R.id.firstRowButtons) RelativeLayout mFirstRowButtons;
    @InjectView(R.id.secondRowButtons) RelativeLayout mSecondRowButtons;

    // <editor-fold defaultstate="collapsed" desc="Current Merchant and Code">
    public WbMerchantItem getCurrentMerchant() {return mCurrentMerchant;}

    /**
     * Must be set before onCreateView for the last place and zone to be restored, because
     * fillPlaceZone returns straight away when the merchant is null.
     */
    public void setCurrentMerchant(WbMerchantItem cMerchant) {mCurrentMerchant = cMerchant;}

    public String getRepcode() {return repcode;}

    /**
     * Must be set before onCreateView to have any effect, because setupPage reads this value and
     * then clears it.
     */
    public void setRepcode(String repcode) {this.repcode = repcode;}

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="UI">
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // v stays null if inflation throws. In that case the exception is only logged and null is
        // returned as the fragment's view.
        View v = null;
        try {
            v =  inflater.inflate(R.layout.fragment_parking, container, false);
            // Injection has to come before setupPage, because setupPage calls resetFields,
            // resetControls and bindParking, and all three write to the injected views.
            ButterKnife.inject(this, v);
            setHasOptionsMenu(true);

            // setupPage runs before fillPlaceZone so that a session loaded by repcode is already
            // in place. fillPlaceZone then leaves it alone and fills defaults only for a new
            // session.
            setupPage();

            // Comuni e zone in cache
            fillPlaceZone();

        } catch (Exception ex) {
            Log.e("ParkingFragment", ex.getMessage());
        }
        return v;
    }

    @Override
    public void onResume() {
        // The order matters here. handlePlate may choose a plate or start a plate download.
        // handleMerchantLogo may switch the merchant to the session's own. handleData then
        // repaints whatever the session holds.
        super.onResume();
        setActionBarMode(ActonBarModes.NAVIGATION_BACK);


        // In and out -> chiedere la targa
        handlePlate();

        // Logo esercente?
        handleMerchantLogo();

        // Ripolpo
        handleData();
    }

    /**
     * Prepares the screen for a session. It clears the fields, drops any previous session, and if
     * a repcode was supplied it takes the first saved session whose repcode matches. Example:
     * repcode "R1" matches a saved session that has finished, so the status becomes STOPPED; if it
     * has not finished, the status becomes STARTED. When no repcode is given, or nothing matches,
     * the status is left unchanged.
     */
    private void setupPage(){
        try {
            // Pulisco
            resetFields();

            // Parking da visualizzare
            mCurrentParkingItem = null;

            // UI
            showProgress();

            // With an empty repcode the lookup is skipped, mCurrentParkingItem stays null, and the
            // early return below is taken.
            if (!WolleyUtils.isStringEmpty(getRepcode())){
                // Recupero i parking salvati
                List<ParkingItem> allParkings = ParkingItem.getSavedParkingList(getActivity());
                // An empty or missing saved list returns at once. The finally block still runs and
                // applies the controls for the unchanged status.
                if (allParkings != null && allParkings.size() != 0) {
                    for (ParkingItem parking : allParkings) {
                        if (parking.hasSameRepCode(getRepcode())) {
                            // Trovato!
                            mCurrentParkingItem = parking;
                            break;
                        }
                    }
                }
                else
                    return;
            }


            if (mCurrentParkingItem == null) {
                return;
            }

            // Set controlli mostrati
            if (mCurrentParkingItem.isParkingFinished())
                mCurrentStatus = ParkingStatus.STOPPED;
            else
                mCurrentStatus = ParkingStatus.STARTED;

        } catch (Exception ex) {
            Log.e("ParkingFragment", ex.getMessage());
        } finally {
            // Runs on every exit, including both early returns: it clears the repcode, applies the
            // controls for mCurrentStatus, repaints and hides the progress indicator started
            // above.
            setRepcode("");

            // Set controlli mostrati
            resetControls(mCurrentStatus);

            // Popolo i campi
            bindParking();

            // UI
            hideProgress();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // onCreateOptionsMenu is called only because onCreateView turned on
            // setHasOptionsMenu(true). If inflating the menu fails, the super call still runs.
            inflater.inflate(R.menu.wallet_only, menu);
        } catch (Exception ex) {
            Log.e("ParkingFragment", ex.getMessage());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // The action bar's home arrow goes back and counts as handled. Every other item is left to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            handled = true;
        }
        else
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    /**
     * Restores the place and zone last chosen for this merchant. It only acts for a new session
     * (no session loaded) with a known merchant. Stored ids of zero or less count as none, and
     * each id must also be found in the local cache. Example: last place 12 is found and zone 0 is
     * stored, so only the place is set and its name written to mTxtPlaceValue.
     */
    private void fillPlaceZone(){
        try {
            if (mCurrentParkingItem != null || mCurrentMerchant == null)
                return;

            if (mCurrentParkingItem == null)
                mCurrentParkingItem = new ParkingItem();

            // The preference is keyed by merchant Mid, so each merchant remembers its own place.
            // comuneSelected writes the same key.
            int currentComuneID = CalroTorPreferencesHelper.getParkingLastPlace(mCurrentMerchant.getMid());
            if (currentComuneID > 0) {
                // Last comune
                WbPlaceItem currentComune = CalroTorDataSaver.findPlaceById(currentComuneID);
                if (currentComune != null) {
                    mCurrentParkingItem.setComune(currentComune);
                    // The text is written directly instead of through bindParking. getSafeString
                    // guards the name before it is set.
                    mTxtPlaceValue.setText(WolleyUtils.getSafeString(mCurrentParkingItem.getComune().getPname()));
                }
            }

            int currentZoneID = CalroTorPreferencesHelper.getParkingLastZone(mCurrentMerchant.getMid());
            if (currentZoneID > 0) {
                // Last zona
                WbZoneItem currentZona = CalroTorDataSaver.findZoneById(currentZoneID);
                if (currentZona != null) {
                    mCurrentParkingItem.setZona(currentZona);
                    mTxtZoneValue.setText(WolleyUtils.getSafeString(mCurrentParkingItem.getZona().getZname()));
                }
            }
        }
        catch (Exception ex){
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

    /**
     * Picks a plate only while the status is IDLE. If exactly one plate is saved, it is used. If
     * several are saved, the one equal to the last used plate, ignoring case, is used; for
     * example, plates AB123 and CD456 with last plate "ab123" select AB123. No match leaves the
     * plate empty. No saved plates starts an automatic download.
     */
    private void handlePlate()
    {
        try {
            // Solamente quando inizio una nuova registrazione
            if (mCurrentStatus != ParkingStatus.IDLE)
                return;

            // Recupero la ultima targa usata
            String lastPlate = CalroTorPreferencesHelper.getLastParkingPlate();

            // These are the locally saved plates, read without any network call.
            List<WbPlateItem> plates = CalroTorDataSaver.loadAllPlates();
            if (plates != null && plates.size() != 0) {
                // Almeno 1 targa
                if (mCurrentParkingItem == null)
                        mCurrentParkingItem = new ParkingItem();

                if (plates.size() == 1) {
                    WbPlateItem plate = plates.get(0);
                    mCurrentParkingItem.setTarga(plate);
                    bindParking();
                }
                else {
                    for (WbPlateItem p : plates) {
                        // Trovata la targa precedentemente usata
                        if (p.getPlate().equalsIgnoreCase(lastPlate)) {
                            mCurrentParkingItem.setTarga(p);
                            bindParking();
                            break;
                        }
                    }
                }
            }
            else
                // Non ho piatti. Li chiedo.
                onSelectTargaClicked(null);
        }
        catch (Exception ex)
        {
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

    private void handleData()
    {
        try {
            // Repaints only when a session exists. bindParking itself would also just clear the
            // fields for a null session.
            if (mCurrentParkingItem != null)
                bindParking();
        }
        catch (Exception ex) {
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Select targa">
    private List<WbPlateItem> mPlates;

    // Download della lista di targhe
    @OnClick(R.id.buttonSelectTarga)
    protected void onSelectTargaClicked (Button button) {
        // A non-null button means the user tapped, which forces manual selection. null comes from
        // handlePlate. The permission check receives true only on that automatic path.
        try {
            boolean isForceManualSelection = button != null;
            if (!isActionAllowedForCurrentUser(!isForceManualSelection))
                return;

            // Without a data connection no request is made and no progress indicator is shown.
            if (WolleyApplication.getInstance().checkDataConnection(getActivity())) {
                showProgress();
                CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(getActivity());
                // A final copy is needed because the anonymous listener captures it.
                final boolean manualSelection = isForceManualSelection;
                dataLoader.getTargheData(true, new CalroTorCatalogDataManager.CatalogDataManagerCallListener() {
                    @Override
                    public void CatalogDataManagerOnError(int errCode) {
                        try {
                            WolleyUtils.handleServiceError(getActivity(), null);
                        } catch (Exception ex) {
                            Log.e("ParkingFragment", ex.getMessage());
                        }
                        finally {
                            // Each callback hides the progress indicator in finally, which
                            // balances the showProgress above on both the error path and the
                            // success path.
                            hideProgress();
                        }
                    }

                    @Override
                    public void CatalogDataManagerOnCallCompleted(Object results) {
                        try {
                            if (results == null) {
                                WolleyUtils.handleServiceError(getActivity(), null);
                            }
                            else {
                                // A response of another type throws ClassCastException here. It is
                                // logged, and the finally block still hides progress.
                                WbPlatesResponseItem plateResponse = (WbPlatesResponseItem) results;
                                afterDownloadTarghe(plateResponse.getPlatesList(), manualSelection);
                            }
                        } catch (Exception ex) {
                            Log.e("TargheFragment", ex.getMessage());
                        } finally {
                            hideProgress();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            hideProgress();
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

    /**
     * Decides what to do with the downloaded plates. An empty list asks to open the plate screen
     * only for a manual call; an automatic call does nothing. A non-empty list shows a chooser
     * when the call is manual or when there is not exactly one plate. Example: an automatic call
     * with one plate selects index 0 without any dialog.
     */
    private void afterDownloadTarghe(List<WbPlateItem> targhe, boolean manualSelection){
        try {
            mPlates = null;
            if (targhe == null || targhe.size() == 0) {
                if (manualSelection)
                    askForOpenPlates();
            }
            else {
                mPlates = targhe;
                if (manualSelection || mPlates.size() != 1) {
                    String[] mTarghe = new String[mPlates.size()];
                    for (int i = 0; i < mPlates.size(); i++)
                        mTarghe[i] = mPlates.get(i).getPlate();

                    // The dialog items keep the order of mPlates, so the clicked index can go
                    // straight to targaSelected.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.parking_select_plate_title)
                            .setItems(mTarghe, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Exceptions from the selection are swallowed here without
                                        // logging, and the dialog is dismissed either way.
                                        targaSelected(which);
                                    } catch (Exception ex) {

                                    } finally {
                                        dialog.dismiss();
                                    }
                                }
                            })
                            .show();
                }
                else
                    targaSelected(0);
            }
        } catch (Exception ex) {
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

    /**
     * Sets the chosen plate on the session and saves it as the last plate, so a later handlePlate
     * can pick it again when several plates exist. An entry that is null or has an empty plate
     * string is ignored.
     */
    private void targaSelected(int which){
        try {
            if (mPlates == null || mPlates.size() == 0)
                return;

            WbPlateItem selectedPlate = mPlates.get(which);
            if (selectedPlate == null || WolleyUtils.isStringEmpty(selectedPlate.getPlate()))
                return;

            if (mCurrentParkingItem == null)
                mCurrentParkingItem = new ParkingItem();

            mCurrentParkingItem.setTarga(selectedPlate);
            CalroTorPreferencesHelper.setLastParkingPlate(selectedPlate.getPlate());

            bindParking();
        }
        catch (Exception ex) {
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

    /**
     * Asks whether to open the plate screen. Yes calls showPlates, and No only closes the dialog.
     */
    private void askForOpenPlates(){
        try {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.msg_confirm_parking_open_plates)
                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                showPlates();
                            }
                            catch (Exception ex){
                                Log.e("ParkingFragment", ex.getMessage());
                            }
                            finally {
                                dialog.dismiss();
                            }
                        }
                    })
                    .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        catch (Exception ex){
            Log.e("ParkingFragment",ex.getMessage());
        }
    }

    /**
     * Replaces the shared container with TargheFragment and adds the step to the back stack, so
     * pressing Back returns to this fragment.
     */
    private void showPlates(){
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            BaseFragment.setDefaultAnimation(ft);
            ft.replace(R.id.container, new TargheFragment());
            ft.addToBackStack(null);
            ft.commit();
        }
        catch (Exception ex){
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Comuni">
    @OnClick(R.id.buttonComune)
    protected void onComuneClicked (Button buttonComune) {
        // Downloads the places for the current merchant and then shows them for selection through
        // afterDownloadComuni.
        try {
            if (!isActionAllowedForCurrentUser())
                return;

            if (WolleyApplication.getInstance().checkDataConnection(getActivity())) {
                showProgress();
                CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(getActivity());
                dataLoader.getPlaces(getCurrentMerchant(), true, new CalroTorCatalogDataManager.CatalogDataManagerCallListener() {
                    @Override
                    public void CatalogDataManagerOnError(int errCode) {
                        try {
                            WolleyUtils.handleServiceError(getActivity(), null);
                        } catch (Exception ex) {
                            Log.e("ParkingFragment", ex.getMessage());
                        } finally {
                            hideProgress();
                        }
                    }

                    @Override
                    public void CatalogDataManagerOnCallCompleted(Object results) {
                        try {
                            if (results == null) {
                                WolleyUtils.handleServiceError(getActivity(), null);
                            }
                            else {
                                WbPlacesResponseItem plateResponse = (WbPlacesResponseItem) results;
                                afterDownloadComuni(plateResponse.getPlaces());
                            }
                        } catch (Exception ex) {
                            Log.e("TargheFragment", ex.getMessage());
                        } finally {
                            hideProgress();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            hideProgress();
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

    private List<WbPlaceItem> mPlaces;
    /**
     * Keeps only the enabled places, sorts them by name and shows them as a chooser. An empty
     * download shows an alert instead. compareTo is case-sensitive, so "Zeta" sorts before "alfa".
     */
    private void afterDownloadComuni(List<WbPlaceItem> comuni){
        try {
            mPlates = null;
            if (comuni == null || comuni.size() == 0) {
                WolleyUtils.showAlert(getActivity(), R.string.message_no_places_for_parking);
            }
            else {
                mPlaces = new ArrayList<>();
                for (WbPlaceItem itemComune : comuni){
                    if (itemComune.getEnabled())
                        mPlaces.add(itemComune);
                }

                // Ordinamento alfabetico
                Collections.sort(mPlaces, new Comparator<WbPlaceItem>() {
                    @Override
                    public int compare(WbPlaceItem itemComune1, WbPlaceItem itemComune2) {
                        return itemComune1.getPname().compareTo(itemComune2.getPname());
                    }
                });

                // The names array follows the sorted mPlaces, so the index picked in the dialog
                // maps straight back to mPlaces.
                String[] mComuni = new String[mPlaces.size()];
                for (int i = 0; i < mPlaces.size(); i++)
                    mComuni[i] = mPlaces.get(i).getPname();

                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.parking_select_place_title)
                        .setItems(mComuni, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    comuneSelected(which);
                                } catch (Exception ex) {

                                } finally {
                                    dialog.dismiss();
                                }
                            }
                        })
                        .show();
            }
        } catch (Exception ex) {
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

    /**
     * Remembers the chosen place per merchant, when a merchant is known, and sets it on the
     * session. The zone is cleared because zones are downloaded for a specific place id, so the
     * old zone may not belong to the new place.
     */
    private void comuneSelected(int which){
        try {
            if (mPlaces == null || mPlaces.size() == 0)
                return;

            WbPlaceItem selectedPlace = mPlaces.get(which);
            if (selectedPlace == null)
                return;

            // Salvo il comune nelle preferenze
            if (mCurrentMerchant != null)
                CalroTorPreferencesHelper.setParkingLastPlace(selectedPlace.getPlaceID(), mCurrentMerchant.getMid());

            if (mCurrentParkingItem == null)
                mCurrentParkingItem = new ParkingItem();

            mCurrentParkingItem.setComune(selectedPlace);
            mCurrentParkingItem.setZona(null); // Annullo la zona di sosta

            bindParking();
        }
        catch (Exception ex) {
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Zone">
    private List<WbZoneItem> mZones;

    @OnClick(R.id.buttonZona)
    protected void onZonaClicked (Button buttonZona) {
        // Requires a place first, because the zone request below is built from the selected
        // place's id.
        try {
            if (!isActionAllowedForCurrentUser())
                return;

            if (mCurrentParkingItem == null || !mCurrentParkingItem.hasComune()){
                WolleyUtils.showAlert(getActivity(), R.string.message_no_place_selected_for_parking);
                return;
            }

            if (WolleyApplication.getInstance().checkDataConnection(getActivity())) {
                showProgress();
                CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(getActivity());
                dataLoader.getZones(mCurrentParkingItem.getComune().getPlaceID(), true, new CalroTorCatalogDataManager.CatalogDataManagerCallListener() {
                    @Override
                    public void CatalogDataManagerOnError(int errCode) {
                        try {
                            WolleyUtils.handleServiceError(getActivity(), null);
                        } catch (Exception ex) {
                            Log.e("ParkingFragment", ex.getMessage());
                        } finally {
                            hideProgress();
                        }
                    }

                    @Override
                    public void CatalogDataManagerOnCallCompleted(Object results) {
                        try {
                            if (results == null) {
                                WolleyUtils.handleServiceError(getActivity(), null);
                            }
                            else {
                                WbZonesResponseItem zonesResponse = (WbZonesResponseItem) results;
                                afterDownloadZone(zonesResponse.getZones());
                            }
                        } catch (Exception ex) {
                            Log.e("TargheFragment", ex.getMessage());
                        } finally {
                            hideProgress();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            hideProgress();
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

    /**
     * Keeps only the enabled zones, sorts them by name (case-sensitive) and shows a chooser. Both
     * an empty download and a list with no enabled zones end in the same alert, and no dialog is
     * shown.
     */
    private void afterDownloadZone(List<WbZoneItem> zone){
        try {
            // mZones is cleared before the checks, so a failed or empty download leaves
            // zonaSelected with nothing to index.
            mZones = null;
            if (zone == null || zone.size() == 0) {
                WolleyUtils.showAlert(getActivity(), R.string.message_no_zones_for_parking);
            }
            else {
                // Solo le zone abilitate
                mZones = new ArrayList<>();
                for (WbZoneItem itemZone : zone){
                    if (itemZone.getEnabled())
                        mZones.add(itemZone);
                }

                if (mZones == null || mZones.size() == 0) {
                    WolleyUtils.showAlert(getActivity(), R.string.message_no_zones_for_parking);
                    return;
                }

                // Ordinamento alfabetico
                Collections.sort(mZones, new Comparator<WbZoneItem>() {
                    @Override
                    public int compare(WbZoneItem zone1, WbZoneItem zone2) {
                        return zone1.getZname().compareTo(zone2.getZname());
                    }
                });

                String[] mZone = new String[mZones.size()];
                for (int i = 0; i < mZones.size(); i++)
                    mZone[i] = mZones.get(i).getZname();

                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.parking_select_zone_title)
                        .setItems(mZone, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    zonaSelected(which);
                                } catch (Exception ex) {

                                } finally {
                                    dialog.dismiss();
                                }
                            }
                        })
                        .show();
            }
        } catch (Exception ex) {
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

    /**
     * Remembers the zone per merchant under the same Mid key as the place, then sets it on the
     * session and repaints. The place is not changed.
     */
    private void zonaSelected(int which){
        try {
            if (mZones == null || mZones.size() == 0)
                return;

            WbZoneItem selectedZone = mZones.get(which);
            if (selectedZone == null)
                return;

            if (mCurrentMerchant != null)
                CalroTorPreferencesHelper.setParkingLastZone(selectedZone.getZoneID(), mCurrentMerchant.getMid());

            if (mCurrentParkingItem == null)
                mCurrentParkingItem = new ParkingItem();

            mCurrentParkingItem.setZona(selectedZone);

            bindParking();
        }
        catch (Exception ex) {
            Log.e("ParkingFragment", ex.getMessage());
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Durata">
    private TimePickerDialog.OnTimeSetListener mTimeSetListenerDurata = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            int durata = 0;
            if (minute > 0)
                durata = minute * 60;
            if (hourOfDay > 0)
                durata += hourOfDay * 3600;

            try {
                durataSelected(durata);
            }
            catch (Exception e) {
                Log.e("ParkingFragment", e.getMessage());
            }
        }
    };

    /**
     * Opens a 24-hour picker preset to the session's current duration, or 0:00 if none is set.
     * Since the picker's hours run from 0 to 23, the longest duration is 23:59, which is 86340
     * seconds.
     */
    @OnClick(R.id.buttonDurata)
    protected void onDurataClicked(Button buttonDurata) {
        try {
            if (mCurrentParkingItem == null)
                mCurrentParkingItem = new ParkingItem();

            int presetHours = 0;
            int presetMinutes = 0;
            if (mCurrentParkingItem.hasDurata()) {
                presetHours = mCurrentParkingItem.getHoursDuration();
                presetMinutes = mCurrentParkingItem.getMinutesDuration();
            }

            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), mTimeSetListenerDurata, presetHours, presetMinutes, true);
            timePickerDialog.show();
        }
        catch (Exception ex){
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

    /**
     * Stores the duration in seconds on the session and repaints, which refreshes the end date,
     * end time, duration and cost.
     */
    protected void durataSelected(int durata){
        try {
            if (mCurrentParkingItem == null)
                mCurrentParkingItem = new ParkingItem();

            mCurrentParkingItem.setDurata(durata);

            bindParking();
        }
        catch (Exception ex){
            Log.e("ParkingFragment", ex.getMessage());
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Estensione">
    private TimePickerDialog.OnTimeSetListener mTimeSetListenerEstensione = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            int addDurata = 0;
            if (minute > 0)
                addDurata = minute * 60;
            if (hourOfDay > 0)
                addDurata += hourOfDay * 3600;

            try {
                estensioneSelected(addDurata);
            }
            catch (Exception e) {
                Log.e("ParkingFragment", e.getMessage());
            }
        }
    };

    @OnClick(R.id.buttonExtend)
    protected void onEstensioneClicked(Button buttonEstensione) {
        try {
            // The extension picker always starts at 0:00, whatever extension is already set.
            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), mTimeSetListenerEstensione, 0, 0, true);
            timePickerDialog.show();
        }
        catch (Exception ex){
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

    /**
     * Extends a running session. It acts only when the session has a repcode and the status is
     * STARTED. The extension is set on the session before the request, because the whole session
     * is passed to ParkingExtend. It is reset to 0 when there is no connection, on a service
     * error, or on an unsuccessful response. On success the server's amount and extension replace
     * the local ones, and the session is saved again.
     */
    protected void estensioneSelected(final int addDurata){
        try {
            if (mCurrentParkingItem == null)
                mCurrentParkingItem = new ParkingItem();

            // Dovrei avere il parking settato+
            if (mCurrentParkingItem.hasRepcode() && mCurrentStatus == ParkingStatus.STARTED) {
                mCurrentParkingItem.setEstensione(addDurata);
                if (!WolleyApplication.getInstance().checkDataConnection(getActivity())) {
                    mCurrentParkingItem.setEstensione(0);
                } else {
                    // Modifica estensione lato server
                    showProgress();
                    CalroTorRedeemManager redeemManager = new CalroTorRedeemManager(getActivity());
                    redeemManager.ParkingExtend(mCurrentParkingItem, new CalroTorRedeemManager.RedeemManagerCallListener() {
                        @Override
                        public void RedeemManagerOnError(int err_code, String err_msg) {
                            try {
                                mCurrentParkingItem.setEstensione(0);
                                WolleyUtils.handleServiceError(getActivity(), err_code, err_msg);
                            }
                            catch (Exception ex) {
                                Log.e("ParkingFragment", ex.getMessage());
                            }
                            finally {
                                hideProgress();
                            }
                        }

                        @Override
                        public void RedeemManagerOnCallCompleted(String purchaseResultID, Object purchaseObj) {
                            boolean successResponse = false;
                            if (purchaseObj == null) {
                                hideProgress();
                            } else {
                                try {
                                    WbParkingStopResponseItem parkingResult = (WbParkingStopResponseItem) purchaseObj;
                                    if (parkingResult != null && parkingResult.operationSuccessful()) {

                                        // Aggiornamento importo totale pagato
                                        mCurrentParkingItem.setAmount(parkingResult.getAmount());

                                        // Aggiornamento estensione
                                        mCurrentParkingItem.setEstensioneFromResponse(parkingResult.getPrepaidtime());

                                        // Repaint
                                        bindParking();

                                        // Riscrivo sul file system
                                        ParkingItem.saveParking(getActivity(), mCurrentParkingItem);

                                        successResponse = true;
                                    }
                                    else {
                                        mCurrentParkingItem.setEstensione(0);
                                        WolleyUtils.showAlert(getActivity(), R.string.error_service_generic);
                                    }
                                }
                                catch (Exception ex){
                                    Log.e("ParkingFragment", ex.getMessage());
                                } finally {
                                    hideProgress();
                                    if (successResponse) {
                                        // Repaint
                                        bindParking();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
        catch (Exception ex){
            hideProgress();
            Log.e("ParkingFragment", ex.getMessage());
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Start">
    @OnClick(R.id.buttonStart)
    protected void onStartClicked(Button buttonStart) {
        try {
            if (!isActionAllowedForCurrentUser())
                return;

            if (mCurrentStatus != ParkingStatus.IDLE)
                return;

            if (mCurrentParkingItem != null && mCurrentParkingItem.isComplete()) {

                if (getCurrentMerchant() != null)
                    mCurrentParkingItem.setMerchantID(getCurrentMerchant().getMid()); // Registro l'esercente usato

                if (WolleyApplication.getInstance().checkDataConnection(getActivity())) {

                    // Without an operative PIN the start request goes out straight away, with no
                    // confirmation dialog.
                    if (!CalroTorPreferencesHelper.isOperativePINSet())
                        StartParking();
                    else {
                        // Conferma con PIN
                        View pwdView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_pin_view, null, false);
                        if (pwdView != null) {
                            // The PIN field is kept in a member so that the dialog's confirm
                            // listener can read what the user typed.
                            mTxtAlertPIN = (EditText) pwdView.findViewById(R.id.txtAlertPINInsert);

                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.app_name)
                                    .setView(pwdView)
                                    .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                // The typed PIN is hashed and compared with the
                                                // stored hash ignoring case, so a difference only in
                                                // letter case still counts as a match.
                                                String hashedPIN = WolleyUtils.getHashedString(mTxtAlertPIN.getText().toString());
                                                String storedPIN = CalroTorPreferencesHelper.getOperativePIN();
                                                if (hashedPIN.compareToIgnoreCase(storedPIN) != 0) {
                                                    WolleyUtils.showAlert(getActivity(), R.string.error_invalid_confirm_purchase_pin);
                                                } else {
                                                    // Posso eseguire l'acquisto
                                                    StartParking();
                                                }
                                            } catch (Exception ex) {
                                                Log.e("ParkingFragment", ex.getMessage());
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int i) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception ex) {
                                                Log.e("ParkingFragment", ex.getMessage());
                                            }
                                        }
                                    })
                                    .show();
                        }
                    }
                }
            }
            else
                WolleyUtils.showAlert(getActivity(), R.string.error_parking_validation);
        }
        catch (Exception ex){
            hideProgress();
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

    private EditText mTxtAlertPIN = null;
    /**
     * Sends the start request. The IDLE and completeness checks are repeated because this can also
     * run later, from the PIN dialog, when the state may have changed. On success the server's
     * repcode, amount and duration are written into the session, and startParkingDone runs.
     */
    private void StartParking(){
        try {
            if (mCurrentStatus != ParkingStatus.IDLE)
                return;

            if (mCurrentParkingItem != null && mCurrentParkingItem.isComplete()) {

                if (getCurrentMerchant() != null)
                    mCurrentParkingItem.setMerchantID(getCurrentMerchant().getMid()); // Registro l'esercente usato

                if (WolleyApplication.getInstance().checkDataConnection(getActivity())) {
                    showProgress();
                    CalroTorRedeemManager redeemManager = new CalroTorRedeemManager(getActivity());
                    redeemManager.ParkingStart(mCurrentParkingItem, new CalroTorRedeemManager.RedeemManagerCallListener() {
                        @Override
                        public void RedeemManagerOnError(int err_code, String err_msg) {
                            try {
                                WolleyUtils.handleServiceError(getActivity(), err_code, err_msg);
                            }
                            catch (Exception ex) {
                                Log.e("ParkingFragment", ex.getMessage());
                            }
                            finally {
                                hideProgress();
                            }
                        }

                        @Override
                        public void RedeemManagerOnCallCompleted(String purchaseResultID, Object purchaseObj) {
                            boolean successResponse = false;
                            if (purchaseObj == null) {
                                hideProgress();
                                if (successResponse) {
                                    startParkingDone();
                                }
                            } else {
                                try {
                                    WbParkingStartResponseItem parkingResponse = (WbParkingStartResponseItem) purchaseObj;
                                    // A success needs a non-empty repcode from the server. Stop,
                                    // extend and reopening all rely on that repcode.
                                    if (parkingResponse != null && !WolleyUtils.isStringEmpty(parkingResponse.getRepcode())) {

                                        // Set avviato e repcode
                                        mCurrentParkingItem.setStarted();
                                        mCurrentParkingItem.setRepcode(parkingResponse.getRepcode());

                                        // Aggiornamento importo totale pagato
                                        mCurrentParkingItem.setAmount(parkingResponse.getPrepaidamount());

                                        // Aggiornamento durata
                                        mCurrentParkingItem.setDurataFromResponse(parkingResponse.getPrepaidtime());

                                        successResponse = true;
                                    }
                                    else
                                        WolleyUtils.showAlert(getActivity(), R.string.error_service_generic);
                                }
                                catch (Exception ex){
                                    Log.e("ParkingFragment", ex.getMessage());
                                } finally {
                                    // Progress is hidden first. startParkingDone runs only when
                                    // every step of the success branch completed without throwing.
                                    hideProgress();
                                    if (successResponse) {
                                        startParkingDone();
                                    }
                                }
                            }
                        }
                    });
                }
            }
            else
                WolleyUtils.showAlert(getActivity(), R.string.error_parking_validation);
        }
        catch (Exception ex){
            hideProgress();
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

    /**
     * Moves the screen into STARTED, repaints, and saves the session so it can be found by repcode
     * later. The notification is posted from finally, so it is still posted even if an earlier
     * step threw.
     */
    private void startParkingDone(){
        try {
            mCurrentStatus = ParkingStatus.STARTED;

            // Application of status
            resetControls(mCurrentStatus);

            // Repaint
            bindParking();

            // Save di nuovo dopo l'update dei dati
            ParkingItem.saveParking(getActivity(), mCurrentParkingItem);

            // Toast
            WolleyUtils.showToast(getActivity(), R.string.parking_start_done);
        }
        catch (Exception ex){
            Log.e("VendingFragment", ex.getMessage());
        }
        finally {
            launchParkingNotification();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Stop">
    @OnClick(R.id.buttonStop)
    protected void onStopClicked(Button buttonStop) {
        // Stopping needs an allowed user and a STARTED status. A session without a repcode cannot
        // be identified to the server, so it shows a generic alert instead.
        try {
            if (!isActionAllowedForCurrentUser())
                return;

            if (mCurrentStatus != ParkingStatus.STARTED)
                return;

            if (mCurrentParkingItem != null && mCurrentParkingItem.hasRepcode()) {

                if (WolleyApplication.getInstance().checkDataConnection(getActivity())) {
                    showProgress();
                    CalroTorRedeemManager redeemManager = new CalroTorRedeemManager(getActivity());
                    redeemManager.ParkingStop(mCurrentParkingItem, new CalroTorRedeemManager.RedeemManagerCallListener() {
                        @Override
                        public void RedeemManagerOnError(int err_code, String err_msg) {
                            try {
                                WolleyUtils.handleServiceError(getActivity(), err_code, err_msg);
                            }
                            catch (Exception ex) {
                                Log.e("ParkingFragment", ex.getMessage());
                            }
                            finally {
                                hideProgress();
                            }
                        }

                        @Override
                        public void RedeemManagerOnCallCompleted(String purchaseResultID, Object purchaseObj) {
                            if (purchaseObj == null) {
                                hideProgress();
                            } else {
                                try {
                                    WbParkingStopResponseItem parkingResult = (WbParkingStopResponseItem) purchaseObj;
                                    // On a successful stop, the server's final amount and prepaid
                                    // time replace the local values before stopParkingDone marks
                                    // the session stopped.
                                    if (parkingResult != null && parkingResult.operationSuccessful()){
                                        // Aggiornamento importo totale pagato
                                        mCurrentParkingItem.setAmount(parkingResult.getAmount());

                                        // Aggiornamento durata
                                        mCurrentParkingItem.setDurataFromResponse(parkingResult.getPrepaidtime());
                                        stopParkingDone(parkingResult.getAmount());
                                    }
                                    else
                                        WolleyUtils.showAlert(getActivity(), R.string.error_service_generic);
                                }
                                catch (Exception ex){
                                    Log.e("ParkingFragment", ex.getMessage());
                                } finally {
                                    hideProgress();
                                }
                            }
                        }
                    });
                }
            }
            else
                WolleyUtils.showAlert(getActivity(), R.string.error_parking_generic);
        }
        catch (Exception ex){
            hideProgress();
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

    /**
     * Marks the session stopped, saves it, and shows the final amount as cost. The amount is
     * divided by 100 and printed with two decimals: 250 becomes "2.50" after the currency label.
     * %.2f follows the default locale, so the decimal separator may be a comma. The finally block
     * always hides the controls and cancels the notification.
     */
    private void stopParkingDone(int amount){
        try {
            mCurrentStatus = ParkingStatus.STOPPED;
            mCurrentParkingItem.setStopped(true);

            // Repaint
            bindParking();

            // Save di nuovo dopo l'update dei dati
            ParkingItem.saveParking(getActivity(), mCurrentParkingItem);

            double costAmount = amount / 100.0d;
            String costString = String.format("%s %.2f", getString(R.string.parking_cost_currency), costAmount);
            // This overwrites the cost that bindParking just wrote, so the final server amount is
            // what stays on screen.
            mTxtCostValue.setText(costString);

            WolleyUtils.showAlert(getActivity(), String.format(getActivity().getString(R.string.message_stopped_parking), costString));
        }
        catch (Exception ex){
            Log.e("ParkingFragment", ex.getMessage());
        }
        finally {
            resetControls(mCurrentStatus);
            cancelParkingNotification();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Notification">
    private void launchParkingNotification()
    {
        // Builds an expanded notification made of four lines, which getNotificationText returns
        // for indexes 0 to 3 of the session. Tapping it opens MainActivity over its parent stack
        // and passes the session's repcode under the key "repcode".
        try {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity())
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getActivity().getString(R.string.parking_notification_title))
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

            // Set the info for the views that show in the notification panel.
            // Questo setStyle consente di avere multiline text.
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(getActivity().getString(R.string.parking_notification_subtitle));
            inboxStyle.addLine(mCurrentParkingItem.getNotificationText(getActivity(), 0));
            inboxStyle.addLine(mCurrentParkingItem.getNotificationText(getActivity(), 1));
            inboxStyle.addLine(mCurrentParkingItem.getNotificationText(getActivity(), 2));
            inboxStyle.addLine(mCurrentParkingItem.getNotificationText(getActivity(), 3));

            mBuilder.setStyle(inboxStyle);


            Intent resultIntent = new Intent(getActivity(), MainActivity.class);
            // Together, CLEAR_TOP and SINGLE_TOP reuse an existing MainActivity rather than
            // stacking a new one, and close any activities above it.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.putExtra("repcode", mCurrentParkingItem.getRepcode());

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getActivity());

            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(MainActivity.class);

            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(resultIntent);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent but
            // replaces its extras, so the latest repcode is the one delivered.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);

            // Id 99 is the same id cancelParkingNotification removes. Posting again replaces the
            // earlier notification, so at most one parking notification is shown at a time.
            NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // mId allows you to update the notification later on.
            mNotificationManager.notify(99, mBuilder.build());
        }
        catch (Exception ex){
            Log.e("VendingFragment", ex.getMessage());
        }
    }

    private void cancelParkingNotification(){
        try {
            NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels by the same id 99 used when the notification was posted.
            mNotificationManager.cancel(99);
        }
        catch (Exception ex) {
            Log.e("VendingFragment", ex.getMessage());
        }
    }
    // </editor-fold>

    private void bindParking(){
        // Rebuilds every text field from the session. It clears them all first, so a part that was
        // removed, such as the zone after a new place is chosen, also disappears from the screen.
        // A set duration fills end date, end time, duration and cost together. With no session,
        // everything is left blank.
        try {
            resetFields();

            if (mCurrentParkingItem == null)
                return;

            if (mCurrentParkingItem.hasTarga())
                mTxtTarga.setText(mCurrentParkingItem.getTarga().getPlate());

            if (mCurrentParkingItem.hasComune())
                mTxtPlaceValue.setText(mCurrentParkingItem.getComune().getPname());

            if (mCurrentParkingItem.hasZona())
                mTxtZoneValue.setText(mCurrentParkingItem.getZona().getZname());

            if (mCurrentParkingItem.hasDurata()) {
                mTxtEndDateValue.setText(mCurrentParkingItem.getEndDate());
                mTxtEndTimeValue.setText(mCurrentParkingItem.getEndTime());
                mTxtDurationValue.setText(mCurrentParkingItem.getFormattedDuration());
                mTxtCostValue.setText(mCurrentParkingItem.getTotalCost(getActivity()));
            }

            if (mCurrentParkingItem.hasEstensione())
                mTxtExtentedTimeValue.setText(mCurrentParkingItem.getFormattedEstensione());
        }
        catch (Exception ex){
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

    /**
     * Blanks only the value fields. Visibility of the hint, the rows and the buttons is left to
     * resetControls.
     */
    private void resetFields(){
        try{
            mTxtTarga.setText("");
            mTxtPlaceValue.setText("");
            mTxtZoneValue.setText("");
            mTxtEndDateValue.setText("");
            mTxtEndTimeValue.setText("");
            mTxtDurationValue.setText("");
            mTxtCostValue.setText("");
            mTxtExtentedTimeValue.setText("");
        }
        catch (Exception ex){
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

    /**
     * Sets the buttons for a status. Rows and hint are made visible first, and only STOPPED hides
     * them again with GONE, which takes no layout space. IDLE enables the edit buttons and Start,
     * and hides Stop and Extend with INVISIBLE, which keeps their space. STARTED leaves the edit
     * buttons visible but not clickable and enables Stop. Extend is enabled only if the zone
     * allows it.
     */
    private void resetControls(ParkingStatus status) {
        try {
            // Controllo default
            mFirstRowButtons.setVisibility(View.VISIBLE);
            mSecondRowButtons.setVisibility(View.VISIBLE);
            mTxtParkingHint.setVisibility(View.VISIBLE);

            if (status == ParkingStatus.IDLE){
                mButtonStart.setVisibility(View.VISIBLE);
                mButtonStart.setClickable(true);

                mButtonSelectTarga.setVisibility(View.VISIBLE);
                mButtonSelectTarga.setClickable(true);

                mButtonComune.setVisibility(View.VISIBLE);
                mButtonComune.setClickable(true);

                mButtonZona.setVisibility(View.VISIBLE);
                mButtonZona.setClickable(true);

                mButtonDurata.setVisibility(View.VISIBLE);
                mButtonDurata.setClickable(true);

                mButtonStop.setVisibility(View.INVISIBLE);

                mButtonExtend.setVisibility(View.INVISIBLE);
            }
            else if (status == ParkingStatus.STARTED){
                mButtonStart.setVisibility(View.INVISIBLE);
                mButtonStart.setClickable(false);

                mButtonSelectTarga.setVisibility(View.VISIBLE);
                mButtonSelectTarga.setClickable(false);

                mButtonComune.setVisibility(View.VISIBLE);
                mButtonComune.setClickable(false);

                mButtonZona.setVisibility(View.VISIBLE);
                mButtonZona.setClickable(false);

                mButtonDurata.setVisibility(View.VISIBLE);
                mButtonDurata.setClickable(false);

                mButtonStop.setVisibility(View.VISIBLE);
                mButtonStop.setClickable(true);

                // Extend is offered only when the session's zone reports getCanScale as true. In
                // every other case it is hidden and not clickable.
                if (mCurrentParkingItem.getZona().getCanScale()) {
                    mButtonExtend.setVisibility(View.VISIBLE);
                    mButtonExtend.setClickable(true);
                }
                else {
                    mButtonExtend.setVisibility(View.INVISIBLE); // Non posso prolungare questa zona
                    mButtonExtend.setClickable(false);
                }
            }
            else if (status == ParkingStatus.STOPPED){
                mTxtParkingHint.setVisibility(View.GONE);
                mFirstRowButtons.setVisibility(View.GONE);
                mSecondRowButtons.setVisibility(View.GONE);

                mButtonStart.setVisibility(View.INVISIBLE);
                mButtonStart.setClickable(false);

                mButtonSelectTarga.setVisibility(View.VISIBLE);
                mButtonSelectTarga.setClickable(false);

                mButtonComune.setVisibility(View.VISIBLE);
                mButtonComune.setClickable(false);

                mButtonZona.setVisibility(View.VISIBLE);
                mButtonZona.setClickable(false);

                mButtonDurata.setVisibility(View.VISIBLE);
                mButtonDurata.setClickable(false);

                mButtonStop.setVisibility(View.INVISIBLE);

                mButtonExtend.setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception ex){
            Log.e("VendingFragment", ex.getMessage());
        }
    }

    /**
     * Brands the action bar. With no merchant, the empty exception jumps straight to the catch,
     * which applies the default parking bar. A session that carries a merchant id switches to that
     * merchant from the local data. If that lookup yields null, the next call throws and the same
     * default is used. An empty image name shows the plain parking title; otherwise a custom logo
     * is loaded from the merchant image URL.
     */
    private void handleMerchantLogo() {
        try {
            if (getCurrentMerchant() == null)
                throw new Exception("");

            // Esercente registrato nel parking corrente
            if (mCurrentParkingItem != null && mCurrentParkingItem.hasMerchantID()){
                try {
                    mCurrentMerchant = CalroTorDataSaver.findMerchantById(mCurrentParkingItem.getMerchantID());
                }
                catch (Exception ex){
                    Log.e("ParkingFragment", ex.getMessage());
                }
            }

            // Colore di default
            handleActionBarColor(getCurrentMerchant().getActionBarColor(), getResources().getColor(R.color.parking_actionbar_color));

            if (WolleyUtils.isStringEmpty(getCurrentMerchant().getImgfirst())) {
                getActionBar().setCustomView(null);
                getActionBar().setDisplayShowTitleEnabled(true);
                getActionBar().setTitle(R.string.parking_title);
            } else {
                String imageURL = CalroTorURLManager.getMerchantImageURL(WolleyUtils.getSafeString(getCurrentMerchant().getImgfirst()));
                handleActionBarCustomLogo(imageURL);
            }
        }
        catch (Exception ex){
            handleParkingActionBar();
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

    /**
     * Fallback branding. It first applies the default colour and title, then reapplies the
     * merchant's colour and logo only when a merchant is present. A failure here is only logged.
     */
    private void handleParkingActionBar(){
        try {
            setActionBarColor(getResources().getColor(R.color.parking_actionbar_color));
            getActionBar().setCustomView(null);
            getActionBar().setDisplayShowTitleEnabled(true);
            getActionBar().setTitle(R.string.parking_title);

            if(getCurrentMerchant() != null) {
                // Colore di default
                handleActionBarColor(getCurrentMerchant().getActionBarColor(), getResources().getColor(R.color.parking_actionbar_color));

                if (WolleyUtils.isStringEmpty(getCurrentMerchant().getImgfirst())) {
                    getActionBar().setCustomView(null);
                    getActionBar().setDisplayShowTitleEnabled(true);
                    getActionBar().setTitle(R.string.parking_title);
                } else {
                    String imageURL = CalroTorURLManager.getMerchantImageURL(WolleyUtils.getSafeString(getCurrentMerchant().getImgfirst()));
                    handleActionBarCustomLogo(imageURL);
                }
            }
        }
        catch (Exception ex) {
            Log.e("ParkingFragment", ex.getMessage());
        }
    }

}

/*
 * Lists the user's plates, lets the user add one by code or delete one after confirming, and keeps
 * a local store in step with the server. onCreateView fills mPlates from the local store and binds
 * it. A swipe or the reload menu runs getPageData, whose CalroTorCatalogDataManager callbacks
 * replace mPlates with the server's list. Adds and deletes send an authenticated POST or DELETE
 * through the app's REST client, and only after the server reports success do they save or delete
 * the local WbPlateItem and update mPlates. Every change rebinds the list, and each asynchronous
 * callback hides progress in a finally block.
 */
package com.calrotor.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.calrotor.android.R;
import com.calrotor.android.adapters.PlatesAdapter;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.WbBaseItem;
import com.calrotor.android.models.WbPlateItem;
import com.calrotor.android.models.WbPlatesResponseItem;
import com.calrotor.android.services.CalroTorRestClient;
import com.calrotor.android.utils.CalroTorCatalogDataManager;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorModelsHelper;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TargheFragment extends BaseFragment implements CalroTorCatalogDataManager.CatalogDataManagerCallListener, SwipeRefreshLayout.OnRefreshListener {

    @InjectView(R.id.txtNuovaTarga)
    EditText mtxtTarga;
    @InjectView(R.id.listPlates)
    ListView mlistPlates;
    @InjectView(R.id.swipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;

    /**
     * Shared by the local load, the server refresh and the add and delete callbacks; it can be
     * null until one of them assigns it, and add and delete create an empty list in that case.
     */
    private List<WbPlateItem> mPlates;
    /**
     * Replaced on every bindListView call, so onListItemClicked reads from the adapter over the
     * latest mPlates.
     */
    private PlatesAdapter mAdapter;
    private EditText mTxtAlertPlate = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        try {

            v = inflater.inflate(R.layout.fragment_targhe, container, false);
            ButterKnife.inject(this, v);

            setHasOptionsMenu(true);

            // The list starts from the locally stored plates; a completed refresh replaces them
            // with the server's list.
            setUpPage();
            loadData();

            bindListView();

        } catch (Exception ex) {
            Log.e("TargheFragment", ex.getMessage());
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarMode(ActonBarModes.NAVIGATION_BACK);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home triggers goBack and still passes the item on to the superclass, whose result is
        // returned.
        if (item.getItemId() == android.R.id.home)
            goBack();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.reload_only, menu);
        } catch (Exception ex) {
            Log.e("TargheFragment", ex.getMessage());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void handleReloadData() {
        getPageData();
    }

    private void setUpPage() {
        try {
            mtxtTarga.setText("");
            setListFooter();
            mSwipeRefresh.setOnRefreshListener(this);
            mSwipeRefresh.setColorScheme(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);

        } catch (Exception ex) {
            Log.e("TargheFragment", ex.getMessage());
        }
    }

    private void setListFooter() {
        try {
            // Added before bindListView sets an adapter, because ListView on older Android
            // versions accepts footers only before setAdapter.
            View footer = LayoutInflater.from(getActivity()).inflate(R.layout.pallini_ciano_view, null, false);

            if (footer != null)
                mlistPlates.addFooterView(footer);
        } catch (Exception ex) {
            Log.e("MerchantFragment", ex.getMessage());
        }
    }

    private void bindListView() {


        try {
            // A new adapter is built each time instead of notifying the old one, so callers only
            // change or reassign mPlates and then call this.
            mAdapter = new PlatesAdapter(getActivity(), mPlates);

            mlistPlates.setAdapter(mAdapter);

        } catch (Exception ex) {
            Log.e("MerchantsFragment", ex.getMessage());
        }

    }

    protected void loadData() {
        try {
            mPlates = CalroTorDataSaver.loadAllPlates();
        } catch (Exception ex) {
            Log.e("TargheFragment", ex.getMessage());
        }
    }

    @Override
    protected boolean needData() {
        return true;
    }

    @Override
    protected void getPageData() {
        try {

            // When the action is not allowed or there is no connection, no callback will arrive,
            // so the swipe spinner is stopped here or it would keep spinning.
            if (isActionAllowedForCurrentUser()) {
                if (!WolleyApplication.getInstance().checkDataConnection(
                        getActivity())) {
                    mSwipeRefresh.setRefreshing(false);
                    return;
                }
                showProgress();
                // Results come back through CatalogDataManagerOnCallCompleted or
                // CatalogDataManagerOnError on this fragment.
                new CalroTorCatalogDataManager(getActivity()).getTargheData(true, this);

            } else {
                mSwipeRefresh.setRefreshing(false);
            }

        } catch (Exception ex) {
            Log.e("TargheFragment", ex.getMessage());
        }

    }

    @OnClick(R.id.buttonAddtarga)
    protected void onAddClicked() {
        try {
            if (isActionAllowedForCurrentUser()) {
                // Only a completely empty field is rejected; text made only of spaces has a
                // nonzero length and is sent unchanged.
                if (mtxtTarga.getText().length() <= 0) {
                    WolleyUtils.showAlert(getActivity(),
                            R.string.error_invalid_plate_value);
                    return;
                }
                addTarga(mtxtTarga.getText().toString());
            }

        } catch (Exception ex) {
            Log.e("TargheFragment", ex.getMessage());
        }
    }

    protected void addTarga(final String targa) {
        try {

            hideKeyboard();

            // Without a connection the add is dropped: no message appears and no progress is
            // shown.
            if (WolleyApplication.getInstance().checkDataConnection(
                    getActivity())) {
                JSONObject jso = new JSONObject();
                // The request body is a JSON object holding the plate under the key Code.
                jso.put("Code", targa);

                Log.d("input",jso.toString());

                showProgress();

                WolleyApplication.getInstance().getRestClient()
                        .doPostRequestAuth(new CalroTorRestClient.ApiCallListener() {

                            @Override
                            public void onError(int errorCode) {
                                try {
                                    WolleyUtils.handleServiceError(
                                            getActivity(), null);
                                } catch (Exception ex) {
                                    Log.e("TargheFragment", ex.getMessage());
                                } finally {
                                    hideProgress();
                                }
                            }

                            @Override
                            public void onCallCompleted(String response) {
                                try {
                                    // An empty response ends the callback with nothing added; the
                                    // finally block still hides progress.
                                    if (WolleyUtils.isStringEmpty(response))
                                        return;

                                    WbBaseItem responseItem = CalroTorModelsHelper
                                            .getObjectFromJSON(response,
                                                    WbBaseItem.class);

                                    // A null parse result or a response not marked successful goes
                                    // to handleServiceError and leaves the local store and the
                                    // list untouched.
                                    if (responseItem == null|| !responseItem.operationSuccessful()) {
                                        WolleyUtils.handleServiceError(
                                                getActivity(), responseItem);

                                        return;
                                    }

                                    WbPlateItem newItem = new WbPlateItem(targa);
                                    // The plate is saved locally only after the server accepts it,
                                    // so the local store never holds a plate the server rejected.
                                    newItem.save();

                                    if (mPlates == null)
                                        mPlates = new ArrayList<WbPlateItem>();

                                    mPlates.add(newItem);

                                    bindListView();

                                    // The field is cleared only on success, so after a failed add
                                    // the typed plate stays in place for another try.
                                    mtxtTarga.setText("");

                                } catch (Exception ex) {
                                    Log.e("TargheFragment", ex.getMessage());
                                }
                                finally {
                                    hideProgress();
                                }
                            }
                        }, CalroTorURLManager.getTargheURL(), jso.toString());
            }

        } catch (Exception ex) {
            Log.e("TargheFragment", ex.getMessage());
        }
    }

    @Override
    public void CatalogDataManagerOnError(int errorCode) {
        try {
            WolleyUtils.handleServiceError(
                    getActivity(), null);
        } catch (Exception ex) {
            Log.e("TargheFragment",
                    ex.getMessage());
        } finally {
            // Stopping the spinner and hiding progress sit in finally so they run whatever happens
            // in handleServiceError.
            mSwipeRefresh.setRefreshing(false);
            hideProgress();
        }
    }

    @Override
    public void CatalogDataManagerOnCallCompleted(Object response) {
        try {

            // A null response is reported like an error, and the finally block below still stops
            // the spinner and hides progress.
            if (response == null) {
                WolleyUtils.handleServiceError(
                        getActivity(), null);
                return;
            }

            WbPlatesResponseItem plates = (WbPlatesResponseItem) response;
            // The server's list replaces mPlates entirely; nothing is written to the local store
            // here.
            mPlates = plates.getPlatesList();
            bindListView();
        } catch (Exception ex) {
            Log.e("TargheFragment",
                    ex.getMessage());
        } finally {
            mSwipeRefresh.setRefreshing(false);
            hideProgress();
        }
    }

    @Override
    public void onRefresh() {
        getPageData();
    }

    @OnItemClick(R.id.listPlates)
    protected void onListItemClicked(final int index) {

        try {
            if (isActionAllowedForCurrentUser(true)) {

                // Shift the list position past a header row, if there is one
                int position = index;
                // Example: with one header row, a click at index 1 maps to adapter position 0.
                if (mlistPlates.getHeaderViewsCount() > 0)
                    position = index - 1;

                final WbPlateItem item = (WbPlateItem) mAdapter
                        .getItem(position);
                // Deletion waits for a yes/no dialog whose message is msg_confirm_delete_plate
                // formatted with the plate code.
                if (item != null) {

                    String alertMessage = String
                            .format(getActivity()
                                    .getText(
                                            R.string.msg_confirm_delete_plate)
                                    .toString(), item.getPlate());

                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.app_name)
                            .setMessage(alertMessage)
                            .setPositiveButton(
                                    R.string.button_yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int i) {
                                            try {
                                                dialog.dismiss();
                                                deleteTarga(item.getPlate());

                                            } catch (Exception ex) {
                                                Log.e("ProductFragment",
                                                        ex.getMessage());
                                            }
                                        }
                                    }
                            )
                            .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception ex) {
                                        Log.e("ProductFragment", ex.getMessage());
                                    }
                                }
                            }).show();
                }
            }
        } catch (Exception ex) {
            Log.e("TargheFragment", ex.getMessage());
        }
    }

    private void deleteTarga(final String targa) {
        try {

            hideKeyboard();

            // An empty code or a missing connection returns before progress is shown, so nothing
            // is left to hide.
            if (WolleyUtils.isStringEmpty(targa))
                return;


            if (!WolleyApplication.getInstance().checkDataConnection(
                    getActivity()))
                return;

            showProgress();
            // The plate code is passed to getTargaURL, which builds the URL the DELETE request is
            // sent to.
            WolleyApplication.getInstance().getRestClient()
                    .doDeleteRequestAuth(new CalroTorRestClient.ApiCallListener() {

                        @Override
                        public void onError(int errorCode) {
                            try {
                                WolleyUtils.handleServiceError(
                                        getActivity(), null);
                            } catch (Exception ex) {
                                Log.e("TargheFragment", ex.getMessage());
                            } finally {
                                hideProgress();
                            }
                        }

                        @Override
                        public void onCallCompleted(String response) {
                            try {
                                // As in addTarga, an empty or unsuccessful response leaves the
                                // local store and the list unchanged.
                                if (WolleyUtils.isStringEmpty(response))
                                    return;

                                WbBaseItem responseItem = CalroTorModelsHelper
                                        .getObjectFromJSON(response,
                                                WbBaseItem.class);

                                if (responseItem == null|| !responseItem.operationSuccessful()) {
                                    WolleyUtils.handleServiceError(
                                            getActivity(), responseItem);

                                    return;
                                }

                                if (mPlates == null)
                                    mPlates = new ArrayList<WbPlateItem>();

                                // Only the first plate whose code matches, ignoring case, is
                                // deleted from the local store and the list; for example, deleting
                                // ab123 matches a stored AB123.
                                for (WbPlateItem plate : mPlates) {
                                    if (plate.getPlate().equalsIgnoreCase(
                                            targa)) {
                                        plate.delete();
                                        mPlates.remove(plate);
                                        // Breaking right after remove ends the for-each loop
                                        // before it would step through the list it just changed.
                                        break;
                                    }
                                }

                                bindListView();

                            } catch (Exception ex) {
                                Log.e("TargheFragment", ex.getMessage());
                            } finally {
                                hideProgress();
                            }
                        }
                    }, CalroTorURLManager.getTargaURL(targa));

        } catch (Exception ex) {
            Log.e("TargheFragment", ex.getMessage());
        }
    }
}

/*
 * Shows one mobile recharge product and runs its purchase: the layout holds the product image, a
 * phone number field prefilled with the last recharged number, and cancel, contacts and recharge
 * buttons. A recharge passes through a chain of steps, mostly entered from dialog buttons or async
 * callbacks: a confirm dialog, the getInfoTokenizzazione request, a getBalanceData check unless
 * the scope is a purchase, the per-merchant TOS check, an optional PIN dialog, and finally
 * mobilePhoneRecharge. A successful recharge saves the receipt, remembers the number and pushes
 * the receipt screen. setCurrentProduct must run before the view is created, since nearly every
 * step reads mCurrentProduct.
 */
package com.calrotor.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.activities.TOSMerchantActivity;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.WbBalanceResponseItem;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.models.WbMobileReceiptItem;
import com.calrotor.android.models.WbMobileRechargeResponseItem;
import com.calrotor.android.models.WbPaydataInfoResponseItem;
import com.calrotor.android.models.WbProductItem;
import com.calrotor.android.utils.CalroTorCatalogDataManager;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.CalroTorRedeemManager;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

/**
 * Receives the TOS outcome through TOSFragmentListener; OnTosAccepted only stores it, and nothing
 * here resumes the purchase from that callback.
 */
public class ProductMobileFragment extends BaseFragment implements TOSFragment.TOSFragmentListener {

    /**
     * Filled by ButterKnife.inject in onCreateView and set back to null by the injector's reset.
     */
    @InjectView(R.id.imgProduct)
    ImageView mImgProduct;
    @InjectView(R.id.txtMobilePhoneNumber)
    EditText mTxtMobilePhoneNumber;

    /**
     * Null is checked only in handlePreferiti, handleToggleFavorite and handleMerchantLogo; in
     * other methods a missing product ends in the surrounding catch block.
     */
    private WbProductItem mCurrentProduct = null;
    /**
     * PIN field of the most recent dialog built by checkBeforeBuy, read by that dialog's confirm
     * button after it is shown.
     */
    private EditText mTxtAlertPIN = null;
    /**
     * Request code passed to startActivityForResult by showContactsPicker and matched again in
     * onActivityResult.
     */
    private final int PICK_CONTACT = 2015;
    /**
     * Null until onCreateOptionsMenu finds action_favourite in the inflated menu.
     */
    private MenuItem mFavouriteButton;

    /**
     * Must be called before onCreateView, because bindData loads the image from this product; the
     * same product drives favourites, the merchant logo and the purchase.
     */
    public void setCurrentProduct(WbProductItem product)
    {
        mCurrentProduct = product;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = null;

        try {
            // Injection must come before bindData, which writes to mTxtMobilePhoneNumber and
            // mImgProduct; if inflation itself throws, v stays null and null is returned.
            v = inflater.inflate(R.layout.fragment_product_mobile, container, false);
            ButterKnife.inject(this, v);

            // Makes the fragment take part in the options menu, so onCreateOptionsMenu runs and
            // the favourite action can appear.
            setHasOptionsMenu(true);

            setupView();
            bindData();

        }
        catch(Exception err)
        {
            Log.e("ProductMobileFragment", err.getMessage());;
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        setActionBarMode(ActonBarModes.NAVIGATION_BACK);

        // Rerun on every resume so the action bar colour, logo and favourite icon match the
        // current merchant and the stored favourites.
        handleMerchantLogo();

        handlePreferiti();
    }

    private void setupView()
    {

    }

    private void bindData()
    {
        try
        {
            // Prefills the number that purchaseDone stored after the last successful recharge;
            // this is set before the image, so a null product, which throws at getImg, still
            // leaves the number in place.
            mTxtMobilePhoneNumber.setText(CalroTorPreferencesHelper.getLastRechargedPhoneNumber());

            Picasso p = Picasso.with(getActivity());

            // Turns off Picasso's debug colour markers on loaded images.
            p.setIndicatorsEnabled(false);

            // The same empty drawable serves as placeholder and error image, so a failed load
            // shows a blank view.
            p.load(CalroTorURLManager.getProductImageURL(mCurrentProduct.getImg()))
                .placeholder(R.drawable.empty)
                    .error(R.drawable.empty)
                 .into(mImgProduct);
        }
        catch(Exception err)
        {
            Log.e("ProductMobileFragment", err.getMessage());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        try {
            // The menu resource depends on isBorsellinoEnabledForCurrentUser; either way
            // action_favourite is looked up next.
            if (WolleyApplication.getInstance().isBorsellinoEnabledForCurrentUser())
               inflater.inflate(R.menu.product, menu);
            else
                inflater.inflate(R.menu.product_no_borsellino, menu);

            mFavouriteButton = menu.findItem(R.id.action_favourite);

            // The icon can only be set once the item exists; the call in onResume may have run
            // before the menu was created.
            handlePreferiti();

        }
        catch(Exception err)
        {
            Log.e("ProductMobileFragment", err.getMessage());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Defaults to true so home and favourite count as handled; any other item takes the
        // superclass result.
        boolean result = true;

        // Home is checked before the switch, so it always goes through goBack.
        if(item.getItemId() == android.R.id.home)
        {
            goBack();
        }
        else {
            switch (item.getItemId()) {
                case R.id.action_favourite:
                    handleToggleFavorite();
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return result;
    }

    /**
     * Syncs the favourite icon with the state stored by CalroTorDataSaver; with no product the
     * icon is left untouched.
     */
    protected void handlePreferiti()
    {
        try
        {
            if (mCurrentProduct != null)
            {
                boolean favourite = CalroTorDataSaver.isProductFavourite(mCurrentProduct);

                setFavouriteMenuItemIcon(mFavouriteButton, favourite);
            }
        }
        catch(Exception err)
        {
            Log.e("ProductMobileFragment", err.getMessage());
        }
    }

    /**
     * Flips the product's favourite state; the icon and toast change only when the saver returns
     * true, so a failed add or delete leaves the UI as it was.
     */
    private void handleToggleFavorite()
    {
        try
        {
            if (mCurrentProduct != null)
            {
                if(CalroTorDataSaver.isProductFavourite(mCurrentProduct))
                {
                    boolean response = CalroTorDataSaver.deleteProductFavourite(mCurrentProduct);

                    if (response == true)
                    {
                        setFavouriteMenuItemIcon(mFavouriteButton, false);

                        WolleyUtils.showToast(getActivity(), R.string.message_product_favourite_deleted);
                    }
                }
                else
                {
                    boolean response = CalroTorDataSaver.addProductToFavourites(mCurrentProduct);

                    if (response == true)
                    {
                        setFavouriteMenuItemIcon(mFavouriteButton, true);

                        WolleyUtils.showToast(getActivity(), R.string.message_product_favourite_added);
                    }
                }
            }
        }
        catch (Exception err)
        {
            Log.e("ProductMobileFragment", err.getMessage());
        }
    }

    @OnClick(R.id.buttonCancel)
    protected void onCancelClicked(Button button)
    {
        try
        {
            // Cancel returns to the dashboard through MainActivity rather than going back one
            // screen.
            MainActivity.getInstance().showDashboard();
        }
        catch(Exception err)
        {
            Log.e("ProductMobileFragment", err.getMessage());
        }
    }

    @OnClick(R.id.buttonRecharge)
    protected void onRechargeClicked(Button button)
    {
        try
        {
            if (isActionAllowedForCurrentUser())
            {
                // Cleaning runs before the emptiness check, so both the check and the confirm text
                // use the cleaned number.
                cleanPhoneNumber();

                // An empty number, including one that cleaning reduced to nothing, stops here with
                // an alert and sends no request.
                if (WolleyUtils.isStringEmpty(mTxtMobilePhoneNumber.getText().toString()))
                {
                    WolleyUtils.showAlert(getActivity(), R.string.error_phone_number_required);
                }
                else
                {
                    // The localized template receives the product's listdesc, then the number and
                    // a question mark are appended; a formatted text T with number 3331234567
                    // becomes "T 3331234567?".
                    String message = String.format(getActivity().getText(R.string.msg_confirm_buy_mobile_product).toString(), mCurrentProduct.getListdesc());

                    message = String.format("%s %s?", message, mTxtMobilePhoneNumber.getText().toString());

                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.app_name)
                            .setMessage(message)
                            .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    try
                                    {
                                        dialog.dismiss();

                                        // Yes starts the async chain; No only dismisses, so
                                        // nothing is sent.
                                        checkTokenizzazioneAdGoOn();
                                    }
                                    catch (Exception err)
                                    {
                                        Log.e("ProductFragment", err.getMessage());
                                    }

                                }
                            }).setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {

                            try
                            {
                                dialog.dismiss();
                            }
                            catch (Exception err)
                            {
                                Log.e("ProductFragment", err.getMessage());
                            }

                        }
                    }).show();
                }
            }
        }
        catch(Exception err)
        {
            Log.e("ProductMobileFragment", err.getMessage());
        }
    }

    @OnClick(R.id.buttonContacts)
    protected void onContactsClicked(Button button)
    {
        try
        {
            showContactsPicker();
        }
        catch(Exception err)
        {
            Log.e("ProductMobileFragment", err.getMessage());
        }

    }

    /**
     * Normalises the field in place, so later reads of mTxtMobilePhoneNumber see the cleaned
     * value; an empty field is left as it is.
     */
    private void cleanPhoneNumber()
    {
        try
        {
            if (!WolleyUtils.isStringEmpty(mTxtMobilePhoneNumber.getText().toString()))
            {
                String _number = mTxtMobilePhoneNumber.getText().toString().replace(" ", "").replace("\t", "");

                // Only spaces and tabs are removed and at most one prefix is stripped: "+39 333
                // 1234567" becomes "+393331234567" and then "3331234567", "0039333..." loses four
                // characters, and dashes or other separators stay.
                if (_number.startsWith("+39"))
                    _number = _number.substring(3);
                else if (_number.startsWith("0039"))
                    _number = _number.substring(4);

                mTxtMobilePhoneNumber.setText(_number);
            }
        }
        catch(Exception err)
        {
            Log.e("ProductMobileFragment", err.getMessage());
        }
    }

    /**
     * With a connection this shows progress and requests getInfoTokenizzazione. Errors hide
     * progress in finally, while on completion tokenInfoDownloaded decides when progress is
     * hidden. Without a connection nothing further happens here.
     */
    protected void checkTokenizzazioneAdGoOn()
    {
        try
        {
            if (isActionAllowedForCurrentUser())
            {
                if (WolleyApplication.getInstance().checkDataConnection(getActivity()))
                {
                    showProgress();

                    CalroTorRedeemManager dataLoader = new CalroTorRedeemManager(getActivity());

                    dataLoader.getInfoTokenizzazione(new CalroTorRedeemManager.RedeemManagerCallListener() {
                        @Override
                        public void RedeemManagerOnError(int errorCode, String defaultMsg)
                        {

                            try
                            {
                                WolleyUtils.handleServiceError(getActivity(), errorCode, defaultMsg);
                            }
                            catch (Exception err)
                            {
                                Log.e("ProductMobileFragment", err.getMessage());
                            }
                            finally
                            {
                                hideProgress();
                            }
                        }

                        @Override
                        public void RedeemManagerOnCallCompleted(String response, Object obj)
                        {

                            try
                            {
                                tokenInfoDownloaded(obj);
                            }
                            catch (Exception err)
                            {
                                // Hidden here only on failure, because tokenInfoDownloaded may
                                // pass the still-visible progress on to checkBorsellinoAdGoOn.
                                hideProgress();

                                Log.e("ProductMobileFragment", err.getMessage());
                            }

                        }
                    });

                }
            }
        }
        catch (Exception err)
        {
            hideProgress();

            Log.e("ProductMobileFragment", err.getMessage());
        }
    }

    /**
     * Chooses the next step. A null response shows a generic error. A successful response with
     * isScopeAcquisto goes straight to checkTOSAndBuy. A failed response, or any other scope,
     * falls back to the balance check, which keeps the progress shown.
     */
    private void tokenInfoDownloaded(Object response)
    {
        try
        {
            if (response == null)
            {
                WolleyUtils.handleServiceError(getActivity(), null);

                hideProgress();
            }
            else
            {
                WbPaydataInfoResponseItem item = (WbPaydataInfoResponseItem) response;

                if ((item != null) && (item.operationSuccessful() == true))
                {
                    if (item.isScopeAcquisto())
                    {
                        hideProgress();

                        checkTOSAndBuy();
                    }
                    else
                    {
                        checkBorsellinoAdGoOn();
                    }

                }
                else
                {
                    checkBorsellinoAdGoOn();
                }
            }
        }
        catch (Exception err)
        {
            hideProgress();

            Log.e("ProductMobileFragment", err.getMessage());
        }
    }

    /**
     * Balance step: a positive balance leads to checkTOSAndBuy, while null responses and errors
     * show a generic service error. With no connection, progress is hidden at once and no request
     * is made.
     */
    protected void checkBorsellinoAdGoOn()
    {
        try
        {
            if (!WolleyApplication.getInstance().checkDataConnection(getActivity()))
                hideProgress();
            else
            {
                showProgress();

                CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(getActivity());

                dataLoader.getBalanceData(new CalroTorCatalogDataManager.CatalogDataManagerCallListener() {
                    @Override
                    public void CatalogDataManagerOnError(int errorCode)
                    {

                        try
                        {
                            WolleyUtils.handleServiceError(getActivity(), null);
                        }
                        catch (Exception err)
                        {
                            Log.e("ProductMobileFragment", err.getMessage());
                        }
                        finally
                        {
                            hideProgress();
                        }
                    }

                    @Override
                    public void CatalogDataManagerOnCallCompleted(Object response)
                    {

                        try
                        {
                            if (response == null)
                            {
                                hideProgress();

                                WolleyUtils.handleServiceError(getActivity(), null);
                            }
                            else
                            {
                                WbBalanceResponseItem mData = (WbBalanceResponseItem) response;

                                // A balance of 0 or less takes the else branch and shows
                                // message_load_borsellino_before_purchase, whose positive button
                                // calls handleWallet instead of continuing the purchase.
                                if ((mData != null) && (mData.getBalance() > 0))
                                {
                                    hideProgress();

                                    checkTOSAndBuy();
                                }
                                else
                                {
                                    hideProgress();

                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(R.string.app_name)
                                            .setMessage(R.string.message_load_borsellino_before_purchase)
                                            .setPositiveButton(R.string.button_borsellino, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    try
                                                    {
                                                        dialog.dismiss();

                                                        handleWallet();
                                                    }
                                                    catch (Exception err)
                                                    {
                                                        Log.e("ProductMobileFragment", err.getMessage());
                                                    }

                                                }
                                            }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int i) {

                                            try
                                            {
                                                dialog.dismiss();
                                            }
                                            catch (Exception err)
                                            {
                                                Log.e("ProductMobileFragment", err.getMessage());
                                            }

                                        }
                                    }).show();
                                }
                            }
                        }
                        catch (Exception err)
                        {
                            Log.e("ProductMobileFragment", err.getMessage());
                        }

                    }
                });
            }
        }
        catch (Exception err)
        {
            hideProgress();

            Log.e("ProductMobileFragment", err.getMessage());
        }
    }

    /**
     * TOS acceptance is stored per merchant ID. If it is not yet accepted, TOSMerchantActivity
     * opens with the ID under "merchantid" and this attempt stops there; otherwise the PIN step
     * follows.
     */
    protected void checkTOSAndBuy()
    {
        try
        {
            boolean tosAccepted = CalroTorPreferencesHelper.getMerchantTOS(mCurrentProduct.getMerchantID());

            if (tosAccepted == false)
            {
                Intent intent = new Intent(getActivity(), TOSMerchantActivity.class);

                intent.putExtra("merchantid", mCurrentProduct.getMerchantID());

                WolleyUtils.pushActivity(getActivity(), intent);
            }
            else
            {
                checkBeforeBuy();
            }

        }
        catch(Exception err)
        {
            Log.e("ProductMobileFragment", err.getMessage());
        }
    }

    /**
     * Records the outcome for the product's merchant, which checkTOSAndBuy reads on the next
     * attempt.
     */
    @Override
    public void OnTosAccepted(boolean accepted)
    {
        try
        {
            CalroTorPreferencesHelper.setMerchantTOS(mCurrentProduct.getMerchantID(), accepted);
        }
        catch (Exception err)
        {
            Log.e("ProductMobileFragment", err.getMessage());
        }
    }

    /**
     * With no operative PIN set the purchase starts at once; otherwise a dialog asks for the PIN,
     * and if the layout inflates to null no dialog appears and nothing happens.
     */
    protected void checkBeforeBuy()
    {
        try
        {
            if (!CalroTorPreferencesHelper.isOperativePINSet())
            {
                startPurchase();
            }
            else
            {
                // Inflated without a parent because the view becomes the dialog's own content.
                View alertContent = LayoutInflater.from(getActivity()).inflate(R.layout.alert_pin_view, null, false);

                if (alertContent != null)
                {
                    // Kept in a field so the confirm listener can read the typed text after the
                    // dialog is shown.
                    mTxtAlertPIN = (EditText)alertContent.findViewById(R.id.txtAlertPINInsert);

                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.app_name)
                            .setView(alertContent)
                            .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    try
                                    {
                                        dialog.dismiss();

                                        // The typed PIN is hashed and compared case-insensitively
                                        // with the stored value. A mismatch shows an error and
                                        // does not reopen the dialog, so the user must start again
                                        // from recharge.
                                        String _tempPin = WolleyUtils.getHashedString(mTxtAlertPIN.getText().toString());

                                        if (_tempPin.compareToIgnoreCase(CalroTorPreferencesHelper.getOperativePIN()) != 0)
                                        {
                                            WolleyUtils.showAlert(getActivity(), R.string.error_invalid_confirm_purchase_pin);
                                        }
                                        else
                                        {
                                            startPurchase();
                                        }
                                    }
                                    catch (Exception err)
                                    {
                                        Log.e("ProductMobileFragment", err.getMessage());
                                    }

                                }
                            }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {

                            try
                            {
                                dialog.dismiss();
                            }
                            catch (Exception err)
                            {
                                Log.e("ProductMobileFragment", err.getMessage());
                            }

                        }
                    }).show();
                }

            }
        }
        catch(Exception err)
        {
            Log.e("ProductMobileFragment", err.getMessage());
        }
    }

    /**
     * Sends mobilePhoneRecharge with the product pid and the field's current text, which
     * onRechargeClicked already cleaned. Progress is hidden in finally on both completion and
     * error, after purchaseDone has run.
     */
    protected void startPurchase()
    {
        try
        {
            // The keyboard is hidden before the progress indicator and any following screen
            // appear.
            hideKeyboard();

            if (WolleyApplication.getInstance().checkDataConnection(getActivity()))
            {
                showProgress();

                CalroTorRedeemManager redeemManager = new CalroTorRedeemManager(getActivity());

                redeemManager.mobilePhoneRecharge(mCurrentProduct.getPid(), mTxtMobilePhoneNumber.getText().toString(), new CalroTorRedeemManager.RedeemManagerCallListener() {
                    @Override
                    public void RedeemManagerOnError(int errorCode, String defaultMsg)
                    {

                        try
                        {
                            WolleyUtils.handleServiceError(getActivity(), errorCode, defaultMsg);
                        }
                        catch (Exception err)
                        {
                            Log.e("ProductMobileFragment", err.getMessage());
                        }
                        finally
                        {
                            hideProgress();
                        }
                    }

                    @Override
                    public void RedeemManagerOnCallCompleted(String response, Object obj)
                    {

                        try
                        {
                           purchaseDone(obj);
                        }
                        catch (Exception err)
                        {
                            Log.e("ProductMobileFragment", err.getMessage());
                        }
                        finally
                        {
                            hideProgress();
                        }

                    }
                });
            }

        }
        catch(Exception err)
        {
            Log.e("ProductMobileFragment", err.getMessage());
        }
    }

    /**
     * Acts only when the response is non-null, successful and has a receipt; any other result ends
     * silently, with progress hidden by the caller.
     */
    protected void purchaseDone(Object response)
    {
        if (response != null)
        {
            try
            {
                WbMobileRechargeResponseItem item = (WbMobileRechargeResponseItem)response;

                if (item.operationSuccessful() && item.hasReceipt())
                {
                    WbMobileReceiptItem receipt = item.getReceipt();

                    // The receipt is given this product's data before save, so the stored receipt
                    // carries it.
                    receipt.setProducData(mCurrentProduct);

                    receipt.save();

                    // This stored number is what bindData prefills the next time the screen is
                    // built.
                    CalroTorPreferencesHelper.setLastRechargedPhoneNumber(mTxtMobilePhoneNumber.getText().toString());

                    WolleyUtils.notifyVoucherMerchantChanged();

                    MobileRechargeReceiptFragment fragment = new MobileRechargeReceiptFragment();

                    fragment.setCurrentReceipt(receipt);

                    fragment.setIsAfterBuy(true);

                    // The receipt screen is pushed on top of this one through MainActivity,
                    // flagged as following a purchase.
                    MainActivity.getInstance().pushNavigationFragment(fragment);
                }
            }
            catch(Exception err)
            {
                Log.e("ProductMobileFragment", err.getMessage());
            }
        }
    }

    /**
     * Sets the action bar colour and logo from the product's merchant. A missing product or
     * merchant throws so that control reaches the catch block, which calls
     * handleActionBarCustomLogo with an empty string.
     */
    private void handleMerchantLogo()
    {
        try
        {
            if (mCurrentProduct == null)
                throw new Exception("");

            WbMerchantItem merchant = CalroTorDataSaver.findMerchantById(mCurrentProduct.getMerchantID());

            if (merchant == null)
                throw new Exception("");

            handleActionBarColor(merchant.getActionBarColor());

            handleActionBarCustomLogo(CalroTorURLManager.getMerchantImageURL(WolleyUtils.getSafeString(merchant.getImgfirst())));
        }
        catch(Exception err)
        {
            handleActionBarCustomLogo("");

            Log.e("ProductMobileFragment", err.getMessage());
        }
    }

    protected void showContactsPicker()
    {
        try
        {
            // Picks from the phone-number rows of the contacts provider, so the returned URI
            // points at a single number row.
            Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

            startActivityForResult(i, PICK_CONTACT );
        }
        catch(Exception err)
        {
            Log.e("ProductMobileFragment", err.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the contact request with RESULT_OK is processed; cancelled picks and other request
        // codes are ignored.
        if(requestCode == PICK_CONTACT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    scanResult(data);
                }
                catch(Exception err)
                {
                    Log.e("ProductMobileFragment", err.getMessage());
                }
            }
        }
    }

    /**
     * Reads the NUMBER column of the first row for the picked URI, then fills and cleans the
     * field, so "+39 333 1234567" ends up as "3331234567".
     */
    private void scanResult(Intent data)
    {
        try
        {
            Uri contactUri = data.getData();

            if( contactUri != null )
            {
                Cursor cursor = getActivity().getContentResolver().query(contactUri, null, null, null, null);

                String _number;

                try
                {
                    cursor.moveToFirst();

                    int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                    _number = cursor.getString(column);
                }
                finally
                {
                    // The cursor is closed even when reading the row throws.
                    cursor.close();
                }

                // A contact without a number clears the field instead of keeping the previous
                // value.
                if (WolleyUtils.isStringEmpty(_number))
                    mTxtMobilePhoneNumber.setText("");
                else
                {
                    mTxtMobilePhoneNumber.setText(_number);

                    cleanPhoneNumber();
                }
            }
        }
        catch(Exception err)
        {
            Log.e("ProductMobileFragment", err.getMessage());
        }
    }

}

/*
 * Lets a user enter card data and either associate the card or pay a top-up with it, depending on
 * the recharge flag set by the caller. onCreateView injects the views, builds the card-prefix
 * patterns and prepares the form. As the user types, a text watcher picks a brand icon and spaces
 * the number in groups of four. The main button routes either to switchAssocia, which validates
 * and asks for confirmation before callAssocia, or to callRecharge, which needs a positive amount.
 * Both rebuild a request from the fields, send it through CalroTorRedeemManager and show progress
 * until a callback reports back, and a success dialog then leads back to the previous screen. The
 * setters must be called before the view is created, since setupView reads them only once.
 */
package com.calrotor.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.RechargeRequestItem;
import com.calrotor.android.models.TokenizzazioneRequestItem;
import com.calrotor.android.models.WbBaseItem;
import com.calrotor.android.models.WbPaydataInfoResponseItem;
import com.calrotor.android.utils.CalroTorRedeemManager;
import com.calrotor.android.utils.WolleyUtils;

import java.util.ArrayList;

public class TokenizzazioneCartaFragment extends BaseFragment {

    /**
     * Regex patterns tested against the start of the card number; the index of a matching pattern
     * selects the icon at the same index in imageArray, so both lists must keep the same order and
     * length.
     */
    ArrayList<String> listOfPattern;

    /**
     * Raw amount strings from the resource array and their display labels with the currency
     * suffix. loadAmounts fills them only in recharge mode when no amount string was supplied.
     */
    private String[] mAmounts;
    private String[] mAmountsLabels;

    @InjectView(R.id.txtCartaSaldoTitle)
    TextView mTxtCartaSaldoTitle;

    @InjectView(R.id.txtCartaSaldoValue)
    TextView mTxtCartaSaldoValue;

    @InjectView(R.id.buttonTokenAssocia)
    Button mButtonTokenAssocia;

    @InjectView(R.id.txtCreditCard)
    EditText mTxtCreditCard;

    @InjectView(R.id.txtExpM)
    EditText mTxtExpM;

    @InjectView(R.id.txtExpY)
    EditText mTxtExpY;

    @InjectView(R.id.txtCvv)
    EditText mTxtCvv;

    @InjectView(R.id.txtOwner)
    EditText mTxtOwner;

    @InjectView(R.id.txtEmail)
    EditText mTxtEmail;

    /**
     * Mode and request data set by the caller before the view is created. currentScope is sent
     * with the association request. The amount value gates and fills the recharge request, while
     * the amount string is only displayed.
     */
    private boolean rechargeMode = false;
    private boolean isUpdate = false;
    private int currentScope = 0;
    private int ricaricaAmountValue = 0;
    private String ricaricaAmountString = "";

    public boolean isRechargeMode() {
        return rechargeMode;
    }

    public void setRechargeMode(boolean rechargeMode) {
        this.rechargeMode = rechargeMode;
    }

    public int getCurrentScope() {
        return currentScope;
    }

    public void setCurrentScope(int currentScope) {
        this.currentScope = currentScope;
    }

    public int getRicaricaAmountValue() {
        return ricaricaAmountValue;
    }

    public void setRicaricaAmountValue(int ricaricaAmountValue) {
        this.ricaricaAmountValue = ricaricaAmountValue;
    }

    public String getRicaricaAmountString() {
        return ricaricaAmountString;
    }

    public void setRicaricaAmountString(String ricaricaAmountString) {
        this.ricaricaAmountString = ricaricaAmountString;
    }

    public void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    /**
     * Icons shown at the right of the card number field, aligned with listOfPattern: the Visa and
     * MasterCard logos for the first two patterns, the empty image for the other two.
     */
    Integer[] imageArray = {
            R.drawable.logo_visa_nodp,
            R.drawable.logo_mc_nodp,
            R.drawable.empty_image,
            R.drawable.empty_image

    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views must be injected before setupView touches them, and the pattern
        // list must exist before the watcher added there runs. Any failure is only logged, so the
        // returned view is null if inflation itself failed.
        View v = null;
        try {
            // Inflate the layout for this fragment
            v = inflater.inflate(R.layout.fragment_tokenizzazione_carta, container, false);
            ButterKnife.inject(this, v);
            setHasOptionsMenu(true);
            setupCrediCardValidators();
            setupView();

        } catch (Exception e) {
            Log.e("TokenizzazioneFragment", e.getMessage());
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the injected view references together with the view, through the injector's reset.
        ButterKnife.reset(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume rather than once, so the back-navigation mode applies whenever this
        // fragment becomes active again.
        setActionBarMode(ActonBarModes.NAVIGATION_BACK);
    }

    // Menu handling ************************************************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r = false;

        // The action bar home item behaves like the back button; every other item is passed to the
        // base class.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            r = true;
        } else {
            r = super.onOptionsItemSelected(item);
        }

        return r;

    }

    private void setupCrediCardValidators() {
        try {

            // Each pattern is anchored at both ends and is tested against only the first two
            // characters in onTextChanged. So a card starting with 4 and any digit selects index
            // 0, and 51 to 55 select index 1.
            listOfPattern = new ArrayList<String>();

            String ptVisa = "^4[0-9]$";
            listOfPattern.add(ptVisa);


            String ptMasterCard = "^5[1-5]$";
            listOfPattern.add(ptMasterCard);


            String ptDiscover = "^6(?:011|5[0-9]{2})$";
            listOfPattern.add(ptDiscover);


            String ptAmeExp = "^3[47]$";
            listOfPattern.add(ptAmeExp);
        }
        catch (Exception e)
        {
            Log.e("TokenizzazioneFragment", e.getMessage());
        }
    }

    private void setupView() {
        try {

            // All fields are cleared and the default button label is set first; the mode then
            // decides the title, label and amount.
            mTxtCartaSaldoValue.setText("");
            mButtonTokenAssocia.setText(R.string.associa_carta_button_do);
            mTxtCreditCard.setText("");
            mTxtExpM.setText("");
            mTxtExpY.setText("");
            mTxtCvv.setText("");
            mTxtOwner.setText("");
            mTxtEmail.setText("");

            if(rechargeMode)
            {
                mButtonTokenAssocia.setText(R.string.associa_carta_button_do_recharge);
                mTxtCartaSaldoTitle.setText(R.string.associa_carta_associazione_ricarica_title);
                mTxtCartaSaldoTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                // A caller-supplied label is shown as is; otherwise the default amount from the
                // resource array is shown. Either way, the amount actually charged comes from
                // ricaricaAmountValue.
                if(!WolleyUtils.isStringEmpty(ricaricaAmountString))
                {
                    mTxtCartaSaldoValue.setText(ricaricaAmountString);
                }
                else
                {
                    loadAmounts();
                }
            }
            else
            {
                mTxtCartaSaldoTitle.setText(R.string.associa_carta_associazione_acquisto_title);
                mTxtCartaSaldoTitle.setGravity(Gravity.CENTER);
            }

            // The watcher is added once per view creation; it updates the brand icon and inserts
            // grouping spaces.
            mTxtCreditCard.addTextChangedListener(new TextWatcher() {

                // Set while the watcher inserts spaces, because each insert into the Editable
                // re-enters afterTextChanged; without it the formatting would run inside itself.
                private boolean lock;

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence ccNumAll, int start, int before, int count) {
                    try {
                        String ccNum =  ccNumAll.toString();
                        // Only the first two characters are matched. For example, typing 4 then 2
                        // makes "42" match the first pattern and shows the Visa icon. If several
                        // patterns match, the last one wins; if none match, the previous icon
                        // stays.
                        if (ccNum.length() >= 2) {
                            for (int i = 0; i < listOfPattern.size(); i++) {
                                if (ccNum.substring(0, 2).matches(listOfPattern.get(i))) {
                                    mTxtCreditCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageArray[i], 0);
                                }
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        Log.e("TokenizzazioneFragment", e.getMessage());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {


                        // Here the whole text without spaces is matched, so with these
                        // two-character patterns only an entry of exactly two digits changes the
                        // icon. An empty field resets the icon to the empty image.
                        if (!mTxtCreditCard.getText().toString().equalsIgnoreCase("")) {
                            for (int i = 0; i < listOfPattern.size(); i++) {
                                if (mTxtCreditCard.getText().toString().replace(" ", "").matches(listOfPattern.get(i))) {
                                    mTxtCreditCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageArray[i], 0);
                                }
                            }
                        }
                        else
                        {
                            mTxtCreditCard.setCompoundDrawablesWithIntrinsicBounds(0, 0,  R.drawable.empty_image, 0);
                        }
                        // Spaces go at indexes 4, 9 and 14, giving groups of four; for example,
                        // typing the fifth digit of 12345 turns the text into 1234 5. The loop
                        // bound is reread after each insert, and the 16-character limit stops
                        // formatting once the text has grown past it.
                        if(!lock &&  s.length() <= 16) {
                            lock = true;
                            for (int i = 4; i < s.length(); i += 5) {
                                if (s.toString().charAt(i) != ' ') {
                                    s.insert(i, " ");
                                }
                            }
                            lock = false;
                        }

                    }
                    catch (Exception e)
                    {
                        Log.e("TokenizzazioneFragment", e.getMessage());
                    }
                }
            });

        }
        catch (Exception e)
        {
            Log.e("TokenizzazioneFragment", e.getMessage());
        }
    }

    private void loadAmounts() {
        try {
            // Each label is the amount followed by the currency string. The label shown is the one
            // whose amount equals 10, or the first one if none matches.
            mAmounts = getResources().getStringArray(R.array.credit_card_amounts_array);
            if (mAmounts != null) {
                mAmountsLabels = new String[mAmounts.length];
                for (int i = 0; i < mAmounts.length; i++) {
                    String vv = String.format("%s %s", mAmounts[i], getString(R.string.borsellino_charge_eur));
                    mAmountsLabels[i] = vv;
                }

                mTxtCartaSaldoValue.setText(mAmountsLabels[getChargeValueIndex()]);
            }
        }
        catch (Exception e)
        {
            Log.e("TokenizzazioneFragment", e.getMessage());
        }
    }

    /**
     * Returns the index of the resource amount equal to "10", compared ignoring case. It returns 0
     * when the array is missing or has no such entry.
     */
    private int getChargeValueIndex() {
        int r = 0;

        try {
            String selectedValue = String.format("%d", 10);
            if(mAmounts != null)
            {
                for(int i = 0; i < mAmounts.length; i++)
                {
                    if(mAmounts[i].equalsIgnoreCase(selectedValue))
                    {
                        r = i;
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e("TokenizzazioneFragment", e.getMessage());
        }

        return r;
    }

    @OnClick(R.id.buttonActionBack)
    protected void onCancelClicked(Button button) {
        try {
            // goBack is also used by the action bar home item, so both exits behave the same.
            goBack();
        }
        catch (Exception e)
        {
            Log.e("TokenizzazioneFragment", e.getMessage());
        }
    }

    @OnClick(R.id.buttonTokenInfo)
    protected void onInfoClicked(Button button) {
        try {
            // Pushes a new info screen onto the main activity's navigation stack on each tap.
            TokenizzazioneInfoFragment f = new TokenizzazioneInfoFragment();
            MainActivity.getInstance().pushNavigationFragment(f);
        }
        catch (Exception e)
        {
            Log.e("TokenizzazioneFragment", e.getMessage());
        }
    }

    @OnClick(R.id.buttonTokenAssocia)
    protected void onAssociaClicked(Button button) {
        try {
            // The same button sends a charge in recharge mode and starts the association flow
            // otherwise, matching the label chosen in setupView.
            if(rechargeMode)
            {
                callRecharge();
            }
            else
            {
                switchAssocia();
            }
        }
        catch (Exception e)
        {
            Log.e("TokenizzazioneFragment", e.getMessage());
        }
    }

    /**
     * Checks the fields top to bottom and stops at the first failure, putting an error on that
     * field and focusing it; all errors are cleared first so only one shows. The card needs at
     * least 13 characters without spaces, month and year at most 2, and the month must parse to 1
     * to 12. CVV and owner only need to be non-empty, and the email must pass isValidEmailAddress.
     * Any exception makes the method return false.
     */
    private boolean validateForm() {
        boolean r = false;
        try {

            mTxtCreditCard.setError(null);
            mTxtExpM.setError(null);
            mTxtExpY.setError(null);
            mTxtCvv.setError(null);
            mTxtOwner.setError(null);
            mTxtEmail.setError(null);

            if (WolleyUtils.isStringEmpty(mTxtCreditCard.getText().toString())) {
                mTxtCreditCard.setError(getString(R.string.error_field_required));
                mTxtCreditCard.requestFocus();
                r = false;
            }
            else if(mTxtCreditCard.getText().toString().replace(" ","").length() < 13) {
                mTxtCreditCard.setError(getString(R.string.error_field_required));
                mTxtCreditCard.requestFocus();
                r = false;
            }
            else if (WolleyUtils.isStringEmpty(mTxtExpM.getText().toString())) {
                mTxtExpM.setError(getString(R.string.error_field_required));
                mTxtExpM.requestFocus();
                r = false;
            }
            else if(mTxtExpM.getText().toString().replace(" ","").length() > 2) {
                mTxtExpM.setError(getString(R.string.error_field_required));
                mTxtExpM.requestFocus();
                r = false;
            }
            else {
                int mese = 0;
                try
                {
                    // A non-numeric month leaves mese at 0, which the range check below rejects.
                    // For example, "13" and "ab" both fail, while "07" passes.
                    mese = Integer.parseInt(mTxtExpM.getText().toString());
                }
                catch (NumberFormatException ex)
                {
                    Log.e("ActivationFragment", ex.getMessage());
                }
                if(mese <= 0 || mese > 12) {
                    mTxtExpM.setError(getString(R.string.error_field_required));
                    mTxtExpM.requestFocus();
                    r = false;
                }
                else if (WolleyUtils.isStringEmpty(mTxtExpY.getText().toString())) {
                    mTxtExpY.setError(getString(R.string.error_field_required));
                    mTxtExpY.requestFocus();
                    r = false;
                }
                else if(mTxtExpY.getText().toString().replace(" ","").length() > 2) {
                    mTxtExpY.setError(getString(R.string.error_field_required));
                    mTxtExpY.requestFocus();
                    r = false;
                }
                else if (WolleyUtils.isStringEmpty(mTxtCvv.getText().toString())) {
                    mTxtCvv.setError(getString(R.string.error_field_required));
                    mTxtCvv.requestFocus();
                    r = false;
                }
                else if (WolleyUtils.isStringEmpty(mTxtOwner.getText().toString())) {
                    mTxtOwner.setError(getString(R.string.error_field_required));
                    mTxtOwner.requestFocus();
                    r = false;
                }
                else if (WolleyUtils.isStringEmpty(mTxtEmail.getText().toString())) {
                    mTxtEmail.setError(getString(R.string.error_field_required));
                    mTxtEmail.requestFocus();
                    r = false;
                }
                else if (!WolleyUtils.isValidEmailAddress(mTxtEmail.getText().toString())) {
                    mTxtEmail.setError(getString(R.string.error_invalid_email));
                    mTxtEmail.requestFocus();
                    r = false;
                }
                else {
                    r = true;
                }
            }
        }
        catch (Exception e)
        {
            Log.e("ActivationFragment", e.getMessage());
        }

        return r;
    }

    private void switchAssocia() {
        try {
            hideKeyboard();
            // Validation runs before the dialog so errors show at once. Only the yes button leads
            // to callAssocia; no just closes the dialog.
            if (isActionAllowedForCurrentUser() && validateForm()) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.msg_confirm_associazione_associa)
                        .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                    callAssocia();
                                }
                                catch (Exception e) {
                                    Log.e("TokenizzazioneFragment", e.getMessage());
                                }
                            }
                        }).setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        try {
                            dialog.dismiss();
                        }
                        catch (Exception e) {
                            Log.e("TokenizzazioneFragment", e.getMessage());
                        }
                    }
                }).show();
            }
        }
        catch (Exception e) {
            Log.e("TokenizzazioneFragment", e.getMessage());
        }
    }

    private void callAssocia()
    {
        try {
            hideKeyboard();
            // Permission and form are checked again because this runs later, from the dialog.
            // Without a data connection the call stops before the progress indicator is shown.
            if (isActionAllowedForCurrentUser() && validateForm() && WolleyApplication.getInstance().checkDataConnection(getActivity())) {
                showProgress();


                // All three parses share one try, so a failure leaves that field and every later
                // one at 0. For example, a year of "2a" sends anno and cvv as 0, since
                // validateForm has only proved the month numeric.
                int mese = 0;
                int anno = 0;
                int cvv = 0;
                try
                {
                    mese = Integer.parseInt(mTxtExpM.getText().toString());
                    anno = Integer.parseInt(mTxtExpY.getText().toString());
                    cvv = Integer.parseInt(mTxtCvv.getText().toString());
                }
                catch (NumberFormatException ex)
                {
                    Log.e("ActivationFragment", ex.getMessage());
                }

                TokenizzazioneRequestItem req = new TokenizzazioneRequestItem();
                // The number is sent without the grouping spaces added by the watcher.
                req.setPan(mTxtCreditCard.getText().toString().replace(" ",""));
                req.setExpm(mese);
                req.setExpy(anno);
                req.setCvv(cvv);
                req.setOwner(mTxtOwner.getText().toString());
                req.setEmail(mTxtEmail.getText().toString());
                req.setScope(currentScope);



                CalroTorRedeemManager dataLoader = new CalroTorRedeemManager(getActivity());
                // Progress is hidden in the finally of both callbacks, so it closes whether the
                // result handling succeeds or throws.
                dataLoader.setTokenizzazione(req, new CalroTorRedeemManager.RedeemManagerCallListener() {
                    @Override
                    public void RedeemManagerOnError(int errorCode, String defaultMsg) {
                        try {
                            WolleyUtils.handleServiceError(getActivity(), errorCode, defaultMsg);
                        }
                        catch (Exception e) {
                            Log.e("TokenizzazioneFragment", e.getMessage());
                        }
                        finally {
                            hideProgress();
                        }
                    }

                    @Override
                    public void RedeemManagerOnCallCompleted(String asyncTaskName, Object data) {
                        try {
                            associazioneDone(data);
                        }
                        catch (Exception e) {
                            Log.e("TokenizzazioneFragment", e.getMessage());
                        }
                        finally {
                            hideProgress();
                        }
                    }
                });

            }
        }
        catch (Exception e) {
            // Hides progress if a failure happens after showProgress, before any callback could
            // hide it.
            hideProgress();
            Log.e("TokenizzazioneFragment", e.getMessage());
        }
    }

    private void associazioneDone(Object response)
    {
        try {

            // A null response is reported as a generic service error. Otherwise the response is
            // read as WbPaydataInfoResponseItem, and a failed operation reports its own code and
            // message.
            if (response == null) {
                WolleyUtils.handleServiceError(getActivity(), null);
            }
            else
            {
                WbPaydataInfoResponseItem item =  (WbPaydataInfoResponseItem)response;
                if( item.operationSuccessful() ) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.message_carta_associazione_done)
                            .setPositiveButton(R.string.button_continue, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                        // The screen is left only after the user acknowledges the
                                        // success dialog.
                                        afterAssociazioneDone();
                                    }
                                    catch (Exception e) {
                                        Log.e("TokenizzazioneFragment", e.getMessage());
                                    }
                                }
                            }).show();
                }
                else{
                    WolleyUtils.handleServiceError(getActivity(), item.getResp(), item.getMessage());
                }
            }
        }
        catch (Exception e) {
            Log.e("TokenizzazioneFragment", e.getMessage());
        }
    }

    private void afterAssociazioneDone(){
        try
        {
            // Sends the tokenization-change notification before returning to the previous screen.
            WolleyUtils.notifyTokenizzazionetChanged();
            this.goBack();
        }
        catch (Exception e) {
            Log.e("TokenizzazioneFragment", e.getMessage());
        }
    }

    private void callRecharge()
    {
        try {
            hideKeyboard();

            // A recharge also needs a positive ricaricaAmountValue set by the caller. With 0 and a
            // valid form, nothing is sent and no message is shown here.
            if (isActionAllowedForCurrentUser() && validateForm() && ricaricaAmountValue > 0 && WolleyApplication.getInstance().checkDataConnection(getActivity())) {
                showProgress();


                int mese = 0;
                int anno = 0;
                int cvv = 0;
                try
                {
                    mese = Integer.parseInt(mTxtExpM.getText().toString());
                    anno = Integer.parseInt(mTxtExpY.getText().toString());
                    cvv = Integer.parseInt(mTxtCvv.getText().toString());
                }
                catch (NumberFormatException ex)
                {
                    Log.e("ActivationFragment", ex.getMessage());
                }

                // Carries the same card fields as the association request, but with the amount in
                // place of the scope.
                RechargeRequestItem req = new RechargeRequestItem();
                req.setPan(mTxtCreditCard.getText().toString().replace(" ",""));
                req.setExpm(mese);
                req.setExpy(anno);
                req.setCvv(cvv);
                req.setOwner(mTxtOwner.getText().toString());
                req.setEmail(mTxtEmail.getText().toString());
                req.setAmount(ricaricaAmountValue);



                CalroTorRedeemManager dataLoader = new CalroTorRedeemManager(getActivity());
                dataLoader.MakeCCharge(req, new CalroTorRedeemManager.RedeemManagerCallListener() {
                    @Override
                    public void RedeemManagerOnError(int errorCode, String defaultMsg) {
                        try {
                            WolleyUtils.handleServiceError(getActivity(), errorCode, defaultMsg);
                        }
                        catch (Exception e) {
                            Log.e("TokenizzazioneFragment", e.getMessage());
                        }
                        finally {
                            hideProgress();
                        }
                    }

                    @Override
                    public void RedeemManagerOnCallCompleted(String asyncTaskName, Object data) {
                        try {
                            rechargeDone(data);
                        }
                        catch (Exception e) {
                            Log.e("TokenizzazioneFragment", e.getMessage());
                        }
                        finally {
                            hideProgress();
                        }
                    }
                });

            }
        }
        catch (Exception e) {
            hideProgress();
            Log.e("TokenizzazioneFragment", e.getMessage());
        }
    }

    private void rechargeDone(Object response)
    {
        try {

            if (response == null) {
                WolleyUtils.handleServiceError(getActivity(), null);
            }
            else
            {
                // The response is read as WbBaseItem, since only its success flag, code and
                // message are used.
                WbBaseItem item =  (WbBaseItem)response;
                if( item.operationSuccessful() ) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.message_creditcard_transaction_ok)
                            .setPositiveButton(R.string.button_continue, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                        afterRechargeDone();
                                    }
                                    catch (Exception e) {
                                        Log.e("TokenizzazioneFragment", e.getMessage());
                                    }
                                }
                            }).show();
                }
                else{
                    WolleyUtils.handleServiceError(getActivity(), item.getResp(), item.getMessage());
                }
            }
        }
        catch (Exception e) {
            Log.e("TokenizzazioneFragment", e.getMessage());
        }
    }

    private void afterRechargeDone(){
        try
        {
            // Unlike the association path, no change notification is sent before going back.
            this.goBack();
        }
        catch (Exception e) {
            Log.e("TokenizzazioneFragment", e.getMessage());
        }
    }
}

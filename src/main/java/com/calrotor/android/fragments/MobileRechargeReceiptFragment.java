/*
 * Shows one mobile recharge receipt, with a flag that changes where back navigation goes. Callers
 * hand in the receipt, an optional merchant and an after-purchase flag through setters.
 * onCreateView inflates and injects the views, then runs loadData, setupView and bindData in that
 * order, and bindData always ends with bindImage for the operator logo. onResume puts the action
 * bar in back-navigation mode and applies the merchant's colour and logo. Every step catches its
 * own exceptions and logs them, so a failure leaves part of the screen unfilled rather than
 * stopping the fragment.
 */
package com.calrotor.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.calrotor.android.R;
import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.models.WbMobileReceiptItem;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

public class MobileRechargeReceiptFragment extends BaseFragment {


    /**
     * Read only while the view is created, so it must be set before onCreateView to appear. If it
     * is null, the fields stay blank and the logo is hidden.
     */
    private WbMobileReceiptItem currentReceipt;
    /**
     * May be left null by the caller. loadData then tries to find it from the receipt's merchant
     * id, and handleMerchantLogo reads it on every resume.
     */
    private WbMerchantItem currentMerchant;

    /**
     * These fields are filled by MobileRechargeReceiptFragment$$ViewInjector, so each id here must
     * match the one looked up there.
     */
    @InjectView(R.id.txtReceiptTitle)
    TextView txtReceiptTitle;
    @InjectView(R.id.txtReceiptDate)
    TextView txtReceiptDate;
    @InjectView(R.id.imgOperatorLogo)
    ImageView imgOperatorLogo;
    @InjectView(R.id.txtTerminale)
    TextView txtTerminale;
    @InjectView(R.id.txtCab)
    TextView txtCab;
    @InjectView(R.id.txtNumOp)
    TextView txtNumOp;
    @InjectView(R.id.txtAuthId)
    TextView txtAuthId;
    @InjectView(R.id.txtTransId)
    TextView txtTransId;
    @InjectView(R.id.txtImporto)
    TextView txtImporto;
    @InjectView(R.id.txtTelefono)
    TextView txtTelefono;
    @InjectView(R.id.txtNotes)
    TextView txtNotes;
    @InjectView(R.id.txtCallCenter)
    TextView txtCallCenter;

    /**
     * When true, back navigation opens the dashboard instead of the previous screen. It defaults
     * to false.
     */
    private Boolean isAfterBuy = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Setting this after the view exists does not refresh the screen, because bindData runs only
     * from onCreateView.
     */
    public void setCurrentReceipt(WbMobileReceiptItem currentReceipt) {
        this.currentReceipt = currentReceipt;
    }

    public void setCurrentMerchant(WbMerchantItem currentMerchant) {
        this.currentMerchant = currentMerchant;
    }

    public void setIsAfterBuy(Boolean isAfterBuy) {
        this.isAfterBuy = isAfterBuy;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null if inflation throws, and that null is what the method returns.
        View v = null;

        try {
            // set layout
            v = inflater.inflate(R.layout.fragment_mobile_recharge_receipt_mobile, container, false);

            // Butterknife
            ButterKnife.inject(this, v);
            // Needed so the framework calls onCreateOptionsMenu and routes the home item to
            // onOptionsItemSelected.
            setHasOptionsMenu(true);

            // Order matters. The merchant is resolved first, every field is blanked, and only then
            // is real data bound. Fields that bindData hides keep empty text.
            loadData();
            setupView();
            bindData();
        } catch (Exception e) {
            Log.e("MRReceiptFragment", e.getMessage());
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // set mode
        setActionBarMode(ActonBarModes.NAVIGATION_BACK);

        // Runs on each resume rather than once, so the merchant's colour and logo are applied
        // again when the user returns here.
        handleMerchantLogo();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.empty, menu);
        } catch (Exception e) {
            Log.e("MRReceiptFragment", e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean _result = false;

        // android.R.id.home is the action bar's up button. Returning true consumes it, so the base
        // class never handles it.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            _result = true;
        } else {
            _result = super.onOptionsItemSelected(item);
        }

        return _result;
    }

    @Override
    protected void goBack() {
        try {
            // Unboxes the Boolean flag. The dashboard route skips the base class's back handling
            // entirely.
            if (isAfterBuy) {
                // return to dashboard
                MainActivity.getInstance().showDashboard();;
            } else {
                super.goBack();
            }
        } catch (Exception e) {
            Log.e("MRReceiptFragment", e.getMessage());
        }
    }

    private void setupView() {
        try {
            // nullize all data
            this.txtReceiptTitle.setText("");
            this.txtReceiptDate.setText("");
            this.txtTerminale.setText("");
            this.txtCab.setText("");
            this.txtNumOp.setText("");
            this.txtAuthId.setText("");
            this.txtTransId.setText("");
            this.txtImporto.setText("");
            this.txtTelefono.setText("");
            this.txtNotes.setText("");
            this.txtCallCenter.setText("");
        } catch (Exception e) {
            Log.e("MRReceiptFragment", e.getMessage());
        }
    }

    private void loadData() {
        try {
            // Without braces, this if governs the nested if below. The lookup happens only when
            // there is a receipt, no merchant was supplied, and the receipt carries a merchant id.
            if(currentReceipt != null)
                // get merchant if not found
                if (currentMerchant == null && currentReceipt.hasMerchantID()) {
                    currentMerchant = CalroTorDataSaver.findMerchantById(currentReceipt.getMid());
                }

        } catch (Exception e) {
            Log.e("MRReceiptFragment", e.getMessage());
        }
    }

    private void bindData() {
        try {
            // Returning here still runs the finally block, so with no receipt bindImage hides the
            // logo.
            if(currentReceipt == null)
                return;

            // bind data
            this.txtReceiptTitle.setText(WolleyUtils.getSafeString(currentReceipt.getTitle()));
            this.txtReceiptDate.setText(WolleyUtils.getSafeString(currentReceipt.getDate()));

            // bind term
            if (!WolleyUtils.isStringEmpty(currentReceipt.getTerminale())) {
                // set text
                this.txtTerminale.setText(WolleyUtils.getSafeString(currentReceipt.getTerminale()));
                this.txtTerminale.setVisibility(View.VISIBLE);
            } else {
                this.txtTerminale.setVisibility(View.GONE);
            }

            // cab
            if (!WolleyUtils.isStringEmpty(currentReceipt.getAbiCab())) {
                // set text
                this.txtCab.setText(WolleyUtils.getSafeString(currentReceipt.getAbiCab()));
                this.txtCab.setVisibility(View.VISIBLE);
            } else {
                this.txtCab.setVisibility(View.GONE);
            }

            // num op
            if (!WolleyUtils.isStringEmpty(currentReceipt.getNumOp())) {
                // set text
                this.txtNumOp.setText(WolleyUtils.getSafeString(currentReceipt.getNumOp()));
                this.txtNumOp.setVisibility(View.VISIBLE);
            } else {
                this.txtNumOp.setVisibility(View.GONE);
            }

            // authid
            if (!WolleyUtils.isStringEmpty(currentReceipt.getAuthId())) {
                // set text
                this.txtAuthId.setText(WolleyUtils.getSafeString(currentReceipt.getAuthId()));
                this.txtAuthId.setVisibility(View.VISIBLE);
            } else {
                this.txtAuthId.setVisibility(View.GONE);
            }

            // transid
            if (!WolleyUtils.isStringEmpty(currentReceipt.getTransId())) {
                // set text
                this.txtTransId.setText(WolleyUtils.getSafeString(currentReceipt.getTransId()));
                this.txtTransId.setVisibility(View.VISIBLE);
            } else {
                this.txtTransId.setVisibility(View.GONE);
            }

            // importo
            if (currentReceipt.getImporto() > 0) {
                // set text
                String _imp = String.format(getResources().getString(R.string.mobile_receipt_transaction_cost), currentReceipt.getTotalCost());
                this.txtImporto.setText(_imp);
                this.txtImporto.setVisibility(View.VISIBLE);
            } else {
                this.txtImporto.setVisibility(View.GONE);
            }

            // telefono
            if (!WolleyUtils.isStringEmpty(currentReceipt.getTelefono())) {
                // set text
                this.txtTelefono.setText(WolleyUtils.getSafeString(currentReceipt.getTelefono()));
                this.txtTelefono.setVisibility(View.VISIBLE);
            } else {
                this.txtTelefono.setVisibility(View.GONE);
            }

            // notes
            if (!WolleyUtils.isStringEmpty(currentReceipt.getNotes())) {
                // set text
                this.txtNotes.setText(WolleyUtils.getSafeString(currentReceipt.getNotes()));
                this.txtNotes.setVisibility(View.VISIBLE);
            } else {
                this.txtNotes.setVisibility(View.GONE);
            }

            // The help desk value is placed into the call-center string resource rather than shown
            // as it is.
            if (!WolleyUtils.isStringEmpty(currentReceipt.getHelpDesk())) {
                // set call center
                String _hd = String.format(getResources().getString(R.string.mobile_receipt_transaction_call_center), currentReceipt.getHelpDesk());
                this.txtCallCenter.setText(_hd);
                this.txtCallCenter.setVisibility(View.VISIBLE);
            } else {
                this.txtCallCenter.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Log.e("MRReceiptFragment", e.getMessage());
        } finally {
            // In finally, so the logo is handled even after the early return or a binding error.
            bindImage();
        }
    }

    private void bindImage() {
        try {
            if(currentReceipt == null) {
                this.imgOperatorLogo.setVisibility(View.GONE);
            } else {
                this.imgOperatorLogo.setVisibility(View.VISIBLE);

                // Picasso.with returns the shared instance, and turning indicators off removes its
                // debug source markers. The same empty drawable serves as placeholder and error
                // image, so nothing shows while loading or after a failed load.
                Picasso _p = Picasso.with(getActivity());
                _p.setIndicatorsEnabled(false);
                _p.load(CalroTorURLManager.getProductImageURL(currentReceipt.getLogo())
                ).placeholder(R.drawable.empty).error(R.drawable.empty).into(imgOperatorLogo);
            }
        } catch (Exception e) {
            Log.e("MRReceiptFragment", e.getMessage());
        }
    }

    private void handleMerchantLogo() {
        try {
            // A missing merchant takes the same catch path as any failure. That path only clears
            // the custom logo and leaves the action bar colour unchanged.
            if (this.currentMerchant == null)
                throw new Exception("");

            this.handleActionBarColor(this.currentMerchant.getActionBarColor());
            // The image name passes through getSafeString before the merchant image URL is built
            // from it.
            this.handleActionBarCustomLogo(CalroTorURLManager.getMerchantImageURL(WolleyUtils.getSafeString(this.currentMerchant.getImgfirst())));

        } catch (Exception e) {
            this.handleActionBarCustomLogo("");
            Log.e("MRReceiptFragment", e.getMessage());
        }
    }

}

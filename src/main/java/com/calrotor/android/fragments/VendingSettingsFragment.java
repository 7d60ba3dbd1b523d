/*
 * Lets the user pick a default vending amount from a fixed list and saves the choice in the app
 * preferences. setupView reads the amounts from resources, builds labels with a currency suffix
 * and shows the label of the stored amount on the button. Tapping the button opens a list dialog
 * of those labels, and picking one stores the parsed value and updates the button text. The
 * amounts and labels arrays share indexes throughout.
 */
package com.calrotor.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.calrotor.android.R;
import com.calrotor.android.utils.CalroTorPreferencesHelper;

public class VendingSettingsFragment extends BaseFragment {
    @InjectView(R.id.buttonVendingDefault)
    Button mButtonAmount;

    /**
     * Raw amount strings from resources, each parsed as an integer when matched or saved; they
     * stay index-aligned with mAmountsLabels.
     */
    private String[] mAmounts;
    private String[] mAmountsLabels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        try {
            v = inflater.inflate(R.layout.fragment_vending_settings, container, false);
            ButterKnife.inject(this, v);

            setHasOptionsMenu(true);

            // Runs after injection, since it writes to the bound button.
            setupView();

        } catch (Exception e) {
            Log.e("VendingSettingsFragment", e.getMessage());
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
        boolean r = false;
        if (item.getItemId() == android.R.id.home) {
            goBack();
            r = true;
        } else
            r = super.onOptionsItemSelected(item);

        return r;
    }

    private void setupView() {
        try {
            // Cleared first, so the button stays empty if the array lookup or formatting fails.
            mButtonAmount.setText("");
            mAmounts = getResources().getStringArray(R.array.vending_amounts_array);
            if (mAmounts != null) {
                mAmountsLabels = new String[mAmounts.length];
                for(int i = 0; i < mAmounts.length; i++) {
                    // For example, the amount "5" becomes "5", a space, then the
                    // vending_settings_default_eur string.
                    String vv = String.format("%s %s", mAmounts[i], getString(R.string.vending_settings_default_eur));
                    mAmountsLabels[i] = vv;
                }

                int i = getVendingValueIndex();
                mButtonAmount.setText(mAmountsLabels[i]);
            }
        } catch (Exception e) {
            Log.e("VendingSettingsFragment", e.getMessage());
        }
    }

    /**
     * Returns the index of the first amount equal to the saved value, or 0 if none match or a
     * parse fails first. For amounts {5, 10, 20}, a saved 10 gives 1 and a saved 15 gives 0.
     */
    private int getVendingValueIndex() {
        int r = 0;
        try {
            if (mAmounts != null) {
                int vv = CalroTorPreferencesHelper.getVendingAmount();

                for(int i = 0; i < mAmounts.length; i++) {
                    if (Integer.parseInt(mAmounts[i]) == vv) {
                        r = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("VendingSettingsFragment", e.getMessage());
        }
        return r;
    }


    @OnClick(R.id.buttonVendingDefault)
    protected void onAmountClicked(Button button) {
        try {
            // Does nothing until setupView has built the labels.
            if (mAmountsLabels != null) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.vending_settings_default_prompt)
                        .setItems(mAmountsLabels, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // which is the tapped row and indexes both arrays; the dialog
                                    // is dismissed even if saving throws.
                                    setNewAmount(which);
                                } catch (Exception ignored) {
                                } finally {
                                    dialog.dismiss();
                                }
                            }
                        }).show();
            }
        } catch (Exception e) {
            Log.e("VendingSettingsFragment", e.getMessage());
        }
    }

    /**
     * Parsing happens before saving, so a parse failure leaves both the preference and the button
     * text unchanged.
     */
    protected void setNewAmount(int index) {
        try {
            if (mAmounts != null) {
                String selVal = mAmounts[index];
                CalroTorPreferencesHelper.setVendingAmount(Integer.parseInt(selVal));

                mButtonAmount.setText(mAmountsLabels[index]);
            }
        } catch (Exception e) {
            Log.e("VendingSettingsFragment", e.getMessage());
        }
    }
}

/*
 * Single-section adapter for a header list view. Its rows are the same coupon rows as in
 * MerchantCouponAdapter, and its section header holds a three-tab CustomTabBar with the third tab
 * preselected. The adapter keeps the tab bar it finds when the header is first inflated, so
 * setBadges can update the voucher and coupon badges live. getSectionHeaderView reapplies the
 * stored counts every time it binds. The adapter also listens to the tab bar and passes changes to
 * any tab other than the third on to the listener given in the constructor.
 */
package com.calrotor.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;
import com.squareup.picasso.Picasso;
import com.calrotor.android.R;
import com.calrotor.android.models.WbCouponItem;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;
import com.calrotor.android.widgets.CustomTabBar;

import java.util.ArrayList;
import java.util.List;

public class MerchantCouponHeaderListAdapter extends SectionAdapter implements CustomTabBar.CustomTabBarSectionChangedListener {
    private Context mContext;
    private List<WbCouponItem> mItems;
    /**
     * Set only when the header is first inflated, and null until then.
     */
    private TextView mTextSelect = null;
    /**
     * Null until the header exists, so a setBadges call made earlier only stores the counts.
     */
    private CustomTabBar mCustomTabBar = null;
    /**
     * The badge counts are kept here so each header bind can reapply them, including counts set
     * before the tab bar existed.
     */
    private int mVoucherCount =0;
    private int mCouponCount =0;
    /**
     * Receives tab changes other than to the third tab. It may be null, in which case those
     * changes are dropped.
     */
    private CustomTabBar.CustomTabBarSectionChangedListener mListener = null;

    public MerchantCouponHeaderListAdapter(Context context, List<WbCouponItem> items, CustomTabBar.CustomTabBarSectionChangedListener listener) {
        super();
        mContext = context;
        mItems = items;
        mListener = listener;
        if(mItems == null) mItems = new ArrayList<WbCouponItem>();
    }

    @Override
    public int numberOfSections() {
        // There is only one section, so numberOfRows and getRowItem ignore the section index.
        return 1;
    }

    @Override
    public int numberOfRows(int section) {
        return mItems.size();
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    @Override
    public View getRowView(int section, int row, View convertView, ViewGroup parent) {
        try{

            // Row binding matches MerchantCouponAdapter.getView: reuse or inflate the view, clear
            // its texts, then fill them from the coupon at this row.
            if (convertView == null) convertView = LayoutInflater.from(mContext).inflate(R.layout.merchant_coupons_list_item, parent, false);

            TextView textNome = (TextView) convertView.findViewById(R.id.textMerchantName);
            TextView textDescrizione = (TextView) convertView.findViewById(R.id.textMerchantDescription);
            TextView textValue = (TextView) convertView.findViewById(R.id.textCouponValue);
            ImageView imageRow = (ImageView) convertView.findViewById(R.id.imageRow);

            textNome.setText("");
            textDescrizione.setText("");
            textValue.setText("");

            WbCouponItem item = mItems.get(row);

            loadRowImage(item, imageRow);

            if(item != null){
                String name = WolleyUtils.getSafeString(item.getCname());
                String description = WolleyUtils.getSafeString(item.getDescription());
                textNome.setText(name);
                textDescrizione.setText(description);
                textValue.setText(item.getValueForRow(mContext));
            }

        }catch(Exception e){
            Log.e("MCouponsListAdapter", e.getMessage());
        }
        return convertView;
    }

    @Override
    public WbCouponItem getRowItem(int section, int row){
        // section is ignored and row indexes mItems directly.
        return mItems.get(row);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                // The header is inflated without a parent, unlike the row views.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.merchant_list_section_header, null, false);

                // The two header fields are assigned only here, so a later non-null convertView is
                // bound through the references taken on this first inflation.
                mTextSelect = (TextView) convertView.findViewById(R.id.txtSelectVoice);

                mCustomTabBar = (CustomTabBar) convertView.findViewById(R.id.customTabBar);
            }

            if (mCustomTabBar != null) {
                mCustomTabBar.setButtonText(R.string.button_products, CustomTabBar.CustomTabBarSections.SECTION_FIRST);
                mCustomTabBar.setButtonText(R.string.button_voucher_merchant, CustomTabBar.CustomTabBarSections.SECTION_SECOND);
                mCustomTabBar.setButtonText(R.string.button_coupon_merchant, CustomTabBar.CustomTabBarSections.SECTION_THIRD);
                mCustomTabBar.setBadgeValue(mVoucherCount, CustomTabBar.CustomTabBarSections.SECTION_SECOND);
                mCustomTabBar.setBadgeValue(mCouponCount, CustomTabBar.CustomTabBarSections.SECTION_THIRD);
                // Titles, badges, the third-tab selection and the listener are reapplied on every
                // bind, so the header always shows this adapter's tab as active.
                mCustomTabBar.setSelectedSection(CustomTabBar.CustomTabBarSections.SECTION_THIRD);
                mCustomTabBar.setCustomTabBarSectionChangedListener(this);
            }

            if (mTextSelect != null) mTextSelect.setText(R.string.merchant_seleziona_coupon);

        }catch(Exception e){
            Log.e("MProductsListAdapter", e.getMessage());
        }
        return convertView;
    }

    private void loadRowImage(WbCouponItem item, ImageView imageRow){
        try {
            imageRow.setVisibility(View.VISIBLE);
            if (item == null) {
                imageRow.setVisibility(View.VISIBLE);
            } else {
                Picasso p = Picasso.with(mContext);
                p.setIndicatorsEnabled(false);
                p.load(CalroTorURLManager.getProductImageURL(item.getListImg()))
                        .placeholder(R.drawable.empty)
                        .error(R.drawable.empty)
                        .into(imageRow);
            }
        }catch(Exception e){
            Log.e("MCouponsListAdapter", e.getMessage());
        }
    }

    /**
     * Stores the counts and, once the header exists, pushes them to the second and third badges.
     * For example, setBadges(3, 5) shows 3 on the second tab and 5 on the third.
     */
    public void setBadges(int vouchers, int coupons){
        try {
            mVoucherCount = vouchers;
            mCouponCount = coupons;
            if(mCustomTabBar != null){
                mCustomTabBar.setBadgeValue(mVoucherCount, CustomTabBar.CustomTabBarSections.SECTION_SECOND);
                mCustomTabBar.setBadgeValue(mCouponCount, CustomTabBar.CustomTabBarSections.SECTION_THIRD);
            }
        }catch(Exception e){
            Log.e("MCouponsListAdapter", e.getMessage());
        }
    }

    @Override
    public void onCustomTabBarSectionChanged(CustomTabBar.CustomTabBarSections section) {
        try{
            // The third tab is the one this adapter already shows, so only a switch to another tab
            // reaches mListener.
            if(section != CustomTabBar.CustomTabBarSections.SECTION_THIRD) {
                if (mListener != null) mListener.onCustomTabBarSectionChanged(section);
            }
        }catch(Exception e){
            Log.e("MCouponsListAdapter", e.getMessage());
        }
    }
}

/*
 * Flat list adapter for WbCouponItem rows that binds each one into merchant_coupons_list_item:
 * coupon name, description, value text and a list image loaded by Picasso. It follows the same
 * steps as the other list adapters. A null list becomes an empty one, the position serves as the
 * id, recycled views are cleared and then rebound, and exceptions are logged instead of thrown.
 */
package com.calrotor.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calrotor.android.R;
import com.calrotor.android.models.WbCouponItem;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

import java.util.ArrayList;
import java.util.List;

public class MerchantCouponAdapter extends BaseAdapter{
    private Context mContext;
    private List<WbCouponItem> mItems;


    public MerchantCouponAdapter(Context context, List<WbCouponItem> items) {
        super();
        mContext = context;
        mItems = items;
        // A null list becomes an empty one, so getCount reports 0 instead of throwing.
        if(mItems == null) mItems = new ArrayList<WbCouponItem>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try{

            if (view == null) view = LayoutInflater.from(mContext).inflate(R.layout.merchant_coupons_list_item, viewGroup, false);

            TextView textNome = (TextView) view.findViewById(R.id.textMerchantName);
            TextView textDescrizione = (TextView) view.findViewById(R.id.textMerchantDescription);
            TextView textValue = (TextView) view.findViewById(R.id.textCouponValue);
            ImageView imageRow = (ImageView) view.findViewById(R.id.imageRow);

            // Cleared before binding because a recycled row would otherwise keep the previous
            // coupon's texts when the item is null.
            textNome.setText("");
            textDescrizione.setText("");
            textValue.setText("");

            WbCouponItem item = mItems.get(i);

            loadRowImage(item, imageRow);

            if(item != null){
                // Name and description go through WolleyUtils.getSafeString. The value text is
                // built by the item, given the context.
                String name = WolleyUtils.getSafeString(item.getCname());
                String description = WolleyUtils.getSafeString(item.getDescription());
                textNome.setText(name);
                textDescrizione.setText(description);
                textValue.setText(item.getValueForRow(mContext));
            }

        }catch(Exception e){
            Log.e("MCouponsListAdapter", e.getMessage());
        }
        return view;
    }

    /**
     * Loads the coupon's getListImg image through getProductImageURL, with R.drawable.empty as
     * both placeholder and error image. A null item starts no request.
     */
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
}

/*
 * Shows a product list where each row has a name, a short description and a remote image. getView
 * resets and fills each row. When a name is long, it widens the name to two lines and cuts the
 * description to one. loadRowImage loads the product image URL through Picasso.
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
import com.calrotor.android.models.WbProductItem;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductsListAdapter extends BaseAdapter {

    private Context mContext;
    private List<WbProductItem> mItems;

    /**
     * A null product list becomes empty, so getCount returns 0.
     */
    public ProductsListAdapter(Context c, List<WbProductItem> items) {
        this.mContext = c;
        this.mItems = items;
        if( this.mItems == null ) {
            this.mItems = new ArrayList<WbProductItem>();
        }

    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int i) {
        return mItems.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {

        try {
            if( view == null) {
                LayoutInflater inflater = LayoutInflater.from(this.mContext);
                view = inflater.inflate(R.layout.merchant_products_list_item, viewGroup, false);
            }

            TextView textNome = (TextView) view.findViewById(R.id.textMerchantName);
            TextView textDescrizione = (TextView) view.findViewById(R.id.textMerchantDescription);
            ImageView imageRow = (ImageView) view.findViewById(R.id.imageRow);

            // Texts and line limits are reset every time because a recycled row may still carry
            // another product's long-name layout.
            textNome.setText("");
            textDescrizione.setText("");

            textNome.setMaxLines(1);

            textDescrizione.setMaxLines(2);

            WbProductItem item = mItems.get(position);

            loadRowImage(item, imageRow);

            if( item != null ) {

                String name = WolleyUtils.getSafeString(item.getPname());
                String description = WolleyUtils.getSafeString(item.getListdesc());

                // Names of 21 characters or more get two lines, and the description drops to one,
                // so the row keeps three text lines in total. A 20-character name keeps the 1 and
                // 2 split.
                if( name.length() >= 21 ) {

                    textNome.setMaxLines(2);
                    textDescrizione.setMaxLines(1);
                }

                textNome.setText(name);
                textDescrizione.setText(description);

            }


        } catch (Exception ex) {
            Log.e("ProductsListAdapter", ex.getMessage());
        }

        return view;
    }

    /**
     * Loads the product image URL asynchronously, with the empty drawable shown while loading and
     * on error, so recycled rows don't show a stale image.
     */
    private void loadRowImage(WbProductItem item, ImageView imageRow) {
        try {

            imageRow.setVisibility(View.VISIBLE);

            if( item == null ) {
                imageRow.setVisibility(View.VISIBLE);
            } else {
                Picasso p = Picasso.with(mContext);
                p.setIndicatorsEnabled(false);
                p.load(CalroTorURLManager.getProductImageURL(item.getImg()))
                        .placeholder(R.drawable.empty)
                        .error(R.drawable.empty)
                        .into(imageRow);
            }
        } catch (Exception ex) {
            Log.e("ProductsListAdapter", ex.getMessage());
        }

    }


}

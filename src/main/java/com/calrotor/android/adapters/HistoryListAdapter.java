/*
 * Flat list adapter that shows one HistoryItem per row: product name, merchant name, price text
 * and a product image loaded by Picasso. getCount, getItem and getView read the same list, and
 * positions double as ids. getView reuses convertView, clearing its fields before binding, and
 * logs any exception while returning the row as far as it got bound.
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
import com.calrotor.android.models.HistoryItem;
import com.calrotor.android.utils.CalroTorURLManager;

import java.util.ArrayList;
import java.util.List;

public class HistoryListAdapter extends BaseAdapter {
    private Context mContext;
    private List<HistoryItem> mItems;

    public HistoryListAdapter(Context context, List<HistoryItem> items) {
        super();
        mContext = context;
        mItems = items;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if(mItems == null) mItems = new ArrayList<HistoryItem>();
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

            // voucher_list_item is inflated only when there is no recycled row to reuse.
            if (view == null) view = LayoutInflater.from(mContext).inflate(R.layout.voucher_list_item, viewGroup,false);

            TextView textNome = (TextView) view.findViewById(R.id.textPName);
            TextView textNomeMerchant = (TextView) view.findViewById(R.id.textMName);
            TextView textHistoryPrice = (TextView) view.findViewById(R.id.textHistoryPrice);
            ImageView imageRow = (ImageView) view.findViewById(R.id.imageRow);

            // Blanked first so that a reused row shows no stale values when the item at this
            // position is null.
            textNome.setText("");
            textNomeMerchant.setText("");
            textHistoryPrice.setText("");


            HistoryItem item = mItems.get(i);

            loadRowImage(item, imageRow);

            if(item != null){
                textNome.setText(item.getPname());
                textNomeMerchant.setText(item.getMerchantName());
                // The price text is built by the item itself, given the context.
                textHistoryPrice.setText(item.getPriceForRow(mContext));
            }

        }catch(Exception e){
            Log.e("HistoryListAdapter", e.getMessage());
        }
        return view;
    }


    /**
     * Unlike the expandable adapter, no scale type is set here, so the layout's own setting
     * applies.
     */
    private void loadRowImage(HistoryItem item, ImageView imageRow){
        try {
            imageRow.setVisibility(View.VISIBLE);
            if (item == null) {
                imageRow.setVisibility(View.VISIBLE);
            } else {
                Picasso p = Picasso.with(mContext);
                p.setIndicatorsEnabled(false);
                // The image value is turned into a URL by getProductImageURL. R.drawable.empty
                // covers both loading and failure.
                p.load(CalroTorURLManager.getProductImageURL(item.getImg()))
                        .placeholder(R.drawable.empty)
                        .error(R.drawable.empty)
                        .into(imageRow);
            }
        }catch(Exception e){
            Log.e("HistoryListAdapter", e.getMessage());
        }
    }
}

/*
 * Binds the merchant list to a plain ListView through BaseAdapter, with one row per item in list
 * order. getView reuses or inflates the row, resets its texts and line limits, loads the merchant
 * image through Picasso and fills name and description.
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
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe Adapter per la lista dei Merchant.
 */
public class MerchantsListAdapter extends BaseAdapter {

    private Context mContext;
    private List<WbMerchantItem> mItems;

    public MerchantsListAdapter(Context context, List<WbMerchantItem> items) {
        this.mContext = context;
        this.mItems = items;

        // Controlla che l'oggetto di input non sia nullo:
        if (this.mItems == null) {
            // Null input becomes an empty list, so getCount returns 0.
            this.mItems = new ArrayList<WbMerchantItem>();
        }
    }

    @Override
    public int getCount() {
        return this.mItems.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the element at the position, which may be null; getView handles a null element.
        return this.mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            // Controlla se la view non viene riutilizzata, altrimenti "gonfia" il layout:
            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(this.mContext);
                view = layoutInflater.inflate(R.layout.merchants_list_item, viewGroup, false);
            }
            
            TextView textNome = (TextView) view.findViewById(R.id.textMerchantName);
            TextView textDescrizione = (TextView) view.findViewById(R.id.textMerchantDescription);
            ImageView imageRow = (ImageView) view.findViewById(R.id.imageRow);
            
	    	// Resetting to empty texts and a 1 + 2 line split clears what a recycled row showed
	    	// for its previous merchant.
	    	textNome.setText("");
	    	textDescrizione.setText("");
	    	textNome.setMaxLines(1);
	    	textDescrizione.setMaxLines(2);
	    	
	        // Recupera l'elemento Merchant:
	    	WbMerchantItem item = this.mItems.get(i);
	    	
	        // Carica l'immagine del Merchant:
	    	loadRowImage(item, imageRow);
	    	
	        // Controlla di avere un item valido:
	        if (item != null) {
	        	
	        	String sName = WolleyUtils.getSafeString(item.getName());
	        	String sDescription = WolleyUtils.getSafeString(item.getDescription());
	        	
	        	// Names of 24 characters or more get two lines and the description one, e.g. a
	        	// 30-character name gives 2 + 1.
	        	if (sName.length() >= 24) {
	        		textNome.setMaxLines(2);
	        		textDescrizione.setMaxLines(1);
	        	}
	        	
	       		textNome.setText(sName);
	            textDescrizione.setText(sDescription);

	        }

        } catch (Exception ex) {
            // Errors are only logged, and the view is returned as far as it was filled.
            Log.e("MerchantsListAdapter", ex.getMessage());
        }

        return view;
    }

    // -------------------------------------------------------------------------------------------------------------
    // Carica l'immagine del Merchant:
    private void loadRowImage(WbMerchantItem item, ImageView imageRow) {

        try {

            imageRow.setVisibility(View.VISIBLE);

            // For a null item the view is only made visible: no Picasso request is cancelled and
            // no drawable is set, so a recycled view keeps its current image, and any pending load
            // still completes into it.
            if (item == null) {
                imageRow.setVisibility(View.VISIBLE);
            } else {
                // Carica l'immagine in modo asincrono da url tramite Picasso:
                Picasso p = Picasso.with(this.mContext);
                p.setIndicatorsEnabled(false);

                // Picasso loads asynchronously and replaces any earlier request for this view; the
                // empty drawable shows while loading and on failure.
                p.load(CalroTorURLManager.getMerchantImageURL(item.getImg()))
                        .placeholder(R.drawable.empty)
                        .error(R.drawable.empty)
                        .into(imageRow);

            }

        } catch (Exception ex) {
            Log.e("MerchantsListAdapter", ex.getMessage());
        }
    }

}

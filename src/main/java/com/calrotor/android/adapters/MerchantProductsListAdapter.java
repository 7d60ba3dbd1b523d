/*
 * Binds a merchant's product list to a plain ListView through BaseAdapter, with one row per item
 * in list order and no header. Each getView call reuses or inflates the row layout, resets the
 * texts and line limits, loads the image through Picasso and fills name, description and price,
 * the same steps the header-list products adapter uses for its rows.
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

/**
 * Classe Adapter per la lista dei prodotti del Merchant.
 */
public class MerchantProductsListAdapter extends BaseAdapter {

    private Context mContext;
    private List<WbProductItem> mItems;

    public MerchantProductsListAdapter(Context context, List<WbProductItem> items) {
        this.mContext = context;
        this.mItems = items;

        // Controlla che l'oggetto di input non sia nullo:
        if (this.mItems == null) {
            // A null list becomes an empty one, so getCount returns 0 and no row is requested.
            this.mItems = new ArrayList<WbProductItem>();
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
        // The id is the position itself.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            // Controlla se la view non viene riutilizzata, altrimenti "gonfia" il layout:
            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(this.mContext);
                view = layoutInflater.inflate(R.layout.merchant_products_list_item, viewGroup, false);
            }
            
            TextView textNome = (TextView) view.findViewById(R.id.textMerchantName);
            TextView textDescrizione = (TextView) view.findViewById(R.id.textMerchantDescription);
	    	TextView textProductPrice = (TextView) view.findViewById(R.id.textProductPrice);
            ImageView imageRow = (ImageView) view.findViewById(R.id.imageRow);
            
	    	// Clearing the texts and restoring the default 1 + 2 line split stops a recycled row
	    	// from keeping the previous item's values.
	    	textNome.setText("");
	    	textDescrizione.setText("");
	    	textProductPrice.setText("");
	    	textNome.setMaxLines(1);
	    	textDescrizione.setMaxLines(2);
	    	
	        // Recupera l'elemento prodotto:
	    	WbProductItem item = this.mItems.get(i);
	    	
	        // Carica l'immagine del prodotto:
	    	loadRowImage(item, imageRow);
	    	
	        // Controlla di avere un item valido:
	        if (item != null) {
	        	
	        	String sPName = WolleyUtils.getSafeString(item.getPname());
	        	String sListDesc = WolleyUtils.getSafeString(item.getListdesc());
	        	
	        	// Names of 21 characters or more take two lines and the description drops to one,
	        	// e.g. a 30-character name gives 2 + 1 lines while a 10-character name stays 1 +
	        	// 2.
	        	if (sPName.length() >= 21) {
	        		textNome.setMaxLines(2);
	        		textDescrizione.setMaxLines(1);
	        	}
	        	
	       		textNome.setText(sPName);
	            textDescrizione.setText(sListDesc);
	            textProductPrice.setText(item.getPriceForRow(this.mContext));

	        }

        } catch (Exception ex) {
            // Binding errors are only logged, and the row is returned partly filled.
            Log.e("MProductsListAdapter", ex.getMessage());
        }

        return view;
    }

    // -------------------------------------------------------------------------------------------------------------
    // Carica l'immagine del prodotto:
    private void loadRowImage(WbProductItem item, ImageView imageRow) {

        try {

            imageRow.setVisibility(View.VISIBLE);

            if (item == null) {
                imageRow.setVisibility(View.VISIBLE);
                // Cancelling the pending Picasso request keeps a load started for an earlier row
                // of this recycled view from overwriting the empty drawable.
                Picasso.with(this.mContext).cancelRequest(imageRow);
                imageRow.setImageResource(R.drawable.empty);

            } else {
                // Carica l'immagine in modo asincrono da url tramite Picasso:
                Picasso p = Picasso.with(this.mContext);
                p.setIndicatorsEnabled(false);

                // Picasso loads asynchronously; the empty drawable fills the view while loading
                // and on failure.
                p.load(CalroTorURLManager.getProductImageURL(item.getImg()))
                        .placeholder(R.drawable.empty)
                        .error(R.drawable.empty)
                        .into(imageRow);

            }

        } catch (Exception ex) {
            Log.e("MProductsListAdapter", ex.getMessage());
        }
    }

}

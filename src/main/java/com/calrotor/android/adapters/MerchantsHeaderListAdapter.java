/*
 * Binds the merchant list to a single-section HeaderListView whose header is a fixed layout with
 * nothing bound into it by this code. Rows map one-to-one onto the item list by row index. Each
 * row resets its texts and line limits, loads the merchant image through Picasso and then fills
 * name and description, giving long names a second line.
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
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe Adapter per la lista HeaderListView della lista dei Merchant.
 */
public class MerchantsHeaderListAdapter extends SectionAdapter {

    private Context mContext;
    private List<WbMerchantItem> mItems;
 
    public MerchantsHeaderListAdapter(Context context, List<WbMerchantItem> items) {
        this.mContext = context;
        this.mItems = items;

        // Controlla che l'oggetto di input non sia nullo:
        if (this.mItems == null) {
            // A null list is replaced by an empty one, so numberOfRows returns 0.
            this.mItems = new ArrayList<WbMerchantItem>();
        }
    }
 
    @Override
    public int numberOfSections() {
        // Everything is in one section, so row indexes go straight into the list and the section
        // argument is ignored.
        return 1;
    }
 
    @Override
    public int numberOfRows(int section) {
        return this.mItems.size();
    }
    
    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    @Override
    public WbMerchantItem getRowItem(int section, int row) {
    	// An out-of-range row throws here, since this lookup has no catch.
    	return this.mItems.get(row);
    }
 
    @Override
    public long getItemId(int i) {
        // The position is used as the id.
        return i;
    }
    
    @Override
    public View getRowView(int section, int row, View convertView, ViewGroup parent) {
    	try {
            // Controlla se la view non viene riutilizzata, altrimenti "gonfia" il layout:
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(this.mContext);
                convertView = layoutInflater.inflate(R.layout.merchants_list_item, parent, false);
            }
            
            TextView textNome = (TextView) convertView.findViewById(R.id.textMerchantName);
            TextView textDescrizione = (TextView) convertView.findViewById(R.id.textMerchantDescription);
            ImageView imageRow = (ImageView) convertView.findViewById(R.id.imageRow);
            
	    	// Resetting the texts and the default 1 + 2 line split keeps recycled rows from
	    	// showing the previous merchant's values.
	    	textNome.setText("");
	    	textDescrizione.setText("");
	    	textNome.setMaxLines(1);
	    	textDescrizione.setMaxLines(2);
	    	
	        // Recupera l'elemento Merchant:
	    	WbMerchantItem item = this.mItems.get(row);
	    	
	        // Carica l'immagine del Merchant:
	    	loadRowImage(item, imageRow);
	    	
	        // Controlla di avere un item valido:
	        if (item != null) {
	        	
	        	String sName = WolleyUtils.getSafeString(item.getName());
	        	String sDescription = WolleyUtils.getSafeString(item.getDescription());
	        	
	        	// The threshold here is 24 characters rather than the products' 21: a 24-character
	        	// name gets two lines and the description one, while a 23-character name keeps 1 +
	        	// 2.
	        	if (sName.length() >= 24) {
	        	    //incremento spazio testo per merchant 
	        		textNome.setMaxLines(2);
	        		textDescrizione.setMaxLines(1);
	        	}
	        	
	       		textNome.setText(sName);
	            textDescrizione.setText(sDescription);	
	        }
           
        } catch (Exception ex) {
            // Failures are only logged, and the row comes back partly bound.
            Log.e("MProductsListAdapter", ex.getMessage());
        }

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
 
        // The header is inflated once and then reused unchanged, since nothing in it is bound per
        // call.
        if (convertView == null) {
            try {
               	LayoutInflater layoutInflater = LayoutInflater.from(this.mContext);
               	// No parent is given, so the inflater does not apply the layout parameters of the
               	// root.
               	convertView = layoutInflater.inflate(R.layout.merchants_list_section_header, null, false);

            } catch (Exception ex) {
                Log.e("MProductsListAdapter", ex.getMessage());
            }
        }
        
        return convertView;
    }
    
    // -------------------------------------------------------------------------------------------------------------
    // Carica l'immagine del Merchant:
    private void loadRowImage(WbMerchantItem item, ImageView imageRow) {

        try {

            imageRow.setVisibility(View.VISIBLE);

            if (item == null) {
                imageRow.setVisibility(View.VISIBLE);
                // Cancelling stops a pending load meant for an earlier merchant from landing on
                // this recycled view after the empty drawable is set.
                Picasso.with(this.mContext).cancelRequest(imageRow);
                imageRow.setImageResource(R.drawable.empty);
            } else {
                // Carica l'immagine in modo asincrono da url tramite Picasso:
                Picasso p = Picasso.with(this.mContext);
                p.setIndicatorsEnabled(false);

                // Merchant images use the merchant URL builder; the empty drawable shows while
                // loading and on failure.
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

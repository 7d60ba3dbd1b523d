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
import com.calrotor.android.models.VoucherItem;
import com.calrotor.android.utils.CalroTorURLManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe Adapter per la lista dei voucher del portafoglio (Wallet).
 */
public class VoucherAdapter extends BaseAdapter {

    /**
     * Same rows as MerchantVoucherHeaderListAdapter, as a plain list without a section header.
     */
    private Context mContext;
    private List<VoucherItem> mItems;

    /**
     * The caller's list is kept by reference. A null list becomes empty, so getCount returns 0.
     */
    public VoucherAdapter(Context context, List<VoucherItem> items) {
        this.mContext = context;
        this.mItems = items;

        // Controlla che l'oggetto di input non sia nullo:
        if (this.mItems == null) {
            this.mItems = new ArrayList<VoucherItem>();
        }
    }

    @Override
    public int getCount() {
        return this.mItems.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the VoucherItem, which callers cast. Throws IndexOutOfBoundsException outside
        // 0..getCount()-1.
        return this.mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
    	try {
            // Controlla se la view non viene riutilizzata, altrimenti "gonfia" il layout:
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                convertView = layoutInflater.inflate(R.layout.voucher_list_item, parent, false);
            }
            
            TextView textNome = (TextView) convertView.findViewById(R.id.textPName);
            TextView textNomeMerchant = (TextView) convertView.findViewById(R.id.textMName);
	    	TextView txtRowBadge = (TextView) convertView.findViewById(R.id.txtRowBadge);
	    	TextView textVoucherPrice = (TextView) convertView.findViewById(R.id.textVoucherPrice);
            ImageView imageRow = (ImageView) convertView.findViewById(R.id.imageRow);
            
	    	// All four fields are cleared because the view may be recycled. A null item then shows
	    	// an empty row.
	    	textNome.setText("");
	    	textNomeMerchant.setText("");
	    	txtRowBadge.setText("");
	    	textVoucherPrice.setText("");
	    	
	        // Recupera l'elemento voucher:
	    	VoucherItem item = this.mItems.get(i);
	    	
	        // Carica l'immagine del voucher:
	    	loadRowImage(item, imageRow);
	        
	        // Controlla di avere un item valido:
	        if (item != null) {
	        	
	    		textNome.setText(item.getPname());
                textNomeMerchant.setText(item.getMerchantName());
	    		textVoucherPrice.setText(item.getPriceForRow(this.mContext));
	    		txtRowBadge.setText(String.format("%d", item.getQty()));
	    		
	        }
           
        } catch (Exception ex) {
            Log.e("VoucherAdapter", ex.getMessage());
        }

        return convertView;
    }

    // -------------------------------------------------------------------------------------------------------------
    // Carica l'immagine del voucher:
    private void loadRowImage(VoucherItem item, ImageView imageRow) {

        try {

            imageRow.setVisibility(View.VISIBLE);

            if (item == null) {
                imageRow.setVisibility(View.VISIBLE);

            } else {
                // Carica l'immagine in modo asincrono da url tramite Picasso:
                Picasso p = Picasso.with(this.mContext);
                p.setIndicatorsEnabled(false);

                // Picasso cancels any earlier request on a reused ImageView, so a slow image
                // cannot appear on another row.
                p.load(CalroTorURLManager.getProductImageURL(item.getImg()))
                        .placeholder(R.drawable.empty)
                        .error(R.drawable.empty)
                        .into(imageRow);

            }

        } catch (Exception ex) {
            Log.e("VoucherAdapter", ex.getMessage());
        }
    }

}

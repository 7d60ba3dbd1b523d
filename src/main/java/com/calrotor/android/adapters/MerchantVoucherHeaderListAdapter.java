/*
 * Binds a merchant's voucher list to a single-section HeaderListView, with the same three-tab
 * header bar as the products list but with the voucher tab selected. Each row shows product name,
 * merchant name, price and a quantity badge, and all four texts are reset before binding so
 * recycled rows show nothing stale. The header widgets are captured on first inflation and kept in
 * fields so setBadges can refresh the counts later. Taps on the bar come back through
 * onCustomTabBarSectionChanged and, except for the voucher tab, are passed to the outer listener.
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
import com.calrotor.android.models.VoucherItem;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.widgets.CustomTabBar;
import com.calrotor.android.widgets.CustomTabBar.CustomTabBarSectionChangedListener;
import com.calrotor.android.widgets.CustomTabBar.CustomTabBarSections;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe Adapter per la lista HeaderListView della lista dei voucher del Merchant.
 */
public class MerchantVoucherHeaderListAdapter extends SectionAdapter implements CustomTabBarSectionChangedListener {

    private Context mContext;
    private List<VoucherItem> mItems;

    /**
     * Set only when the header is inflated; until then setBadges only stores the counts.
     */
    private TextView mTextSelect = null;
    private CustomTabBar mCustomTabBar = null;
    /**
     * Latest badge counts, reapplied on each getSectionHeaderView call.
     */
    private int mVoucherCount = 0;
    private int mCouponCount = 0;
    /**
     * Target for tab changes other than the voucher tab; when it is null those changes are
     * dropped.
     */
    private CustomTabBarSectionChangedListener mListener = null;
 
    public MerchantVoucherHeaderListAdapter(Context context, List<VoucherItem> items, CustomTabBarSectionChangedListener listener) {
        this.mContext = context;
        this.mItems = items;
        this.mListener = listener;

        // Controlla che l'oggetto di input non sia nullo:
        if (this.mItems == null) {
            // Replacing null with an empty list keeps numberOfRows and getRowItem free of null
            // checks.
            this.mItems = new ArrayList<VoucherItem>();
        }
    }
 
    @Override
    public int numberOfSections() {
        // One section holds all vouchers, so the row index is used directly on the list.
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
    public View getRowView(int section, int row, View convertView, ViewGroup parent) {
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
            
	    	// Reset before binding so a recycled row does not keep the previous voucher's texts
	    	// when the item is null or binding stops partway.
	    	textNome.setText("");
	    	textNomeMerchant.setText("");
	    	txtRowBadge.setText("");
	    	textVoucherPrice.setText("");
	    	
	        // Recupera l'elemento voucher:
	    	VoucherItem item = this.mItems.get(row);
	    	
	        // Carica l'immagine del voucher:
	    	loadRowImage(item, imageRow);
	        
	        // Controlla di avere un item valido:
	        if (item != null) {
	        	
	    		// Unlike the product rows, there is no line-limit switching here; names are set as
	    		// the item returns them.
	    		textNome.setText(item.getPname());
                textNomeMerchant.setText(item.getMerchantName());
	    		textVoucherPrice.setText(item.getPriceForRow(this.mContext));
	    		// The quantity is rendered with %d in the default locale, e.g. a quantity of 3
	    		// shows as 3.
	    		txtRowBadge.setText(String.format("%d", item.getQty()));
	    		
	        }
           
        } catch (Exception ex) {
            // Any binding failure is logged, and the partly filled view is returned.
            Log.e("VoucherAdapter", ex.getMessage());
        }

        return convertView;
    }
 
    @Override
    public VoucherItem getRowItem(int section, int row) {
    	// Direct list access; a row past the end throws here, outside any catch.
    	return this.mItems.get(row);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

        try {
            // Controlla se la view non viene riutilizzata, altrimenti "gonfia" il layout:
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                // No parent is passed, so the inflater does not apply the layout parameters of the
                // header's root.
                convertView = layoutInflater.inflate(R.layout.merchant_list_section_header, null, false);
                
                // Looked up only on first inflation; a recycled header keeps using these stored
                // references.
                this.mTextSelect = (TextView) convertView.findViewById(R.id.txtSelectVoice);
                this.mCustomTabBar = (CustomTabBar) convertView.findViewById(R.id.customTabBar);
            }
            
            if (this.mCustomTabBar != null) {
            	this.mCustomTabBar.setButtonText(R.string.button_products, CustomTabBarSections.SECTION_FIRST);
            	this.mCustomTabBar.setButtonText(R.string.button_voucher_merchant, CustomTabBarSections.SECTION_SECOND);
            	this.mCustomTabBar.setButtonText(R.string.button_coupon_merchant, CustomTabBarSections.SECTION_THIRD);
            	
            	this.mCustomTabBar.setBadgeValue(this.mVoucherCount, CustomTabBarSections.SECTION_SECOND);
            	this.mCustomTabBar.setBadgeValue(this.mCouponCount, CustomTabBarSections.SECTION_THIRD);
            	
            	// The voucher tab is marked selected each time the header is bound, since this
            	// list shows vouchers.
            	this.mCustomTabBar.setSelectedSection(CustomTabBarSections.SECTION_SECOND);
            	// Taps on the bar are routed back to this adapter.
            	this.mCustomTabBar.setCustomTabBarSectionChangedListener(this);
            }
            
            if (this.mTextSelect != null) {
            	this.mTextSelect.setText(R.string.merchant_seleziona_voucher);
            }

        } catch (Exception ex) {
            Log.e("MVoucherAdapter", ex.getMessage());
        }

        return convertView;
    }

    // -------------------------------------------------------------------------------------------------------------
    // Carica l'immagine del voucher:
    private void loadRowImage(VoucherItem item, ImageView imageRow) {

        try {

            imageRow.setVisibility(View.VISIBLE);

            // For a null item, any pending Picasso load on the recycled view is cancelled and the
            // empty drawable is shown, so a late image from an earlier row cannot appear.
            if (item == null) {
                imageRow.setVisibility(View.VISIBLE);
                Picasso.with(this.mContext).cancelRequest(imageRow);
                imageRow.setImageResource(R.drawable.empty);

            } else {
                // Carica l'immagine in modo asincrono da url tramite Picasso:
                Picasso p = Picasso.with(this.mContext);
                p.setIndicatorsEnabled(false);

                // Voucher images are resolved with the product image URL builder; the empty
                // drawable covers both loading and failure.
                p.load(CalroTorURLManager.getProductImageURL(item.getImg()))
                        .placeholder(R.drawable.empty)
                        .error(R.drawable.empty)
                        .into(imageRow);

            }

        } catch (Exception ex) {
            Log.e("VoucherAdapter", ex.getMessage());
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    // Imposta le scritte dei badge:
    public void setBadges(int voucherCount, int couponCount) {
    	
    	try {
    		
    		// Stored first so a header built later picks up the counts; the bar is updated now
    		// only if the header already exists.
    		this.mVoucherCount = voucherCount;
    		this.mCouponCount = couponCount;

    		if (this.mCustomTabBar != null) {
            	this.mCustomTabBar.setBadgeValue(this.mVoucherCount, CustomTabBarSections.SECTION_SECOND);
            	this.mCustomTabBar.setBadgeValue(this.mCouponCount, CustomTabBarSections.SECTION_THIRD);
    		}
    		
    	} catch (Exception ex) {
            Log.e("MVoucherAdapter", ex.getMessage());
        }
    	
    }

    // ------------------------------------------------------------------------------------------------
    // Serve per intercettare il click sulle sezioni e reindirizzare l'evento al listener:
	@Override
	public void onCustomTabBarSectionChanged(CustomTabBarSections section) {
		try {
			
			// Selecting the voucher tab again does nothing; the products and coupon tabs go to the
			// listener, e.g. tapping the first tab forwards SECTION_FIRST.
			if (section != CustomTabBarSections.SECTION_SECOND) {
				if (this.mListener != null) {
					this.mListener.onCustomTabBarSectionChanged(section);
				}
			}

		} catch (Exception ex) {
            Log.e("MVoucherAdapter", ex.getMessage());
        }
		
	}

}

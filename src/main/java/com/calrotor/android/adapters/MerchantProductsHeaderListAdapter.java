/*
 * Binds a merchant's product list to a single-section HeaderListView. Its header holds a three-tab
 * bar with the products tab selected and the voucher and coupon counts as badges on the other two
 * tabs. Each row is looked up in the item list by row index, its texts are reset, its image is
 * loaded through Picasso, and then name, description and price are filled. The header widgets are
 * kept in fields so setBadges can refresh the counts once the header exists. Tab changes come back
 * through onCustomTabBarSectionChanged and, except for the products tab, go on to the outer
 * listener.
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
import com.calrotor.android.models.WbProductItem;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;
import com.calrotor.android.widgets.CustomTabBar;
import com.calrotor.android.widgets.CustomTabBar.CustomTabBarSectionChangedListener;
import com.calrotor.android.widgets.CustomTabBar.CustomTabBarSections;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe Adapter per la lista HeaderListView della lista dei prodotti del Merchant.
 */
public class MerchantProductsHeaderListAdapter extends SectionAdapter implements CustomTabBarSectionChangedListener {

    private Context mContext;
    private List<WbProductItem> mItems;

    /**
     * Header widgets, captured only when the header is first inflated; they stay null until
     * getSectionHeaderView has built it, and setBadges checks for that before touching the bar.
     */
    private TextView mTextSelect = null;
    private CustomTabBar mCustomTabBar = null;
    /**
     * Badge counts kept here so a header built or rebound later shows the latest values passed to
     * setBadges; both start at 0.
     */
    private int mVoucherCount = 0;
    private int mCouponCount = 0;
    /**
     * Receives tab changes other than the products tab; if it is null those changes are dropped.
     */
    private CustomTabBarSectionChangedListener mListener = null;
 
    public MerchantProductsHeaderListAdapter(Context context, List<WbProductItem> items, CustomTabBarSectionChangedListener listener) {
        this.mContext = context;
        this.mItems = items;
        this.mListener = listener;

        // Controlla che l'oggetto di input non sia nullo:
        if (this.mItems == null) {
            // A null list becomes an empty one, so numberOfRows returns 0 and no row lookup needs
            // a null check.
            this.mItems = new ArrayList<WbProductItem>();
        }
    }
 
    @Override
    public int numberOfSections() {
        // All items sit in one section, so the section argument is ignored and row is used
        // directly as the list index.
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
                convertView = layoutInflater.inflate(R.layout.merchant_products_list_item, parent, false);
            }
            
            TextView textNome = (TextView) convertView.findViewById(R.id.textMerchantName);
            TextView textDescrizione = (TextView) convertView.findViewById(R.id.textMerchantDescription);
	    	TextView textProductPrice = (TextView) convertView.findViewById(R.id.textProductPrice);
            ImageView imageRow = (ImageView) convertView.findViewById(R.id.imageRow);
            
	    	// A recycled view still carries the previous row's texts and line limits, so they are
	    	// reset here; if the item is null the row stays blank instead of showing stale data.
	    	textNome.setText("");
	    	textDescrizione.setText("");
	    	textProductPrice.setText("");
	    	textNome.setMaxLines(1);
	    	textDescrizione.setMaxLines(2);
	    	
	        // Recupera l'elemento prodotto:
	    	WbProductItem item = this.mItems.get(row);
	    	
	        // Carica l'immagine del prodotto:
	    	loadRowImage(item, imageRow);
	        
	        // Controlla di avere un item valido:
	        if (item != null) {
	        	
	        	String sPName = WolleyUtils.getSafeString(item.getPname());
	        	String sListDesc = WolleyUtils.getSafeString(item.getListdesc());
	        	
	        	// Long names get a second line at the cost of a description line, keeping three
	        	// text lines in total: a 25-character name gives 2 + 1, while a 20-character name
	        	// keeps 1 + 2.
	        	if (sPName.length() >= 21) {
	        		textNome.setMaxLines(2);
	        		textDescrizione.setMaxLines(1);
	        	}
                
	       		textNome.setText(sPName);
	            textDescrizione.setText(sListDesc);
	            textProductPrice.setText(item.getPriceForRow(mContext));

	        }
           
        } catch (Exception ex) {
            // Any failure while binding is only logged, and the view is returned as far as it was
            // filled.
            Log.e("MProductsListAdapter", ex.getMessage());
        }

        return convertView;
    }

    @Override
    public WbProductItem getRowItem(int section, int row) {
    	// The row index goes straight into the item list; a row past the end throws here, outside
    	// any catch.
    	return this.mItems.get(row);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position passed in, so ids follow positions rather than items.
        return i;
    }
 
    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        try {
            // Controlla se la view non viene riutilizzata, altrimenti "gonfia" il layout:
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                // Inflated without a parent, so the inflater does not apply the layout parameters
                // of the header layout's root.
                convertView = layoutInflater.inflate(R.layout.merchant_list_section_header, null, false);
                
                // The header widgets are looked up once and stored; when a recycled header is
                // passed back in, the stored references to the first inflated header are used.
                this.mTextSelect = (TextView) convertView.findViewById(R.id.txtSelectVoice);
                this.mCustomTabBar = (CustomTabBar) convertView.findViewById(R.id.customTabBar);
            }
            
            // Texts, badges, selection and listener are reapplied on every call, so a recycled
            // header always shows the products tab selected and the current counts.
            if (this.mCustomTabBar != null) {
            	this.mCustomTabBar.setButtonText(R.string.button_products, CustomTabBarSections.SECTION_FIRST);
            	this.mCustomTabBar.setButtonText(R.string.button_voucher_merchant, CustomTabBarSections.SECTION_SECOND);
            	this.mCustomTabBar.setButtonText(R.string.button_coupon_merchant, CustomTabBarSections.SECTION_THIRD);
            	
            	this.mCustomTabBar.setBadgeValue(this.mVoucherCount, CustomTabBarSections.SECTION_SECOND);
            	this.mCustomTabBar.setBadgeValue(this.mCouponCount, CustomTabBarSections.SECTION_THIRD);
            	
            	this.mCustomTabBar.setSelectedSection(CustomTabBarSections.SECTION_FIRST);
            	// The adapter listens to its own bar, so taps come back through
            	// onCustomTabBarSectionChanged.
            	this.mCustomTabBar.setCustomTabBarSectionChangedListener(this);
            }
            
            if (this.mTextSelect != null) {
            	this.mTextSelect.setText(R.string.merchant_seleziona_prodotto);
            }

        } catch (Exception ex) {
            Log.e("MProductsListAdapter", ex.getMessage());
        }

        return convertView;
    }

    // -------------------------------------------------------------------------------------------------------------
    // Carica l'immagine del prodotto:
    private void loadRowImage(WbProductItem item, ImageView imageRow) {

        try {

            imageRow.setVisibility(View.VISIBLE);

            if (item == null) {
                imageRow.setVisibility(View.VISIBLE);
                // For a null item, any pending Picasso load into this recycled view is cancelled,
                // so an image requested for an earlier row cannot arrive later and replace the
                // empty drawable set below.
                Picasso.with(this.mContext).cancelRequest(imageRow);
                imageRow.setImageResource(R.drawable.empty);

            } else {
                // Carica l'immagine in modo asincrono da url tramite Picasso:
                Picasso p = Picasso.with(this.mContext);
                p.setIndicatorsEnabled(false);

                // The empty drawable is shown while the image loads and again if loading fails.
                p.load(CalroTorURLManager.getProductImageURL(item.getImg()))
                        .placeholder(R.drawable.empty)
                        .error(R.drawable.empty)
                        .into(imageRow);

            }

        } catch (Exception ex) {
            Log.e("MProductsListAdapter", ex.getMessage());
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    // Imposta le scritte dei badge:
    public void setBadges(int voucherCount, int couponCount) {
    	
    	try {
    		
    		// The counts are stored first so they survive when the header does not exist yet;
    		// getSectionHeaderView applies them when it builds the header.
    		this.mVoucherCount = voucherCount;
    		this.mCouponCount = couponCount;

    		if (this.mCustomTabBar != null) {
            	this.mCustomTabBar.setBadgeValue(this.mVoucherCount, CustomTabBarSections.SECTION_SECOND);
            	this.mCustomTabBar.setBadgeValue(this.mCouponCount, CustomTabBarSections.SECTION_THIRD);
    		}
    		
    	} catch (Exception ex) {
            Log.e("MProductsListAdapter", ex.getMessage());
        }
    	
    }

    // ------------------------------------------------------------------------------------------------
    // Serve per intercettare il click sulle sezioni e reindirizzare l'evento al listener:
	@Override
	public void onCustomTabBarSectionChanged(CustomTabBarSections section) {
		try {
			
			// The products tab is the list already shown, so selecting it is ignored; only the
			// other tabs are forwarded, e.g. tapping the third tab calls the listener with
			// SECTION_THIRD.
			if (section != CustomTabBarSections.SECTION_FIRST) {
				if (this.mListener != null) {
					this.mListener.onCustomTabBarSectionChanged(section);
				}
			}

		} catch (Exception ex) {
            Log.e("MProductsListAdapter", ex.getMessage());
        }
		
	}

}

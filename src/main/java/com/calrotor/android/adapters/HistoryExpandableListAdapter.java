/*
 * Backs an expandable history list in which each group is a merchant from mHeaders, and its
 * children are the objects stored in mItems under that merchant's mid written as a decimal string.
 * The list view gets counts and children from getChildrenCount and getChild, and getGroupView and
 * getChildView bind recycled layouts through those same lookups. Child rows are drawn by runtime
 * type: parking entries, parking benefits, HistoryItem purchases or mobile receipts, with row
 * images loaded through Picasso. Any exception is logged, and the method returns its default value
 * or the view as far as it got bound.
 */
package com.calrotor.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calrotor.android.R;
import com.calrotor.android.models.HistoryItem;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.models.WbMobileReceiptItem;
import com.calrotor.android.models.WbParkingBenefitItem;
import com.calrotor.android.models.WbParkingItem;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryExpandableListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<WbMerchantItem> mHeaders;
    /**
     * Children per merchant, keyed by String.format("%d", mid), so a merchant with mid 42 is
     * looked up under "42". The lists hold mixed types, which getChildView tells apart with
     * instanceof.
     */
    private HashMap<String, List<Object>> mItems;

    public HistoryExpandableListAdapter(Context context, List<WbMerchantItem> merchants, HashMap<String, List<Object>> items) {
        super();
        try {
            mContext = context;
            mHeaders = merchants;
            mItems = items;
            // A null merchant list becomes an empty one, so getGroupCount and getGroup can use
            // mHeaders without checks. A null mItems is instead handled in each lookup.
            if(mHeaders == null) mHeaders = new ArrayList<WbMerchantItem>();
        }catch (Exception e){
            Log.e("HExpandableListAdapter", e.getMessage());
        }
    }

    @Override
    public boolean hasStableIds(){
        // Group and child ids are plain positions, which shift whenever the data changes, so they
        // cannot be reported as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition){
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int r = 0;
        try {
            // With no map, or an empty one, every group has zero children, and the method returns
            // before mHeaders is indexed.
            if (mItems == null || mItems.size() == 0) return 0;
            WbMerchantItem merchant = mHeaders.get(groupPosition);
            if (merchant != null) {
                // If the map has no list for this mid, calling size() throws. The catch logs it
                // and r stays 0, so that merchant shows as an empty group.
                r = mItems.get(String.format("%d", merchant.getMid())).size();
            }
        } catch (Exception e) {
            Log.e("HExpandableListAdapter", e.getMessage());
        }
        return r;

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object r = null;
        try {
            if (mItems == null || mItems.size() == 0) return null;
            WbMerchantItem merchant = mHeaders.get(groupPosition);
            if (merchant != null) {
                // Uses the same key as getChildrenCount. A missing key or an out-of-range
                // childPosition ends in the catch and returns null, which then matches none of
                // getChildView's instanceof branches.
                r = mItems.get(String.format("%d", merchant.getMid())).get(childPosition);
            }
        } catch (Exception e) {
            Log.e("HExpandableListAdapter", e.getMessage());
        }
        return r;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mHeaders.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mHeaders.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.history_group_item, parent, false);
            }
            TextView textNome = (TextView) convertView.findViewById(R.id.txtGroupName);

            ImageView imageExpand = (ImageView) convertView.findViewById(R.id.imgExpand);
            ImageView imageDots = (ImageView) convertView.findViewById(R.id.imgDots);

            // Cleared first because convertView may be a recycled header still showing another
            // merchant's name.
            textNome.setText("");

            // The dots image marks the bottom of a group's block. A collapsed group, or an
            // expanded one with no children, shows it on the header. An expanded group with
            // children leaves it to its last child row (see isLastRowForGroup).
            if (isExpanded) {
                imageExpand.setImageResource(R.drawable.ico_contrai);
                if (this.getChildrenCount(groupPosition) > 0) {
                    imageDots.setVisibility(View.GONE);
                } else {
                    imageDots.setVisibility(View.VISIBLE);
                }
            } else {
                imageExpand.setImageResource(R.drawable.ico_espandi);
                imageDots.setVisibility(View.VISIBLE);
            }

            WbMerchantItem _merchant = (WbMerchantItem) getGroup(groupPosition);
            if (_merchant != null) {
                textNome.setText(_merchant.getName());
            }
        } catch (Exception e) {
            Log.e("HExpandableListAdapter", e.getMessage());
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.history_list_item, parent, false);
            }
            TextView textNome = (TextView) convertView.findViewById(R.id.textPName);
            TextView textNomeMerchant = (TextView) convertView.findViewById(R.id.textMName);
            TextView textHistoryPrice = (TextView) convertView.findViewById(R.id.textHistoryPrice);
            TextView textHistoryPriceTitle = (TextView) convertView.findViewById(R.id.textHistoryPriceTitle);
            TextView txtRowBadge = (TextView) convertView.findViewById(R.id.txtRowBadge);

            ImageView imageRow = (ImageView) convertView.findViewById(R.id.imageRow);
            ImageView imageDots = (ImageView) convertView.findViewById(R.id.imgDots);

            // Hidden by default and shown again only for the last child, so a recycled row never
            // keeps dots from its former position.
            imageDots.setVisibility(View.GONE);
            textHistoryPriceTitle.setText(R.string.history_price_row_title);

            // Every text is reset because a reused row may carry values from a row of another
            // type, and some branches leave fields unset.
            textNome.setText("");
            textNomeMerchant.setText("");
            txtRowBadge.setText("");
            textHistoryPrice.setText("");

            // Defaults to one line. The parking branches raise it to two, and resetting it here
            // keeps that from carrying over to other rows when views are reused.
            textNome.setMaxLines(1);

            if (isLastRowForGroup(groupPosition, childPosition)) {
                imageDots.setVisibility(View.VISIBLE);
            }

            Object source = this.getChild(groupPosition, childPosition);
            WbMerchantItem _merchant = (WbMerchantItem) getGroup(groupPosition);

            // For parking merchants only the two parking types are drawn, whatever else the list
            // holds. For other merchants the branch is chosen by the class of source.
            if (_merchant.isMerchantParking()) {
                // Cancels any pending Picasso load into this reused ImageView, so an image
                // requested for a former history row cannot replace the parking icon set below.
                Picasso.with(mContext).cancelRequest(imageRow);
                if (source instanceof WbParkingItem) {
                    WbParkingItem item = ((WbParkingItem) source);
                    textHistoryPriceTitle.setText(R.string.history_parking_end_row_title);
                    txtRowBadge.setVisibility(View.GONE);
                    textNome.setMaxLines(2);

                    if (item != null) {
                        textNome.setText(WolleyUtils.getSafeString(item.getPlaceName()));
                        textNomeMerchant.setText(WolleyUtils.getSafeString(item.getZoneName()));
                        // Shows the end as "<date> - <time>" under the end-of-parking title set
                        // above.
                        textHistoryPrice.setText(String.format("%s - %s", item.getEndDateFormatted(), item.getEndTimeFormatted()));
                    }

                    imageRow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageRow.setImageResource(R.drawable.ico_bar_parking);

                } else if (source instanceof WbParkingBenefitItem) {

                    WbParkingBenefitItem item = ((WbParkingBenefitItem) source);
                    textHistoryPriceTitle.setText(R.string.history_parking_end_row_title);
                    txtRowBadge.setVisibility(View.GONE);
                    textNome.setMaxLines(2);

                    if (item != null) {
                        // The place name is followed by a space and a resource string naming the
                        // benefit type.
                        textNome.setText(String.format("%s %s", WolleyUtils.getSafeString(item.getPlaceName()), mContext.getResources().getString(R.string.history_parking_benefits_type_title)));
                        textNomeMerchant.setText(WolleyUtils.getSafeString(item.getZoneName()));
                        // Benefits show a span "<start date> - <end date>" instead of an end date
                        // and time.
                        textHistoryPrice.setText(String.format("%s - %s", item.getStartDateFormatted(), item.getEndDateFormatted()));
                    }
                    imageRow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageRow.setImageResource(R.drawable.ico_bar_parking);
                }
            } else if (source instanceof HistoryItem) {
                // Badge visibility is set in every branch, because parking and receipt rows hide
                // the badge and this view may be reused for any of them.
                txtRowBadge.setVisibility(View.VISIBLE);
                textHistoryPriceTitle.setText(R.string.history_price_row_title);

                HistoryItem item = ((HistoryItem) source);

                loadRowImage(item, imageRow);

                if (item != null) {
                    textNome.setText(item.getPname());
                    textNomeMerchant.setText(item.getMerchantName());
                    textHistoryPrice.setText(item.getPriceForRow(mContext));
                    // The badge shows the item quantity as decimal text.
                    txtRowBadge.setText(String.format("%d", item.getQty()));
                }
            } else if (source instanceof WbMobileReceiptItem ) {

                txtRowBadge.setVisibility(View.GONE);
                // Receipt rows have no price, so both the price title and the price value are
                // blanked.
                textHistoryPriceTitle.setText("");
                textHistoryPrice.setText("");

                WbMobileReceiptItem ritem = ((WbMobileReceiptItem) source);
                loadRowMobileReceiptImageImage(ritem, imageRow);

                if (ritem != null) {
                    textNome.setText(WolleyUtils.getSafeString(ritem.getTitle()));
                    textNomeMerchant.setText(WolleyUtils.getSafeString(ritem.getDate()));
                }
            }
        }catch(Exception e){
            Log.e("HExpandableListAdapter", e.getMessage());
        }
        return convertView;
    }


    /**
     * True only for the last index of a non-empty group. For example, with 3 children,
     * childPosition 2 gives true while 0 and 1 give false. An empty group gives false.
     */
    private boolean isLastRowForGroup(int groupPosition, int childPosition) {
        boolean r = false;
        try {
            int size = this.getChildrenCount(groupPosition);
            if(size <= 0) return r;

            r = childPosition == size - 1;
        } catch (Exception e) {
            Log.e("HExpandableListAdapter", e.getMessage());
        }
        return r;
    }

    private void loadRowImage(HistoryItem item, ImageView imageRow){
        try {
            imageRow.setVisibility(View.VISIBLE);
            // FIT_XY stretches the image to the view bounds. It also replaces the CENTER_INSIDE
            // that a parking row leaves on a reused view.
            imageRow.setScaleType(ImageView.ScaleType.FIT_XY);

            // With no item, no request starts and the view keeps whatever image it already had.
            if (item == null) {
                imageRow.setVisibility(View.VISIBLE);
            } else {
                Picasso p = Picasso.with(mContext);
                p.setIndicatorsEnabled(false);
                // The item's image value goes through CalroTorURLManager.getProductImageURL.
                // R.drawable.empty shows while loading and if the load fails.
                p.load(CalroTorURLManager.getProductImageURL(item.getImg()))
                        .placeholder(R.drawable.empty)
                        .error(R.drawable.empty)
                        .into(imageRow);
            }
        }catch(Exception e){
            Log.e("HExpandableListAdapter", e.getMessage());
        }
    }

    /**
     * Same steps as loadRowImage, but reads the receipt's getPimage value.
     */
    private void loadRowMobileReceiptImageImage(WbMobileReceiptItem item, ImageView imageRow){
        try {
            imageRow.setVisibility(View.VISIBLE);
            imageRow.setScaleType(ImageView.ScaleType.FIT_XY);

            if (item == null) {
                imageRow.setVisibility(View.VISIBLE);
            } else {
                Picasso p = Picasso.with(mContext);
                p.setIndicatorsEnabled(false);
                p.load(CalroTorURLManager.getProductImageURL(item.getPimage()))
                        .placeholder(R.drawable.empty)
                        .error(R.drawable.empty)
                        .into(imageRow);
            }
        }catch(Exception e){
            Log.e("HExpandableListAdapter", e.getMessage());
        }
    }
}

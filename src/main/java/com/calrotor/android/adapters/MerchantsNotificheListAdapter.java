/*
 * Shows a list of merchants, one row each, with the merchant's name, a remote image, and two
 * checkboxes that show whether the user follows that merchant for news and for offers. getView
 * resets and fills each row. It asks isMerchantSubscribed against the follow list to set each
 * checkbox and hands image loading to loadRowImage. Checkbox changes are not applied to either
 * list here. They are forwarded, with the row position, to the listener set through
 * setOnNotificheItemClickListener; if no listener is set, changes are dropped.
 */
package com.calrotor.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calrotor.android.R;
import com.calrotor.android.models.WbFollowItem;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

import java.util.ArrayList;
import java.util.List;

public class MerchantsNotificheListAdapter  extends BaseAdapter {

    /**
     * Callback for checkbox toggles. The position is the row's adapter index, so it indexes the
     * same merchant list passed to the constructor.
     */
    public interface OnNotificheItemClickListener  {

        public void onNewsCheckChanged(int position, boolean state);

        public void onOfferteCheckChanged(int position, boolean state);

    }

    private OnNotificheItemClickListener mListener;

    private Context mContext;
    private List<WbMerchantItem> mItems;
    /**
     * Follow records read by isMerchantSubscribed. A null or empty list leaves every checkbox
     * unchecked.
     */
    private List<WbFollowItem> mFollows;

    public void setOnNotificheItemClickListener(OnNotificheItemClickListener listener ) {
        mListener = listener;
    }

    public MerchantsNotificheListAdapter(Context c, List<WbMerchantItem> items, List<WbFollowItem> follows) {
        this.mContext = c;
        this.mItems = items;
        this.mFollows = follows;
        // A null merchant list is replaced by an empty one, so getCount returns 0 instead of
        // throwing.
        if( this.mItems == null ) {
            this.mItems = new ArrayList<WbMerchantItem>();
        }

    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int i) {
        return mItems.get(i);
    }

    /**
     * The position doubles as the id, so an id follows the row index, not the merchant.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {

        try {
            if( view == null) {
                LayoutInflater inflater = LayoutInflater.from(this.mContext);
                // Inflated with the parent but not attached, so the row gets the parent's layout
                // params and the list attaches it itself.
                view = inflater.inflate(R.layout.merchants_notifiche_list_item, viewGroup, false);
            }

            TextView textNome = (TextView) view.findViewById(R.id.textMerchantName);
            CheckBox ckNews = (CheckBox) view.findViewById(R.id.ckNews);
            CheckBox ckOffer  = (CheckBox) view.findViewById(R.id.ckOfferte);
            ImageView imageRow = (ImageView) view.findViewById(R.id.imageRow);

            // Every field is reset first because a recycled row still shows the previous
            // merchant's values.
            textNome.setText("");
            textNome.setMaxLines(2);

            // a recycled row still carries the listeners of its previous position
            ckNews.setOnCheckedChangeListener(null);
            ckOffer.setOnCheckedChangeListener(null);

            // Unchecking comes after the listeners are cleared, so it fires no callback for this
            // position or the old one.
            ckNews.setChecked(false);
            ckOffer.setChecked(false);

            WbMerchantItem item = mItems.get(position);

            loadRowImage(item, imageRow);

            // A null entry keeps the blank name and unchecked boxes but still gets listeners
            // below, so toggles on it are reported too.
            if( item != null ) {

                textNome.setText(WolleyUtils.getSafeString(item.getName()));

                ckNews.setChecked( isMerchantSubscribed(item, WbFollowItem.FollowType.NEWS));
                ckOffer.setChecked( isMerchantSubscribed(item, WbFollowItem.FollowType.OFFERS));

            }

            // Listeners are attached last so the setChecked calls above never report the initial
            // state as a user change. The final position is captured so each callback names this
            // row.
            ckNews.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (mListener != null) {
                        mListener.onNewsCheckChanged(position, isChecked);
                    }

                }
            });
            ckOffer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (mListener != null) {
                        mListener.onOfferteCheckChanged(position, isChecked);
                    }
                }
            });


        } catch (Exception ex) {
            // Any failure is logged and whatever view exists at that point is returned as is.
            Log.e("MNotificheListAdapter", ex.getMessage());
        }

        return view;
    }

    /**
     * Starts an asynchronous Picasso load of the merchant image URL into the row. The empty
     * drawable shows while loading and on error, and into() replaces any earlier request on the
     * same ImageView, so a recycled row does not keep the old picture.
     */
    private void loadRowImage(WbMerchantItem item, ImageView imageRow) {
        try {

            imageRow.setVisibility(View.VISIBLE);

            if( item == null ) {
                imageRow.setVisibility(View.VISIBLE);
            } else {
                Picasso p = Picasso.with(mContext);
                // Turns off Picasso's debug source indicators on the shared instance.
                p.setIndicatorsEnabled(false);
                p.load(CalroTorURLManager.getMerchantImageURL(item.getImg()))
                        .placeholder(R.drawable.empty)
                        .error(R.drawable.empty)
                        .into(imageRow);
            }
        } catch (Exception ex) {
            Log.e("MNotificheListAdapter", ex.getMessage());
        }

    }

    /**
     * Returns true at the first follow record that reports a subscription to this merchant's code
     * for the given type. A null item, a null or empty follow list, or an exception gives false.
     * Example: with follows [A, B] where only B matches, the loop checks A, then B, and stops
     * there.
     */
    private boolean isMerchantSubscribed(WbMerchantItem item, WbFollowItem.FollowType ftype) {

        boolean result = false;

        if( item == null ) {
            return result;
        }

        try {

            if( mFollows != null && mFollows.size() > 0 ) {
                for (WbFollowItem follow : mFollows) {
                    if( follow.isMerchantSubscribed(item.getCode(), ftype) ) {
                        result = true;
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            Log.e("MNotificheListAdapter", ex.getMessage());
        }

        return result;
    }


}

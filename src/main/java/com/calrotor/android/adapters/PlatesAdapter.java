package com.calrotor.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrotor.android.models.WbPlateItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe Adapter per la lista delle targhe.
 */
public class PlatesAdapter extends BaseAdapter {

    /**
     * No project layout exists for a plate row, so each row is the framework's
     * simple_list_item_1 showing the plate text.
     */
    private Context mContext;
    private List<WbPlateItem> mItems;

    /**
     * The caller's list is kept by reference. A null list becomes empty, so getCount returns 0.
     */
    public PlatesAdapter(Context context, List<WbPlateItem> items) {
        this.mContext = context;
        this.mItems = items;

        // Controlla che l'oggetto di input non sia nullo:
        if (this.mItems == null) {
            this.mItems = new ArrayList<WbPlateItem>();
        }
    }

    @Override
    public int getCount() {
        return this.mItems.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the WbPlateItem, which callers cast. Throws IndexOutOfBoundsException outside
        // 0..getCount()-1.
        return this.mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            // Controlla se la view non viene riutilizzata, altrimenti "gonfia" il layout:
            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(this.mContext);
                view = layoutInflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
            }

            TextView textTarga = (TextView) view.findViewById(android.R.id.text1);

            // Cleared first because the view may be recycled. A null item then shows an empty row.
            textTarga.setText("");

            // Recupera l'elemento targa:
            WbPlateItem item = this.mItems.get(i);
            if (item != null) {
                textTarga.setText(item.getPlate());
            }

        } catch (Exception ex) {
            Log.e("PlatesAdapter", ex.getMessage());
        }

        return view;
    }

}

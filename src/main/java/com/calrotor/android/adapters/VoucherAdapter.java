package com.calrotor.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calrotor.android.models.VoucherItem;

import java.util.List;

/**
 * Classe Adapter per la lista dei voucher del portafoglio (Wallet): the rows of
 * MerchantVoucherHeaderListAdapter, as a plain list without a section header.
 */
public class VoucherAdapter extends BaseAdapter {

    private MerchantVoucherHeaderListAdapter mRows;

    /**
     * A null list shows no rows.
     */
    public VoucherAdapter(Context context, List<VoucherItem> items) {
        this.mRows = new MerchantVoucherHeaderListAdapter(context, items, null);
    }

    @Override
    public int getCount() {
        return mRows.numberOfRows(0);
    }

    @Override
    public Object getItem(int i) {
        return mRows.getRowItem(0, i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        return mRows.getRowView(0, i, convertView, parent);
    }
}

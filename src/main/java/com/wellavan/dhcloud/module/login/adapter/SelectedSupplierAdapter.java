/*
 * Binds supplier rows into a list: setData supplies the context and a copy of the records, and
 * getView inflates or reuses a row layout, writes tenant, customer, supplier, brand and salesman
 * text into it, and wires the two phone areas to dial. Each row's views are cached in a ViewHolder
 * stored as the row's tag, so recycled rows skip the findViewById lookups. Phone numbers travel on
 * the layouts' tags and are read only when the user taps. The click handlers cast the context to
 * Activity, so setData must be given an Activity before any row is tapped.
 */
package com.wellavan.dhcloud.module.login.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support.util.PhoneUtil;

import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloudksffbm.R;

import java.util.ArrayList;

/**
 *
 * 客户供应商选择列表的Adapter
 */
public class SelectedSupplierAdapter extends BaseAdapter {
    /**
     * Set only by setData. getView dereferences it, so it must be set before the list first asks
     * for a row.
     */
    private Context context;
    /**
     * Owned by the adapter. setData empties it and copies references into it, so later changes to
     * the caller's list do not show here until setData is called again.
     */
    private ArrayList<SelectedSupplier> suppliers = new ArrayList<SelectedSupplier>();

    @Override
    public int getCount() {
        return suppliers.size();
    }

    @Override
    public Object getItem(int position) {
        return suppliers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions are used as ids, so an id is not stable once setData reorders or replaces the
        // data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder viewHolder = null;
        // A null convertView means no row is being recycled. One is inflated and its views cached
        // in a ViewHolder. Otherwise the holder saved on the recycled row is reused.
        if (convertView == null) {
            // Passing false lets the parent's layout params apply while leaving the ListView to
            // attach the row itself.
            view = LayoutInflater.from(context).inflate(R.layout.list_item_selectsupplier, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.companyText = (TextView) view.findViewById(R.id.list_item_supplier_text_company);
            viewHolder.customerText = (TextView) view.findViewById(R.id.list_item_supplier_text_customer);
            viewHolder.supplierText = (TextView) view.findViewById(R.id.list_item_supplier_text_supplier);
            viewHolder.linkmanPhoneText = (TextView) view.findViewById(R.id.text_linkman_phone);
            viewHolder.linkmanPhoneLayout = (LinearLayout) view.findViewById(R.id.linkman_phone);
            viewHolder.salesmanPhoneLayout = (LinearLayout) view.findViewById(R.id.llsalesmanphone);
            viewHolder.brandText = (TextView) view.findViewById(R.id.list_item_supplier_text_brand);
            viewHolder.salesmanText = (TextView) view.findViewById(R.id.list_item_supplier_text_salesman);
            viewHolder.salesmanPhoneIcon = (ImageView) view.findViewById(R.id.salesman_phone_icon);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        SelectedSupplier item = suppliers.get(position);
        viewHolder.companyText.setText(item.getTenantName());
        // Each label string is prefixed to the value. A null value is joined as the text "null".
        String customerStr = context.getString(R.string.customer) + item.getCustomName();
        viewHolder.customerText.setText(customerStr);
        String supplierStr = context.getString(R.string.supplier) + item.getSupplierName();
        viewHolder.supplierText.setText(supplierStr);
        String brandStr = context.getString(R.string.brand) + item.getMainBrand();
        viewHolder.brandText.setText(brandStr);
        // A null name is joined as the text "null"; a null mobile is left blank. Example: label +
        // name + two spaces + mobile.
        String salesmenStr = context.getString(R.string.salesman) + item.getSalerName() + "  "
                + (item.getSalerMobile() == null ? "" : item.getSalerMobile());
        viewHolder.salesmanText.setText(salesmenStr);
        // Shown only for a non-empty number. The number is also stored as the layout's tag, which
        // the click handler reads at tap time.
        if (!TextUtils.isEmpty(item.getMainMobile())) {
            viewHolder.linkmanPhoneLayout.setVisibility(View.VISIBLE);
            viewHolder.linkmanPhoneLayout.setTag(item.getMainMobile());
            viewHolder.linkmanPhoneText.setText(item.getMainMobile());
        } else {
            // The tag is not reset here, but a GONE layout takes no taps, so the stale number from
            // a recycled row is never dialled.
            viewHolder.linkmanPhoneLayout.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind. It reads the number from the view's tag, so it
        // always dials whatever number the current bind stored.
        viewHolder.linkmanPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtil.callPhone((Activity) context, v.getTag().toString());
            }
        });
        // The tag is set even when it is null. The listener is cleared in the empty case, so a
        // recycled row does not keep dialling the previous salesman.
        viewHolder.salesmanPhoneLayout.setTag(item.getSalerMobile());
        if(!TextUtils.isEmpty(item.getSalerMobile())) {
            viewHolder.salesmanPhoneIcon.setVisibility(View.VISIBLE);
            viewHolder.salesmanPhoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneUtil.callPhone((Activity) context, v.getTag().toString());
                }
            });
        } else {
            viewHolder.salesmanPhoneIcon.setVisibility(View.GONE);
            viewHolder.salesmanPhoneLayout.setOnClickListener(null);
        }

        return view;
    }

    /**
     * Holds the row's child views between binds and is stored as the row view's tag.
     */
    private class ViewHolder {
        TextView companyText;
        TextView customerText;
        TextView supplierText;
        TextView linkmanPhoneText;
        LinearLayout linkmanPhoneLayout;
        LinearLayout salesmanPhoneLayout;
        TextView brandText;
        TextView salesmanText;
        ImageView salesmanPhoneIcon;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do so after this for the list to
     * redraw. A null list makes addAll throw.
     */
    public void setData(Context context, ArrayList<SelectedSupplier> suppliers) {
        this.context = context;
        this.suppliers.clear();
        this.suppliers.addAll(suppliers);
    }

}

/*
 * Feeds a list of PrintData entries to a list view and shows each one as its text followed by its
 * remark in parentheses. Each row view is inflated once and then reused through a ViewHolder kept
 * in the view's tag. The last row shows the long divider instead of the short one.
 */
package com.wellavan.dhcloud.common.print;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellavan.dhcloud.common.print.escpos.PrintData;
import com.wellavan.dhcloudksffbm.R;

import java.util.ArrayList;

public class PrintAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PrintData> items;

	public PrintAdapter(Context context, ArrayList<PrintData> items) {
		this.context = context;
		this.items = items;

	}

	/**
	 * Holds the caller's list by reference, and nothing here tells the view to redraw.
	 */
	public void setItems(ArrayList<PrintData> items) {
		this.items = items;

	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView index the list directly and rely on
		// this count to bound position.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.print_adapter_item_layout, null);
			holder = new ViewHolder();
			holder.info = (TextView) convertView.findViewById(R.id.dev_info);
			holder.line = convertView.findViewById(R.id.print_item_line);
			holder.longLine = convertView
					.findViewById(R.id.print_item_line_long);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set both dividers because a reused view may still carry the visibility
		// that another position gave it.
		if (position == items.size() - 1) {
			holder.line.setVisibility(View.GONE);
			holder.longLine.setVisibility(View.VISIBLE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
			holder.longLine.setVisibility(View.GONE);
		}
		PrintData item = items.get(position);
		String name = item.text + "(" + item.remark + ")";
		holder.info.setText(name);

		return convertView;
	}

	private class ViewHolder {
		TextView info;
		View line;
		View longLine;
	}
}

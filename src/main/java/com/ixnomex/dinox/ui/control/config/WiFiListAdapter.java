/*
 * Supplies ListView rows for a list of WiFi entries, with one row per entry showing its name and
 * the entry's ID used as the row ID. The list is kept by reference, so the caller owns it and
 * changes show up after a data-set-changed notification.
 */
package com.ixnomex.dinox.ui.control.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.entity.WiFi;

import java.util.List;

public class WiFiListAdapter extends BaseAdapter {

	private Context mContext;
	private List<WiFi> mWifiList;

	public WiFiListAdapter(Context context, List<WiFi> data) {
		this.mContext = context;
		this.mWifiList = data;
	}

	@Override
	public int getCount() {
		return mWifiList.size();
	}

	@Override
	public WiFi getItem(int position) {
		return mWifiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs come from each entry's getID rather than from its position in the list.
		return mWifiList.get(position).getID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, so a new one is inflated only when there is none to recycle; with a
		// null parent the layout root's parameters are not applied.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.wifi_list_item, null);
		}
		
		TextView textview = (TextView)convertView.findViewById(R.id.wifi_list_item_wifi_name_textview);
		View underlineView = (View)convertView.findViewById(R.id.wifi_list_divider_line);
		
		textview.setText(mWifiList.get(position).getName());
		
		// Only the first row hides its divider line, so row 0 shows no line while row 3 shows one.
		if (position == 0) {
			underlineView.setVisibility(View.GONE);
		} else {
			// Recycled views may come from the first row.
			underlineView.setVisibility(View.VISIBLE);
		}

		return convertView;

	}

}

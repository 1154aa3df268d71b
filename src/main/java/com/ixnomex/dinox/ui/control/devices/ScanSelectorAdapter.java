/*
 * Supplies rows for a list of scan methods, each row showing the method's name and an icon.
 * getView reuses recycled row views through a ViewHolder kept in the view's tag, then hands the
 * item to bindView. bindView picks the manual-add icon when the name equals the localized
 * kManuallyAdd string and the scan icon otherwise.
 */
package com.ixnomex.dinox.ui.control.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnomex.dinox.R;

import java.util.List;

public class ScanSelectorAdapter extends BaseAdapter {

	private Context mContext;

	private List<LocalDeviceListFragment.ScanMethod> mData;

	public ScanSelectorAdapter(Context context, List<LocalDeviceListFragment.ScanMethod> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public LocalDeviceListFragment.ScanMethod getItem(int position) {
		return mData.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its child views looked up once; a recycled row gets its holder
		// back from the tag instead of calling findViewById again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.scan_method_item, parent, false);

			holder.methodIconIv = (ImageView) convertView.findViewById(R.id.iv_scan_selector);
			holder.methodNameTv = (TextView) convertView.findViewById(R.id.tv_scan_selector);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LocalDeviceListFragment.ScanMethod method = getItem(position);
		bindView(holder, method);

		return convertView;
	}

	class ViewHolder {

		public ImageView methodIconIv;
		public TextView methodNameTv;

	}

	private void bindView(ViewHolder holder, LocalDeviceListFragment.ScanMethod method) {
		holder.methodNameTv.setText(method.getMethodname());
		// The icon choice rests on comparing the displayed name with the current locale's string,
		// so a name that differs in any character gets the scan icon.
		if (method.getMethodname().equals(mContext.getResources().getString(R.string.kManuallyAdd))) {
			holder.methodIconIv.setImageResource(R.drawable.add_manual_icon);
		} else {
			holder.methodIconIv.setImageResource(R.drawable.add_scan_icon);
		}
	}

}

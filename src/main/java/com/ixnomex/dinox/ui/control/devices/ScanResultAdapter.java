/*
 * Feeds ScanResultActivity's list view from the same ScanDeviceInfo list the activity keeps, so
 * tick changes made there appear on the next redraw. getView inflates scan_result_item only when
 * no view is recycled and caches the three child views in a ViewHolder tag; bindView then fills
 * the name, the address text and the check box for each position.
 */
package com.ixnomex.dinox.ui.control.devices;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.ui.component.AlwaysMarqueeTextView;
import com.ixnomex.dinox.ui.component.ScanRusultCheckBox;
import com.ixnomex.dinox.ui.control.devices.ScanResultActivity.ScanDeviceInfo;

import java.util.List;

public class ScanResultAdapter extends BaseAdapter {
    private ScanResultActivity mScanResultActivity;
    private List<ScanDeviceInfo> mData;

    public ScanResultAdapter(ScanResultActivity scanresultactivity, List<ScanDeviceInfo> data) {
        mScanResultActivity = scanresultactivity;
        mData = data;
    }

    public int getCount() {
        return mData.size();
    }

    public long getItemId(int position) {
        // The position doubles as the id, since entries carry no id of their own.
        return position;
    }

    public ScanDeviceInfo getItem(int position) {
        return mData.get(position);
    }
    class ViewHolder {
        ScanRusultCheckBox IvStateCheck;
        AlwaysMarqueeTextView MTvName;
        TextView TvDvInfo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mScanResultActivity).inflate(
                    R.layout.scan_result_item, parent, false);
            viewHolder.IvStateCheck = (ScanRusultCheckBox) convertView
                    .findViewById(R.id.scan_result_state_imageview);
          viewHolder.MTvName = (AlwaysMarqueeTextView) convertView
                    .findViewById(R.id.scan_result_listitem_name);
            viewHolder.TvDvInfo = (TextView) convertView
                    .findViewById(R.id.scan_result_listitem_dvinfo);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ScanDeviceInfo item = getItem(position);
        bindView(viewHolder, item);

        return convertView;

    }

    private void bindView(ViewHolder holder, ScanDeviceInfo item) {
        holder.MTvName.setText(item.getDeviceName());
        String deviceInfoText;
        // Only IP_Address entries get an address line: "IP/Domain:" followed by the IP, a colon
        // and the port number; every other type shows empty text.
        switch(item.NetType) {
            case ScanResultActivity.LogType.IP_Address:
                deviceInfoText = "IP/Domain:" + item.getIP() + ":" + String.valueOf(item.getPort());
                break;
            default:
                deviceInfoText = "";
                break;
        }
        holder.TvDvInfo.setText(deviceInfoText);
        // Both states are set explicitly because a recycled row may still show the previous item's
        // state.
        if(item.getIsSelected()){
            holder.IvStateCheck.setCheckBoxType(ScanRusultCheckBox.YES);
        }else
            holder.IvStateCheck.setCheckBoxType(ScanRusultCheckBox.NO);
    }

}

/*
 * Adapts a list of LocalDevice objects to a list view, one row per device with an icon, the name
 * and an info line. getView recycles row views through a ViewHolder stored as the view's tag, and
 * bindView fills the holder from the device at that position. The adapter keeps the list reference
 * it was given, so count and items follow that list.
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
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.entity.LocalDevice;

import java.util.List;

public class LocalDeviceListAdapter extends BaseAdapter {

    private Context mContext;
    private List<LocalDevice> mData;

    public LocalDeviceListAdapter(Context context, List<LocalDevice> list){
        mContext = context;
        mData = list;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes order.
        return position;
    }

    @Override
    public LocalDevice getItem(int position) {
        return mData.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row is inflated and its views are looked up once; a recycled row reuses the holder
        // stored in its tag.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from((mContext)).inflate(R.layout.localdevice_listview_item, parent, false);
            viewHolder.deviceIconIv = (ImageView)convertView.findViewById(R.id.devicemanager_device_icon);
            viewHolder.deviceNameTv = (TextView)convertView.findViewById(R.id.devicemanager_device_name);
            viewHolder.deviceInfoTv = (TextView)convertView.findViewById(R.id.devicemanager_device_info);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        LocalDevice device = getItem(position);
        bindView(viewHolder, device);
        return convertView;
    }


    private void bindView(ViewHolder viewHolder, LocalDevice device){
        viewHolder.deviceNameTv.setText(device.getName());

        // The icon depends on the total channel count, not the enabled count, and on online state.
        // More than one channel uses the equipment icons, and one or none uses the single-channel
        // icons, with the _dis variant when offline.
        if(device.getAllChannelWithClone().size() > 1) {
            if(device.isOnLine()) {
                viewHolder.deviceIconIv.setImageResource(R.drawable.list_equipment);
            }else {
                viewHolder.deviceIconIv.setImageResource(R.drawable.list_equipment_dis);
            }
        }else {
            if(device.isOnLine()) {
                viewHolder.deviceIconIv.setImageResource(R.drawable.list_equipment_channel);
            }else {
                viewHolder.deviceIconIv.setImageResource(R.drawable.list_equipment_channel_dis);
            }
        }

        StringBuilder sb = new StringBuilder();
        // Both branches append the IP/Domain label, so every row is labelled IP/Domain; only the
        // address part depends on the mode.
        switch( device.getRegMode() )
        {
            case DeviceConstant.REG_MODE_IP_DOMAIN:
                sb.append("IP/Domain");
                break;
            default:
                sb.append("IP/Domain");
                break;
        }
        sb.append(": ");
        switch( device.getRegMode() )
        {
            // Example: port 8000 with 4 enabled channels gives IP/Domain: address:8000, then the
            // channel label, a colon and 4. For any other mode the address part is left empty.
            case DeviceConstant.REG_MODE_IP_DOMAIN:{
                sb.append(device.getIpDomainAddress());
                sb.append(":");
                sb.append(device.getPort());
            }
            break;
            default:
                break;
        }
        sb.append(", ");
        sb.append(mContext.getString(R.string.kChannelNum));
        sb.append(":");
        sb.append(device.getEnableChannelListWithClone().size());
        viewHolder.deviceInfoTv.setText(sb.toString());
    }

    /**
     * Holds one row's views so getView skips repeated lookups.
     */
    class ViewHolder{
        ImageView deviceIconIv;
        TextView deviceNameTv;
        TextView deviceInfoTv;
    }
}

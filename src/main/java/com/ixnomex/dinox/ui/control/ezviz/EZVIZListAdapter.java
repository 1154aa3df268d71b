/*
 * Adapts a list of EZVIZ devices to list rows, each showing the device name, a channel count label
 * and an icon. Rows are recycled through a ViewHolder stored in the view's tag, so findViewById
 * runs only when a row is first inflated.
 */
package com.ixnomex.dinox.ui.control.ezviz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.entity.EZVIZDevice;

import java.util.ArrayList;

public class EZVIZListAdapter extends BaseAdapter {
	
	 /**
	  * The list passed to the constructor is kept as is, not copied, so changes made to it by the
	  * caller appear in the rows after notifyDataSetChanged.
	  */
	 private ArrayList<EZVIZDevice> mData;
	 private Context mContext;

    public EZVIZListAdapter(Context context, ArrayList<EZVIZDevice> devicesList) {
        mContext = context;
        mData = devicesList;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public EZVIZDevice getItem(int position) {
        return mData.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        // A new row is inflated and its views cached only when no recycled view is given;
        // otherwise the cached holder is reused.
        if (convertView == null) {
        	holder = new ViewHolder();
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.ezviz_list_item , parent , false);
    		
        	holder.name = (TextView)convertView.findViewById(R.id.tv_ez_list_item_name);
        	holder.channelNo = (TextView)convertView.findViewById(R.id.iv_ez_list_item_channelNo);
        	holder.ivDevice = (ImageView)convertView.findViewById(R.id.iv_ez_list_item_channel);

        	convertView.setTag(holder);
        }else{
        	holder = (ViewHolder)convertView.getTag();
        }
        EZVIZDevice info = getItem(position);
        bindView(holder,info);
        
        return convertView;
    }

	private void bindView(ViewHolder holder, EZVIZDevice info) {
	
        holder.name.setText(info.getName());
        
        String strLable = mContext.getString(R.string.kChannelNum);
        // The label is the localized channel-number text, a colon, a space and the count, for
        // example a device with 4 channels shows that text followed by ": 4".
        String cLable = String.valueOf(info.getChannelListSize());
        String lableText = strLable + ":" + " " + cLable;
        holder.channelNo.setText(lableText);

        // Single-channel devices get the channel icon; any other count, including 0, gets the
        // equipment icon. Offline devices use the _dis variant, so a 4-channel offline device
        // shows list_network_equipment_dis.
        if(info.getChannelListSize() == 1){
        	if(info.isOnLine() == true){
             	holder.ivDevice.setBackgroundResource(R.drawable.list_network_equipment_channel);
             }else{
             	holder.ivDevice.setBackgroundResource(R.drawable.list_network_equipment_channel_dis);
             }
        }else{
        	if(info.isOnLine() == true){
             	holder.ivDevice.setBackgroundResource(R.drawable.list_network_equipment);
             }else{
             	holder.ivDevice.setBackgroundResource(R.drawable.list_network_equipment_dis);
             }
        }    
	}
	class ViewHolder{
		TextView name;
		TextView channelNo;
		ImageView ivDevice;

	}
}

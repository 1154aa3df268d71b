/*
 * Lists local devices in rows that show each device's name, an icon for its channel count and
 * online state, and a switch for cloud message push. getView reuses row views through a ViewHolder
 * and bindView fills them. Tapping the switch flips its image at once; a background task then
 * opens or closes push for that device, depending on the device's push flag. If that call fails,
 * the switch image is set back from the flag and the error text from ErrorsManager is shown in a
 * toast.
 */
package com.ixnomex.dinox.ui.control.alarm;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.cloudmessage.CloudMsgBusiness;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.control.util.WidgetHelper;

import java.util.ArrayList;

public class AlarmSettingListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, so getCount and getItem read whatever the list holds at the time of the
	 * call.
	 */
	private ArrayList<LocalDevice> mLocalDeviceList;
	public AlarmSettingListAdapter(Context context, ArrayList<LocalDevice> data)
	{
		mContext = context;
		mLocalDeviceList = data;
	}
	
	@Override
	public int getCount() {
		return mLocalDeviceList.size();
	}

	@Override
	public LocalDevice getItem(int position) {
		return mLocalDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and are not tied to a
		// particular device.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available. A row is inflated and its child
		// views are cached in a ViewHolder tag, so later reuse skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.alarm_setting_list_item, null);
			holder.alarmDeviceName = (TextView) convertView.findViewById(R.id.alarm_setting_device_name_textview);
			holder.alarmDeviceImage = (ImageView) convertView.findViewById(R.id.alarm_setting_device_imageview);
			holder.alarmSettingImage = (ImageView) convertView.findViewById(R.id.alarm_setting_imageview);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		
		final LocalDevice localDevice = getItem(position);
		bindView(holder, localDevice);
		
		return convertView;
	}
	
	private void bindView(ViewHolder holder, final LocalDevice device)
	{
		holder.alarmDeviceName.setText(device.getName());
		// Devices with more than one channel get the multi-channel icon and others the
		// single-channel one. For example, a four-channel device that is offline shows
		// list_equipment_dis.
		if (device.getChannelListSize() > 1)
		{
			if (device.isOnLine())
				holder.alarmDeviceImage.setImageResource(R.drawable.list_equipment);
			else
				holder.alarmDeviceImage.setImageResource(R.drawable.list_equipment_dis);
		}
		else 
		{
			if (device.isOnLine())
				holder.alarmDeviceImage.setImageResource(R.drawable.list_equipment_channel);
			else
				holder.alarmDeviceImage.setImageResource(R.drawable.list_equipment_channel_dis);
		}
		
		if (device.getMsgPushRcvFlag() == DeviceConstant.CLOUD_MESSAGE_CLOSE)
		{
			holder.alarmSettingImage.setImageResource(R.drawable.switch_off_btn);
		}
		else
		{
			holder.alarmSettingImage.setImageResource(R.drawable.switch_on_btn);
		}
			
		
		// The listener is set again on every bind because a recycled row may now show a different
		// device, and the old listener would still act on the previous one.
		setListener(holder.alarmSettingImage, device);
		
	}
	
	private void setListener(final ImageView imageView, final LocalDevice device)
	{
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The image is flipped before the server call so the tap shows at once; the
				// device's flag itself is not changed here.
				if (device.getMsgPushRcvFlag() == DeviceConstant.CLOUD_MESSAGE_CLOSE)
				{
					imageView.setImageResource(R.drawable.switch_on_btn);
				}
				else
				{
					imageView.setImageResource(R.drawable.switch_off_btn);
				}
				
				new AsyncTask<Object,Object,Boolean>() {
					Dialog waitDialog;	
					// Stays 0 on success. It is set from ErrorsManager's last error on the
					// background thread and read in onPostExecute on the UI thread.
					int errorCode = 0;
					@Override
					protected void onPreExecute() {
						// The wait dialog stays up for the whole call and is dismissed in
						// onPostExecute whatever the result.
						waitDialog = WidgetHelper.showWaitDialog(mContext, false, false);
					}
					
					@Override
					protected Boolean doInBackground(Object... params) {
						
						// The device's flag decides the direction: a closed flag means push is
						// opened, and any other value means it is closed.
						if (device.getMsgPushRcvFlag() == DeviceConstant.CLOUD_MESSAGE_CLOSE)
						{
							if (!CloudMsgBusiness.getInstance().openDeviceCloudMessage(device))
							{
								errorCode = ErrorsManager.getInstance().getLastError();
								return false;
							}
						}
						else
						{
							if (!CloudMsgBusiness.getInstance().closeDeviceCloudMessage(device))
							{
								errorCode = ErrorsManager.getInstance().getLastError();
								return false;
							}
						}
						
						return true;
					}
					
					@Override
					protected void onPostExecute(Boolean isSucc) {
						waitDialog.dismiss();
						if (!isSucc)
						{
							String errorMsg = ErrorsManager.getInstance().getErrorString(errorCode);
							// On failure the image is reset to match the flag as read now, undoing
							// the flip made in onClick.
							if (device.getMsgPushRcvFlag() == DeviceConstant.CLOUD_MESSAGE_CLOSE)
							{
								imageView.setImageResource(R.drawable.switch_off_btn);
							}
							else
							{
								imageView.setImageResource(R.drawable.switch_on_btn);
							}
							CustomToast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
						}
					}
					
				}.execute(null,null,null);

			}
		});
	}
	
	class ViewHolder
	{
		TextView alarmDeviceName;
		ImageView alarmDeviceImage;
		ImageView alarmSettingImage;
	}

}

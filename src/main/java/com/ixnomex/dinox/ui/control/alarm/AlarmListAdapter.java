/*
 * Binds CloudMessage alarms to rows of alarm_list_item, each showing a localized description, a
 * formatted time and, for every type except IO alarms, a linkage icon. getView reuses row views
 * through a ViewHolder, and bindView fills them in. Because rows are recycled, bindView sets the
 * icon's click listener on every bind so that it refers to the row's current message. Tapping the
 * icon opens a dialog that can jump to live view or to playback of the alarming channel: it loads
 * MemoryChannelManager or PlaybackMemoryChannelManager and then switches the RootActivity content.
 * The message list is the instance given to the constructor, and updateAlarmMessageList refills it
 * in place.
 */
package com.ixnomex.dinox.ui.control.alarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.constant.CloudMessageConstant;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.entity.CloudMessage;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.MemoryChannel;
import com.ixnomex.dinox.entity.PlaybackMemoryChannel;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.manager.memoryChannel.MemoryChannelManager;
import com.ixnomex.dinox.manager.memoryChannel.PlaybackMemoryChannelManager;
import com.ixnomex.dinox.ui.control.main.BaseFragment;
import com.ixnomex.dinox.ui.control.main.RootActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class AlarmListAdapter extends BaseAdapter {

	private Context mContext;
	private LinkedList<CloudMessage> mCloudMessageList;
	/**
	 * One formatter and one Date are reused for every row instead of being allocated on each bind;
	 * bindView overwrites mAlarmDate's time before each format.
	 */
	private SimpleDateFormat mSimpleDateFormat;
	private Date mAlarmDate;

	/**
	 * The context inflates rows and dialogs, and it must be a RootActivity whenever the linkage
	 * dialog's live view or playback buttons are used, because those handlers cast it.
	 */
	public AlarmListAdapter(Context context, LinkedList<CloudMessage> data) {
		mContext = context;
		mCloudMessageList = data;
		mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mAlarmDate = new Date();
	}

	@Override
	public int getCount() {
		return mCloudMessageList.size();
	}

	@Override
	public CloudMessage getItem(int position) {
		return mCloudMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are cached in a ViewHolder tag; otherwise the cached holder is reused and
		// findViewById is skipped.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.alarm_list_item, null);
			holder.alarmDescrible = (TextView) convertView.findViewById(R.id.alarm_describle_textview);
			holder.alarmTime = (TextView) convertView.findViewById(R.id.alarm_time_textview);
			holder.alarmLinkage = (ImageView) convertView.findViewById(R.id.alarm_link_imageview);
			holder.alarmLinkDividerLine = convertView.findViewById(R.id.alarm_link_divider_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CloudMessage message = getItem(position);
		bindView(holder, message);
		return convertView;
	}

	private void bindView(ViewHolder holder, CloudMessage message) {
		String describle = getAlarmDescrible(message);
		holder.alarmDescrible.setText(describle);
		// Read and unread messages get different description colors; the fragment and the linkage
		// dialog set isRead and call notifyDataSetChanged to trigger this.
		if (message.isRead()) {
			holder.alarmDescrible.setTextColor(Color.parseColor("#404040"));
		} else {
			holder.alarmDescrible.setTextColor(Color.parseColor("#CA2C32"));
		}
		// getMsgAppTime is used as milliseconds since the epoch, which is the unit Date.setTime
		// expects.
		mAlarmDate.setTime(message.getMsgAppTime());
		holder.alarmTime.setText(mSimpleDateFormat.format(mAlarmDate));

		// IO alarms get no linkage icon or divider; every other type shows them, including types
		// that have no label.
		if (message.getMsgTypeIndex() != CloudMessageConstant.ALARM_TYPE_IO_VALUE) {
			holder.alarmLinkage.setVisibility(View.VISIBLE);
			holder.alarmLinkDividerLine.setVisibility(View.VISIBLE);
		} else {
			holder.alarmLinkage.setVisibility(View.GONE);
			holder.alarmLinkDividerLine.setVisibility(View.GONE);
		}

		// The listener is set on every bind, even when the icon is hidden, so a recycled row never
		// keeps the listener of the message it showed before.
		setLinkageListenter(holder.alarmLinkage, message);
	}

	private void setLinkageListenter(ImageView imageView, final CloudMessage message) {
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View contentView = LayoutInflater.from(mContext).inflate(R.layout.alarm_linkage_dialog, null);
				
				TextView describleTextView = (TextView) contentView.findViewById(R.id.alarm_linkage_describle_textview);
				// Unlike the row text, the dialog uses the message's own type name rather than the
				// localized label.
				String alarmDescrible = String.format("%s-%s[%s]",
						message.getDeviceName(), message.getChannelName(), message.getMsgTypeName());
				describleTextView.setText(alarmDescrible);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setInverseBackgroundForced(true);
				builder.setView(contentView);
				final Dialog d = builder.create();
				
				TextView liveviewTextView = (TextView) contentView.findViewById(R.id.alarm_linkage_liveview_textview);
				TextView playbackTextView = (TextView) contentView.findViewById(R.id.alarm_linkage_playback_textview);
				TextView cancelTextView = (TextView) contentView.findViewById(R.id.alarm_linkage_cancel_textview);
				
				// The device and channel are resolved once, when the dialog opens, from the
				// message's serial number and channel number, and both buttons share them.
				final LocalDevice localDevice =
						LocalDeviceManager.getInstance().queryDeviceWithDeviceSerialNo(message.getDeviceSerialNo());
				final LocalChannel localChannel = localDevice.queryChannel(message.getChannelNo());
				liveviewTextView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						d.dismiss();
						
						// Live view gets a one-element list built from the local channel's device
						// id, type and number; it is handed to MemoryChannelManager before the
						// content switches to the live view fragment.
						MemoryChannel memoryChannel = new MemoryChannel(DeviceConstant.DEVICE_TYPE_LOCAL, localChannel.getDeviceDBId(),
								null, localChannel.getChannelType(), localChannel.getChannelNo(),
								0);
						
						ArrayList<MemoryChannel> channelList = new ArrayList<MemoryChannel>();
						channelList.add(memoryChannel);
						MemoryChannelManager.getInstance().setChannel(channelList);
						((RootActivity) mContext).getMenuControl().switchContent(BaseFragment.LIVEVIEW_FRAGMENT);
					}
				});
				
				playbackTextView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						d.dismiss();
						
						ArrayList<PlaybackMemoryChannel> memoryChannelList = new ArrayList<PlaybackMemoryChannel>();
						long alarmTime = message.getMsgDeviceTime();
						// Playback covers 30 s before to 120 s after the device-side alarm time,
						// in milliseconds: an alarm at time T gives the window T-30000 to
						// T+120000, which is 150 s long.
						long startTime = alarmTime - 30000; //30s
						long endTime = alarmTime + 120000; //120s
						
						// Unlike live view, the playback channel takes its device id and serial
						// number from the LocalDevice.
						PlaybackMemoryChannel memoryChannel = new PlaybackMemoryChannel(DeviceConstant.DEVICE_TYPE_LOCAL, localDevice.getDBId(),
								localDevice.getSerialNo(), localChannel.getChannelType(), localChannel.getChannelNo(),
								0, startTime, endTime);
						
						memoryChannelList.add(memoryChannel);
						PlaybackMemoryChannelManager.getInstance().setMemoryChannelList(memoryChannelList);
						
						((RootActivity) mContext).getMenuControl().switchContent(BaseFragment.PLAYBACK_FRAGMENT);
					}
				});
				
				cancelTextView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						d.dismiss();
					}
				});
				
				d.show();
				
				// Opening the dialog marks the message read, whichever button is pressed
				// afterwards, and redraws so the row switches to the read color.
				message.setRead(true);
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Maps the message type to a localized alarm label, and a type with no branch leaves the label
	 * empty, giving for example "Cam-Door[]". IO alarms name the channel as "A" plus its number
	 * instead of the channel name, so device "Gate", channel 3 gives "Gate-A3[" followed by the IO
	 * alarm label and "]".
	 */
	private String getAlarmDescrible(CloudMessage message) {
		String localType = ""; 
		int messageType = message.getMsgTypeIndex();
		Resources r = mContext.getResources();
		if (messageType == CloudMessageConstant.ALARM_TYPE_VMD_VALUE) { //alarm motion detection
			localType = r.getString(R.string.kMotionDetectionAlarm);
		} else if (messageType == CloudMessageConstant.ALARM_TYPE_IO_VALUE) {
			localType = r.getString(R.string.kIOAlarm);
		} else if (messageType == CloudMessageConstant.ALARM_TYPE_VIDEOLOSS_VALUE) {
			localType = r.getString(R.string.kVideoLossAlarm);
		} else if (messageType == CloudMessageConstant.ALARM_TYPE_SHELTERALARM_VALUE) {
			localType = r.getString(R.string.kShelterAlarm);
		} else if (messageType == CloudMessageConstant.ALARM_TYPE_FACE_DETECTION_VALUE) {
			localType = r.getString(R.string.kFaceDetectionAlarm);
		} else if (messageType == CloudMessageConstant.ALARM_TYPE_DEFOCUS_VALUE) {
			localType = r.getString(R.string.kDefocusAlarm);
		} else if (messageType == CloudMessageConstant.ALARM_TYPE_AUDIO_EXCEPTION_VALUIE) {
			localType = r.getString(R.string.kAudioExceptionAlarm);
		} else if (messageType == CloudMessageConstant.ALARM_TYPE_SCENE_CHANGED_VALUE) {
			localType = r.getString(R.string.kSceneChangeDetectionAlarm);
		} else if (messageType == CloudMessageConstant.ALARM_TYPE_FIELD_DETECTION_VALUE) {
			localType = r.getString(R.string.kFieldDetectionAlarm);
		} else if (messageType == CloudMessageConstant.ALARM_TYPE_LINE_DETECTION_VALUE) {
			localType = r.getString(R.string.kLineDetectionAlarm);
		} else if (messageType == CloudMessageConstant.ALARM_TYPE_PIR_VALUE) {
			localType = r.getString(R.string.kPIRAlarm);
		}

		return messageType == CloudMessageConstant.ALARM_TYPE_IO_VALUE
				? String.format("%s-A%s[%s]", message.getDeviceName(), String.valueOf(message.getChannelNo()), localType)
				: String.format("%s-%s[%s]", message.getDeviceName(), message.getChannelName(), localType);
	}

	class ViewHolder {
		TextView alarmDescrible;
		TextView alarmTime;
		ImageView alarmLinkage;
		View alarmLinkDividerLine;
	}

	public void updateAlarmMessageList(LinkedList<CloudMessage> alarmMessgeList) {
		// Clears and refills the list instance passed to the constructor rather than swapping the
		// reference, then notifies so the ListView redraws.
		mCloudMessageList.clear();
		mCloudMessageList.addAll(alarmMessgeList);
		notifyDataSetChanged();
	}
}

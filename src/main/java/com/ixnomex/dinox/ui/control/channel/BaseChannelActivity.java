/*
 * Base for the channel lists used to pick channels for live view and playback, built as an
 * expandable list of device groups and their channels. initListData turns each local device with
 * enabled channels into a BaseShowDeviceInfo. When the EZVIZ account is logged in, it does the
 * same for each account device with channels. Each child's selection flag is decided by the
 * subclass's checkChannelSelected. All groups go into mListData for display, while local and EZVIZ
 * groups are also kept apart in mDeviceListData and mEzvizDeviceListData, which the counting
 * methods walk. A login status change or a pull-to-refresh rebuilds the data, and finish
 * unregisters the login listener and plays an exit animation that depends on orientation.
 */
package com.ixnomex.dinox.ui.control.channel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.constant.ChannelListConstant;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountDeviceBusiness;
import com.ixnomex.dinox.business.interfaces.IEZVIZAccountBusiness;
import com.ixnomex.dinox.entity.EZVIZDevice;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.channel.EZVIZChannel;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.manager.ezvizDevice.EZVIZDeviceManager;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.ui.component.ChannelExpandableListView;
import com.ixnomex.dinox.ui.control.main.BaseActivity;
import com.ixnomex.dinox.ui.control.main.MenuControl;
import com.ixnomex.dinox.ui.control.playback.PlaybackChannelListActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseChannelActivity extends BaseActivity {
	protected ChannelExpandableListView mListView;
	protected ChannelExpandableListAdapter mAdapter = null;
	/**
	 * Holds the same group objects as the two lists below, so a selection change made through one
	 * list is seen through the others.
	 */
	protected List<ShowGroupInfo> mListData = new ArrayList<ShowGroupInfo>();
	protected ArrayList<BaseShowDeviceInfo> mDeviceListData = new ArrayList<BaseShowDeviceInfo>();
	protected ArrayList<BaseShowDeviceInfo> mEzvizDeviceListData = new ArrayList<BaseShowDeviceInfo>();
	
	/**
	 * Passed to createShowDeviceData4500 to tell live view groups from playback groups.
	 */
	protected final static int LIVEVIEW_CHANNEL_ACTIVITY = 1;
	protected final static int PLAYBACK_CHANNEL_ACTIVITY = 2;
	protected IEZVIZAccountBusiness.OnLoginStatusListener mLoginStatuslistener;

	/**
	 * Bound to the looper of the thread that constructs the activity. The login listener posts an
	 * empty message here so that initListData runs on that thread.
	 */
	private Handler mMsgHandler = new MyHandler();
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			BaseChannelActivity.this.initListData();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLoginStatuslistener = new IEZVIZAccountBusiness.OnLoginStatusListener() {
			
			@Override
			public void onLoginStatusChange(IEZVIZAccountBusiness.LoginStatus status) {
				// The status argument is not used; the current status is read again. When the
				// account is logged in, its device list is fetched from the server before the
				// rebuild is posted.
				if (IEZVIZAccountBusiness.LoginStatus.EZVIZ_LOGIN == EZVIZAccountBusiness.getInstance().getLoginStatus())
				{
					EZVIZAccountDeviceBusiness.getInstance().getAllDevicesWithServer(
							false, EZVIZAccountBusiness.getInstance().getUserInfo().getUserName());
				}
		
				mMsgHandler.sendEmptyMessage(0);
			}
		};
	}
	
	abstract protected boolean checkChannelSelected(BaseShowChildInfo info);
	
	/**
	 * Appends groups to the existing lists rather than replacing them. Only local devices with at
	 * least one enabled channel and EZVIZ devices with at least one channel get a group.
	 */
	protected void initListData()
	{
		for (LocalDevice device : LocalDeviceManager.getInstance().getAllDeviceWithClone()) {
			if (device.getEnableChannelListSize() > 0) {
				BaseShowDeviceInfo showDeviceInfo = null;

				// The subclass type picks the mode: ChannelListActivity builds live view groups,
				// and PlaybackChannelListActivity builds playback groups that leave out one
				// channel type.
				if (this instanceof ChannelListActivity)
					showDeviceInfo = createShowDeviceData4500(device, LIVEVIEW_CHANNEL_ACTIVITY);
				else if (this instanceof PlaybackChannelListActivity)
					showDeviceInfo = createShowDeviceData4500(device, PLAYBACK_CHANNEL_ACTIVITY);
				
				mListData.add(showDeviceInfo);
				mDeviceListData.add(showDeviceInfo);
			}
		}

		if (IEZVIZAccountBusiness.LoginStatus.EZVIZ_LOGIN == EZVIZAccountBusiness.getInstance().getLoginStatus()) {
			for (EZVIZDevice device : EZVIZDeviceManager.getInstance().getAllDeviceWithClone()) {
				if (device.getChannelListSize() > 0)
				{
					BaseShowDeviceInfo showDeviceInfo = createShowDeviceDataSP7(device);
					mListData.add(showDeviceInfo);
					mEzvizDeviceListData.add(showDeviceInfo);
				}
			}
		}
	}
	
	protected void setListener() {
		
		mListView.setOnRefreshCallback(new ChannelExpandableListView.ChannelListViewCallback() {

			@Override
			public void onRefreshAction() {
				updateDeviceOnLineStatus();
			}
		});
	}
	
	protected void updateDeviceOnLineStatus()
	{
		// LoginDevicesAsyncTask runs first. Its UI callback then rebuilds the data, refreshes the
		// adapter and resets the list header so the refresh indicator ends.
		new LoginDevicesAsyncTask(new LoginDevicesAsyncTask.LoginDevicesFinishListener() {
				public void onLoginFinishedUI()
				{
					initListData();
					mAdapter.notifyDataSetChanged();
					mListView.resetHeaderStatus();
				}
		}).execute(null,null,null);
	}
	
	protected BaseShowDeviceInfo createShowDeviceDataSP7(EZVIZDevice device) 
	{
		ArrayList<BaseShowChildInfo> childList = new ArrayList<BaseShowChildInfo>();
		for (EZVIZChannel channel : device.getAllChannelWithClone()) {
			// EZVIZ children take their serial from the channel and pass -1 in the slot where the
			// local variant passes the channel type.
			ShowEzvizChannelInfo item = new ShowEzvizChannelInfo(
					channel.getDeviceSerialNo(), device.getDBId(), -1, channel.getChannelNo(), 
					channel.getChannelName(), device.isOnLine());
			// Selection is decided by the subclass as each child is built, so a rebuild applies
			// its current selection rules.
			item.setItemSelected(checkChannelSelected(item));
			childList.add(item);
		}

		return new BaseShowDeviceInfo(device
				.getName(), device.getSerialNo(), device.getDBId(), device
				.getDeviceType(), childList, ChannelListConstant.GROUPTYPE.DEVICE_EZVIZ, device.isOnLine());
	}

	protected BaseShowDeviceInfo createShowDeviceData4500(LocalDevice device, int showFlag) {
		ArrayList<BaseShowChildInfo> childList = new ArrayList<BaseShowChildInfo>();
		
		for (LocalChannel channel : device.getEnableChannelListWithClone()) {
			// Channels of type 3 are not listed for playback
			if (DeviceConstant.LOCAL_CHANNEL_TYPE_ZERO == channel.getChannelType()
					&& PLAYBACK_CHANNEL_ACTIVITY == showFlag)
				continue;
			
			// Each child copies the device's online state as it is at build time.
			ShowChannelInfo item = new ShowChannelInfo(
					device.getSerialNo(), device.getDBId(),
					channel.getChannelType(), channel.getChannelNo(),
					channel.getChannelName(), device.isOnLine());
			item.setItemSelected(checkChannelSelected(item));
			childList.add(item);
		}

		return new BaseShowDeviceInfo(device
				.getName(), device.getSerialNo(), device.getDBId(), device
				.getDeviceType(), childList, ChannelListConstant.GROUPTYPE.DEVICE_LOCAL, device.isOnLine());
	}
	
	/**
	 * Counts selected channels over all local and EZVIZ groups. For example, local groups with 2
	 * and 1 selected and an EZVIZ group with 3 selected give 6.
	 */
	protected int calChannelCount()
	{
		int count = 0;
		
		for (ShowGroupInfo deviceInfo : mDeviceListData) 
		{
			for (BaseShowChildInfo channelInfo : deviceInfo.getChild()) {
				if (channelInfo.isItemSelected())
					count++;
			}
		}
		
		for (ShowGroupInfo deviceInfo : mEzvizDeviceListData) 
		{
			for (BaseShowChildInfo channelInfo : deviceInfo.getChild()) {
				if (channelInfo.isItemSelected())
					count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Counts selected channels in every group except the given device, matching local devices by
	 * database id and EZVIZ devices by serial. For example, with local A (2 selected), local B (1)
	 * and EZVIZ C (3), excluding A gives 4. A group type other than these two gives 0.
	 */
	protected int calChannelCountExcept(BaseShowDeviceInfo deviceInfo)
	{
		int count = 0;
		
		if (deviceInfo.getGroupType() == ChannelListConstant.GROUPTYPE.DEVICE_LOCAL) {

			for (BaseShowDeviceInfo tempDeviceInfo : mDeviceListData) {
				if (tempDeviceInfo.getDeviceID() == deviceInfo.getDeviceID())
					continue;

				for (BaseShowChildInfo channelInfo : tempDeviceInfo.getChild()) {
					if (channelInfo.isItemSelected())
						count++;
				}
			}

			for (ShowGroupInfo tempDeviceInfo : mEzvizDeviceListData) {
				for (BaseShowChildInfo channelInfo : tempDeviceInfo.getChild()) {
					if (channelInfo.isItemSelected())
						count++;
				}
			}
			
		} else if (deviceInfo.getGroupType() == ChannelListConstant.GROUPTYPE.DEVICE_EZVIZ) {
			for (BaseShowDeviceInfo tempDeviceInfo : mEzvizDeviceListData) {
				if (tempDeviceInfo.getDeviceSerial().equals(deviceInfo.getDeviceSerial()))
					continue;

				for (BaseShowChildInfo channelInfo : tempDeviceInfo.getChild()) {
					if (channelInfo.isItemSelected())
						count++;
				}
			}

			for (ShowGroupInfo tempDeviceInfo : mDeviceListData) {
				for (BaseShowChildInfo channelInfo : tempDeviceInfo.getChild()) {
					if (channelInfo.isItemSelected())
						count++;
				}
			}

		} else
			return count;

		return count;
	}

	@Override
	public void finish() {
		// In landscape the menu mask is hidden before the activity closes.
		if (CustomApplication.getInstance().getScreenInitControl().isLandScape())
			MenuControl.mMaskLayout.setVisibility(View.GONE);
		EZVIZAccountBusiness.getInstance().unregisterLoginStatusListener(mLoginStatuslistener);
		super.finish();
		// The exit animation is set right after super.finish, as overridePendingTransition
		// requires. Landscape slides out to the left and portrait to the right.
		if (CustomApplication.getInstance().getScreenInitControl().isLandScape())
			overridePendingTransition(0,R.anim.push_left_out);
		else
			overridePendingTransition(0, R.anim.push_right_out);
	}

}

/*
 * Shows a device's name and channel count taken from the launching Intent, and from the preview
 * row starts live playback of that device. Playback is set up by finding the device by database id
 * in a cloned device list, loading its channels into MemoryChannelManager, and opening
 * RootActivity with a start type extra.
 */
package com.ixnomex.dinox.ui.control.ezviz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.entity.EZVIZDevice;
import com.ixnomex.dinox.entity.MemoryChannel;
import com.ixnomex.dinox.entity.channel.EZVIZChannel;
import com.ixnomex.dinox.manager.ezvizDevice.EZVIZDeviceManager;
import com.ixnomex.dinox.manager.memoryChannel.MemoryChannelManager;
import com.ixnomex.dinox.ui.control.main.BaseActivity;
import com.ixnomex.dinox.ui.control.main.RootActivity;

import java.util.ArrayList;
import java.util.List;

public class EZVIZDeviceInfoActivity extends BaseActivity implements View.OnClickListener{
	private TextView mTvName;
	private TextView mTvChannel;
	private LinearLayout mLlPreview;
	
	private String mDeviceName;
	private int mCameraCount;
	/**
	 * Database id from the Intent; startRealplay matches it against EZVIZDevice.getDBId.
	 */
	private long mDeviceId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ezviz_device_info);
		
		findViews();
		setListener();
		initData();
	}
	private void findViews(){
		mLeftBtn.setBackgroundResource(R.drawable.back_selector);
		mRightBtn.setVisibility(View.GONE);
		
		mTvName = (TextView)findViewById(R.id.tv_ezviz_dvinfo_name);
		mTvChannel = (TextView)findViewById(R.id.tv_ezviz_dvinfo_channel);
		mLlPreview = (LinearLayout)findViewById(R.id.ll_ezviz_dvinfo_preview);
	}
	private void initData(){
		Intent intent = getIntent();
		// Missing extras fall back to 0 for the id and count and null for the name.
		mDeviceId = intent.getLongExtra("device_item_device_id", 0);
		mDeviceName = intent.getStringExtra("device_item_name");
		mCameraCount = intent.getIntExtra("device_item_channal_count", 0);
		mTitleTv.setText(R.string.kDeviceInfo);
		
		mTvName.setText(mDeviceName);
		mTvChannel.setText(String.valueOf(mCameraCount));
	}
	private void setListener(){
		mLlPreview.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_ezviz_dvinfo_preview:
			startRealplay();
			break;
		case R.id.base_left_button:
			finish();
			break;
		default:
			break;
		}
		
	}
	private void startRealplay()
    {
        // Works on a cloned list, so the loop does not walk the manager's own list.
        List<EZVIZDevice> deviceList = EZVIZDeviceManager.getInstance().getAllDeviceWithClone();
        EZVIZDevice editDevice = null;
        for (EZVIZDevice item : deviceList)
        {
            if (item.getDBId() == mDeviceId)
            {
                editDevice = item;
                break;
            }
        }
        // If no device has the id, nothing happens and the screen stays open.
        if (editDevice != null)
        {
            // Clears the stored channels before setting the new list so the previous playback set
            // is dropped.
            MemoryChannelManager.getInstance().clean();
            ArrayList<MemoryChannel> memoryChannels = new ArrayList<MemoryChannel>();
            int windowId = 0;
            // Each channel gets the next window id starting at 0, and the loop stops once 16
            // windows are used. Example: a 20-channel device fills windows 0 to 15 with channels 0
            // to 15; channels 16 to 19 are not added.
            for (int i = 0; i < editDevice.getChannelListSize() && i < 100; i++)
            {
                if (windowId == 16)
                    break;
                EZVIZChannel channel = editDevice.getAllChannelWithClone().get(i);
                MemoryChannel memoryChannel = new MemoryChannel(DeviceConstant.DEVICE_TYPE_EZVIZ
                        , channel.getDeviceDBId()
                        , channel.getDeviceSerialNo()
                        , channel.getChannelType()
                        , channel.getChannelNo()
                        , windowId++);
                memoryChannels.add(memoryChannel);
            }
            MemoryChannelManager.getInstance().setChannel(memoryChannels);
            Intent intent = new Intent();
            intent.setClass(this, RootActivity.class);
            // RootActivity reads this extra to know playback was started from the device info
            // screen.
            intent.putExtra("start_play_type", "deviceinfo_start_realplay");
            startActivity(intent);
        }
    }
}

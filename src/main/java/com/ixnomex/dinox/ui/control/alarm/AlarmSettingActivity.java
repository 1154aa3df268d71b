/*
 * Screen opened from the alarm fragment that lists every local device from LocalDeviceManager
 * through an AlarmSettingListAdapter, under a bar whose left button closes it. onCreate sets the
 * layout first, because findViews looks up the list and fills the bar, and then it builds the
 * adapter and wires the back button.
 */
package com.ixnomex.dinox.ui.control.alarm;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.ui.control.main.BaseActivity;

import java.util.ArrayList;

public class AlarmSettingActivity extends BaseActivity {

	private ListView mAlarmSettingListView;
	private AlarmSettingListAdapter mAlarmSettingListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarm_setting_layout);

		findViews();

		loadAlarmSettingList();

		setListener();
	}

	private void findViews() {
		mLeftBtn.setBackgroundResource(R.drawable.back_selector);
		// INVISIBLE rather than GONE keeps the right button's space, so the rest of the bar does
		// not shift.
		mRightBtn.setVisibility(View.INVISIBLE);
		mTitleTv.setText(R.string.kAlarmPushSet);
		mAlarmSettingListView = (ListView) findViewById(R.id.alarm_setting_list);
	}

	private void loadAlarmSettingList() {
		ArrayList<LocalDevice> localDeviceArrayList = LocalDeviceManager.getInstance().getAllDeviceWithClone();
		mAlarmSettingListAdapter = new AlarmSettingListAdapter(this, localDeviceArrayList);
		mAlarmSettingListView.setAdapter(mAlarmSettingListAdapter);
	}

	private void setListener() {
		mLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ends this activity and returns to the screen that started it.
				finish();
			}
		});
	}
}

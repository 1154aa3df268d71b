/*
 * Shows the EZVIZ device detail layout with the shared title bar set to a back button and the
 * cloud account title. Only the back button does anything (it finishes the activity); the preview
 * row has a listener but no action, and initData is empty.
 */
package com.ixnomex.dinox.ui.control.ezviz;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.ui.control.main.BaseActivity;

/**
 * 萤石云设备详情页面
 * 
 */
public class EZVIZListDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout mLLPreview;
	private TextView mTVName, mTVChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ezviz_device_info);
		// findViews has to run before setListener, which uses mLLPreview; mLeftBtn, mRightBtn and
		// mTitleTv come from BaseActivity and are used only after setContentView.
		findViews();// 查找views
		initData();
		setListener();
	}

	private void initData() {
	}

	private void setListener() {
		mLLPreview.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
	}

	private void findViews() {
		mLeftBtn.setBackgroundResource(R.drawable.back_selector);
		mRightBtn.setVisibility(View.GONE);
		mTitleTv.setText(R.string.kCloudAccount);

		mTVName = (TextView) findViewById(R.id.tv_ezviz_dvinfo_name);
		mTVChannel = (TextView) findViewById(R.id.tv_ezviz_dvinfo_channel);
		mLLPreview = (LinearLayout) findViewById(R.id.ll_ezviz_dvinfo_preview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_left_button:
			finish();
			break;
		case R.id.ll_ezviz_dvinfo_preview:
			break;
		default:
			break;
		}
	}
}

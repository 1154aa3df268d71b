/*
 * Runs the EZVIZ device list shown inside an EZVIZFragment's root view. The constructor finds the
 * views, wires the click handlers and fills the adapter from EZVIZDeviceManager. Tapping a row
 * opens EZVIZDeviceInfoActivity for that device. A long press asks for confirmation, then deletes
 * the device on the server in a worker thread and updates the local list back on the UI thread
 * through mHandler. The right title button opens QR scanning, the account row opens account
 * management for a result, and showListControl reloads the list each time the list is shown.
 */
package com.ixnomex.dinox.ui.control.ezviz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountDeviceBusiness;
import com.ixnomex.dinox.entity.EZVIZDevice;
import com.ixnomex.dinox.manager.ezvizDevice.EZVIZDeviceManager;
import com.ixnomex.dinox.ui.control.devices.CaptureActivity;
import com.ixnomex.dinox.ui.control.util.WidgetHelper;

import java.util.ArrayList;

/**
 * 萤石云用户添加设备
 * 
 */
public class EZVIZListControl implements View.OnClickListener {

	private EZVIZFragment mFragment;
	private View mRootView;
	private Context mContext;

	private Button mLeftBtn, mRightBtn;
	private LinearLayout mLLAccountMgr;// 账号管理
	private TextView mTitleTv;

	private ListView mLvEZVIZDeviceList;
	private EZVIZListAdapter mAdapter;
	private RelativeLayout mRLDeviceList;

	/**
	 * The adapter is given this list instance, so after initData it must only be changed in place
	 * (clear, addAll, remove) and never reassigned, or the adapter would stop seeing updates.
	 */
	private ArrayList<EZVIZDevice> mDeviceList = new ArrayList<EZVIZDevice>();// 数据源
	/**
	 * Created on the thread that builds this control (the fragment's UI thread), so the runnables
	 * posted from the delete worker run there and may touch views and the adapter.
	 */
	private Handler mHandler = new Handler();

	public EZVIZListControl(EZVIZFragment fragment) {
		mFragment = fragment;
		mRootView = mFragment.getRootView();
		mContext = mFragment.getActivity();

		// The order matters: setListeners and initData dereference the view fields that findViews
		// assigns.
		findViews(mRootView);
		setListeners();
		initData();
	}

	private void initData() {
		// 获取设备列表
		ArrayList<EZVIZDevice> tmplist = EZVIZDeviceManager
				.getInstance().getAllDeviceWithClone();
		// A null or empty result keeps the empty list from the field initializer, so the adapter
		// never receives null.
		if (null != tmplist && tmplist.size() > 0) {
			mDeviceList = tmplist;
		}
		mAdapter = new EZVIZListAdapter(mContext, mDeviceList);
		mLvEZVIZDeviceList.setAdapter(mAdapter);
	}

	private void findViews(View rootView) {
		// title bar
		mTitleTv = (TextView) rootView.findViewById(R.id.base_center_title);
		mTitleTv.setText(R.string.kCloudAccount);
		mLeftBtn = (Button) rootView.findViewById(R.id.base_left_button);
		mLeftBtn.setBackgroundResource(R.drawable.menu_selector);
		mRightBtn = (Button) rootView.findViewById(R.id.base_right_button);

		mLLAccountMgr = (LinearLayout) rootView
				.findViewById(R.id.ll_ezviz_devicelist_accountmgr);
		mLvEZVIZDeviceList = (ListView) rootView
				.findViewById(R.id.lv_ezviz_devicelist_list);
		mRLDeviceList = (RelativeLayout) rootView
				.findViewById(R.id.ezviz_device_list_layout);
	}

	private void setListeners() {
		mLLAccountMgr.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		// 进入设备详情
		mLvEZVIZDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {// 点击某个Item查看详情
				// The position indexes the adapter, which is backed by mDeviceList; the device's
				// database id, name and channel count are passed on as intent extras.
				EZVIZDevice device = mAdapter.getItem(position);
				long deviceId = device.getDBId();
				String deviceName = device.getName();
				int cameraCount = device.getChannelListSize();
				Intent i = new Intent(mContext, EZVIZDeviceInfoActivity.class);
				i.putExtra("device_item_device_id",
						deviceId);
				i.putExtra("device_item_name", deviceName);
				i.putExtra("device_item_channal_count", cameraCount);
				mContext.startActivity(i);
			}
		});
		// 执行删除
		mLvEZVIZDeviceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				createDeleteDeviceDialog(position);
				// Returning true consumes the long press, so the normal item click (open details)
				// is not also dispatched.
				return true;// 点击Item的时候需要交由本view处理
			}
		});
	}

	// 刷新数据
	private void updateData() {
		mDeviceList.clear();
		mDeviceList.addAll(EZVIZDeviceManager.getInstance().getAllDeviceWithClone());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {// 本view响应click事件
		switch (v.getId()) {
		case R.id.ll_ezviz_devicelist_accountmgr:// 萤石云的账号管理
			// Request code 10 identifies the account management result when it returns to the
			// fragment.
			mFragment.IntentFromAToBforResult(mContext,
					EZVIZAccountMgrActivity.class, 10);
			break;
		case R.id.base_right_button:// 扫描二维码添加
			gotoTwoDimensionCapture();
			break;
		default:
			break;
		}
	}

	// 删除设备对话框
	private void createDeleteDeviceDialog(final int position) {
		// Deletion only starts from the positive button; the negative button has no listener and
		// just closes the dialog.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.kPrompt)
				.setMessage(
						mContext.getResources().getString(R.string.kConformDelete)
								+ "?")
				.setPositiveButton(R.string.kConfirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteDeviceConfirm(position);
							}
						}).setNegativeButton(R.string.kCancel, null).show();
	}

	// 删除设备
	private void deleteDeviceConfirm(final int position) {
		final AlertDialog waitDialog = WidgetHelper.showWaitDialog(
				mContext, false, false);

		new Thread(new Runnable() {
			private boolean flag;
			private int error = 0;

			@Override
			public void run() {
				// The device is looked up by the position captured at long-press time, and this
				// happens on the worker thread before the server call.
				EZVIZDevice device = mAdapter.getItem(position);
				// 将设备从回去服务器共享中清除
				flag = EZVIZAccountDeviceBusiness.getInstance().deleteDeviceWithServer(
						device.getSerialNo());
				if (!flag) {
					// The error code is read right after the failed call so it belongs to this
					// deletion and can be shown in the toast below.
					error = ErrorsManager.getInstance().getLastError();
				}

				// The dialog dismissal and the list change are posted to the UI thread, because
				// views and the adapter's list must not be changed from this worker thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						waitDialog.dismiss();
						if (flag) {// 从server端删除成功,需要从本地删除
							// The local list is only changed after the server confirms the
							// deletion, so a failed request leaves the row in place.
							mDeviceList.remove(position);
							mAdapter.notifyDataSetChanged();
						} else {
							WidgetHelper.showErrorInfoToast(mContext, error);
						}
					}
				});
			}
		}).start();
	}

	// 扫描二维码添加
	private void gotoTwoDimensionCapture() {
		Intent i = new Intent(mContext, CaptureActivity.class);
		// The string extra marks the scan as an EZVIZ device QR code for CaptureActivity.
		i.putExtra("scan_device_qrcode_type", "EZVIZ");
		mContext.startActivity(i);
	}

	/** 控制整个listControl显示 */
	public void showListControl() {
		// Each show resets the right button's visibility, listener and add icon, then reloads the
		// list from the manager so devices added or removed elsewhere appear.
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setBackgroundResource(R.drawable.device_add_selector);
		mRLDeviceList.setVisibility(View.VISIBLE);
		updateData();
	}

	public void hideListControl() {
		mRLDeviceList.setVisibility(View.GONE);
	}

	/**
	 * Visibility of the list layout is the only state used to decide whether this control is
	 * showing.
	 */
	public boolean isShow() {
		return mRLDeviceList.getVisibility() == View.VISIBLE;
	}
}

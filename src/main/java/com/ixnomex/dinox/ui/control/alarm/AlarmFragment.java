/*
 * Shows the alarm messages held by CloudMessageManager in a list and keeps that list in step with
 * the manager. onCreateView inflates the layout, finds the views, fills an AlarmListAdapter from
 * the manager, and then wires the click handlers and an update listener. The listener is
 * unregistered again in onDestroyView. The clear icon and the empty-state layout are toggled
 * together by one rule, so exactly one of them is visible, both at load time and after each
 * update. Clearing and deleting only ask the manager to change its messages; this class redraws
 * the list itself only in onMessageUpdate and when an item is marked read.
 */
package com.ixnomex.dinox.ui.control.alarm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.entity.CloudMessage;
import com.ixnomex.dinox.manager.cloudMessage.CloudMessageManager;
import com.ixnomex.dinox.manager.interfaces.ICloudMessageManager.OnMessageUpdateListener;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.control.main.BaseFragment;

import java.util.LinkedList;

public class AlarmFragment extends BaseFragment {

	private View mRootView;

	private ImageView mClearImageView;
	private ListView mAlarmListView;
	private TextView mAlarmPushTextView;
	private LinearLayout mNoAlarmInfoLayout;

	private AlarmListAdapter mAlarmListAdapter = null;

	private OnMessageUpdateListener mAlarmUpdateListener;

	public static AlarmFragment newInstance() {
		return new AlarmFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requests portrait orientation through BaseFragment each time this fragment's view is
		// created.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.setFragmentIndex(ALARM_FRAGMENT);
		mRootView = inflater.inflate(R.layout.alarm_fragment, container, false);

		// findViews must run first, because LoadAlarmList and setListeners both dereference the
		// view fields it sets.
		findViews(mRootView);

		// The adapter is created before setListeners because the update listener and the clear
		// handler both call mAlarmListAdapter; an update delivered before this point would reach a
		// null adapter.
		LoadAlarmList();

		setListeners();

		return mRootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// This is checked on every start, not once, so the push-settings entry is enabled or
		// disabled each time the fragment starts; when push is unsupported, a short toast is shown
		// each time as well.
		if (!CustomApplication.getInstance().getAppGCMControl().isSupportGCM()) {
			CustomToast.makeText(getMainActivity(), R.string.kNonsupportGCM, Toast.LENGTH_SHORT).show();
			mAlarmPushTextView.setEnabled(false);
		} else {
			mAlarmPushTextView.setEnabled(true);
		}
	}

	private void findViews(View rootView) {
		// Lookups go through mRootView, which onCreateView assigns before calling this method.
		mClearImageView = (ImageView) mRootView.findViewById(R.id.alarm_empty_imageview);
		mClearImageView.setBackgroundResource(R.drawable.alarm_empty_selector);
		mAlarmListView = (ListView) mRootView.findViewById(R.id.alarm_list);
		mAlarmPushTextView = (TextView) mRootView.findViewById(R.id.show_alarm_setting_list_textview);
		mNoAlarmInfoLayout = (LinearLayout) mRootView.findViewById(R.id.no_info_layout);
	}

	private void LoadAlarmList() {
		LinkedList<CloudMessage> alarmList = CloudMessageManager.getInstance().getAllMsgWithClone();
		
		// An empty list shows the no-info layout and hides the clear icon, and a non-empty list
		// does the reverse; onMessageUpdate repeats the same rule after each refresh.
		if (alarmList.isEmpty()) {
			mNoAlarmInfoLayout.setVisibility(View.VISIBLE);
			mClearImageView.setVisibility(View.GONE);
		} else {
			mNoAlarmInfoLayout.setVisibility(View.GONE);
			mClearImageView.setVisibility(View.VISIBLE);
		}

		// The adapter keeps this list instance, and updateAlarmMessageList later clears and
		// refills it in place.
		mAlarmListAdapter = new AlarmListAdapter(getMainActivity(), alarmList);
		mAlarmListView.setAdapter(mAlarmListAdapter);
	}

	private void setListeners() {
		mClearImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing to clear, no confirmation dialog is shown.
				if (mAlarmListAdapter.getCount() == 0) {
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
				builder.setTitle(getResources().getString(R.string.kPrompt));
				builder.setMessage(getResources().getString(R.string.kClearAlarmInformation));
				builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the manager is asked to clear; this handler leaves the adapter as
						// it is.
						CloudMessageManager.getInstance().cleanAllMessage();
					}
				});

				// A null listener makes Cancel simply dismiss the dialog.
				builder.setNegativeButton(R.string.kCancel, null);
				builder.create();
				builder.show();
			}
		});

		mAlarmPushTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getMainActivity(), AlarmSettingActivity.class);
				startActivity(i);
			}
		});

		mAlarmListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CloudMessage message = mAlarmListAdapter.getItem(position);
				// Only unread messages change state, so tapping a read one skips the redraw; the
				// redraw lets bindView switch the description to the read color.
				if (!message.isRead()) {
					message.setRead(true);
					mAlarmListAdapter.notifyDataSetChanged();
				}
			}
		});
		
		mAlarmListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
				builder.setTitle(getResources().getString(R.string.kPrompt));
				builder.setMessage(getResources().getString(R.string.kConformDelete) + "?");
				builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The message is fetched by position when the user confirms, from whatever
						// the adapter holds at that moment.
						CloudMessage message = mAlarmListAdapter.getItem(position);
						CloudMessageManager.getInstance().deleteMessage(message);
					}
				});

				builder.setNegativeButton(R.string.kCancel, null);
				builder.create();
				builder.show();
				// Returning true consumes the long press, so the item click handler does not also
				// run.
				return true;
			}
		});

		mAlarmUpdateListener = new OnMessageUpdateListener() {

			@Override
			public void onMessageUpdate() {
				// Refills the adapter from the manager, then reapplies the same empty-state rule
				// used in LoadAlarmList.
				mAlarmListAdapter.updateAlarmMessageList(CloudMessageManager.getInstance().getAllMsgWithClone());
				if (mAlarmListAdapter.getCount() == 0) {
					mNoAlarmInfoLayout.setVisibility(View.VISIBLE);
					mClearImageView.setVisibility(View.GONE);
				} else {
					mNoAlarmInfoLayout.setVisibility(View.GONE);
					mClearImageView.setVisibility(View.VISIBLE);
				}
			}

		};

		// Registered on every onCreateView and unregistered in onDestroyView.
		CloudMessageManager.getInstance().registerMessageUpdateListener(mAlarmUpdateListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in setListeners, so the manager is not left holding the
		// listener of a destroyed view when the view is recreated.
		CloudMessageManager.getInstance().unregisterMessageUpdateListener(mAlarmUpdateListener);
	}

	@Override
	public void doExit() {
	}
}

/*
 * Shows the locally stored devices in a list and lets the user open, add or delete them.
 * onCreateView inflates the layout and wires both list views to adapters backed by mListData and
 * mMethodList. onStart then reloads mListData from LocalDeviceManager each time the fragment
 * starts, so it relies on onCreateView having already created mDeviceListAdapter. Tapping a row or
 * the title-bar button opens LocalDeviceInfoActivity, handing the device over through its static
 * mGlobleDevice field plus an action extra. A long press shows a delete dialog whose callback
 * either deletes at once or, when cloud message push is open, deletes on a background task before
 * removing the row.
 */
package com.ixnomex.dinox.ui.control.devices;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.localdevice.LocalDeviceBusiness;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.control.main.BaseFragment;
import com.ixnomex.dinox.ui.control.util.WidgetHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalDeviceListFragment extends BaseFragment{
    public static LocalDeviceListFragment newInstance(){
        return new LocalDeviceListFragment();
    }
    public static final String TAG = "LocalDeviceListFragment";
    private ListView mDeviceListView;
    private ListView mScanListView;
    private FrameLayout mBGLayout;
    private LinearLayout mScanLayout;
    private ImageView mRightButton;
    // hold device list
    private List<LocalDevice> mListData = new ArrayList<LocalDevice>();
    //hold scan list
    private List<ScanMethod> mMethodList = new ArrayList<ScanMethod>();
    //adapter for mListData
    private LocalDeviceListAdapter mDeviceListAdapter;
    private ScanSelectorAdapter mScanSelectorAdapter;
    /**
     * Shown by the delete task's onPreExecute and dismissed in its onPostExecute.
     */
    private Dialog mProgressDialog;
    /**
     * Callback handed to every delete dialog; created once in onCreate and reused for each
     * long-pressed row.
     */
    private WidgetHelper.OnDeleteDeviceListener mDeleteDeviceListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receives the database id of the device whose deletion the user confirmed.
        mDeleteDeviceListener = new WidgetHelper.OnDeleteDeviceListener(){
            @Override
            public void onDevice(long deviceID) {
                // The device is looked up again by id so its push flag can be read; the same
                // object is used inside the task and for its id afterwards.
                final LocalDevice device = LocalDeviceManager.getInstance().queryDeviceWithDeviceDBId(deviceID);
                // With cloud message push open, deletion goes through
                // LocalDeviceBusiness.deleteDeviceWithCloseGCM on a background thread behind a
                // wait dialog; otherwise the manager deletes it directly on the calling thread.
                if(device.getMsgPushRcvFlag() == DeviceConstant.CLOUD_MESSAGE_OPEN){
                    new AsyncTask<Object, Object, Boolean>() {
                        // Error code captured on the background thread so onPostExecute can turn
                        // it into a message on the UI thread.
                        private int lastError = 0;
                        @Override
                        protected void onPreExecute() {
                            mProgressDialog = WidgetHelper.showWaitDialog(getActivity(), false, false);
                        }

                        @Override
                        protected Boolean doInBackground(Object... params) {
                            if(LocalDeviceBusiness.getInstance().deleteDeviceWithCloseGCM(device)){
                              return true;
                            }else{
                            // Read right after the failing call and kept in lastError for
                            // onPostExecute.
                            lastError = ErrorsManager.getInstance().getLastError();
                            return false;
                            }
                        }
                        @Override
                        protected void onPostExecute(Boolean result) {
                            mProgressDialog.dismiss();
                            // On failure the row stays and a toast shows the error text; on
                            // success only the matching row is removed, without reloading the
                            // whole list.
                            if(!result){
                                String error = ErrorsManager.getInstance().getErrorString(lastError);
                                CustomToast.makeText(getActivity(), error,Toast.LENGTH_SHORT).show();
                            }else{
                                deletedDevice(device.getDBId());
                            }
                        }}.execute(null, null, null);
                }else{
                    LocalDeviceManager.getInstance().deleteDevice(deviceID);
                    deletedDevice(deviceID);
                }
            }
        };
    }
    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start means changes stored through LocalDeviceManager by other
        // screens show when the user comes back here.
        updateDeviceData();
    }
    private void updateDeviceData() {
        // Clearing and refilling in place keeps the same list instance the adapter was built with
        // in onCreateView, so notifyDataSetChanged shows the new rows.
        mListData.clear();
        mListData.addAll(LocalDeviceManager.getInstance().getAllDeviceWithClone());
        mDeviceListAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Locks the screen to portrait before the view is built.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setFragmentIndex(DEVICE_FRAGMENT);
        View entryView = inflater.inflate(R.layout.local_devices_fragment,container,false);
        mBGLayout = (FrameLayout) entryView.findViewById(R.id.local_device_layout);
        mRightButton = (ImageView) entryView.findViewById(R.id.device_right_button);
        mDeviceListView = (ListView) entryView.findViewById(R.id.local_device_listview);
        // The adapter gets the mListData instance itself, so later changes to that list show
        // through notifyDataSetChanged.
        mDeviceListAdapter = new LocalDeviceListAdapter(getMainActivity(), mListData);
        mDeviceListView.setAdapter(mDeviceListAdapter);
        mScanLayout = (LinearLayout) entryView.findViewById(R.id.ll_scan);
        mScanListView = (ListView) entryView.findViewById(R.id.lv_scanlist);
        // Fills mMethodList before it is handed to ScanSelectorAdapter.
        initScanList();
        mScanSelectorAdapter = new ScanSelectorAdapter(getMainActivity(), mMethodList);
        mScanListView.setAdapter(mScanSelectorAdapter);
        initTitleBar();
        setListener();

        return entryView;
    }

    /**
     * Builds one ScanMethod per entry of the scan_list string array; the entry equal to the
     * kManuallyAdd string gets one icon and every other entry another. Clearing first stops a
     * repeated onCreateView from duplicating rows.
     */
    private void initScanList(){
        mMethodList.clear();
        String[] list = getActivity().getResources().getStringArray(R.array.scan_list);
        for (String str : list) {
           ScanMethod method = new ScanMethod();
           method.setMethodname(str);
            if(method.getMethodname().equals(getActivity().getResources().getString(R.string.kManuallyAdd)))
                method.setImageId(R.drawable.fullscreen_ptz_aperture);
            else
                method.setImageId(R.drawable.fullscreen_ptz_focus);
            mMethodList.add(method);
        }
    }
    private void initTitleBar() {
        mRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The add screen opens only while the stored count is below
                // MAX_LOCAL_DEVICE_COUNT; at or above it a toast shows instead.
                if(LocalDeviceManager.getInstance().deviceSize() >= DeviceConstant.MAX_LOCAL_DEVICE_COUNT) {
                    String str = getString(R.string.kDeviceCountLimit);
                    WidgetHelper.showToast(getMainActivity(), str);
                }else{
                    gotoAddDeviceActivity();
                }
	   		}
        });
    }

    private void setListener(){
        // A tap on the background only acts when the scan panel is open, and then just closes it.
        mBGLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mScanLayout.getVisibility() == View.VISIBLE){
                    hideScanlayout();
                }
            }
        });
        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// While the scan panel is open, a tap on a row only closes the panel instead of
				// opening the device.
				if(mScanLayout.getVisibility() == View.VISIBLE){
                    hideScanlayout();
                }else{
                    // position indexes mListData directly, which matches the rows because the
                    // adapter shows this same list.
                    LocalDevice device = mListData.get(position);
                    if (device != null) {
                        gotoDeviceInfoActivity(device);
                    }}

			}
        });
        mScanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                hideScanlayout();
                ScanMethod method = mScanSelectorAdapter.getItem(position);
                if(method != null){
                    // The choice is made by comparing the row's text with kManuallyAdd, so that
                    // label must match its string array entry; any other entry opens the code
                    // capture screen.
                    if(method.getMethodname().equals(getActivity().getResources().getString(R.string.kManuallyAdd)))
                        gotoAddDeviceActivity();
                    else
                        gotoTwoDimensionCapture();
                }
            }
        });
        mDeviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
                // Closes the scan panel first, and returning true consumes the long press so no
                // normal item click follows.
                hideScanlayout();
                LocalDevice device = mListData.get(position);
                if (device != null) {
                    Dialog deleteDialog =
                    WidgetHelper.buildDeleteDeviceDialog(mDeleteDeviceListener, getMainActivity(),device.getName(),device.getDBId());
                    deleteDialog.show();
                }
				return true;
			}
        });
    }

    @Override
    public void doExit() {
    }
    /**
     * Starts from an empty LocalDevice preset with the last used registration mode.
     */
    private void gotoAddDeviceActivity(){
        LocalDevice deviceAdd = new LocalDevice();
        deviceAdd.setRegMode(ConfigurePreference.getInstance().getLastRegMode());
    	// The device is passed through a static field of LocalDeviceInfoActivity rather than the
    	// Intent, so it has to be set before startActivity.
    	LocalDeviceInfoActivity.mGlobleDevice = deviceAdd;
    	// we must pass this flag to show device's information
    	Intent i = new Intent();
        i.putExtra("device_action_key", DeviceConstant.DEVICE_ACTION_ADD);
    	i.setClass(getActivity(), LocalDeviceInfoActivity.class);
    	startActivity(i); 
    }
    private void gotoDeviceInfoActivity(LocalDevice deviceView){
    	// Hands over the listed object itself, so LocalDeviceInfoActivity works on the same
    	// instance this list shows.
    	LocalDeviceInfoActivity.mGlobleDevice = deviceView;
    	Intent i = new Intent();
    	i.putExtra("device_action_key", DeviceConstant.DEVICE_ACTION_VIEW);
    	i.setClass(getActivity(), LocalDeviceInfoActivity.class);
    	startActivity(i); 

    }
    /**
     * Removes the first row whose database id equals deviceID and refreshes the list; an id not in
     * the list removes nothing but still triggers a refresh.
     */
    private void deletedDevice(long deviceID){
        Iterator<LocalDevice> iter = mListData.iterator();
        while(iter.hasNext()){
            LocalDevice dev = iter.next();
            if(dev.getDBId() == deviceID){
                // Breaking right after the removal keeps the iterator from being advanced again
                // over the changed list.
                mListData.remove(dev);
                break;
            }
        }
        mDeviceListAdapter.notifyDataSetChanged();
    }
    private void gotoTwoDimensionCapture(){
                 Intent i = new Intent(getMainActivity(), CaptureActivity.class);
                 // Tags the capture request with the scan_device_info type.
                 i.putExtra("scan_device_qrcode_type", "scan_device_info");
                 this.startActivity(i);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing happens when the result comes back without an Intent.
        if (data != null) {
            String twoDimensionStr = data.getStringExtra("two_dimension_code_key");
            if(!TextUtils.isEmpty(twoDimensionStr)){

            }
        }
    }

    /**
     * One row of the scan panel: the label shown and the drawable id of its icon.
     */
    public class ScanMethod{
        String methodname;
        int imageId;

        public String getMethodname() {
            return methodname;
        }

        public void setMethodname(String methodname) {
            this.methodname = methodname;
        }

        public int getImageId() {
            return imageId;
        }

        public void setImageId(int imageId) {
            this.imageId = imageId;
        }
    }
    private void showScanlayout(){
        mScanLayout.setVisibility(View.VISIBLE);
    }
    private void hideScanlayout(){
        mScanLayout.setVisibility(View.GONE);
    }
    private void showOrHideScanlayout(){
        if(mScanLayout.getVisibility() == View.VISIBLE){
            hideScanlayout();
        }else{
            showScanlayout();
        }
    }
}

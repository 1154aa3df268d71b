/*
 * Lists devices handed over from a code scan, lets the user tick some of them, and adds the ticked
 * ones as local devices. onCreate calls findViews, which reads the serialized list from the Intent
 * extra "scanlist" into deviceInfoList and shows either the list or an empty-state mask, then
 * setListener wires the clicks. Adding converts each ticked ScanDeviceInfo into a LocalDevice,
 * stores them through LocalDeviceManager, and submits one SaveDeviceTask per stored device through
 * TaskSubmitManager. The tasks share taskCount under mLock so that the last one to finish
 * dismisses the wait dialog and closes the screen. The mask views open the capture screen again.
 */
package com.ixnomex.dinox.ui.control.devices;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.localdevice.LocalDeviceBusiness;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.component.ScanRusultCheckBox;
import com.ixnomex.dinox.ui.control.main.BaseActivity;
import com.ixnomex.dinox.ui.control.util.WidgetHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScanResultActivity extends BaseActivity implements View.OnClickListener {
    private List<ScanDeviceInfo> deviceInfoList = new ArrayList<>();
    private ListView mResultListView;
    private LinearLayout mLLResultAdd;
    private ScanResultAdapter mAdapter;
    private RelativeLayout mRLMask;
    private TextView mTVMask,mTVResultNum;
    private ImageView mIVMask;
    private Dialog waitDialog;
    /**
     * Monitor for taskCount; each SaveDeviceTask holds it while reading or lowering the count.
     */
    private String mLock = "lock";
    /**
     * Set to the number of stored devices before any task is submitted, then counted down as tasks
     * finish.
     */
    private int taskCount;
    /**
     * Values compared with ScanDeviceInfo.NetType; only IP_Address is handled here and in
     * ScanResultAdapter.
     */
    public class LogType
    {
        public static final int IP_Address = 0;
        public static final int IP_Server = 2;
        public static final int HIDDNS = 3;
    }
    /**
     * Serializable so a list of them can travel as the "scanlist" Intent extra. Fields start as
     * empty strings, zero and false, so NetType starts as IP_Address.
     */
    public static class ScanDeviceInfo implements Serializable
    {
        private static final long serialVersionUID = 1L;
        String DeviceName = "";
        int NetType = 0;
        String IP = "";
        int Port = 0;
        String Domain = "";
        String User = "";
        String Password = "";
        /**
         * Tick state drawn by the row check box; toggled by row taps and read when adding.
         */
        boolean IsSelected = false;
        public String getDeviceName() {
            return DeviceName;
        }
        public void setDeviceName(String deviceName) {
            DeviceName = deviceName;
        }
        public int getNetType() {
            return NetType;
        }
        public void setNetType(int netType) {
            NetType = netType;
        }
        public String getIP() {
            return IP;
        }
        public void setIP(String iP) {
            IP = iP;
        }
        public int getPort() {
            return Port;
        }
        public void setPort(int port) {
            Port = port;
        }
        public String getDomain() {
            return Domain;
        }
        public void setDomain(String domain) {
            Domain = domain;
        }
        public String getUser() {
            return User;
        }
        public void setUser(String user) {
            User = user;
        }
        public String getPassword() {
            return Password;
        }
        public void setPassword(String password) {
            Password = password;
        }
        public boolean getIsSelected() {
            return IsSelected;
        }
        public void setIsSelected(boolean isSelected) {
            IsSelected = isSelected;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_result_list);

        findViews();
        setListener();
    }

    @SuppressWarnings("unchecked")
    private void initScanList(){
        // The generic cast cannot be checked at run time, hence the suppressed warning; entries
        // are appended to deviceInfoList, the list the adapter is given next.
        List<ScanDeviceInfo> scanInfoList = (List<ScanDeviceInfo>) getIntent().getSerializableExtra("scanlist");
        for (ScanDeviceInfo scanDeviceInfo : scanInfoList) {
            deviceInfoList.add(scanDeviceInfo);
        }
    }
    private void findViews() {
        mLeftBtn.setBackgroundResource(R.drawable.back_selector);
        mRightBtn.setVisibility(View.GONE);
        mTitleTv.setText(R.string.kScanResult);
        mLLResultAdd = (LinearLayout) this.findViewById(R.id.ll_scan_result_add);
        mRLMask = (RelativeLayout) this.findViewById(R.id.scan_result_mask);
        mIVMask = (ImageView) this.findViewById(R.id.iv_scan_result_mask);
        mTVMask = (TextView) this.findViewById(R.id.tv_scan_result_mask);
        mTVResultNum = (TextView) this.findViewById(R.id.tv_scan_result_num);
        mResultListView = (ListView) findViewById(R.id.scan_result_list);
        // The list must be filled before the adapter is created and before the size test below
        // chooses between list and mask.
        initScanList();
        mAdapter = new ScanResultAdapter(ScanResultActivity.this, deviceInfoList);
        mResultListView.setAdapter(mAdapter);
        // With no scanned devices the list is hidden and the mask that offers a new scan is shown.
        if(deviceInfoList.size() == 0){
            mResultListView.setVisibility(View.GONE);
            mRLMask.setVisibility(View.VISIBLE);
        }else{
            mResultListView.setVisibility(View.VISIBLE);
            mRLMask.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        // listen device checked status
        mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                ScanDeviceInfo device = mAdapter.getItem(position);
                if (device != null) {
                    // The check box in the tapped row is switched at once, and
                    // notifyDataSetChanged below redraws every row from the flags as well.
                    ScanRusultCheckBox imageView = (ScanRusultCheckBox) view.findViewById(R.id.scan_result_state_imageview);
                    if (device.getIsSelected()){
                        device.setIsSelected(false);
                        imageView.setCheckBoxType(ScanRusultCheckBox.NO);
                    }
                    else{
                        device.setIsSelected(true);
                        imageView.setCheckBoxType(ScanRusultCheckBox.YES);
                    }

                    // Recounts every ticked entry on each tap; with three entries and the first
                    // and third ticked, the label reads "(2)".
                    int checkedNumber = 0;
                    for(ScanDeviceInfo info:deviceInfoList){
                        if(info.IsSelected)
                            checkedNumber+=1;
                    }
                    mTVResultNum.setText("(" + String.valueOf(checkedNumber) +")" );
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
        mTVMask.setOnClickListener(this);
        mIVMask.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);
        mLLResultAdd.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_scan_result_add:
                if(deviceInfoList.size() > 0) {
                    ArrayList<LocalDevice> saveList = new ArrayList<LocalDevice>();
                    LocalDevice tempDevice;
                    for (ScanDeviceInfo item : deviceInfoList) {
                        // Only ticked entries are converted; name, user and password are always
                        // copied, while registration mode, address and port are set only for
                        // IP_Address entries.
                        if (item.IsSelected == true) {
                            tempDevice = new LocalDevice();
                            tempDevice.setName(item.getDeviceName());
                            if(item.getNetType() == LogType.IP_Address){
                                tempDevice.setRegMode(DeviceConstant.REG_MODE_IP_DOMAIN);
                              tempDevice.setIpDomainAddress(item.getIP());
                                tempDevice.setPort(item.getPort());
                            }
                            tempDevice.setUserName(item.getUser());
                            tempDevice.setPassword(item.getPassword());
                            saveList.add(tempDevice);
                        }
                    }
                    // Nothing is stored when no entry is ticked; a toast asks for at least one.
                    if(saveList.size() == 0){
                      CustomToast.makeText(this,getResources().getString(R.string.kSelectAtLeastOneDevice),Toast.LENGTH_SHORT).show();
                    }else{
                        waitDialog = WidgetHelper.showWaitDialog(this, false, false);
                    // addDevice returns the devices it stored; a shorter result means some were
                    // not stored, so the last error is shown once while the stored ones still go
                    // on, e.g. three ticked and two returned starts two tasks.
                    ArrayList<LocalDevice> deviceList = LocalDeviceManager.getInstance().addDevice(saveList);
                    if(saveList.size() > deviceList.size()) {
                        int err = ErrorsManager.getInstance().getLastError();
                        CustomToast.makeText(this, ErrorsManager.getInstance().getErrorString(err), Toast.LENGTH_SHORT).show();
                    }
                    // The count is set before the first submit, so no task can read a count that
                    // is not yet set.
                    taskCount = deviceList.size();
                    if(taskCount>0) {
                        for(LocalDevice localDevice: deviceList) {
                            TaskSubmitManager.getInstance().multiSubmit(new SaveDeviceTask(localDevice));
                        }
                    }else{
                        // With nothing stored no task will run, so the wait dialog is closed here.
                        waitDialog.dismiss();
                        CustomToast.makeText(this, getResources().getString(R.string.kDeviceHasAdded), Toast.LENGTH_SHORT).show();
                    }
                    }
                }
                break;
            case R.id.iv_scan_result_mask:
                // Both mask views reopen the capture screen and close this one.
                gotoTwoDimensionCapture();
                finish();
                break;
            case R.id.tv_scan_result_mask:
                gotoTwoDimensionCapture();
                finish();
                break;
            case R.id.base_left_button:
                finish();
                break;
            default:
                break;
        }
    }
    private void gotoTwoDimensionCapture(){
      Intent i = new Intent(this, CaptureActivity.class);
      i.putExtra("scan_device_qrcode_type", "scan_device_info");
      this.startActivity(i);

    }

    /**
     * Created with the activity on the UI thread, so work posted to it runs there; SaveDeviceTask
     * uses it for its closing UI steps.
     */
    private Handler mHandler = new Handler();
    /**
     * Logs in to one stored device; on success it schedules a delayed logout and sets canAdd, then
     * takes part in the shared countdown.
     */
    public class SaveDeviceTask implements Runnable
    {
        public LocalDevice mDevice;
        public boolean canAdd;
        public SaveDeviceTask(LocalDevice device)
        {
            canAdd = false;
            mDevice = device;
        }
        @Override
        public void run()
        {
            boolean isLogin = LocalDeviceBusiness.getInstance().login(mDevice);
            if (isLogin)
            {
                LocalDeviceBusiness.getInstance().logoutDelay(mDevice);
                canAdd = true;
            }
            // the last finishing task closes the wait dialog and the screen
            synchronized (mLock)
            {
                // Every task but the last lowers the count; the one that finds it at 1 posts the
                // closing work, whatever its own login result. With three tasks, the first two
                // finishers take it from 3 to 2 to 1 and the third posts.
                if (taskCount > 1)
                {
                    --taskCount;
                }
                else {
                    // Dismissing the dialog, the toast and finish must run on the UI thread, hence
                    // the post through mHandler.
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            waitDialog.dismiss();
                            Toast toast = Toast.makeText(ScanResultActivity.this,getResources().getString(R.string.kAddSucceed), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            finish();
                        }
                    });
                }
            }
            System.out.println(mDevice.getName() + " executed OK!");


        }
    }
}

/*
 * Shows one local device's connection settings in a form and lets the user add, view, edit and
 * save it, then start live view of its channels. The intent's action code picks the starting mode.
 * updateComponentsContent then acts as the dispatcher: it fills the fields, toggles editability,
 * and sets the title and right-button icon from mActionType and mUIState. Saving reads the form
 * into a temporary LocalDevice, validates it, and copies it into the shared static mGlobleDevice.
 * It then hands that device to an AsyncTask that adds it if new, logs in again and returns the
 * form to view mode. Live view copies up to sixteen enabled channels into the memory channel
 * manager before opening the root screen.
 */
package com.ixnomex.dinox.ui.control.devices;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.base.StringUtil;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.localdevice.LocalDeviceBusiness;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.MemoryChannel;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.manager.memoryChannel.MemoryChannelManager;
import com.ixnomex.dinox.ui.component.ClearEditText;
import com.ixnomex.dinox.ui.control.main.BaseActivity;
import com.ixnomex.dinox.ui.control.main.RootActivity;
import com.ixnomex.dinox.ui.control.util.MaxLengthWatcher;
import com.ixnomex.dinox.ui.control.util.WidgetHelper;

import java.util.ArrayList;
import java.util.List;

public class LocalDeviceInfoActivity extends BaseActivity{

    // 用于修改设备时传递设备的全局变量
    public static LocalDevice mGlobleDevice;

    /**
     * Read from the intent in onCreate, where a missing extra means add. The right button later
     * moves it to edit or save, and updateTitle picks the title from it.
     */
    private int mActionType = DeviceConstant.DEVICE_ACTION_VIEW; //操作类型: 0 添加, 1 查看, 2 编辑, 3 保存

    /**
     * Decides what the right button does next: in edit state a tap saves, and in view state it
     * switches to edit. updateRightBtnBg picks the button icon from it.
     */
    private int mUIState = DeviceConstant.STATE_VIEW; //0: view mode  1 edit mode

    private View.OnClickListener onClickListener;

    /**
     * Display label for the only registration type; getDeviceInfoFromUI maps this label back to
     * REG_MODE_IP_DOMAIN.
     */
    private final String DEVREG_REG_TYPE = "IP/Domain";

    private ClearEditText mDeviceNameEditText;
    private ImageView mDeviceNameLine;

    private LinearLayout mRegTypeLayout;
    private TextView mRegTypeTextView;
    private ImageView mRegTypeArrow;
    private ImageView mRegTypeLine;

    /**
     * IP/Domain
     */
    private TableRow mIpDomainAddressRow;
    private TextView mIpDomainAddressTextView;
    private ClearEditText mIpDomainAddressEditText;
    private ImageView mIpDomainAddressLine;

    private TableRow mDDNSAddressRow;

    private TableRow mDDNSMarkerRow;

    private TableRow mIpDomainPortRow;
    private TextView mIpDomainTextView;
    private ClearEditText mIpDomainPortEditText;
    private ImageView mIpDomainPortLine;

    private ClearEditText mUserNameEditText;
    private ImageView mUserNameLine;

    private ClearEditText mPasswordEditText;
    private ImageView mPasswordLine;

    private ClearEditText mChannelCountEditText;

    private ClearEditText mLoginErrorEditText;

    private Button mStartLiveButton;

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_info_activity);
        Intent intent = getIntent();
        if (intent != null) {
            // A launch without the extra is treated as adding a new device; with no intent at all
            // the field keeps its view default.
            mActionType = intent.getIntExtra("device_action_key", DeviceConstant.DEVICE_ACTION_ADD);
        }
        // Order matters: views must be looked up before listeners are attached and before
        // updateComponentsContent writes into them.
        findViews();
        setListener();
        updateComponentsContent();
    }

    private void findViews(){
        mLeftBtn.setBackgroundResource(R.drawable.back_selector);
        mLeftBtn.setFocusable(true);
        mLeftBtn.requestFocus();

        //device name
        mDeviceNameEditText = (ClearEditText)findViewById(R.id.deviceedit_devicename_editview);
        // Each MaxLengthWatcher gets its own field and a limit from DeviceConstant, checked on
        // every text change.
        mDeviceNameEditText.addTextChangedListener(new MaxLengthWatcher(DeviceConstant.DEVICE_NAME_MAX, mDeviceNameEditText));

        mDeviceNameLine = (ImageView)findViewById(R.id.deviceedit_devicename_line);

        // register type
        mRegTypeLayout = (LinearLayout)findViewById(R.id.deviceedit_deviceregtype_layout);
        // The registration type row is kept inert: it is disabled here, setEditTextEnable always
        // disables its text, and setListener attaches no click listener to it, so IP/Domain stays
        // the only choice.
        mRegTypeLayout.setClickable(false);
        mRegTypeLayout.setEnabled(false);

        mRegTypeTextView = (TextView)findViewById(R.id.deviceedit_deviceregtype_textview);
        mRegTypeTextView.setEnabled(false);

        mRegTypeLine = (ImageView)findViewById(R.id.deviceedit_deviceregtype_line);

        mRegTypeArrow = (ImageView)findViewById(R.id.deviceedit_deviceregtype_arrow);
        //默认不显示注册的设置
        mRegTypeArrow.setVisibility(View.GONE);

        // IP/Domain register address row
        mIpDomainAddressRow = (TableRow) findViewById(R.id.deviceedit_ipdomain_address_row);

        mIpDomainAddressTextView = (TextView) findViewById(R.id.deviceedit_ipdomain_address_textview);

        mIpDomainAddressEditText = (ClearEditText)findViewById(R.id.deviceedit_ipdomain_address_editview);
        mIpDomainAddressEditText.addTextChangedListener(new MaxLengthWatcher(DeviceConstant.DEVICE_ADDR_MAX, mIpDomainAddressEditText));

        mIpDomainAddressLine = (ImageView) findViewById(R.id.deviceedit_ipdomain_address_line);

        mDDNSAddressRow = (TableRow) findViewById(R.id.deviceedit_ddns_address_row);
        // DDNS rows start hidden; only showDDNSMode and showIPServer make them visible.
        mDDNSAddressRow.setVisibility(View.GONE);

        mDDNSMarkerRow = (TableRow) findViewById(R.id.deviceedit_ddns_marker_row);
        mDDNSMarkerRow.setVisibility(View.GONE);

        // IP/Domain register port row
        mIpDomainPortRow = (TableRow) findViewById(R.id.deviceedit_ipdomain_port_row);

        mIpDomainTextView = (TextView) findViewById(R.id.deviceedit_ipdomain_port_textview);

        mIpDomainPortEditText = (ClearEditText)findViewById(R.id.deviceedit_ipdomain_port_editview);

        mIpDomainPortLine = (ImageView) findViewById(R.id.deviceedit_ipdomain_port_line);

        // username
        mUserNameEditText = (ClearEditText)findViewById(R.id.deviceedit_username_editview);
        mUserNameEditText.setText("");
        mUserNameEditText.addTextChangedListener(new MaxLengthWatcher(DeviceConstant.DEVICE_USERNAME_MAX, mUserNameEditText));

        mUserNameLine = (ImageView)findViewById(R.id.deviceedit_username_line);

        // password
        mPasswordEditText = (ClearEditText)findViewById(R.id.deviceedit_password_editview);
        mPasswordEditText.setText("");
        mPasswordEditText.addTextChangedListener(new MaxLengthWatcher(DeviceConstant.DEVICE_PASSWORD_MAX, mPasswordEditText));

        mPasswordLine = (ImageView)findViewById(R.id.deviceedit_password_line);

        mChannelCountEditText = (ClearEditText)findViewById(R.id.deviceedit_channel_count_editview);

        mLoginErrorEditText = (ClearEditText)findViewById(R.id.deviceedit_channel_error_editview);

        mStartLiveButton = (Button)findViewById(R.id.deviceedit_startlive_button);
    }

    private void setListener(){
        onClickListener = new View.OnClickListener() { //监听
            @Override
            public void onClick(View v){
                if(v == mLeftBtn) {//返回
                    finish();
                }else if(v == mRightBtn) { //右边按钮
                    // The same button has two roles, chosen by the UI state rather than the action
                    // type.
                    if(mUIState == DeviceConstant.STATE_EDIT) {//保存
                        mActionType = DeviceConstant.DEVICE_ACTION_SAVE;
                        updateComponentsContent();
                    }else if(mUIState == DeviceConstant.STATE_VIEW) {//编辑
                        mActionType = DeviceConstant.DEVICE_ACTION_EDIT;
                        updateComponentsContent();
                    }
                }else if(v == mRegTypeLayout){ //registe type
                    hideInputMethod(mRegTypeTextView);

                    String regTypeStr = mRegTypeTextView.getText().toString();

                    if(DEVREG_REG_TYPE.equals(regTypeStr)){
                    }
                }else if(v == mStartLiveButton) { //开始预览
                    startRealplay();
                }
            }
        };

        // Only these three views get the shared listener.
        mLeftBtn.setOnClickListener(onClickListener);
        mRightBtn.setOnClickListener(onClickListener);
        mStartLiveButton.setOnClickListener(onClickListener);

        // 端口号输入超出范围
        mIpDomainPortEditText.addTextChangedListener(new TextWatcher() {
            // Cleared just before the watcher rewrites the field itself, so the afterTextChanged
            // call caused by that rewrite is skipped and the flag is set back.
            private boolean run = true;
            private String prePort;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot of the text before each edit, used to roll back an out-of-range value.
                prePort = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!run){
                    run = true;
                    return;
                }
                try{
                    // Example: the field shows 6553 and the user types 9, giving 65539. That
                    // exceeds 65535, so the text goes back to 6553 with the cursor at the end, and
                    // a lone 0 is rolled back the same way. Empty or non-numeric text makes
                    // valueOf throw; the exception is swallowed and the text is left as typed. An
                    // empty port is rejected later, at save time, as 0.
                    int port = Integer.valueOf(s.toString());
                    if(port == 0 | port > 65535) {
                        run = false;
                        mIpDomainPortEditText.setText(prePort);
                        mIpDomainPortEditText.setSelection(mIpDomainPortEditText.length());
                    }
                }catch(Exception e){

                }
            }
        });
    }

    //开始预览
    private void startRealplay(){
        // Builds the play list from the shared device's enabled channels. The running index is
        // both the stop counter and the slot number stored in each MemoryChannel.
        ArrayList<MemoryChannel> channelList = new ArrayList<MemoryChannel>();
        List<LocalChannel> allChannelList = mGlobleDevice.getEnableChannelListWithClone();
        int index = 0;

        for(LocalChannel localChannel: allChannelList){
            // At most sixteen channels are passed on: a device with 20 enabled channels yields
            // slots 0 to 15, and the last four are dropped.
            if(index == 16) {
                break;
            }
            MemoryChannel memoryChannel = new MemoryChannel(DeviceConstant.DEVICE_TYPE_LOCAL, localChannel.getDeviceDBId(), null, localChannel.getChannelType(), localChannel.getChannelNo(), index);
            channelList.add(memoryChannel);
            ++index;
        }
        // Channels are stored in the manager first, then RootActivity is launched with the
        // start_play_type extra set.
        MemoryChannelManager.getInstance().setChannel(channelList);

        Intent i = new Intent();
        i.setClass(this, RootActivity.class);
        i.putExtra("start_play_type", "deviceinfo_start_realplay");
        startActivity(i);
    }

    private void hideInputMethod(View v){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide request is made only while the input method is active; the given view supplies
        // the window token.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void updateComponentsContent(){
        // Hidden first so every branch starts from the same state. The save branch leaves it
        // hidden until the save task finishes.
        mStartLiveButton.setVisibility(View.GONE);
        switch( mActionType ) {
            case DeviceConstant.DEVICE_ACTION_ADD: //新添加设备处理
                // Add mode fills in default values and opens the form for editing.
                mUIState = DeviceConstant.STATE_EDIT;
                updateAddDeviceComponents();
                setEditTextEnable(true);
                mStartLiveButton.setVisibility(View.GONE);
                updateTitleBar();
                break;
            case DeviceConstant.DEVICE_ACTION_VIEW: //只显示文本，无法编辑
                mUIState = DeviceConstant.STATE_VIEW;//设备列表中，得到传递过来的设备，显示设备里面的内容。
                updateDeviceAddedComponents();
                setEditTextEnable(false);
                mStartLiveButton.setVisibility(View.VISIBLE);
                updateTitleBar();
                break;
            case DeviceConstant.DEVICE_ACTION_EDIT: // 右边编辑按钮点击处理  可以编辑文本
                // Edit keeps the values already on screen and only unlocks the fields.
                mUIState = DeviceConstant.STATE_EDIT;
                setEditTextEnable(true);
                mStartLiveButton.setVisibility(View.GONE);
                updateTitleBar();
                break;
            // Save does not change mUIState here. On a validation failure the form stays in edit
            // state, so the right button still means save; once SaveDeviceAsyncTask finishes, it
            // switches back to view.
            case DeviceConstant.DEVICE_ACTION_SAVE: //右点击按钮，保存设备
                // 保存编辑后的设备处理
                saveDeviceAction();
                break;
        }
    }

    private void saveDeviceAction(){
        // The keyboard is hidden first, using the right button's window token.
        hideInputMethod(mRightBtn);

        //拷贝一份改动的设备
        LocalDevice tempDevice = new LocalDevice();
        //把从界面编辑的得到的设备。
        getDeviceInfoFromUI(tempDevice);//从UI上获得设备信息
        // The form is read into a fresh LocalDevice, so the shared device is untouched until
        // validation passes.
        LocalDevice changedDevice = tempDevice; // 拷贝改编过的设备

        // An empty port field is read as 0 and stops the save here with a toast. The port watcher
        // rolls back a typed 0 but does not block clearing the field.
        if(0 == changedDevice.getPort()){
            WidgetHelper.showToast(this, getString(R.string.kErrorDevicePortNull));
            return;
        }

        boolean isAdd = false;
        // A stored id of 0 marks a device not yet in the database, so the save adds it. Otherwise
        // the existing id is carried onto the edited copy before the checks.
        if( 0 == mGlobleDevice.getDBId()) {
            isAdd = true;
        }else{
            isAdd = false;
            changedDevice.setDBId(mGlobleDevice.getDBId());
        }

        // check device name and register info has been used
        boolean isValid = LocalDeviceManager.getInstance().isDeviceCanAdd(changedDevice);
        // isDeviceCanAdd checks whether the name and registration info are already in use. On
        // failure the manager's last error is shown and nothing is written.
        if(!isValid){
            WidgetHelper.showErrorInfoToast(this, ErrorsManager.getInstance().getLastError());
            return;
        }

        // Only after validation are the edited fields copied into mGlobleDevice and stored through
        // updateDevice. This happens before the background task starts, for a new device as well.
        copyUIDeviceInfo(changedDevice, mGlobleDevice);

        SaveDeviceAsyncTask saveTask = new SaveDeviceAsyncTask(this, mGlobleDevice, isAdd);
        // The two nulls fill the Void varargs; the task runs the add and login off the UI thread.
        saveTask.execute(null, null);
    }

    /**
     * Runs the add and re-login off the UI thread behind a wait dialog, then returns the form to
     * view mode whatever the outcome. As an inner class it updates the activity's views and state
     * in onPostExecute.
     */
    class SaveDeviceAsyncTask extends AsyncTask<Void, Void, Boolean>{

        private Context ctx;
        private LocalDevice device;
        private Dialog waitDialog;
        private boolean isAdd;
        /**
         * Last error copied from ErrorsManager on the worker thread, then read in onPostExecute
         * for the toast.
         */
        private int errorCode;

        SaveDeviceAsyncTask(Context ctx, LocalDevice device, boolean isAdd){
            this.ctx = ctx;
            this.device = device;
            this.isAdd = isAdd;
        }

        @Override
        protected void onPreExecute(){
            // The wait dialog is created on the UI thread before doInBackground and dismissed in
            // onPostExecute.
            waitDialog = WidgetHelper.showWaitDialog(ctx, false, false);
        }

        @Override
        protected Boolean doInBackground(Void... voids){

            if( isAdd ){
                boolean succAdd = LocalDeviceManager.getInstance().addDevice(device);
                if(! succAdd) {
                    // When the add fails, no login is attempted. The add's error is read here on
                    // the worker thread, where the manager set it.
                    errorCode = ErrorsManager.getInstance().getLastError();
                    return false;
                }
            }

            // Any existing session is dropped immediately before the login attempt with the
            // updated device.
            LocalDeviceBusiness.getInstance().logoutImmediately(device);
            boolean isLogin = LocalDeviceBusiness.getInstance().login(device);

                // On a successful login, a delayed logout is scheduled and a channel name refresh
                // is requested. On failure, the manager's last error is kept for the toast.
                if(isLogin){
                    //every times edit device, will logout
                    LocalDeviceBusiness.getInstance().logoutDelay(device);
                    LocalDeviceBusiness.getInstance().requestToUpdateChannelNameBG(device);
                }else{
                    errorCode = ErrorsManager.getInstance().getLastError();
                }
            // Once the add has succeeded, or no add was needed, the login result alone decides the
            // outcome.
            return isLogin;
        }

        @Override
        protected void onPostExecute(Boolean result){
            waitDialog.dismiss();
            // The form goes back to view state on success and failure alike. mActionType stays at
            // save, which updateTitle shows with the device info title.
            mUIState = DeviceConstant.STATE_VIEW;
            setEditTextEnable(false);
            updateTitleBar();
            // just display channel count
            mChannelCountEditText.setText(""+device.getEnableChannelListSize());
            // Start-live is offered again even after a failed login.
            mStartLiveButton.setVisibility(View.VISIBLE);
            if(result){
                // After a good login, a device still using the default user name and password gets
                // a warning toast.
                if(isDefaultUserAndPassword(device.getUserName(), device.getPassword())){
                    WidgetHelper.showToast(LocalDeviceInfoActivity.this, getString(R.string.kDefaultPasswordWarning));
                }
            }else{
                WidgetHelper.showErrorInfoToast(ctx, errorCode);
            }
        }
    }

    /**
     * Copies the form's settings into the target and saves the target through the manager.
     * nameChanged is taken before the name is overwritten, since afterwards the two names would
     * always match. On the save path the source's DDNS address and marker were never set from the
     * form, so they carry whatever a new LocalDevice holds.
     */
    public void copyUIDeviceInfo(LocalDevice srcDevice, LocalDevice desDevice) {
        boolean nameChanged = !srcDevice.getName().equals(desDevice.getName());
        desDevice.setName(srcDevice.getName());
        desDevice.setRegMode(srcDevice.getRegMode());
        desDevice.setIpDomainAddress(srcDevice.getIpDomainAddress());
        desDevice.setDDNSAddress(srcDevice.getDDNSAddress());
        desDevice.setDDNSMarker(srcDevice.getDDNSMarker());
        desDevice.setPort(srcDevice.getPort());
        desDevice.setDDNSPort(srcDevice.getDDNSPort());
        desDevice.setUserName(srcDevice.getUserName());
        desDevice.setPassword(srcDevice.getPassword());

        LocalDeviceManager.getInstance().updateDevice(desDevice, nameChanged);
    }

    // 登录密码是默认密码
    private boolean isDefaultUserAndPassword(String username, String password){
        // Compares against the fixed default pair; both values must match exactly, and a null user
        // name or password gives false.
        boolean isDefaultPassword = false;
        String DLA_USER = "admin";
        String DLA_PASS = "12345";

        if(DLA_USER.equals(username) && DLA_PASS.equals(password)){
            isDefaultPassword = true;
        }
        return isDefaultPassword;
    }

    private void updateTitleBar() {
        // The title follows mActionType, while the right-button icon follows mUIState.
        updateTitle();
        updateRightBtnBg();
    }

    private void updateAddDeviceComponents(){
        //动态生成设备名字
        String deviceNameString = "";
        // Picks the first Demo name not used by any existing device, trying as many candidates as
        // there are devices plus one. Example: with two devices holding the first and second
        // candidate names, the third candidate is chosen. If every candidate is taken, the name
        // stays empty. The device list is fetched again for each candidate.
        for(int i = 0; i < (LocalDeviceManager.getInstance().deviceSize() + 1); ++i){
            String tmpName = "Demo " + StringUtil.formartCount(i + 1);

            boolean isExist = false;
            List<LocalDevice> deviceList = LocalDeviceManager.getInstance().getAllDeviceWithClone();

            for(LocalDevice localDevice: deviceList){
                if(tmpName.equals(localDevice.getName())){
                    isExist = true;
                    break;
                }
            }

            if(isExist){
                continue;
            }else{
                deviceNameString = tmpName;
                break;
            }
        }

        // Only the registration mode comes from the last saved preference. Address, credentials
        // and channel count start empty or zero, and the port starts at DEFAULT_PORT_IP_DOMAIN.
        int regType = ConfigurePreference.getInstance().getLastRegMode();
        int channelCount = 0;
        String strIpDomainAddress = "";
        int ipDomainPort = DeviceConstant.DEFAULT_PORT_IP_DOMAIN;
        String strUserName = "";
        String strPassword = "";

        mDeviceNameEditText.setText(deviceNameString);
        // The type label is always IP/Domain, whatever mode the preference holds.
        mRegTypeTextView.setText(DEVREG_REG_TYPE);
        mIpDomainAddressEditText.setText(strIpDomainAddress);
        mIpDomainPortEditText.setText(""+ipDomainPort);
        mUserNameEditText.setText(strUserName);
        mPasswordEditText.setText(strPassword);
        // just display channel count
        mChannelCountEditText.setText(""+channelCount);

        updateDeviceInfoItemUI(regType);
    }

    private void updateDeviceInfoItemUI(int regType) {
        // Text update runs first, then row visibility; updateTextCompoents has an empty body, so
        // showComponents does all the visible work.
        updateTextCompoents(regType);
        showComponents(regType);
    }

    private void updateDeviceAddedComponents(){
        //以前添加过的设备
        LocalDevice oneDevice = mGlobleDevice;

        String strDeviceName = oneDevice.getName();
        int regType = oneDevice.getRegMode();
        String strIpDomainAddress = oneDevice.getIpDomainAddress();
        String strDdnsAddress = oneDevice.getDDNSAddress();
        String strMarker = oneDevice.getDDNSMarker();
        int ipServerPort = oneDevice.getPort();
        String strUserName = oneDevice.getUserName();
        String strPassword = oneDevice.getPassword();
        int channelCount = oneDevice.getEnableChannelListWithClone().size();

        mDeviceNameEditText.setText(strDeviceName);
        // The label is fixed to IP/Domain, while the rows follow the device's stored mode.
        mRegTypeTextView.setText(DEVREG_REG_TYPE);
        mIpDomainAddressEditText.setText(strIpDomainAddress);
        mIpDomainPortEditText.setText("" + ipServerPort);
        mUserNameEditText.setText(strUserName);
        mPasswordEditText.setText(strPassword);
        // just display channel count
        mChannelCountEditText.setText(""+channelCount);

        updateDeviceInfoItemUI(regType);
    }

    /**
     * Maps a mode to its label; any mode other than IP/Domain gives an empty string.
     */
    protected String getRegisterString(int regType){
        String registerContentStr = "";
        switch(regType){
            case DeviceConstant.REG_MODE_IP_DOMAIN: {
                registerContentStr = "IP/Domain";
            }
            break;
            default:
            break;
        }
        return registerContentStr;
    }

    private String getDDNSAddressString(int port){
        return "";
    }

    protected void showComponents(int regType){

        // Only IP/Domain changes visibility. Any other mode leaves the rows as they were, which
        // after findViews means both DDNS rows stay hidden.
        switch( regType ) {
            case DeviceConstant.REG_MODE_IP_DOMAIN: {
                showIPDomainMode();
            }
            break;
            default:
            break;
        }
    }

    protected void updateTextCompoents(int regType ) {
    }

    /**
     * Shows the address and port rows with their divider lines and hides both DDNS rows.
     */
    private void showIPDomainMode(){
        mIpDomainAddressRow.setVisibility(View.VISIBLE);
        mIpDomainAddressLine.setVisibility(View.VISIBLE);
        mIpDomainPortRow.setVisibility(View.VISIBLE);
        mIpDomainPortLine.setVisibility(View.VISIBLE);
        mDDNSAddressRow.setVisibility(View.GONE);
        mDDNSMarkerRow.setVisibility(View.GONE);
    }

    /**
     * The reverse of showIPDomainMode: DDNS rows are shown, and the address and port rows and
     * their lines are hidden.
     */
    private void showDDNSMode(){
        mDDNSAddressRow.setVisibility(View.VISIBLE);
        mDDNSMarkerRow.setVisibility(View.VISIBLE);

        mIpDomainAddressRow.setVisibility(View.GONE);
        mIpDomainAddressLine.setVisibility(View.GONE);
        mIpDomainPortRow.setVisibility(View.GONE);
        mIpDomainPortLine.setVisibility(View.GONE);
    }

    /**
     * Applies the same visibility as showDDNSMode.
     */
    private void showIPServer(){
        mDDNSAddressRow.setVisibility(View.VISIBLE);
        mDDNSMarkerRow.setVisibility(View.VISIBLE);

        mIpDomainAddressRow.setVisibility(View.GONE);
        mIpDomainAddressLine.setVisibility(View.GONE);
        mIpDomainPortRow.setVisibility(View.GONE);
        mIpDomainPortLine.setVisibility(View.GONE);
    }

    private void updateRightBtnBg(){
        // In view state the button shows the edit icon, in edit state the save icon; any other
        // value leaves it unchanged.
        switch( mUIState ) {
            case DeviceConstant.STATE_VIEW:{
                mRightBtn.setBackgroundResource(R.drawable.device_edit_s);
            }
            break;
            case DeviceConstant.STATE_EDIT:{
                mRightBtn.setBackgroundResource(R.drawable.device_save_s);
            }
            break;
        }
    }

    private void updateTitle(){
        // Save shares the device info title with view, matching the view state that the save task
        // returns to.
        switch( mActionType ){
            case DeviceConstant.DEVICE_ACTION_ADD:
                mTitleTv.setText(R.string.kAddDevice);
                break;
            case DeviceConstant.DEVICE_ACTION_VIEW:
            case DeviceConstant.DEVICE_ACTION_SAVE:
                mTitleTv.setText(R.string.kDeviceInfo);
                break;
            case DeviceConstant.DEVICE_ACTION_EDIT:
                mTitleTv.setText(R.string.kEditDevice);
                break;
        }
    }

    private void setEditTextEnable(boolean enabled){
        // The registration type text stays disabled in both modes; the channel count and error
        // fields are not changed here.
        mDeviceNameEditText.setEnabled(enabled);
        mRegTypeTextView.setEnabled(false);
        mIpDomainAddressEditText.setEnabled(enabled);
        mIpDomainPortEditText.setEnabled(enabled);
        mUserNameEditText.setEnabled(enabled);
        mPasswordEditText.setEnabled(enabled);
    }

    private void getDeviceInfoFromUI(LocalDevice device){
        // A null device is ignored.
        if(device != null){
            String deviceName = mDeviceNameEditText.getText().toString();

            int regType;
            String regTypeStr = mRegTypeTextView.getText().toString();
            // Both branches give IP/Domain, so the label text cannot change the stored mode.
            if(DEVREG_REG_TYPE.equals(regTypeStr)){
                regType = DeviceConstant.REG_MODE_IP_DOMAIN;
            }else{
                regType = DeviceConstant.REG_MODE_IP_DOMAIN;
            }

            String ipdomainAddress = mIpDomainAddressEditText.getText().toString();

            String ipDomainportStr = mIpDomainPortEditText.getText().toString();
            int ipDomainPort = 0;
            // An empty port becomes 0, which saveDeviceAction rejects; non-empty text goes through
            // Integer.valueOf.
            if(TextUtils.isEmpty(ipDomainportStr)){
                ipDomainPort = 0;
            }else{
                ipDomainPort = Integer.valueOf(ipDomainportStr);
            }
            // The DDNS port is always stored as 80; no DDNS value is read from the form.
            int ddnsPort = 80;

            String userName = mUserNameEditText.getText().toString();
            String password = mPasswordEditText.getText().toString();


            device.setName(deviceName);
            device.setRegMode(regType);
            device.setIpDomainAddress(ipdomainAddress);
            device.setPort(ipDomainPort);
            device.setDDNSPort(ddnsPort);

            device.setUserName(userName);
            device.setPassword(password);
            // Every device built here is marked as local.
            device.setDeviceType(DeviceConstant.DEVICE_TYPE_LOCAL);
        }
    }
}

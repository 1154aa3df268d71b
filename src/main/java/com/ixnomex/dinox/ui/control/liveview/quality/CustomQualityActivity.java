/*
 * Lets the user edit the compression settings of one device channel (stream type, resolution,
 * frame rate and bitrate) in a popup, then hands the chosen settings back to the caller as an
 * activity result. On creation it reads the device and channel ids from the intent, looks up the
 * channel, copies its current settings into one ShowChannelCompress per stream, and renders the
 * copy for the channel's current stream. Each tap on a list child updates the copy for the stream
 * being edited (mWitchSteamType) and rebuilds the four groups in mListData from the channel's
 * ability lists. Confirming through the dialog returns the edited copy plus whether the stream
 * type differs from the channel's. The back key and taps outside the content return the result
 * code with no data. A mask view from MenuControl is shown in onStart and hidden in onPause and
 * finish.
 */
package com.ixnomex.dinox.ui.control.liveview.quality;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CActivityManager;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.constant.LiveViewConstant;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.channel.ChannelAbility;
import com.ixnomex.dinox.entity.channel.ChannelCompress;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.ui.control.main.MenuControl;
import com.mobile.streamconfig.Bitrate;
import com.mobile.streamconfig.FrameRate;
import com.mobile.streamconfig.Resolution;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup screen for choosing the stream type, resolution, frame rate and bitrate of one channel.
 * Edits are kept per stream in mShowCompressArray and returned to the caller through
 * setResult(CUSTOM_QUALITY_RESULT_CODE, ...).
 */
public class CustomQualityActivity extends Activity{
    
    private ExpandableListView mCustomListView;
    private QualityExpandableListAdapter mAdapter;
    /**
     * Index 0 holds the main-stream settings and index 1 the substream settings. Index 1 is filled
     * only when the channel's ability reports substream support. Edits to one stream stay here
     * while the user switches to the other stream and back.
     */
    private ShowChannelCompress[] mShowCompressArray = new ShowChannelCompress[2];
    /**
     * Holds the four groups in a fixed order: stream type, resolution, frame rate, bitrate.
     * mAdapter is built over this same list object, so it is cleared and refilled in place, never
     * replaced.
     */
    private List<QualityGroupInfo> mListData = new ArrayList<QualityGroupInfo>();
    private RelativeLayout mCustomQualityLayout;
    private TextView mConfirmBotton;
    private LocalChannel mCurChannel;
    private AlertDialog mAlertDialog;
    /**
     * Stream currently being edited. Only DeviceConstant.SUBSTREAM selects index 1 of
     * mShowCompressArray; any other value selects index 0. It starts as the channel's stream type
     * and changes when the user picks a stream child.
     */
    private int mWitchSteamType;
    private View mMainLayout;
    private RelativeLayout mTopLayout;
    private View mRightLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init runs before this activity registers with CActivityManager; onDestroy removes the
        // registration.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quality_custom_pop_frame);
        init();
        CActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onStart() {
        // MenuControl.mMaskLayout is a static view outside this activity. It is tinted and shown
        // while the popup is in the foreground, and hidden again in onPause and finish.
        MenuControl.mMaskLayout.setBackgroundColor(getResources()
                .getColor(R.color.mask_bg));
        MenuControl.mMaskLayout.setVisibility(View.VISIBLE);
        super.onStart();
    }
    
    /**
     * Load the channel from the intent extras and build the list
     */
    private void init(){
        mMainLayout = findViewById(R.id.main_layout);
        mCustomQualityLayout = (RelativeLayout) findViewById(R.id.custom_quality_layout);
        // The popup is sized before the extras are checked, so it is laid out even when the extras
        // are missing and the list stays empty.
        initLayoutParams();
        long deviceID = getIntent().getLongExtra("device_db_id", -1);
        int channelNo = getIntent().getIntExtra("channel_id", -1);
        int channelType = getIntent().getIntExtra("channel_type", -1);
        // Each extra defaults to -1, so any missing extra ends init here. The list, listeners and
        // confirm dialog are then never set up.
        if(deviceID < 0 || channelNo < 0 || channelType < 0){
            return;
        }
        LocalDevice curDevice = LocalDeviceManager.getInstance().queryDeviceWithDeviceDBId(deviceID);
        // queryChannel takes the channel type first and the channel number second.
        mCurChannel = curDevice.queryChannel(channelType,channelNo);
        if(mCurChannel != null){
            initLayout();
            initListeners();
            // initCompresss must run before updateListInfo, because updateListInfo reads the
            // copies it stores in mShowCompressArray.
            initCompresss();
            mWitchSteamType = mCurChannel.getStreamType();
            // Example: a channel currently on DeviceConstant.SUBSTREAM opens showing
            // mShowCompressArray[1]; a channel on any other stream type opens showing index 0.
            ShowChannelCompress compress = DeviceConstant.SUBSTREAM == mWitchSteamType ? 
                                                        mShowCompressArray[1] : mShowCompressArray[0];
            updateListInfo(compress);
        }
    }

    /**
     * Copies the channel's current settings for each stream (resolution, frame rate and bitrate
     * indices, plus the bitrate name) into ShowChannelCompress objects. List taps change only
     * these copies, never the channel's ChannelCompress.
     */
    private void initCompresss() {
        ChannelCompress compress = mCurChannel.getChannelCompress();
        ShowChannelCompress c = new ShowChannelCompress();
        c.setStreamType(DeviceConstant.MAINSTREAM);
        c.setResolutionIndex(compress.getResolution(DeviceConstant.MAINSTREAM).getIndex());
        c.setFrameRateIndex(compress.getFrameRate(DeviceConstant.MAINSTREAM).getIndex());
        c.setBitrateIndex(compress.getBitrate(DeviceConstant.MAINSTREAM).getIndex());
        // The bitrate name is stored next to its index because createListData shows this name when
        // the index matches none of the bitrates listed for the selected resolution.
        c.setBitrateName(compress.getBitrate(DeviceConstant.MAINSTREAM).getName());
        
        mShowCompressArray[0] =  c;
        
        // Without substream support, index 1 stays unset and the stream group offers only the main
        // stream.
        if(mCurChannel.getChannelAbility().isSupportSubStream()) {
            ShowChannelCompress c1 = new ShowChannelCompress();
            c1.setStreamType(DeviceConstant.SUBSTREAM);
            c1.setResolutionIndex(compress.getResolution(DeviceConstant.SUBSTREAM).getIndex());
            c1.setFrameRateIndex(compress.getFrameRate(DeviceConstant.SUBSTREAM).getIndex());
            c1.setBitrateIndex(compress.getBitrate(DeviceConstant.SUBSTREAM).getIndex());
            c1.setBitrateName(compress.getBitrate(DeviceConstant.SUBSTREAM).getName());
            
            mShowCompressArray[1] = c1;
        }
    }

    /**
     * Built once from initLayout and shown by the confirm button. Its positive button is the only
     * path that puts settings into the result.
     */
    private void initAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setTitle(getResources().getString(R.string.kPrompt));  
        builder.setMessage(R.string.kCustomizeQuality);  
        
       
        builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {  

            public void onClick(DialogInterface dialog, 
                    int which) {
                mAlertDialog.cancel();
                int curStreamType = mCurChannel.getStreamType();
                ShowChannelCompress compress = DeviceConstant.SUBSTREAM == mWitchSteamType ? 
                                            mShowCompressArray[1] : mShowCompressArray[0];
                // Example: the channel is on the main stream and the user switches to the
                // substream and confirms. stream_type_changed is true and the returned settings
                // are mShowCompressArray[1]. Edits made to the other stream are not returned.
                boolean streamTypeChanged = mWitchSteamType != curStreamType ? true : false;
                Intent intent = new Intent();
                intent.putExtra("stream_type_changed", streamTypeChanged);
                intent.putExtra("show_channel_compress", compress);
                // The caller receives the same result code on every exit. Only this path adds the
                // intent extras.
                setResult(LiveViewConstant.CUSTOM_QUALITY_RESULT_CODE,intent);
                finish();
          }  
        });  
    
          builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {  
    
            public void onClick(DialogInterface dialog, int which) {  
                  dialog.cancel();
              }  
          });  
        
            builder.setNegativeButton(R.string.kCancel, null);  
        
        // The positive listener refers to mAlertDialog, so the field must be assigned here before
        // the dialog can be shown.
        mAlertDialog = builder.create();
        
    }

    /**
     * Initialize listeners
     */
    private void initListeners(){
        
        mCustomListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding one group collapses every other group, so at most one value list is
                // open at a time.
                for(int i = 0; i < mAdapter.getGroupCount(); i++){
                    if(groupPosition != i){
                        mCustomListView.collapseGroup(i);
                    }
                }
            }
        });
        mCustomListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                // The list is rebuilt inside this call. Returning false reports the click as not
                // consumed.
                customListChildClickAction(groupPosition, childPosition);
                return false;
            }
        });
        
        mConfirmBotton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.show();
            }
        });
        
        // Tapping the top or right area outside the content closes the popup with the result code
        // and no data, discarding the edits.
        mTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(LiveViewConstant.CUSTOM_QUALITY_RESULT_CODE);
                finish();
            }
        });
        
        mRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(LiveViewConstant.CUSTOM_QUALITY_RESULT_CODE);
                finish();
            }
        });
    }
    
    /**
     * Initialize layout
     */
    private void  initLayout(){
        mTopLayout = (RelativeLayout)findViewById(R.id.top_layout);
        mRightLayout = findViewById(R.id.right_layout);
        // The adapter wraps mListData while it is still empty. createListData fills the same list
        // later and then notifies the adapter.
        mAdapter = new QualityExpandableListAdapter(this, mListData);
        mCustomListView = (ExpandableListView)findViewById(R.id.quality_custom_expandablelistview);
        mCustomListView.setAdapter(mAdapter);
        mConfirmBotton = (TextView) findViewById(R.id.custom_quality_confirm_btn);
        // The dialog is created last, once the views exist, so it is ready before initListeners
        // wires the confirm button.
        initAlertDialog();
    }
    
    /**
     * Rebuilds all four groups for one stream from the channel's ability. Each group's children
     * are the allowed values, the child whose index matches the given index is marked selected,
     * and the group's value text shows that child's name. Frame rates and bitrates come from the
     * selected resolution, so choosing a different resolution changes which frame rates and
     * bitrates are offered. If the channel has no ability object, the list is left empty.
     */
    private void createListData(int streamType,int resolutionIndex,int framerateIndex,int 
                                                                bitrateIndex,String bitrateName) {
        // The list is cleared in place because mAdapter holds this same list object.
        mListData.clear();
        QualityGroupInfo sGroup = null,rGroup = null,fGroup = null,bGroup = null;
        ArrayList<QualityChildInfo> streamTypeChildList = new ArrayList<QualityChildInfo>();
        ChannelAbility channelAbility = mCurChannel.getChannelAbility();
        if(channelAbility != null){
            String mainStr = getString(R.string.kMainStream);
            // The main stream is the displayed selection unless the channel supports the substream
            // and the substream was requested.
            String selectName =  mainStr;
            QualityChildInfo main = new QualityChildInfo(QualityGroupInfo.QualityGroupTypeEnum.STREAM, DeviceConstant.MAINSTREAM, mainStr);
            streamTypeChildList.add(main);
            if(channelAbility.isSupportSubStream()){
                String subStr = getString(R.string.kSubStream);
                QualityChildInfo sub = new QualityChildInfo(QualityGroupInfo.QualityGroupTypeEnum.STREAM, DeviceConstant.SUBSTREAM, subStr);
                streamTypeChildList.add(sub);
                // Example: streamType SUBSTREAM on a channel with substream support selects the
                // substream child and shows kSubStream. On a channel without substream support,
                // the main stream is selected whatever streamType is.
                if(DeviceConstant.SUBSTREAM == streamType){
                    selectName =  subStr;
                    sub.setSelected(true);
                }else{
                    main.setSelected(true);
                }
            }else{
                main.setSelected(true);
            }
            String streamTypeStr = getString(R.string.kStreamType);
           sGroup = new QualityGroupInfo(streamTypeStr, 
                                                            selectName,QualityGroupInfo.QualityGroupTypeEnum.STREAM, 
                                                                streamTypeChildList);
            mListData.add(sGroup);
        
            ArrayList<QualityChildInfo> resolutionChildList = new ArrayList<QualityChildInfo>();
            String resolutionValueName = "";
            Resolution curResolution = null;
            // Each stream has its own resolution list: getSubResolution for the substream,
            // getMainResolution for any other stream type.
            if(DeviceConstant.SUBSTREAM == streamType){
                for (Resolution r : channelAbility.getSubResolution()) {
                    QualityChildInfo resolutionChild = 
                                new QualityChildInfo(QualityGroupInfo.QualityGroupTypeEnum.RESOLUTION, 
                                                                r.getIndex(), r.getName());
                    // The resolution whose index equals resolutionIndex becomes curResolution and
                    // supplies the group's text. If no entry matches, nothing is selected and the
                    // text stays empty.
                    if(r.getIndex() == resolutionIndex){
                        resolutionChild.setSelected(true);
                        resolutionValueName = r.getName();
                        curResolution = r;
                    }else{
                        resolutionChild.setSelected(false);
                    }
                    resolutionChildList.add(resolutionChild);
                }
            }else{
                for (Resolution r : channelAbility.getMainResolution()) {
                    QualityChildInfo resolutionChild = 
                            new QualityChildInfo(QualityGroupInfo.QualityGroupTypeEnum.RESOLUTION, 
                                                                        r.getIndex(), r.getName());
                    if(r.getIndex() == resolutionIndex){
                        resolutionChild.setSelected(true);
                        resolutionValueName = r.getName();
                        curResolution = r;
                    }else{
                        resolutionChild.setSelected(false);
                    }
                    resolutionChildList.add(resolutionChild);
                }
            }
            String resolutionStr = getString(R.string.kResolution);
          rGroup = new QualityGroupInfo(resolutionStr, 
                                                        resolutionValueName, QualityGroupInfo.QualityGroupTypeEnum.RESOLUTION, 
                                                                    resolutionChildList);
            mListData.add(rGroup);
            
            ArrayList<QualityChildInfo> frameChildList = new ArrayList<QualityChildInfo>();
            String frameValueName = "";
            // Frame rates are the ones listed under the selected resolution, whichever stream is
            // shown.
            if(DeviceConstant.SUBSTREAM == streamType){
                for (FrameRate f : curResolution.getFrameRates()) {
                    QualityChildInfo frameChild = 
                                    new QualityChildInfo(QualityGroupInfo.QualityGroupTypeEnum.FRAMERATE, 
                                                                        f.getIndex(), f.getName());
                    // Example: with framerateIndex 3, only the frame rate whose index is 3 is
                    // selected and its name becomes the group text. If no listed frame rate has
                    // index 3, the text stays empty.
                    if(f.getIndex() == framerateIndex){
                        frameChild.setSelected(true);
                        frameValueName = frameChild.getValueName();
                    }else{
                        frameChild.setSelected(false);
                    }
                    frameChildList.add(frameChild);
                }
            }else{
                for (FrameRate f : curResolution.getFrameRates()) {
                    QualityChildInfo frameChild = 
                                        new QualityChildInfo(QualityGroupInfo.QualityGroupTypeEnum.FRAMERATE, 
                                                                        f.getIndex(), f.getName());
                    if(f.getIndex() == framerateIndex){
                        frameChild.setSelected(true);
                        frameValueName = frameChild.getValueName();
                    }else{
                        frameChild.setSelected(false);
                    }
                    frameChildList.add(frameChild);
                }
            }
            String frameStr = getString(R.string.kFrameRate);
          fGroup = new QualityGroupInfo(frameStr, frameValueName, 
                                                        QualityGroupInfo.QualityGroupTypeEnum.FRAMERATE, frameChildList);
            mListData.add(fGroup);
            
            ArrayList<QualityChildInfo> bitChildList = new ArrayList<QualityChildInfo>();
            String bitValueName = "";
            if(DeviceConstant.SUBSTREAM == streamType){
                for (Bitrate b : curResolution.getBitrates()) {
                    QualityChildInfo bitChild = 
                                        new QualityChildInfo(QualityGroupInfo.QualityGroupTypeEnum.BITRATE, 
                                                                        b.getIndex(), b.getName());
                    if(b.getIndex() == bitrateIndex){
                        bitChild.setSelected(true);
                        bitValueName = bitChild.getValueName();
                    }else{
                        bitChild.setSelected(false);
                    }
                    bitChildList.add(bitChild);
                }
                // An unmatched bitrate is handled differently from an unmatched frame rate: the
                // group text falls back to bitrateName, copied from the channel. Example:
                // bitrateIndex 7 is not among the resolution's bitrates, so no child is selected
                // and the text shows the channel's bitrate name.
                bitValueName = "".equals(bitValueName) ? bitrateName : bitValueName;
            }else{
                for (Bitrate b : curResolution.getBitrates()) {
                    QualityChildInfo bitChild = 
                                        new QualityChildInfo(QualityGroupInfo.QualityGroupTypeEnum.BITRATE, 
                                                                        b.getIndex(), b.getName());
                    if(b.getIndex() == bitrateIndex){
                        bitChild.setSelected(true);
                        bitValueName = bitChild.getValueName();
                    }else{
                        bitChild.setSelected(false);
                    }
                    bitChildList.add(bitChild);
                }
                
                bitValueName = "".equals(bitValueName) ? bitrateName : bitValueName;
            }
            String bitStr = getString(R.string.kBitrate);
          bGroup = new QualityGroupInfo(bitStr, bitValueName, 
                                                        QualityGroupInfo.QualityGroupTypeEnum.BITRATE, bitChildList);
            mListData.add(bGroup);
            // The adapter is notified once, after all four groups have been added.
            mAdapter.notifyDataSetChanged();
            
            // Collapsing every group after a rebuild closes the group the user just picked from,
            // so the list returns to its summary view.
            for (int i = 0; i < mListData.size(); i++) {
                mCustomListView.collapseGroup(i);
            }
        }

    }
    
    /**
     * Picking a stream child switches which stored copy is shown, without changing either copy.
     * Picking a resolution, frame rate or bitrate child writes that child's index into the copy
     * for the current stream, then redraws. Example: on the main stream, picking a resolution
     * child with index 2 sets the resolution of mShowCompressArray[0] to 2. The frame rate and
     * bitrate groups are then rebuilt from that resolution. The earlier frame rate and bitrate
     * indices stay selected only if the new resolution lists them.
     */
    private void customListChildClickAction(int groupPosition, int childPosition) {
        QualityGroupInfo group = mListData.get(groupPosition);
        ShowChannelCompress compress;
        switch (group.getGroupType()) {
            case STREAM:
                QualityChildInfo child = group
                            .getChild().get(childPosition);
                // For stream children, the value index is the stream constant (MAINSTREAM or
                // SUBSTREAM) that createListData assigned.
                mWitchSteamType = child.getValueIndex();
                compress = DeviceConstant.SUBSTREAM == mWitchSteamType ? mShowCompressArray[1] : mShowCompressArray[0];
                updateListInfo(compress);              
                break;
            case RESOLUTION:
                child = mListData
                            .get(groupPosition).getChild()
                                .get(childPosition);
                int resolutionIndex = child.getValueIndex();
                if(DeviceConstant.SUBSTREAM == mWitchSteamType){
                    mShowCompressArray[1].setResolutionIndex(resolutionIndex);
                    compress = mShowCompressArray[1];
                }else{
                    mShowCompressArray[0].setResolutionIndex(resolutionIndex);
                    compress = mShowCompressArray[0];
                }
                updateListInfo(compress);
                break;
            case FRAMERATE:
                child = group.getChild()
                                                .get(childPosition);
                int framerateIndex = child.getValueIndex();
                if(DeviceConstant.SUBSTREAM == mWitchSteamType){
                    mShowCompressArray[1].setFrameRateIndex(framerateIndex);
                    compress = mShowCompressArray[1];
                }else{
                    mShowCompressArray[0].setFrameRateIndex(framerateIndex);
                    compress = mShowCompressArray[0];
                }
                updateListInfo(compress);      
                break;
            case BITRATE:
                child = group.getChild()
                                                .get(childPosition);
                int bitrateIndex = child.getValueIndex();
                if(DeviceConstant.SUBSTREAM == mWitchSteamType){
                    mShowCompressArray[1].setBitrateIndex(bitrateIndex);
                    compress = mShowCompressArray[1];
                }else{
                    mShowCompressArray[0].setBitrateIndex(bitrateIndex);
                    compress = mShowCompressArray[0];
                }
                updateListInfo(compress);

                break;
            default:
                break;
        }
    }
    
    private void updateListInfo(ShowChannelCompress compress){
        // The list follows the copy's own stream type. This matches mWitchSteamType because every
        // caller picks the copy by mWitchSteamType.
        createListData(compress.getStreamType(),
                                compress.getResolutionIndex(),
                                    compress.getFrameRateIndex(),
                                                compress.getBitrateIndex(),
                                                        compress.getBitrateName());
    }
    /**
     * Initialize layout parameters of the Main Layout
     */
    private void initLayoutParams(){
        // In landscape the popup goes fullscreen, and both the main layout's width and the
        // content's height are set to the display height. Example: on a 1920 by 1080 landscape
        // display, the main layout is 1080 wide and the content is 1080 high.
        ViewGroup.LayoutParams mainLayoutParams = mMainLayout.getLayoutParams();
        ViewGroup.LayoutParams contentLayoutParams = mCustomQualityLayout.getLayoutParams();
        if(CustomApplication.getInstance().getScreenInitControl().isLandScape()){
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mainLayoutParams.width = getResources().getDisplayMetrics().heightPixels;
            mainLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            contentLayoutParams.height = mainLayoutParams.width;
        }else{
            // In portrait the fullscreen flag is cleared, the main layout fills the screen, and
            // the content uses the fixed custom_quality_layout_height dimension.
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mainLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mainLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            contentLayoutParams.height = (int)getResources().getDimension(R.dimen.custom_quality_layout_height);
        }
        mMainLayout.setLayoutParams(mainLayoutParams);
    }
    

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        // The layout is recomputed on rotation. Orientation is read from CustomApplication's
        // screen control, not from newConfig.
        initLayoutParams();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back closes the popup with the result code and no data, the same as a tap outside the
        // content.
        setResult(LiveViewConstant.CUSTOM_QUALITY_RESULT_CODE);
        finish();
    }
    
    @Override
    protected void onPause() {
        // The mask is hidden and the activity finishes as soon as it leaves the foreground.
        // Calling super.finish here bypasses this class's finish override and its transition.
        MenuControl.mMaskLayout.setVisibility(View.GONE);
        super.finish();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration added in onCreate.
        CActivityManager.getInstance().removeActivity(this);
    }

    @Override
    public void finish() {
        // The shared mask is hidden before finishing. The exit animation is chosen from the
        // current orientation right after super.finish.
        MenuControl.mMaskLayout.setVisibility(View.GONE);
        super.finish();
        if(CustomApplication.getInstance().getScreenInitControl().isLandScape()){
            //Add window animation effects
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }else{
            //Add window animation effects
            overridePendingTransition(R.anim.popup_show, R.anim.popup_dismiss);
        }
        
    }

}

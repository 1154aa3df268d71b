/*
 * Runs the cloud-account login screen inside an EZVIZFragment. It binds the fragment's views,
 * checks the typed name and password, starts a background login task, and reacts to login status
 * changes reported by the EZVIZAccountBusiness singleton. The constructor must call findViews,
 * setListeners and initData in that order, because the later steps use the views found first.
 * Image-code fetches and login status callbacks hand their results to mMsgHandler, so view updates
 * happen on that handler's thread. The server choice, the auto-login flag and the saved
 * credentials are kept in ConfigurePreference, and show() reads the server and auto-login settings
 * again each time it runs.
 */
package com.ixnomex.dinox.ui.control.ezviz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.constant.EZVIZConstant;
import com.ixnomex.dinox.base.constant.ModuleConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;
import com.ixnomex.dinox.business.interfaces.IEZVIZAccountBusiness.LoginStatus;
import com.ixnomex.dinox.business.interfaces.IEZVIZAccountBusiness.OnLoginStatusListener;
import com.ixnomex.dinox.ui.component.ClearEditText;
import com.ixnomex.dinox.ui.component.CustomProgressDialog;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.control.ezviz.register.EZVIZInputPhone;
import com.ixnomex.dinox.ui.control.main.MenuControl;

public class EZVIZLoginControl {

    private View mRootView;
    private Context mContext;
    private EZVIZFragment mFragment;
    private ClearEditText mCEAccount;
    private ClearEditText mCEpwd;
    private TextView mTVForget;
    private TextView mTitleTv;
    private Button mLeftBtn;       
    private RelativeLayout mImageVerifyFragment;
    private FrameLayout mFLLoginLayout;
    private ImageView mIVAutologin;
    private TextView mTVAutoLogin;
    private Button mBTNLogin;
    private LinearLayout mLLReg;
    private LinearLayout mLLWaitprogressBar;
    private Button mRightBtn;
    /**
     * Kept in a field so show() can put it back on the title-bar right button, which getRightBtn()
     * exposes to other code.
     */
    private OnClickListener mRightBtnOnClick;
    private ImageView mImageCodeImageView;
    private ClearEditText mImageVerifyEditText;
    private TextView mImageCodeNotClean;
    private Button mImageVerifyConfirmBtn;
    private RelativeLayout mImageVerifyLayout;
    private ProgressBar mLoadingVerifyCodePb;
    private InputMethodManager mInputMethodManager;
    private CustomProgressDialog progressDialog = null;
    private AlertDialog mSmsVerifyCodeDialog;
    /**
     * Written by the image-code worker thread and read by the handler when the
     * IMAGE_CODE_MESSAGE_WHAT message arrives, so it always holds the most recently fetched
     * picture.
     */
    private Drawable mVerifyCodeImg;
    private PopupWindow mSelectServerPopwindow;
    private RelativeLayout mPopChinaLayout;
    private RelativeLayout mPopInterLayout;
    private ImageView mPopChinaIv;
    private ImageView mPopInterIv;
    private Button mPopCancel;
    private View mMaskLayout;
    private String mLoginName;
    private String mLoginPassword;
    /**
     * Toggled by both the checkbox image and its label. It is saved to preferences only after a
     * successful login, so toggling it alone changes nothing stored.
     */
    private boolean mIsAutoLogin;
    private OnLoginStatusListener mLoginStatuslistener;
    
    /**
     * Message codes for mMsgHandler. They must stay distinct because handleMessage switches on
     * them; a code with no case, such as SMS_CODE_MESSAGE_WHAT, is ignored.
     */
    public static final int EZVIZ_LOGIN_STATE_WHAT = 3;
    public static final int IMAGE_CODE_MESSAGE_WHAT = 1;
    public static final int SMS_CODE_MESSAGE_WHAT = 2;
    
    /**
     * Frame ids for showEZVIZFrame. Only IMAGE_VERIFY_CODE_FRAME has a case there, so any other id
     * does nothing.
     */
    public static final int IMAGE_VERIFY_CODE_FRAME = 1;
    public static final int SMS_VERIFY_CODE_FRAME = 2;  
    
    /**
     * Server selectors passed to updateSelectServerText; a value other than these two leaves the
     * hints unchanged.
     */
    public static final int SERVER_CHINA = 0;
    public static final int SERVER_INTERNATIONAL = 1;
    
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * this control, so messages from worker threads are handled on that thread.
     */
    private Handler mMsgHandler = new MyHandler();
    
    private String mSmsVerifyCode = "";
    private String mVerifyCodeStr = "";
    private boolean mIsAvailable = true;
    
    /**
     * The fragment must already have its root view and be attached to an activity, because both
     * are read before any view lookup.
     */
    public EZVIZLoginControl(EZVIZFragment fragment) {
        mFragment = fragment;
        mRootView = mFragment.getRootView();   
        mContext = mFragment.getActivity();
        
        findViews();
        setListeners();
        initData();
    }
    
    private void findViews() {
        mInputMethodManager = (InputMethodManager) mFragment.getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mTitleTv = (TextView) mRootView.findViewById(R.id.base_center_title);    
        mTitleTv.setText(R.string.kCloudAccount);
        mLeftBtn = (Button) mRootView.findViewById(R.id.base_left_button);
        mLeftBtn.setVisibility(View.INVISIBLE);
        mRightBtn = (Button) mRootView.findViewById(R.id.base_right_button);
        // EZVIZ_HAS_CHINESE_SERVER decides whether the server switch button is offered at all; it
        // also gates the button background changes in updateSelectServerText.
        if(ModuleConstant.EZVIZ_HAS_CHINESE_SERVER){
            mRightBtn.setVisibility(View.VISIBLE);
        }else{
            mRightBtn.setVisibility(View.INVISIBLE);
        }
        mCEAccount = (ClearEditText) mRootView.findViewById(R.id.ce_ezviz_login_account);
        mCEpwd = (ClearEditText) mRootView.findViewById(R.id.ce_ezviz_login_pwd); 
        mIVAutologin = (ImageView) mRootView.findViewById(R.id.iv_ezviz_login_auto);
        mTVForget = (TextView) mRootView.findViewById(R.id.tv_ezviz_login_forget);
        mTVAutoLogin = (TextView) mRootView.findViewById(R.id.tv_ezviz_login_auto);
        mBTNLogin = (Button) mRootView.findViewById(R.id.btn_ezviz_login_login);
        mLLReg = (LinearLayout) mRootView.findViewById(R.id.ll_ezviz_login_reg);
        mLLWaitprogressBar = (LinearLayout) mRootView.findViewById(R.id.ll_ezviz_login_wait_progress_bar);
        mFLLoginLayout = (FrameLayout) mRootView.findViewById(R.id.ezviz_login_layout);
        mImageVerifyFragment = (RelativeLayout) mRootView.findViewById(R.id.rl_ezviz_login_verify);
        mImageVerifyEditText = (ClearEditText) mRootView.findViewById(R.id.ce_ezviz_login_verify);
        mImageCodeImageView = (ImageView) mRootView.findViewById(R.id.devicemanager_image_verify_code_iv);
        mLoadingVerifyCodePb = (ProgressBar) mRootView
                .findViewById(R.id.devicemanager_load_verify_code_pb);
    }
    
    private void setListeners() {

        // 登录按钮
        mBTNLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Only the name is trimmed; the password is kept exactly as typed, spaces
                // included.
                mLoginName = mCEAccount.getText().toString().trim();
                mLoginPassword = mCEpwd.getText().toString();
                // A trimmed name shorter than 4 characters is rejected before any network call, so
                // "abc" gets a toast and no task starts. The message wording follows the saved
                // language state, the same flag that picks the phone-number hint over the email
                // hint.
                if(mLoginName.length() < 4){
                	 if(ConfigurePreference.getInstance().getLastLanguageState()){
	                    CustomToast.makeText(mContext, R.string.kSP7UserNameAndPhoneNumLengthLimit, 1)
	                    .show();
                	 }else{
                		 CustomToast.makeText(mContext, R.string.kSP7UserNameAndEmailLengthLimit, 1).show();
                	 }
                }else if (TextUtils.isEmpty(mLoginPassword)) {
                    CustomToast.makeText(mContext,
                            R.string.kErrorDevicePasswordNull, 1).show();
                } else {
                    // The image code is read even when the verify frame is hidden; that field is
                    // cleared whenever a new code is fetched and after a successful login, so it
                    // is normally empty unless a code was asked for.
                    mVerifyCodeStr = mImageVerifyEditText.getText().toString();
                    if (TextUtils.isEmpty(mVerifyCodeStr)) {
                        mVerifyCodeStr = "";
                    }
                    // The wait overlay is shown before the task starts and is hidden again in
                    // EZVIZLoadAsyncTask.onPostExecute or when the handler receives a login or
                    // logout status.
                    mLLWaitprogressBar.setVisibility(View.VISIBLE);
                    // No SMS code is sent from this screen; the SMS path goes through the dialog
                    // built in createSmsVerifyCodeDialog instead.
                    new EZVIZLoadAsyncTask(mContext, mLoginName, mLoginPassword, mVerifyCodeStr, "",ConfigurePreference.getInstance().getLastLanguageState()).execute(null, null, null);
                    
                }
            }
        });             

        //注册按钮
        mLLReg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.IntentFromAToBforResult(mContext, EZVIZInputPhone.class, "Type", "EZVIZ_REGISTER",EZVIZConstant.EZVIZ_REGISTER);

            }
        }); 

        //重置密码
        mTVForget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	mLoginName = mCEAccount.getText().toString().trim();
            	// With an empty name, only the flow type is passed on; otherwise the typed account
            	// is passed as "Account" too, so the next screen can prefill it.
            	if(mLoginName.equals("")){
                mFragment.IntentFromAToBforResult(mContext,EZVIZInputPhone.class,"Type", "EZVIZ_FORFET_PWD", EZVIZConstant.EZVIZ_FORFET_PWD);
            	}else{
            		mFragment.IntentFromAToBforResult(mContext,EZVIZInputPhone.class,"Type", "EZVIZ_FORFET_PWD","Account",mLoginName, EZVIZConstant.EZVIZ_FORFET_PWD);
            	}
            }
        }); 

        //自动登录按钮
        mIVAutologin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsAutoLogin){
                    mIVAutologin.setImageResource(R.drawable.cloud_checkbox);
                    mIsAutoLogin = false;                      
                }else{
                    mIVAutologin.setImageResource(R.drawable.cloud_checkbox_sel);
                    mIsAutoLogin = true;
                }
            }
        });
        
        //自动登录按钮
        mTVAutoLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsAutoLogin){
                    mIVAutologin.setImageResource(R.drawable.cloud_checkbox);
                    mIsAutoLogin = false;                      
                }else{
                    mIVAutologin.setImageResource(R.drawable.cloud_checkbox_sel);
                    mIsAutoLogin = true;
                }
            }
        });
        
        // Swallows clicks while the wait overlay is shown
        mLLWaitprogressBar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        
        mRightBtnOnClick = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// The popup is built in initServerPopwindow, which initData runs during
				// construction, so it exists before this button can be clicked.
				mSelectServerPopwindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
				// The shared MenuControl mask appears 200 ms after the popup opens. The popup's
				// dismiss listener hides it again.
				mMsgHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						MenuControl.mMaskLayout.setBackgroundColor(mContext.getResources().getColor(R.color.mask_bg));
						MenuControl.mMaskLayout.setVisibility(View.VISIBLE);
					}
				}, 200);	
			}
		};
		mRightBtn.setOnClickListener(mRightBtnOnClick);
		
		mImageCodeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getImageCode();
            }
        });
		
		mLoginStatuslistener = new OnLoginStatusListener() {
			
			@Override
			public void onLoginStatusChange(LoginStatus status) {
				// Credentials and the auto-login choice are saved here, at the moment the account
				// business reports a login, using the name and password captured at the last login
				// click or restored in initAutoLoginState.
				if(status == LoginStatus.EZVIZ_LOGIN){
                    ConfigurePreference.getInstance().saveAutoLoginState(mIsAutoLogin);
                    ConfigurePreference.getInstance().saveAccountInfo(mLoginName, mLoginPassword);
                }
				// The callback may arrive on any thread, so the status is forwarded to mMsgHandler
				// instead of touching views here.
				Message msg = new Message();
		        msg.what = EZVIZ_LOGIN_STATE_WHAT;
		        msg.obj = status;
		        if(mMsgHandler != null){
		            mMsgHandler.sendMessage(msg);
		        }
			}
		};
			
		mCEAccount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button stays disabled while either field is blank after trimming. A password
				// made only of spaces therefore keeps it disabled, even though the click handler
				// would accept it.
				if(mCEAccount.getText().toString().trim().equals("") || mCEpwd.getText().toString().trim().equals("")){
				    mBTNLogin.setEnabled(false);
				}else{
				    mBTNLogin.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		mCEpwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(mCEAccount.getText().toString().trim().equals("") || mCEpwd.getText().toString().trim().equals("")){
				    mBTNLogin.setEnabled(false);
				}else{
				    mBTNLogin.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The listener stays registered with the singleton until the owner calls
		// unregisterLoginStatusListener; until then, status changes keep reaching this control and
		// its fragment.
		registerLoginStatusListener();
    }
    
    private void registerLoginStatusListener() {
        EZVIZAccountBusiness.getInstance().registerLoginStatusListener(mLoginStatuslistener);
    }
    
    public void unregisterLoginStatusListener() {
        EZVIZAccountBusiness.getInstance().unregisterLoginStatusListener(mLoginStatuslistener);
    }
    
    /**
     * Order matters: the popup and SMS dialog must exist before their listeners can fire.
     * initSelectServerState runs after initServerPopwindow, so its hint choice overrides the one
     * set there. initAutoLoginState fills the fields before initLoginBtnState checks them.
     */
    public void initData() {
        initServerPopwindow();
        createSmsVerifyCodeDialog();
        initSelectServerState();
        initAutoLoginState();
        initLoginBtnState();
    }

	private void initLoginBtnState() {
		// Same blank-field rule as the two text watchers, applied once for text that is already
		// present at startup.
		if(mCEAccount.getText().toString().trim().equals("") || mCEpwd.getText().toString().trim().equals("")){
		    mBTNLogin.setEnabled(false);
		}else{
            mBTNLogin.setEnabled(true);
        }
	}

	private void initSelectServerState() {
	    // China is picked only when the build has the Chinese server and the saved language state
	    // is true; either condition false gives the international hints.
	    if(ModuleConstant.EZVIZ_HAS_CHINESE_SERVER && ConfigurePreference.getInstance().getLastLanguageState()){
	        updateSelectServerText(SERVER_CHINA);
	    }else{
	        updateSelectServerText(SERVER_INTERNATIONAL);
	    }
	}
	
	/**
     * 修改服务器选择页面上的控件文字内容
     * @param serverType 服务器类型
     */
    protected void updateSelectServerText(int serverType) {
        switch(serverType){
        case SERVER_CHINA:   
            // Builds a hint such as "<user name>/<phone number>" from two string resources.
            mCEAccount.setHint((new StringBuilder(String.valueOf(mContext.getResources().getString(R.string.kUserName)))).append("/")
                    .append(mContext.getResources().getString(R.string.kPhoneNum)).toString());
            mCEpwd.setHint(R.string.kPassword);
            if(ModuleConstant.EZVIZ_HAS_CHINESE_SERVER){
                mRightBtn.setBackgroundResource(R.drawable.server_china_selector);
            }
            break;
        case SERVER_INTERNATIONAL: 
            mCEAccount.setHint((new StringBuilder(String.valueOf(mContext.getResources().getString(R.string.kUserName)))).append("/")
                    .append(mContext.getResources().getString(R.string.kEmail)).toString());
            mCEpwd.setHint(R.string.kPassword);
            if(ModuleConstant.EZVIZ_HAS_CHINESE_SERVER){
                mRightBtn.setBackgroundResource(R.drawable.server_inter_selector);
            }
            break; 
        }
    }
    
    @SuppressWarnings("deprecation")
	private void initServerPopwindow() {
		// Inflated with no parent, so the popup window below supplies the width (the full screen
		// width) and the height (wrap content).
		View rootview = LayoutInflater.from(mContext).inflate(R.layout.ezviz_select_server, null);
		mPopChinaLayout = (RelativeLayout)rootview.findViewById(R.id.rl_select_server_china);
		mPopInterLayout = (RelativeLayout)rootview.findViewById(R.id.rl_select_server_inter);
		mPopChinaIv = (ImageView)rootview.findViewById(R.id.rb_select_server_china);
		mPopInterIv = (ImageView)rootview.findViewById(R.id.rb_select_server_inter);
		mPopCancel = (Button)rootview.findViewById(R.id.select_server_cancel);
		mMaskLayout = rootview.findViewById(R.id.mask_select_server);
		
		// The saved language state selects which radio image starts checked. It is also copied
		// into the current-language preference so both stay in step when the popup opens.
		if(ConfigurePreference.getInstance().getLastLanguageState()){
		    mPopChinaIv.setSelected(true);
            mPopInterIv.setSelected(false);
            updateSelectServerText(SERVER_CHINA);
            ConfigurePreference.getInstance().saveCurLanguageState(true);
		}else{
		    mPopChinaIv.setSelected(false);
            mPopInterIv.setSelected(true);
            updateSelectServerText(SERVER_INTERNATIONAL);
            ConfigurePreference.getInstance().saveCurLanguageState(false);
		}
		
		OnClickListener selectServerOnClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks on mPopCancel match neither branch, so Cancel changes nothing and only
				// reaches the dismiss below.
				if(v==mPopChinaLayout){
		            mPopChinaIv.setSelected(true);
		            mPopInterIv.setSelected(false);
		            updateSelectServerText(SERVER_CHINA);
		            ConfigurePreference.getInstance().saveCurLanguageState(true);
		            // Re-initialises the account business against the host for the chosen server
		            // on a background thread, then saves the language state again there. Nothing
		            // is reported back when it finishes.
		            new AsyncTask() {
		                @Override
		                protected Object doInBackground(Object... params) {
		                    EZVIZAccountBusiness.getInstance().init(mContext, "https://i.ys7.com", CustomApplication.getInstance().getAppInfoControl().getAppName());
		                    ConfigurePreference.getInstance().saveCurLanguageState(true);
		                    return null;
		                }
                        @Override
                        protected void onPostExecute(Object result) {
                            
                        }
                        @Override
                        protected void onPreExecute() {
                            
                        }
		            }.execute(null, null, null);
		        }else if(v==mPopInterLayout){
	                mPopChinaIv.setSelected(false);
	                mPopInterIv.setSelected(true);
	                updateSelectServerText(SERVER_INTERNATIONAL);
	                ConfigurePreference.getInstance().saveCurLanguageState(false);
	                new AsyncTask() {
	                    @Override
	                    protected Object doInBackground(Object... params) {
	                        EZVIZAccountBusiness.getInstance().init(mContext, "https://i.ezviz7.com", CustomApplication.getInstance().getAppInfoControl().getAppName());
	                        ConfigurePreference.getInstance().saveCurLanguageState(false);
	                        return null;
	                    }
                        @Override
                        protected void onPostExecute(Object result) {
                            
                        }
                        @Override
                        protected void onPreExecute() {
                            
                        }
	                }.execute(null, null, null);
		        }
				// Dismissal is posted to the handler rather than called directly, so it runs after
				// this click has finished; all three buttons end up dismissing the popup.
				mMsgHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mSelectServerPopwindow.dismiss();
					}
				});
				
			}
		};
		mPopChinaLayout.setOnClickListener(selectServerOnClickListener);
		mPopInterLayout.setOnClickListener(selectServerOnClickListener);
		mPopCancel.setOnClickListener(selectServerOnClickListener);
		// The last argument makes the popup non-focusable, so it does not take keyboard focus from
		// the login fields.
		mSelectServerPopwindow = new PopupWindow(rootview, mContext.getResources().getDisplayMetrics().widthPixels, LayoutParams.WRAP_CONTENT, false);
		// The popup layout has its own mask view; touching it closes the popup, which through the
		// dismiss listener also hides MenuControl's mask.
		mMaskLayout.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        mSelectServerPopwindow.dismiss();
		    }
		});
		mSelectServerPopwindow.setAnimationStyle(R.style.PopupAnimation);
	    mSelectServerPopwindow.setOnDismissListener(new OnDismissListener() {
                
                @Override
                public void onDismiss() {
                    MenuControl.mMaskLayout.setVisibility(View.GONE);
                }
            });
	}
	
	private void initAutoLoginState() {
        // On a first run auto-login defaults to on and nothing is restored. Otherwise the stored
        // name is always put back, but the stored password is filled in only when auto-login is
        // on.
        if(EZVIZConstant.isFirst){
            mIsAutoLogin = true;
        }else{
            mIsAutoLogin = ConfigurePreference.getInstance().getAutoLoginState();
            mLoginName = ConfigurePreference.getInstance().getLoginUsername();
            mLoginPassword = ConfigurePreference.getInstance().getLoginPassword();
            mCEAccount.setText(mLoginName); 
        }
        
        if(mIsAutoLogin){
            mIVAutologin.setImageResource(R.drawable.cloud_checkbox_sel);
            mCEpwd.setText(mLoginPassword); 
        }else{
            mIVAutologin.setImageResource(R.drawable.cloud_checkbox);
        }
        // If the account business is already logged in, or in any state other than logged out,
        // that status is pushed through the handler. The fragment is told about a login that
        // happened before this control existed, and the wait overlay reflects a login still in
        // progress.
        LoginStatus status = EZVIZAccountBusiness.getInstance().getLoginStatus();
        if(LoginStatus.EZVIZ_LOGOUT != status){
            Message msg = new Message();
            msg.what = EZVIZ_LOGIN_STATE_WHAT;
            msg.obj = status;
            if(mMsgHandler != null){
                mMsgHandler.sendMessage(msg);
            }
        }
	}
	
	
	public class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Runs on the handler's thread, so it may touch views that the worker threads must
            // not.
            switch (msg.what) {
                case IMAGE_CODE_MESSAGE_WHAT:
                    mLoadingVerifyCodePb.setVisibility(View.GONE);
                    mImageCodeImageView.setVisibility(View.VISIBLE);
                    mImageCodeImageView.setImageDrawable(mVerifyCodeImg);
                    break;
                case EZVIZ_LOGIN_STATE_WHAT:
                    LoginStatus status = (LoginStatus) msg.obj;
                    // Only a final state, logged in or logged out, hides the wait overlay and is
                    // passed to the fragment. Any other status shows the overlay and is not
                    // forwarded.
                    if(LoginStatus.EZVIZ_LOGIN == status){
                        mLLWaitprogressBar.setVisibility(View.GONE);
                        mFragment.onStateChanged(status);
                    }else if(LoginStatus.EZVIZ_LOGOUT == status){
                        mLLWaitprogressBar.setVisibility(View.GONE);
                        mFragment.onStateChanged(status);
                    }else{
                        mLLWaitprogressBar.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
        
    }
	
	public class EZVIZLoadAsyncTask extends LoadSyncTask {
        private static final String TAG = "LoadAsyncTask";
        /**
         * Shadows the outer mContext with the same context passed to the base task.
         */
        private Context mContext;
        
        public EZVIZLoadAsyncTask(Context context, String userName,
                String password, String imageCode, String SMSCode, boolean isChinese) {
            super(context, userName, password, imageCode, SMSCode, isChinese);
            mContext = context;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	mLLWaitprogressBar.setVisibility(View.GONE);
            // On failure, the error code held by the base task is handled only while mIsAvailable
            // is true.
            if (false == result) {
                if(mIsAvailable){
                    handleErrorCode(error);
                }
            }else{
                // On success, the image-code frame is hidden and its input cleared, so the next
                // login sends no stale code. Clearing isFirst means later show() calls read the
                // saved auto-login flag instead of defaulting to on.
                mImageVerifyFragment.setVisibility(View.GONE);
                mImageVerifyEditText.setText("");   
                EZVIZConstant.isFirst = false;
                ConfigurePreference.getInstance().saveAutoLoginState(mIsAutoLogin);
            }
        }
    }
	
	public void handleErrorCode(int error) {
        // The message is looked up before the switch, even though the hardware-signature case
        // shows the SMS dialog instead of a toast.
        String errorMessage = ErrorsManager.getInstance().getErrorString(error);
        // Some errors need a fresh image code or an SMS verification
        switch (error) {
	        case LastErrorCode.ERROR_VERIFY_CODE_ERROR:
	        case LastErrorCode.ERROR_WEB_VERIFY_CODE_ERROR:
	            CustomToast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
	            getImageCode();
	            break;
	        case LastErrorCode.ERROR_WEB_PASSWORD_ERROR:
	            CustomToast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                // After a wrong password, a new image code is fetched only when the image-code
                // frame is already visible.
                if(mImageVerifyFragment.getVisibility() == View.VISIBLE){
                    getImageCode();
                }
	            break;
	        case LastErrorCode.ERROR_WEB_USER_LOCKED:
	            CustomToast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
	            // A locked user is asked for an image code: the frame is shown, its input cleared,
	            // and a fresh picture fetched.
	            showEZVIZFrame(IMAGE_VERIFY_CODE_FRAME);
	            break;
	        case LastErrorCode.ERROR_WEB_HARDWARE_SIGNATURE_ERROR:
	            mSmsVerifyCodeDialog.show();
	            break;
	        default:
	            CustomToast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
	            break;
        }
    }
	
	public void createSmsVerifyCodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.kSMSVerifyCodePrompt);
        builder.setPositiveButton(R.string.kVerifyNow, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {               
                mImageVerifyFragment.setVisibility(View.GONE);
                // Passes the current name and password to the SMS verification screen under the
                // EZVIZ_VERIFY_SMS request code, and hides the image-code frame first.
                mFragment.IntentFromAToBforResult(mContext,EZVIZVerifySMSActivity.class, "LoginName", mLoginName,
                        "LoginPassword", mLoginPassword,EZVIZConstant.EZVIZ_VERIFY_SMS);
                mSmsVerifyCodeDialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {               
            	mSmsVerifyCodeDialog.dismiss();
            }
        });
        // Built once in initData and reused; handleErrorCode only calls show() on it, so it must
        // exist before the first failed login.
        mSmsVerifyCodeDialog = builder.create();
        
    }
	
	private void showEZVIZFrame(int frameID) {
        switch (frameID) {            
            case IMAGE_VERIFY_CODE_FRAME:
            	mImageVerifyFragment.setVisibility(View.VISIBLE);
                // Also cleared inside getImageCode; the result is the same either way.
                mImageVerifyEditText.setText("");
                getImageCode();
                break;

            default:
                break;
        }

    }
	
	private void getImageCode() {
	    // Each fetch invalidates the typed code, so the field is cleared and the progress bar
	    // replaces the image until the handler swaps them back.
	    mImageVerifyEditText.setText("");
        mLoadingVerifyCodePb.setVisibility(View.VISIBLE);
        mImageCodeImageView.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking call made off the handler's thread. It uses mLoginName as last
                // captured, which may differ from what is now typed in the account field.
                mVerifyCodeImg = EZVIZAccountBusiness.getInstance().getImageCode(mLoginName);
                Message msg = new Message();
                msg.what = IMAGE_CODE_MESSAGE_WHAT;
                if(mMsgHandler != null){
                    mMsgHandler.sendMessage(msg);
                }
            }          
        }).start();
    }
    
	public void show() {
		// Called each time the screen comes back: it reapplies the server hints and restores this
		// control's right-button listener, but it does not refill the name or password fields.
		initSelectServerState();
		mRightBtn.setOnClickListener(mRightBtnOnClick);
		mFLLoginLayout.setVisibility(View.VISIBLE);
		// Same isFirst rule as initAutoLoginState, without restoring credentials.
		if(EZVIZConstant.isFirst){
            mIsAutoLogin = true;
        }else{
            mIsAutoLogin = ConfigurePreference.getInstance().getAutoLoginState();
        }
		if(mIsAutoLogin){
			 mIVAutologin.setImageResource(R.drawable.cloud_checkbox_sel);
		}else{
			 mIVAutologin.setImageResource(R.drawable.cloud_checkbox);
		}
	}
	
	public void hide() {
		mFLLoginLayout.setVisibility(View.GONE);
	}

	public boolean isShow() {
		return mFLLoginLayout.getVisibility() == View.VISIBLE;
	}
	
	public ClearEditText getPwdCE() {
		return mCEpwd;
	}
	
	public Button getRightBtn() {
		return mRightBtn;
	}
	
}

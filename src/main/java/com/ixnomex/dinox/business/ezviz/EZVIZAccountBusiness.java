/*
 * Singleton that fronts the Shipin7 cloud SDK for account work: SDK start-up, login and logout,
 * server info, verification codes, registration and password changes. Methods that reach the SDK
 * or the cached account fields hold mSDKLock; getLoginStatus reads its field without it. init must
 * succeed before login does anything. A successful login stores the user info, loads the account's
 * devices and records mLoginInfo, and mLoginInfo makes later logins return at once until logout
 * clears it. SDK failures go into ErrorsManager's last error, and every status change is pushed to
 * registered listeners.
 */
package com.ixnomex.dinox.business.ezviz;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.business.interfaces.IEZVIZAccountBusiness;
import com.ixnomex.dinox.manager.memoryChannel.MemoryChannelManager;
import com.hik.CASClient.CASClient;
import com.hik.RtspClient.RtspClient;
import com.hikvision.shipin7sdk.SDKRegistInfo;
import com.hikvision.shipin7sdk.Shipin7NetSDK;
import com.hikvision.shipin7sdk.bean.req.LoginInfo;
import com.hikvision.shipin7sdk.bean.resp.LoginRespData;
import com.hikvision.shipin7sdk.bean.resp.RegisterRespInfo;
import com.hikvision.shipin7sdk.bean.resp.RetrievePwdRespInfo;
import com.hikvision.shipin7sdk.bean.resp.ServerInfo;
import com.hikvision.shipin7sdk.bean.resp.UserDto;
import com.hikvision.shipin7sdk.exception.VideoGoNetSDKException;

import java.util.ArrayList;

public class EZVIZAccountBusiness implements IEZVIZAccountBusiness {

	private static EZVIZAccountBusiness mSingleton = null;
	/**
	 * Set only by init, and only when all three arguments are valid; while it is false, login
	 * fails with ERROR_CONSECUTION_ERROR.
	 */
	private boolean mIsSDKInit = false;
	/**
	 * Guards the SDK calls and the cached account fields; the listener list uses its own monitor
	 * instead.
	 */
	private final Object mSDKLock = new Object();
	private CUserInfo mUserInfo = null;
	/**
	 * Non-null means a login has completed: login then returns true without calling the SDK, and
	 * logout resets it to null.
	 */
	private LoginInfo mLoginInfo = null;
	private CServerInfo mCServerInfo = null;
	private final ArrayList<OnLoginStatusListener> mListenerList = new ArrayList<IEZVIZAccountBusiness.OnLoginStatusListener>();

	/**
	 * Written only through setLoginStatus and read without a lock by getLoginStatus.
	 */
	private LoginStatus mLoginStatus = LoginStatus.EZVIZ_LOGOUT;

	public static synchronized IEZVIZAccountBusiness getInstance() {
		if (null == mSingleton) {
			mSingleton = new EZVIZAccountBusiness();
		}
		return mSingleton;
	}

	@Override
	public void init(Context context, String serverUrl, String clietSN) {
		synchronized (mSDKLock) {
			// A null context or an empty URL or serial leaves the SDK uninitialised without any
			// error; a later valid call runs all three init steps again.
			if (null != context && !TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(clietSN)) {
				Shipin7NetSDK.init(context, serverUrl, clietSN);
				CASClient.initLib(context);
				RtspClient.initLib(context);
				mIsSDKInit = true;
			}
		}
	}

	@Override
	public boolean login(boolean isChina, LoginInfo loginInfo) {
		synchronized (mSDKLock) {
			boolean result = true;
			// The checks run in this order: an uninitialised SDK fails, an existing login succeeds
			// even when loginInfo is null, and only then does a null loginInfo fail as a parameter
			// error.
			if (!mIsSDKInit) {
				ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
				result = false;
			} else if (null != mLoginInfo) {
				result = true;
			} else if (null == loginInfo) {
				ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
				result = false;
			} else {
				try {
					// Listeners hear LOADING before the blocking SDK call, then LOGIN on success
					// or LOGOUT on an SDK exception.
					setLoginStatus(LoginStatus.EZVIZ_LOADING);
					LoginRespData loginRespData = Shipin7NetSDK.getInstace().login(loginInfo);
					UserDto userDto = loginRespData.getUserInfo();
					mUserInfo = new CUserInfo(userDto);
					EZVIZAccountDeviceBusiness.getInstance().getAllDevicesWithServer(isNewAccount(mUserInfo), mUserInfo.getUserName());
						// mLoginInfo is stored only after the user info and device loading steps
						// have completed, so a failure earlier in this block never leaves it set.
						mLoginInfo = loginInfo;
					setLoginStatus(LoginStatus.EZVIZ_LOGIN);
				} catch (VideoGoNetSDKException e) {
					e.printStackTrace();
					int errorCode = e.getErrorCode();
					// SDK error ERROR_WEB_USERNAME_ERROR is mapped to a region specific code
					if (LastErrorCode.ERROR_WEB_USERNAME_ERROR == errorCode) {
						// The region flag decides which of the two region codes replaces it.
						if (isChina) {
							errorCode = LastErrorCode.ERROR_WEB_USERNAME_PHONE_ERROR;
						} else {
							errorCode = LastErrorCode.ERROR_WEB_USERNAME_MAIL_ERROR;
						}
					}
					ErrorsManager.getInstance().setLastError(errorCode);
					setLoginStatus(LoginStatus.EZVIZ_LOGOUT);
					result = false;
				}
			}
			return result;
		}
	}

	@Override
	public void logout(boolean clearCache) {
		synchronized (mSDKLock) {
			try {
				// An SDK failure is only printed; the status, mLoginInfo and the optional cache
				// clearing still go ahead.
				Shipin7NetSDK.getInstace().logout();
			} catch (VideoGoNetSDKException e) {
				e.printStackTrace();
			}
			setLoginStatus(LoginStatus.EZVIZ_LOGOUT);
			mLoginInfo = null;
			if (clearCache) {
				MemoryChannelManager.getInstance().deleteAllEZVIZChannel();
			}
		}
	}

	@Override
	public LoginStatus getLoginStatus() {
		return mLoginStatus;
	}

	@Override
	public CServerInfo getServerInfo(boolean requestServer) {
		synchronized (mSDKLock) {
			try {
				// The first call always queries the SDK, and later calls do so only when
				// requestServer is true; a null refresh keeps the old cache. On an exception the
				// cached value, which may still be null, is returned and the error is recorded.
				if (null == mCServerInfo) {
					ServerInfo s = Shipin7NetSDK.getInstace().getServerInfo();
					mCServerInfo = new CServerInfo(s);
				} else if (requestServer){
					ServerInfo s = Shipin7NetSDK.getInstace().getServerInfo();
					if (null != s) {
						mCServerInfo = new CServerInfo(s);
					}
				}
			} catch (VideoGoNetSDKException e) {
				e.printStackTrace();
				ErrorsManager.getInstance().setLastError(e.getErrorCode());
			}
			return mCServerInfo;
		}
	}

    @Override
    public CUserInfo getUserInfo() {
        synchronized (mSDKLock) {
			return mUserInfo;
		}
    }

    @Override
    public Drawable getImageCode(String account) {
		synchronized (mSDKLock) {
			return Shipin7NetSDK.getInstace().getImageCode(account);
		}
    }

	@Override
	public boolean requestSendVerifyCodeForAccountBind(String account, String accountPwd) {
		synchronized (mSDKLock) {
			boolean result = false;
			try {
				result = Shipin7NetSDK.getInstace().getSMSCodeForBind(account, accountPwd);
			} catch (VideoGoNetSDKException e) {
				e.printStackTrace();
				ErrorsManager.getInstance().setLastError(e.getErrorCode());
				result = false;
			}
			return result;
		}
	}

	@Override
	public RetrievePwdRespInfo requestSendVerifyCodeForResetPwd(boolean isChina, String account, String identityCode, String imageCode) {
		synchronized (mSDKLock) {
			RetrievePwdRespInfo respInfo = null;
			try {
				respInfo = Shipin7NetSDK.getInstace().getSmsForResetPwd(account, identityCode, imageCode);
			} catch (VideoGoNetSDKException e) {
				e.printStackTrace();
				int erroCode = e.getErrorCode();
				// Same region mapping of ERROR_WEB_USERNAME_ERROR as in login.
				if (LastErrorCode.ERROR_WEB_USERNAME_ERROR == erroCode) {
					if (isChina) {
						erroCode = LastErrorCode.ERROR_WEB_USERNAME_PHONE_ERROR;
					} else {
						erroCode = LastErrorCode.ERROR_WEB_USERNAME_MAIL_ERROR;
					}
				}
				ErrorsManager.getInstance().setLastError(erroCode);
				respInfo = null;
			}
			return respInfo;
		}
	}

	@Override
	public boolean checkVerifyCodeValid(String account, String verifyCode) {
		synchronized (mSDKLock) {
			boolean result = false;
			try {
				result = Shipin7NetSDK.getInstace().verifySmsCode(account, verifyCode);
			} catch (VideoGoNetSDKException e) {
				e.printStackTrace();
				ErrorsManager.getInstance().setLastError(e.getErrorCode());
				result = false;
			}
			return result;
		}
	}

	@Override
	public boolean resetPassword(String account, String verifyCode, String newPwd) {
		synchronized (mSDKLock) {
			try {
				Shipin7NetSDK.getInstace().resetPassword(account, verifyCode, newPwd);
			} catch (VideoGoNetSDKException e) {
				e.printStackTrace();
				ErrorsManager.getInstance().setLastError(e.getErrorCode());
				return false;
			}
			return true;
		}
	}

	@Override
	public boolean requestSendVerifyCodeForRegisterAccount(String account, String identityCode, String imageCode) {
		synchronized (mSDKLock) {
			boolean result = false;
			try {
				result = Shipin7NetSDK.getInstace().getVerifyCodeExt(account, identityCode, imageCode);
			} catch (VideoGoNetSDKException e) {
				e.printStackTrace();
				ErrorsManager.getInstance().setLastError(e.getErrorCode());
				result = false;
			}
			return result;
		}
	}

	@Override
	public RegisterRespInfo registerAccount(boolean isChina, String username, String password, String phoneNo, String smsVerifyCode, String email, String emailVerifyCode) {
		synchronized (mSDKLock) {
			SDKRegistInfo info;
			// Both branches pass the password twice and the username again as the last argument,
			// along with the hardware code; China uses the phone number and SMS code, the other
			// branch the email code and email.
			if (isChina) {
				info = new SDKRegistInfo(username, password, password, 0, "", "",
						phoneNo, smsVerifyCode, "", "", "", ConfigurePreference.getInstance().getHardwareCode(), username);
			} else {
				info = new SDKRegistInfo(username, password, password, 0, "", "",
						"", emailVerifyCode, "", "",  email, ConfigurePreference.getInstance().getHardwareCode(), username);
			}
			RegisterRespInfo registInfo = null;
			try {
				registInfo = Shipin7NetSDK.getInstace().registUser(info);
			} catch (VideoGoNetSDKException e) {
				e.printStackTrace();
				ErrorsManager.getInstance().setLastError(e.getErrorCode());
				registInfo = null;
			}
			return registInfo;
		}
	}

	@Override
	public boolean modifyPassword(String oldPassword, String newPassword) {
		synchronized (mSDKLock) {
			boolean result = false;
			try {
				result = Shipin7NetSDK.getInstace().modifyPassword(oldPassword, newPassword);
			} catch (VideoGoNetSDKException e) {
				e.printStackTrace();
				ErrorsManager.getInstance().setLastError(e.getErrorCode());
				result = false;
			}
			return result;
		} 
	}

	@Override
	public void registerLoginStatusListener(OnLoginStatusListener listener) {
		// Uses the list's own monitor, so registering a listener does not wait behind SDK calls
		// holding mSDKLock.
		synchronized (mListenerList) {
			mListenerList.add(listener);
		}
	}

	@Override
	public void unregisterLoginStatusListener(OnLoginStatusListener listener) {
		synchronized (mListenerList) {
			mListenerList.remove(listener);
		}
	}

	@Override
	public boolean isAccountNameVerify(String username) {
		synchronized (mSDKLock) {
			boolean result = false;
			try {
				result = Shipin7NetSDK.getInstace().verifyUserName(username);
			} catch (VideoGoNetSDKException e) {
				e.printStackTrace();
				result = false;
				ErrorsManager.getInstance().setLastError(e.getErrorCode());
			}
			return result;
		}
	}

    /*****************************************
     *
     * @param status 平台登录状态
     ****************************************/
    private void setLoginStatus(LoginStatus status) {
		// Called from login and logout while mSDKLock is held; listeners run synchronously on the
		// calling thread, in registration order.
		mLoginStatus = status;
		for (OnLoginStatusListener l : mListenerList) {
			l.onLoginStatusChange(status);
		}
	}

	/**
	 * True only when a stored login name exists and matches none of the index-code name (ignoring
	 * case), the email or the phone. For example, a stored "abc" against the name "ABC" gives
	 * false, and an empty stored name always gives false.
	 */
	private boolean isNewAccount(CUserInfo curUserInfo) {
		String oldAccount = ConfigurePreference.getInstance().getLoginUsername();
		if (!TextUtils.isEmpty(oldAccount)
				&& !oldAccount.toUpperCase().equals(curUserInfo.getUserName().toUpperCase())
				&& !oldAccount.equals(curUserInfo.getEmail())
				&& !oldAccount.equals(curUserInfo.getPhone())) {
			return true;
		}
		return false;
	}
}

package com.ixnomex.dinox.business.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixnomex.dinox.business.ezviz.CServerInfo;
import com.ixnomex.dinox.business.ezviz.CUserInfo;
import com.hikvision.shipin7sdk.bean.req.LoginInfo;
import com.hikvision.shipin7sdk.bean.resp.RegisterRespInfo;
import com.hikvision.shipin7sdk.bean.resp.RetrievePwdRespInfo;

/**
 * 萤石云账号业务逻辑接口
 */
public interface IEZVIZAccountBusiness {

    /**
     * 萤石设备登录状态
     */
    public enum LoginStatus {
        /**
         * There are three states. EZVIZ_LOADING lies between EZVIZ_LOGOUT and EZVIZ_LOGIN, so
         * callers of getLoginStatus and OnLoginStatusListener must handle it as neither logged in
         * nor logged out. Changes to this enum affect every listener implementation that switches
         * on the status.
         */
        EZVIZ_LOGOUT, EZVIZ_LOADING, EZVIZ_LOGIN,
    };

    /**
     * 账号登录状态监听器
     */
    public interface OnLoginStatusListener {
        /**
         * 登录状态变化接口
         * @param status 状态
         */
        void onLoginStatusChange(LoginStatus status);
    }

    /**
     * sdk初始化
     * @param context 上下文对象
     * @param appKey appKey
     * @param appSecret appSecret
     */
    void init(Context context, String appKey, String appSecret);

    /**
     * 获取服务器信息
     * @param bRefresh 是否重新加载,true:重新加载
     * @return CServerInfo 服务器信息
     */
    CServerInfo getServerInfo(boolean bRefresh);

    /**
     * 获取登录用户信息
     * @return CUserInfo 用户信息
     */
    CUserInfo getUserInfo();

    /**
     * 登录
     * @param bAuthentication  true-授权  false-取消授权
     * @param loginInfo loginInfo
     * @return boolean true:操作成功，false:操作失败
     */
    boolean login(boolean bAuthentication, LoginInfo loginInfo);

    /**
     * 获取当前账户状态<br>
     * 登录,登录中或登出
     * @return LoginStatus 登录状态
     */
    LoginStatus getLoginStatus();

    /**
     * 登出
     * @param bClearCache 是否清除缓存,true:清除，false:不清除
     */
    void logout(boolean bClearCache);

    /**
     * 注册登录状态监听器
     * @param listener 登录状态监听事件
     */
    void registerLoginStatusListener(OnLoginStatusListener listener);

    /**
     * 取消注册登录状态监听器
     * @param listener 登录状态监听事件
     *
     */
    void unregisterLoginStatusListener(OnLoginStatusListener listener);

    /***
     * 请求发送验证码（绑定设备）
     * @param mobile  手机号
     * @param mode    发送方式：电话或短信
     * @return boolean true:成功,false:失败
     */
    boolean requestSendVerifyCodeForAccountBind(String mobile, String mode);

    /***
     * 请求发送验证码（注册）
     * @param mobile 手机号
     * @param code 区号
     * @param mode 发送方式
     * @return boolean true:成功,false:失败
     */
    boolean requestSendVerifyCodeForRegisterAccount(String mobile, String code, String mode);

    /***
     * 注册
     * @param isMail       是否邮箱注册
     * @param mobile       手机号或邮箱
     * @param verifyCode   验证码
     * @param password     密码
     * @param areaId       区号
     * @param customerCode 客户代码
     * @param industryCode 行业码
     * @return RegisterRespInfo 注册信息
     */
    RegisterRespInfo registerAccount(boolean isMail, String mobile, String verifyCode,
                                     String password, String areaId, String customerCode, String industryCode);

    /***
     * 验证验证码
     * @param accountText    手机号或邮箱
     * @param verificationCode 验证码
     * @return boolean  true:成功;false:失败
     */
    boolean checkVerifyCodeValid(String accountText, String verificationCode);

    /***
     * 请求发送验证码（密码重置）
     * @param isMail   是否邮箱注册
     * @param mobile   手机号或邮箱
     * @param vc       图片验证码
     * @param verifyId 验证Id
     * @return RetrievePwdRespInfo 请求结果信息
     */
    RetrievePwdRespInfo requestSendVerifyCodeForResetPwd(boolean isMail, String mobile, String vc, String verifyId);

    /***
     * 重置密码
     * @param accountText 手机号或邮箱
     * @param verifyCode 验证码
     * @param password   新密码
     * @return boolean true:成功;false:失败
     */
    boolean resetPassword(String accountText, String verifyCode, String password);

    /***
     * 获取图片验证码
     * @param imageStr  imageStr
     * @return Drawable 图片验证码信息
     */
    Drawable getImageCode(String imageStr);

    /***
     * 修改密码
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @return boolean true:成功;false:失败
     */
    boolean modifyPassword(String oldPassword, String newPassword);

    /***
     * 校验账号名称是否合法
     * @param account 账号
     * @return boolean  true:合法;false:不合法
     *
     */
    boolean isAccountNameVerify(String account);
}

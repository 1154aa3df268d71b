/*
 * Hands out tokens one at a time from a process-wide pool that is refilled in batches from
 * Shipin7NetSDK. getToken takes the oldest pooled token. When the pool is empty, it first asks the
 * SDK for GROUP_COUNT tokens and then hands out the first of them. Failures are stored as a last
 * error code that callers read through getLastError. Pool access goes through synchronized methods
 * on the singleton.
 */
package com.ixnomex.dinox.business.component.play.pc.token;

import android.text.TextUtils;

import com.ixnomex.dinox.business.component.play.util.PCCustomLog;
import com.hikvision.shipin7sdk.Shipin7NetSDK;
import com.hikvision.shipin7sdk.exception.VideoGoNetSDKException;

import java.util.ArrayList;
import java.util.List;

public class TokenBusiness
{
    private static final String TAG="TokenBusiness";
    private static final int GROUP_COUNT = 10;
    private final ArrayList<String> mTokenList = new ArrayList<>();
    private static TokenBusiness mSingleton  = null;
    private int mLastErrorCode = 0;

    public static synchronized TokenBusiness getInstance(){
        if(mSingleton == null){
            mSingleton = new TokenBusiness();
        }

        return  mSingleton;
    }

    /**
     * 获取一个可用的token
     */
    public synchronized String getToken(){

        String token = null;

        if(mTokenList.size()>0){
            token = mTokenList.get(0);
            // Removing the head after reading it means each token is handed out only once.
            mTokenList.remove(0);
            PCCustomLog.i(TAG,"TokenBusiness A消耗一个token");
        }else {
            boolean sdkFailed = false;
            try {
                List<String> list = Shipin7NetSDK.getInstace().getBatchTokens(GROUP_COUNT);
                if (list != null && list.size() > 0) {
                    PCCustomLog.i(TAG,"TokenBusiness 获取到token个数: " + list.size());
                    mTokenList.addAll(list);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // An argument error stores 99991 and then throws, so the caller gets an exception
                // instead of null.
                setLastError(99991);
                throw new RuntimeException("获取token失败，参数异常");
            } catch (VideoGoNetSDKException e) {
                e.printStackTrace();
                // An SDK failure keeps the SDK's own error code, and the method then returns null.
                setLastError(e.getErrorCode());
                sdkFailed = true;
            }
            if(mTokenList.size()>0){
                token = mTokenList.get(0);
                mTokenList.remove(0);
                PCCustomLog.i(TAG,"TokenBusiness B消耗一个token");

            }else if (!sdkFailed) {
                // An empty or null batch that raised no exception stores 99991 and returns null.
                setLastError(99991);
            }
        }

        return token;
    }

    /**
     * 除去token
     */
    public synchronized void removeToken(String token){
        if(!TextUtils.isEmpty(token)) {
            // Removes the first equal token from the pool; a null or empty token is ignored.
            mTokenList.remove(token);
        }
    }

    /**
     * 清除掉所有的token
     */
    public synchronized void cleanTokens(){
        mTokenList.clear();
    }

    /**
     * Not synchronized, and in this class the code is set only on failure, so after a later
     * success it still holds the old error.
     */
    public int getLastError(){
        return  mLastErrorCode;
    }

    private void setLastError(int errorCode){
        mLastErrorCode = errorCode;
    }
}

/*
 * Hosts the EZVIZ tab, switching between a login control and a device list control depending on
 * the account's login status. The status is checked when the view is created and again on every
 * onStart; onStateChanged applies a status passed in by a caller. The fragment also starts the
 * login flow's screens through helper methods and handles their results in onActivityResult.
 */
package com.ixnomex.dinox.ui.control.ezviz;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.constant.EZVIZConstant;
import com.ixnomex.dinox.base.constant.ModuleConstant;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;
import com.ixnomex.dinox.business.interfaces.IEZVIZAccountBusiness.LoginStatus;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.control.main.BaseFragment;

public class EZVIZFragment extends BaseFragment {

    private View mRootView;

    private EZVIZLoginControl mLoginControl;
    private EZVIZListControl mListControl;

    public static EZVIZFragment newInstance()
    {
        return new EZVIZFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Locks this tab to portrait before inflating its layout.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setFragmentIndex(BaseFragment.EZVIZ_FRAGMENT);
        mRootView = inflater.inflate(R.layout.icloud_fragment, container, false);
        initData();
        return mRootView;
    }




    private void initData() {

        // Both controls get this fragment and are created after mRootView is set, so getRootView
        // already returns the inflated layout during their setup.
        mLoginControl = new EZVIZLoginControl(this);
        mListControl = new EZVIZListControl(this);
        checkState();
    }

    /**
     * Exactly one of the two controls is shown: the list when the status is EZVIZ_LOGIN, the login
     * control for any other status.
     */
    public void checkState() {
        LoginStatus loginStatus = EZVIZAccountBusiness.getInstance().getLoginStatus();
        if (LoginStatus.EZVIZ_LOGIN == loginStatus) {
            mLoginControl.hide();
            mListControl.showListControl();
        } else {
            mLoginControl.show();
            mListControl.hideListControl();
        }
    }

    public View getRootView() {
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-checked on each start, so a login or logout made while another screen was on top is
        // applied when the user returns.
        checkState();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the login control's status listener when the fragment is destroyed.
        mLoginControl.unregisterLoginStatusListener();;
    }
    @Override
    public void doExit() {

    }
    /**
     * Same switch as checkState, but uses the status given by the caller instead of reading it
     * from EZVIZAccountBusiness.
     */
    public void onStateChanged(LoginStatus status) {
        if (LoginStatus.EZVIZ_LOGIN == status) {
            mLoginControl.hide();
            mListControl.showListControl();
        } else {
            mLoginControl.show();
            mListControl.hideListControl();
        }
    }
    /**
     * Any exception from building or starting the Intent is only printed, so a failed launch
     * leaves the user on this screen.
     */
    public void IntentFromAToB(Context classFrom, Class<?> classTo) {
        try {
            Intent intent = new Intent();
            intent.setClass(classFrom, classTo);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void IntentFromAToBforResult(Context classFrom, Class<?> classTo, int requestCode) {
        try {
            Intent intent = new Intent();
            intent.setClass(classFrom, classTo);
            startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * The extra is added only when the key is non-null; a null value with a non-null key is still
     * put.
     */
    public void IntentFromAToBforResult(Context classFrom, Class<?> classTo, String key, String value, int requestCode) {
        try {
            Intent intent = new Intent();
            if (key != null)
            { intent.putExtra(key, value); }
            intent.setClass(classFrom, classTo);
            startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public void IntentFromAToBforResult(Context classFrom, Class<?> classTo, String key1, String value1
            , String key2, String value2, int requestCode) {
        try {
            Intent intent = new Intent();
            if (key1 != null)
            { intent.putExtra(key1, value1); }
            if (key2 != null)
            { intent.putExtra(key2, value2); }
            intent.setClass(classFrom, classTo);
            startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branches are tried in order and only the first match runs, so each request code gets
        // one handling.
        if (requestCode == EZVIZConstant.EZVIZ_REGISTER && resultCode == EZVIZConstant.EZVIZ_RESULT_OK) {
            CustomToast.makeText(getActivity(), R.string.kRegistSucceed, Toast.LENGTH_SHORT).show();
        } else if (requestCode == EZVIZConstant.EZVIZ_FORFET_PWD && resultCode == EZVIZConstant.EZVIZ_RESULT_OK) {
            if (mLoginControl.isShow()) {
                mLoginControl.getPwdCE().setText("");
            }
            CustomToast.makeText(getActivity(), R.string.kResetPasswordSucceed, Toast.LENGTH_SHORT).show();
        } else if (requestCode == 10 && resultCode == EZVIZConstant.EZVIZ_RESULT_OK) {
            if (mLoginControl.isShow()) {
                mLoginControl.getPwdCE().setText("");
                if (ModuleConstant.EZVIZ_HAS_CHINESE_SERVER)
                { mLoginControl.getRightBtn().setVisibility(View.VISIBLE); }
                else
                { mLoginControl.getRightBtn().setVisibility(View.INVISIBLE); }
            }
        } else if (requestCode == EZVIZConstant.EZVIZ_VERIFY_SMS && mLoginControl.isShow()) {
            if (resultCode != 0) {
                mLoginControl.handleErrorCode(resultCode);
            } else {
                this.checkState();
            }
        }
    }
}

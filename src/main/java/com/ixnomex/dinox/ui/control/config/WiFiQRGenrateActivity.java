/*
 * Lets the user enter a Wi-Fi network name, password and encryption type, save them to a stored
 * list through WiFiConfigManager, and draw them as a QR code bitmap via WiFiConfigBusiness. On
 * creation it fills the name and type from the scan result of the currently connected network. It
 * then builds two bottom popups, one for picking the encryption type and one listing saved
 * networks to reuse or delete. The mEncryptionType field is state shared by the type popup, the
 * saved-list pick, the button-enable rules and getCurrentWifi. A grey mask is shown behind an open
 * popup and hidden again by the popups' dismiss listeners.
 */
package com.ixnomex.dinox.ui.control.config;

import static com.ixnomex.dinox.base.constant.LocalConfigConstant.PASSWORD_ENCRYPTION_TYPE;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.constant.LocalConfigConstant.PASSWORD_ENCRYPTION_TYPE_INDEX;
import com.ixnomex.dinox.business.wifiConfig.WiFiConfigBusiness;
import com.ixnomex.dinox.entity.WiFi;
import com.ixnomex.dinox.manager.wifiConfig.WiFiConfigManager;
import com.ixnomex.dinox.ui.control.main.BaseActivity;

import java.util.List;

public class WiFiQRGenrateActivity extends BaseActivity {
    /**
     * Side length in pixels of the square QR bitmap. It is static, so all instances share it. Zero
     * means not yet measured, and createBitmap measures it on any call that finds it still 0.
     */
    private static int QR_WIDTH = 0;

    private EditText mWifiNameEditText;

    private EditText mWifiPasswordEditText;

    private TableRow mEncryptionTypeTableRow;

    private TextView mEncryptionTypeTextView;

    private RelativeLayout mSaveLayout;

    private RelativeLayout mGenerateLayout;

    private TextView mSaveTextView;

    private TextView mGenerateTextView;

    private RelativeLayout mShowWifiListLayout;

    private TextView mShowWifiListTextView;

    private ImageView mQRImageView;

    /**
     * Grey mask laid over the root layout while a popup is open. Tapping it dismisses both popups.
     */
    private View mMaskView;

    private RelativeLayout mPopWepLayout;

    private RelativeLayout mPopWpaLayout;

    private RelativeLayout mPopNoneLayout;

    private ImageView mPopWepTagIv;

    private ImageView mPopWpaTagIv;

    private ImageView mPopNoneTagIv;

    /**
     * Current encryption choice. It starts as WEP and stays WEP when no scan result matches the
     * connected network.
     */
    private PASSWORD_ENCRYPTION_TYPE_INDEX mEncryptionType = PASSWORD_ENCRYPTION_TYPE_INDEX.WEP;

    private PopupWindow mEncryptionTypePopwindow;
    private PopupWindow mWifiListPopwindow;

    private WiFiListAdapter mAdapter = null;
    /**
     * Created in a field initializer, so it posts to the thread that builds the activity. It
     * defers popup dismissals and the mask reveal.
     */
    private Handler mHandler = new Handler();

    /**
     * Returns trimmed text, so a name of only spaces counts as empty in the button rules. It
     * returns "" before findViews has run.
     */
    private String getWifiName() {
        return mWifiNameEditText == null ? "" : mWifiNameEditText.getText().toString().trim();
    }

    private String getWifiPassword() {
        return mWifiPasswordEditText == null ? "" : mWifiPasswordEditText.getText().toString().trim();
    }

    // 获取你当前的wifi信息
    private WiFi getCurrentWifi() {
        // The type is stored as the enum ordinal. The ID comes from a lookup by name, so saving
        // under an existing name targets that entry, and the save handler treats an ID of -1 as
        // new.
        WiFi wifi = new WiFi();
        wifi.setName(getWifiName());
        wifi.setPassword(getWifiPassword());
        wifi.setType(mEncryptionType.ordinal());
        wifi.setID(WiFiConfigManager.getInstance().getWifiIdByWifiName(wifi.getName()));
        return wifi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_config_layout);

        // findViews must run first because every later step uses the views. Both popups must exist
        // before setListener attaches their dismiss listeners. The type popup's tag images must
        // exist before a click calls updateEncryptionTypePopWindow.
        findViews();
        updateComponentsContent();
        initWifiListPopwindow();
        initEncryptionTypePopwindow();
        setListener();

    }


    private void findViews() {

        // mLeftBtn, mRightBtn, mTitleTv and mRootview are not declared here and come from
        // BaseActivity. INVISIBLE hides the right button but keeps its space in the layout.
        mLeftBtn.setBackgroundResource(R.drawable.back_selector);
        mRightBtn.setVisibility(View.INVISIBLE);
        mTitleTv.setText(R.string.kWiFiConfigTool);

        mWifiNameEditText = (EditText) findViewById(R.id.wifi_name_edittext);
        mWifiPasswordEditText = (EditText) findViewById(R.id.wifi_password_edittext);
        mEncryptionTypeTableRow = (TableRow) findViewById(R.id.encryption_type_tablerow);
        mEncryptionTypeTextView = (TextView) findViewById(R.id.encryption_type_textview);

        mSaveLayout = (RelativeLayout) findViewById(R.id.wifi_save_layout);
        mGenerateLayout = (RelativeLayout) findViewById(R.id.wifi_generate_layout);

        mSaveTextView = (TextView) findViewById(R.id.wifi_save_textview);
        mGenerateTextView = (TextView) findViewById(R.id.wifi_generate_textview);

        mShowWifiListLayout = (RelativeLayout) findViewById(R.id.show_wifi_list_layout);
        mShowWifiListTextView = (TextView) findViewById(R.id.show_wifi_list_textview);

        mQRImageView = (ImageView) findViewById(R.id.qr_image);

        // 灰色蒙层
        mMaskView = LayoutInflater.from(this).inflate(R.layout.empty_mask_layout, null);
        // Inflated without a parent and then appended to the root view. It starts GONE until
        // showPopWindow reveals it.
        mMaskView.setVisibility(View.GONE);
        mRootview.addView(mMaskView);


    }

    private void updateComponentsContent() {
        // Prefills the name and type only when Wi-Fi is enabled and a matching scan result exists.
        // The three refresh calls at the end run in every case.
        WifiManager wifiManager =
                (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String wifiName = wifiInfo.getSSID();
                // getSSID wraps the name in double quotes, so "\"Home\"" becomes Home before it is
                // compared with ScanResult.SSID.
                wifiName = wifiName.replace("\"", "");
                // startScan only requests a scan; getScanResults returns the latest results
                // already available, which may not include the connected network.
                wifiManager.startScan();
                List<ScanResult> wifiList = wifiManager.getScanResults();
                for (ScanResult result : wifiList) {
                    if (wifiName.equals(result.SSID)) {
                        mWifiNameEditText.setText(result.SSID);
                        String capabilities = result.capabilities;
                        // WEP is tested before WPA, so capabilities mentioning both count as WEP.
                        // For example, "[WPA2-PSK-CCMP][ESS]" lowercased contains "wpa" and gives
                        // WPA, while "[ESS]" alone gives NONE. The break keeps only the first
                        // matching SSID.
                        if (capabilities.toLowerCase().indexOf("wep") != -1) {
                            mEncryptionType = PASSWORD_ENCRYPTION_TYPE_INDEX.WEP;
                        } else if (capabilities.toLowerCase().indexOf("wpa") != -1) {
                            mEncryptionType = PASSWORD_ENCRYPTION_TYPE_INDEX.WPA;
                        } else {
                            mEncryptionType = PASSWORD_ENCRYPTION_TYPE_INDEX.NONE;
                        }
                        break;
                    }
                }
            }
        }
        updateTextStatusByEncryptionType();
        updateSaveAndGenerateButtonStatus();
        updateShowWifiListButtonStatus();
    }

    private void updateTextStatusByEncryptionType() {
        // The label array is indexed by the enum ordinal, so its order has to follow the enum's
        // order.
        mEncryptionTypeTextView
                .setText(PASSWORD_ENCRYPTION_TYPE[mEncryptionType.ordinal()]);
        if (mEncryptionType != PASSWORD_ENCRYPTION_TYPE_INDEX.NONE) {
            mWifiPasswordEditText.setEnabled(true);
        } else {
            // Choosing NONE clears and disables the password field. Once setListener has run,
            // clearing fires the password watcher, which rechecks the buttons.
            mWifiPasswordEditText.setText("");
            mWifiPasswordEditText.setEnabled(false);
        }
    }


    private void updateSaveAndGenerateButtonStatus() {
        // Save and generate are enabled or disabled together, layout and text view alike. A name
        // is always needed, and a password too unless the type is NONE. For example, WPA with name
        // "Home" and an empty password leaves both disabled.
        if (mEncryptionType != PASSWORD_ENCRYPTION_TYPE_INDEX.NONE) {
            if (getWifiName().length() == 0 || getWifiPassword().length() == 0) {
                mSaveLayout.setEnabled(false);
                mGenerateLayout.setEnabled(false);
                mSaveTextView.setEnabled(false);
                mGenerateTextView.setEnabled(false);
            } else {
                mSaveLayout.setEnabled(true);
                mGenerateLayout.setEnabled(true);
                mSaveTextView.setEnabled(true);
                mGenerateTextView.setEnabled(true);
            }
        } else {
            if (getWifiName().length() == 0) {
                mSaveLayout.setEnabled(false);
                mGenerateLayout.setEnabled(false);
                mSaveTextView.setEnabled(false);
                mGenerateTextView.setEnabled(false);
            } else {
                mSaveLayout.setEnabled(true);
                mGenerateLayout.setEnabled(true);
                mSaveTextView.setEnabled(true);
                mGenerateTextView.setEnabled(true);
            }
        }
    }

    private void updateShowWifiListButtonStatus() {
        // Enabled only while the stored list has entries. Callers refresh this after a save into
        // an empty list or after a delete that empties it.
        if (!WiFiConfigManager.getInstance().getWifiList().isEmpty()) {
            mShowWifiListLayout.setEnabled(true);
            mShowWifiListTextView.setEnabled(true);
        } else {
            mShowWifiListLayout.setEnabled(false);
            mShowWifiListTextView.setEnabled(false);
        }
    }

    private void initEncryptionTypePopwindow() {
        View popView = LayoutInflater.from(this).inflate(
                R.layout.wifi_encryption_type_layout, null);
        mPopWepLayout = (RelativeLayout) popView.findViewById(R.id.encryption_type_wep_layout);
        mPopWpaLayout = (RelativeLayout) popView.findViewById(R.id.encryption_type_wpa_layout);
        mPopNoneLayout = (RelativeLayout) popView.findViewById(R.id.encryption_type_none_layout);

        mPopWepTagIv = (ImageView) popView.findViewById(R.id.encryption_type_wep_tag);
        mPopWpaTagIv = (ImageView) popView.findViewById(R.id.encryption_type_wpa_tag);
        mPopNoneTagIv = (ImageView) popView.findViewById(R.id.encryption_type_none_tag);

        TextView popCancel = (TextView) popView.findViewById(R.id.encryption_type_cancel);

        // The cancel view shares this listener. It matches none of the three layouts, so it keeps
        // the current type and only refreshes the text and buttons and dismisses the popup.
        View.OnClickListener regTypeOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chosen layout marks its own tag image selected and clears the other two,
                // then sets the matching type.
                if (v == mPopWepLayout) {
                    mPopWepTagIv.setSelected(true);
                    mPopWpaTagIv.setSelected(false);
                    mPopNoneTagIv.setSelected(false);
                    mEncryptionType = PASSWORD_ENCRYPTION_TYPE_INDEX.WEP;
                } else if (v == mPopWpaLayout) {
                    mPopWepTagIv.setSelected(false);
                    mPopWpaTagIv.setSelected(true);
                    mPopNoneTagIv.setSelected(false);
                    mEncryptionType = PASSWORD_ENCRYPTION_TYPE_INDEX.WPA;
                } else if (v == mPopNoneLayout) {
                    mPopWepTagIv.setSelected(false);
                    mPopWpaTagIv.setSelected(false);
                    mPopNoneTagIv.setSelected(true);
                    mEncryptionType = PASSWORD_ENCRYPTION_TYPE_INDEX.NONE;
                }
                // The text and buttons are refreshed before the popup closes. The dismissal is
                // posted, so it runs after this click dispatch returns, and the dismiss listener
                // then hides the mask.
                updateTextStatusByEncryptionType();
                updateSaveAndGenerateButtonStatus();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mEncryptionTypePopwindow.dismiss();
                    }
                });
            }
        };

        mPopWepLayout.setOnClickListener(regTypeOnClickListener);
        mPopWpaLayout.setOnClickListener(regTypeOnClickListener);
        mPopNoneLayout.setOnClickListener(regTypeOnClickListener);
        popCancel.setOnClickListener(regTypeOnClickListener);

        // Spans the full screen width, wraps its content's height and is created non-focusable.
        mEncryptionTypePopwindow = new PopupWindow(popView,
                getResources().getDisplayMetrics().widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mEncryptionTypePopwindow.setAnimationStyle(R.style.PopupAnimation);
    }

    private void initWifiListPopwindow() {
        View popView = LayoutInflater.from(this).inflate(
                R.layout.wifi_list_layout, null);
        ListView wifiListView = (ListView) popView.findViewById(R.id.wifi_list);

        List<WiFi> wifiList = WiFiConfigManager.getInstance().getWifiList();
        mAdapter = new WiFiListAdapter(this, wifiList);
        wifiListView.setAdapter(mAdapter);
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter's item id is used as the stored WiFi ID for the lookup. Stored type
                // 0 gives WEP, 1 gives WPA and any other value gives NONE.
                WiFi wifi = WiFiConfigManager.getInstance().getWifiById((int) id);
                if (wifi != null) {
                    if (wifi.getType() == 0) {
                        mEncryptionType = PASSWORD_ENCRYPTION_TYPE_INDEX.WEP;
                    } else if (wifi.getType() == 1) {
                        mEncryptionType = PASSWORD_ENCRYPTION_TYPE_INDEX.WPA;
                    } else {
                        mEncryptionType = PASSWORD_ENCRYPTION_TYPE_INDEX.NONE;
                    }
                    // Filling the fields fires both text watchers. The QR code is then drawn at
                    // once from the filled values and chosen type.
                    mWifiNameEditText.setText(wifi.getName());
                    mWifiPasswordEditText.setText(wifi.getPassword());
                    mEncryptionTypeTextView
                            .setText(PASSWORD_ENCRYPTION_TYPE[mEncryptionType.ordinal()]);
                    updateSaveAndGenerateButtonStatus();
                    createBitmap();
                }
                // The popup is dismissed even when no stored entry matches the id.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWifiListPopwindow.dismiss();
                    }
                });

            }
        });
        wifiListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WiFiQRGenrateActivity.this);
                builder.setTitle(getResources().getString(
                        R.string.kPrompt));
                builder.setMessage(getResources().getString(
                        R.string.kConformDelete));
                builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            // After a confirmed delete the list view is refreshed. If the list is
                            // now empty, the show-list button is disabled and the popup is closed.
                            WiFiConfigManager.getInstance().deleteWifi((int) id);
                            mAdapter.notifyDataSetChanged();
                            if (WiFiConfigManager.getInstance().getWifiList().isEmpty()) {
                                updateShowWifiListButtonStatus();
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWifiListPopwindow.dismiss();
                                    }
                                });
                            }
                    }
                });
                builder.setNegativeButton(R.string.kCancel, null);
                builder.create();
                builder.show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });

        mWifiListPopwindow = new PopupWindow(popView,
                getResources().getDisplayMetrics().widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mWifiListPopwindow.setAnimationStyle(R.style.PopupAnimation);
    }

    private void setListener() {
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWifiNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each edit rechecks the name and password rule, so the buttons follow typing.
                updateSaveAndGenerateButtonStatus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mWifiPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                updateSaveAndGenerateButtonStatus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEncryptionTypeTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tags are synced to the current type before showing, because the type can
                // also change through the scan prefill or a saved-list pick.
                updateEncryptionTypePopWindow();
                showPopWindow(mEncryptionTypeTextView);
            }
        });

        // Save 按钮
        mSaveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod(mEncryptionTypeTextView);
                // Emptiness is read before saving. On success, the show-list button is refreshed
                // only when the list was empty before this save.
                boolean empty = WiFiConfigManager.getInstance().getWifiList().isEmpty();
                WiFi tempWifi = getCurrentWifi();
                Boolean iRet = false;
                // An ID of -1 from the name lookup means no stored entry has this name, so the
                // entry is added; otherwise the entry with that ID is modified. A false result
                // shows the failure toast.
                if (tempWifi.getID() == -1) {
                    iRet = WiFiConfigManager.getInstance().addWifi(tempWifi);
                } else {
                    iRet = WiFiConfigManager.getInstance().modifyWifi(tempWifi);
                }
                if (iRet) {
                    Toast.makeText(WiFiQRGenrateActivity.this, R.string.kSaveSucess, Toast.LENGTH_SHORT)
                            .show();
                    if (empty) {
                        updateShowWifiListButtonStatus();
                    }
                } else {
                    Toast.makeText(WiFiQRGenrateActivity.this, R.string.kSaveFail, Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });

        mGenerateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createBitmap();
            }
        });

        mShowWifiListTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWindow(v);
            }
        });

        mMaskView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing a popup that is not showing has no effect, so both can be dismissed
                // here.
                mEncryptionTypePopwindow.dismiss();
                mWifiListPopwindow.dismiss();
            }
        });

        mEncryptionTypePopwindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Hiding the mask here covers every way this popup closes: a choice,
                        // cancel, or a mask tap.
                        mMaskView.setVisibility(View.GONE);
                    }
                });


        mWifiListPopwindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Closes for a pick, for a delete that empties the list, or for a mask
                        // tap; each path hides the mask here.
                        mMaskView.setVisibility(View.GONE);
                    }
                });

    }


    private void createBitmap() {
        hideInputMethod(mEncryptionTypeTextView);

        // Uses the smaller of the view's width and height so the square bitmap fits. For example,
        // 600 by 480 gives 480. If the view reports 0, the value stays 0 and is measured again on
        // the next call.
        if (QR_WIDTH == 0) {
            int imageWidth = mQRImageView.getWidth();
            int imageHeight = mQRImageView.getHeight();
            QR_WIDTH = imageWidth < imageHeight ? imageWidth : imageHeight;
        }
        WiFi tempWifi = getCurrentWifi();
        // The bitmap is built from the current trimmed fields and type, not from any saved entry.
        Bitmap bitmap = WiFiConfigBusiness.getInstance().createImage(tempWifi, QR_WIDTH,
                QR_WIDTH);

        mQRImageView.setImageBitmap(bitmap);
    }

    private void updateEncryptionTypePopWindow() {
        // All three tags are cleared first so that, for the three enum values, exactly one ends up
        // selected.
        mPopWepTagIv.setSelected(false);
        mPopWpaTagIv.setSelected(false);
        mPopNoneTagIv.setSelected(false);

        switch (mEncryptionType) {
            case WEP:
                mPopWepTagIv.setSelected(true);
                break;
            case WPA:
                mPopWpaTagIv.setSelected(true);
                break;
            case NONE:
                mPopNoneTagIv.setSelected(true);
                break;
        }
    }

    private void showPopWindow(View view) {
        hideInputMethod(view);
        // Only these two views open a popup, each shown at the bottom of the screen.
        if (view == mEncryptionTypeTextView) {
            mEncryptionTypePopwindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else if (view == mShowWifiListTextView) {
            mWifiListPopwindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
        // The mask appears 200 ms after the call. The popups' dismiss listeners hide it again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    mMaskView.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    private void hideInputMethod(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly forced it open. The
        // token comes from the given view's window.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}

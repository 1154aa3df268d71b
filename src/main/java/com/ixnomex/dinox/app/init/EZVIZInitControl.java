/*
 * Turns on logging for the two native clients and then chooses which server address to pass to
 * EZVIZAccountBusiness, saving the choice as the language state. Without the Chinese-server module
 * the second address is always used. With the module, the first run decides from the device
 * language and saves that decision, and later runs reuse the saved state. Changing the device
 * language after the first run therefore does not switch servers.
 */
package com.ixnomex.dinox.app.init;

import android.content.Context;

import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.base.constant.ModuleConstant;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;
import com.hik.CASClient.CASClient;
import com.hik.RtspClient.RtspClient;

import java.util.Locale;

public class EZVIZInitControl {
    public void init(Context context, String appName) {
        CASClient.setLogPrint(true, true);
        RtspClient.setLogPrint(true);

        if (!ModuleConstant.EZVIZ_HAS_CHINESE_SERVER) {
            ConfigurePreference.getInstance().saveCurLanguageState(false);
            EZVIZAccountBusiness.getInstance().init(context, "https://i.ezviz7.com", appName);
        } else {
            if (ConfigurePreference.getInstance().isFirstRunning()) {
                Locale locale = context.getResources().getConfiguration().locale;

                // Checks whether the language code ends in zh; for example "zh" picks the first
                // branch and "en" the second.
                if (locale.getLanguage().endsWith("zh")) {
                    ConfigurePreference.getInstance().saveCurLanguageState(true);
                    EZVIZAccountBusiness.getInstance().init(context, "https://i.ys7.com", appName);
                } else {
                    ConfigurePreference.getInstance().saveCurLanguageState(false);
                    EZVIZAccountBusiness.getInstance().init(context, "https://i.ezviz7.com", appName);
                }
            } else {
                // Reuses the decision saved on the first run instead of re-reading the locale.
                if (ConfigurePreference.getInstance().getLastLanguageState()) {
                    EZVIZAccountBusiness.getInstance().init(context, "https://i.ys7.com", appName);
                } else {
                    EZVIZAccountBusiness.getInstance().init(context, "https://i.ezviz7.com", appName);
                }
            }
        }
    }
}

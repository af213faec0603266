/*
 * Keeps the activity it is given and checks through that activity's package manager whether
 * PLUGIN_PACKAGE is installed. On a miss, detectMobile_sp shows the dialog itself, so call it
 * where a dialog can be shown, on the activity's main thread.
 */
package com.lanveria.entity.pay.smspay;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.lanveria.engineddz.main.R;
import com.lanveria.entity.pay.util.BaseDialog;

/**
 * Checks that the Huafubao pay plugin (HuaFuBaoPayConfig.PAY_PLUGIN_NAME), which carries out the
 * SDK's payments, is installed on the phone.
 */
public class HuaFuBaoPayHelper {
    /** The package of the installed plugin. */
    public static final String PLUGIN_PACKAGE = "com.umpay.huafubao.plugin";

    private Activity mActivity;

    public HuaFuBaoPayHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * True when the plugin is installed. Otherwise the user is told which plugin to install, and
     * the result is false.
     */
    public boolean detectMobile_sp() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; flags 0 ask
            // only whether it exists.
            mActivity.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // The message names the plugin through HuaFuBaoPayConfig.PAY_PLUGIN_NAME, the format
            // argument of huafubao_plugin_missing, while the check looks for PLUGIN_PACKAGE, so
            // the two must name the same plugin.
            BaseDialog.showDialog(mActivity, mActivity.getString(R.string.pay_hint),
                    mActivity.getString(R.string.huafubao_plugin_missing,
                            HuaFuBaoPayConfig.PAY_PLUGIN_NAME),
                    android.R.drawable.ic_dialog_info);
            return false;
        }
    }
}

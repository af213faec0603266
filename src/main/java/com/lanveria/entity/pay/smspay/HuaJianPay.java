/*
 * Charges by sending an SMS after the player confirms a dialog, and reports the outcome to
 * SmsPay's handler. smsPay reads the order JSON and builds the message text from code plus the
 * last ten characters of the order id. It stores that text and the target number in fields, then
 * shows the dialog: confirm calls sendSMS and cancel posts SMS_PAY_CANCEL. A successful send posts
 * SMS_PAY_REPORT with orderId and pmode, a cancelled or failed send posts the matching status, and
 * any JSON error posts SMS_PAY_FIALE.
 */
package com.lanveria.entity.pay.smspay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.engineddz.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.util.SmsUtil;
import com.lanveria.widget.RechargeDialog;

import org.json.JSONObject;

public class HuaJianPay {
    public static final String TAG_LOG = "HuaJianPay";
    /**
     * Cleared after the first successful send is reported, so repeated success callbacks post
     * nothing more.
     */
    private String orderid;
    private String pmode;
    private Handler mHandler;
    // 华建短信通信地址
    private String phone;
    // 华建短信内容
    private String smsTx;

    public HuaJianPay(Handler handler) {
        mHandler = handler;
    }

    public void smsPay(String data) {
        try {
            JSONObject jsonResult = new JSONObject(data);
            orderid = jsonResult.getString("porder");
            pmode = jsonResult.getString("pmode");
            String order = orderid;
            int len = orderid.length();
            // Keeps only the last ten characters, e.g. the 12-character order "ABCDEFGHIJKL"
            // becomes "CDEFGHIJKL"; ids of ten or fewer characters pass unchanged.
            if (len > 10) {
                order = orderid.substring(len - 10, len);
            }
            String code = jsonResult.getString("code");

            phone = jsonResult.getString("phone");
            String pamount = jsonResult.getString("pamount");
            String pname = jsonResult.getString("pname");

            StringBuffer buffer = new StringBuffer();
            buffer.append(code);
            buffer.append(order);
            // smsTx and phone are fields rather than locals because the confirm Runnable reads
            // them later, so a second smsPay call before confirmation replaces what gets sent.
            smsTx = buffer.toString();

            // 提示用户进行信息确认
            RechargeDialog.show(Game.mActivity, pname, pamount + "元",
                    new Runnable() {

                        @Override
                        public void run() {
                            sendSMS(smsTx, phone);
                        }
                    }, new Runnable() {

                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(SmsPay.SMS_PAY_CANCEL);
                        }
                    });
        } catch (Exception e) {
            mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
        }
    }

    /**
     * Sends through AppActivity.mActivity, while the dialog uses Game.mActivity; the result comes
     * back only through one of the three callbacks below.
     */
    public void sendSMS(String msg, String address) {
        SmsUtil.onSendSms(AppActivity.mActivity, address, msg,
                new SmsUtil.SendSmsCallBack() {

                    @Override
                    public void sendSuccesfully() {
                        // 短信发送成功
                        if (orderid != null) {
                            Message message = new Message();
                            message.what = SmsPay.SMS_PAY_REPORT;
                            Bundle bundle = new Bundle();
                            bundle.putString("orderId", orderid);
                            bundle.putString("pmode", pmode);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                            orderid = null;
                        }
                    }

                    @Override
                    public void sendCancel() {
                        // 用户取消了短信发送
                        mHandler.sendEmptyMessage(SmsPay.SMS_PAY_CANCEL);
                    }

                    @Override
                    public void sendFailed() {
                        // 短信发送失败
                        mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);

                    }
                });
    }

}

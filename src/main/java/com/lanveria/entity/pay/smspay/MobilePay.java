/*
 * Builds a billing SMS from the order's fields, asks the player to confirm, then sends it and
 * reports the outcome to SmsPay's handler. smsPay reads the JSON, concatenates the fee fields into
 * smsTx, checks the length of cpparam and shows the dialog: confirm calls sendSMS with the stored
 * text and cancel posts SMS_PAY_CANCEL. A successful send posts SMS_PAY_REPORT carrying orderId
 * and pmode, a cancelled or failed one posts the matching code, and any exception posts
 * SMS_PAY_FIALE.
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

public class MobilePay {
    /**
     * Cleared after the first successful send is reported, so later success callbacks for the same
     * order post nothing.
     */
    private String orderid;
    private Handler mHandler;
    private String pmode;
    // 短信内容
    private String smsTx;

    public MobilePay(Handler handler) {
        mHandler = handler;
    }

    public void smsPay(String data) {
        try {
            JSONObject jsonResult = new JSONObject(data);
            // Every key is read with getString, which throws JSONException when the key is
            // missing, so an order lacking any of these fields ends in the catch and posts
            // SMS_PAY_FIALE.
            orderid = jsonResult.getString("porder");
            pmode = jsonResult.getString("pmode");

            String feeType = jsonResult.getString("feeType");
            String cpid = jsonResult.getString("cpid");
            String cpserviceid = jsonResult.getString("cpserviceid");
            String consumeCode = jsonResult.getString("consumeCode");
            String fid = jsonResult.getString("fid");
            String packageid = jsonResult.getString("packageid");
            String cpsing = jsonResult.getString("cpsing");
            String cpparam = jsonResult.getString("cpparam");

            String pamount = jsonResult.getString("pamount");
            String pname = jsonResult.getString("pname");
            final String address = jsonResult.getString("address");

            if (address == null || consumeCode == null || cpparam == null
                    || feeType == null || cpid == null || cpserviceid == null) {
                mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
                return;
            }
            // 拼接计费短信内容
            StringBuffer buffer = new StringBuffer();
            if (feeType == null) {
                feeType = "12";
            }
            // The text is the fields joined with no separators in this fixed order: feeType, cpid,
            // cpserviceid, consumeCode, fid, packageid, cpsing, cpparam; reordering these appends
            // changes the message that is sent.
            buffer.append(feeType);

            buffer.append(cpid);
            buffer.append(cpserviceid);

            buffer.append(consumeCode);

            if (fid == null) {
                fid = "1000";
            }
            buffer.append(fid);

            if (packageid == null) {
                packageid = "000000000000";
            }
            buffer.append(packageid);

            if (cpsing == null) {
                cpsing = "000000";
            }
            buffer.append(cpsing);
            buffer.append(cpparam);

            smsTx = buffer.toString();
            // A cpparam shorter than 16 characters, e.g. 15, posts SMS_PAY_FIALE and the dialog is
            // never shown; 16 or more proceeds.
            if (cpparam.length() < 16) {
                mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
                return;
            }

            // 提示用户进行信息确认
            RechargeDialog.show(Game.mActivity, pname, pamount + "元",
                    new Runnable() {

                        @Override
                        public void run() {
                            sendSMS(smsTx, address);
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
     * The result comes back only through the SendSmsCallBack, and each callback posts one message,
     * except success when orderid is already null.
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

package com.lanveria.entity.pay.smspay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.engineddz.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.util.SmsUtil;
import com.lanveria.widget.RechargeDialog;

import org.json.JSONObject;

/**
 * China Telecom SMS payment: the server gives the billing SMS (content) and its number (address);
 * it is sent after the user confirms. A sent SMS is reported as SMS_PAY_REPORT.
 */
public class TelecomPay {
    private String orderid;
    private String pmode;
    private Handler mHandler;

    public TelecomPay(Handler handler) {
        mHandler = handler;
    }

    /**
     * Needs porder, pmode, pname, pamount, address and content; a missing one reports
     * SMS_PAY_FIALE without a dialog.
     */
    public void smsPay(String data) {
        try {
            JSONObject jsonResult = new JSONObject(data);
            orderid = jsonResult.getString("porder");
            pmode = jsonResult.getString("pmode");
            String pamount = jsonResult.getString("pamount");
            String pname = jsonResult.getString("pname");
            final String address = jsonResult.getString("address");
            final String content = jsonResult.getString("content");

            // 提示用户进行信息确认
            RechargeDialog.show(Game.mActivity, pname, pamount + "元",
                    new Runnable() {

                        @Override
                        public void run() {
                            sendSMS(content, address);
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
                        mHandler.sendEmptyMessage(SmsPay.SMS_PAY_CANCEL);
                    }

                    @Override
                    public void sendFailed() {
                        mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
                    }
                });
    }
}

/*
 * Sends a ready-made SMS for a charge after the player confirms a dialog, reporting the outcome to
 * SmsPay's handler. smsPay reads the target address and message content straight from the JSON,
 * rejects incomplete orders, and shows the dialog: confirm calls sendSMS and cancel posts
 * SMS_PAY_CANCEL. On success the SMS callback posts SMS_PAY_REPORT with orderId and an int pmode;
 * otherwise it posts cancel or failure.
 */
package com.lanveria.entity.pay.smspay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.engineddz.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.util.SmsUtil;
import com.lanveria.widget.RechargeDialog;

import org.json.JSONObject;

public class MobileBareCodePay {
    private String orderid;
    private Handler mHandler;
    private int pmode;
    /**
     * Taken from AppActivity.mActivity at construction and used for sending, while the dialog uses
     * Game.mActivity.
     */
    private Activity mActivity=null;

    public MobileBareCodePay(Handler handler) {
        mHandler = handler;
        mActivity=AppActivity.mActivity;
    }

    public void smsPay(String data) {
        try {
            JSONObject jsonResult = new JSONObject(data);

            // optInt and optString return 0 and an empty string for missing keys instead of
            // throwing, which is why the check below tests for those values.
            pmode = jsonResult.optInt("pmode");
            orderid = jsonResult.optString("orderid");

            final String address = jsonResult.optString("address");
            final String content = jsonResult.optString("content");

            String pamount = jsonResult.optString("pamount");
            String pname = jsonResult.optString("pname");
            
            // Fails fast with SMS_PAY_FIALE when pmode is 0 or any of the five strings is empty,
            // e.g. an order lacking "content" never shows the dialog.
            if(pmode==0||address.equals("")||content.equals("")||pamount.equals("")||pname.equals("")||orderid.equals(""))
            {
                mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);    
                return;
            }

            // 提示用户进行信息确认
            RechargeDialog.show(Game.mActivity, pname, pamount + "元",new Runnable() {
                        @Override
                        public void run() {
                            // content is sent exactly as received, since no message text is
                            // assembled in this class.
                            sendSMS(content, address);
                        }
                    }, 
                    
                    new Runnable() {

                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(SmsPay.SMS_PAY_CANCEL);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
        }
    }

    public void sendSMS(String msg, String address) {
        SmsUtil.onSendSms(mActivity, address, msg,
                new SmsUtil.SendSmsCallBack() {

                    @Override
                    public void sendSuccesfully() {
                        // 短信发送成功
                        if (orderid != null) {
                            // Only the first success for an order is reported, because orderid is
                            // cleared after posting; later success callbacks post nothing.
                            Message message = new Message();
                            message.what = SmsPay.SMS_PAY_REPORT;
                            Bundle mbundle = new Bundle();
                            mbundle.putString("orderId", orderid);
                            // pmode goes into the Bundle as an int here, whereas HuaJianPay and
                            // MobilePay put it as a String.
                            mbundle.putInt("pmode",  pmode);
                            message.setData(mbundle);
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

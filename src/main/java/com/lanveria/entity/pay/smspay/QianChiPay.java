/*
 * Pays by launching an external payment activity and turning the result it returns into SmsPay
 * status messages. smsPay packs appKey, the amount, chargePoint and the order id into the Intent,
 * registers a listener for event 1225 and starts the activity with the same request code 1225. The
 * listener passes the returned Intent to onSMSPayResult, which posts success only for result code
 * 8888 together with a "0000" result, and failure in the other cases.
 */
package com.lanveria.entity.pay.smspay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import java.util.Locale;

import org.json.JSONObject;

public class QianChiPay {
    private String orderid;
    private Handler mHandler;

    public QianChiPay(Handler handler) {
        mHandler = handler;
    }

    public void smsPay(String data) {

        try {
            JSONObject jsonResult = new JSONObject(data);
            orderid = jsonResult.getString("porder");
            String pamount = jsonResult.getString("pamount");
            String appKey = jsonResult.getString("appKey");
            String chargePoint = jsonResult.getString("chargePoint");

            Intent intent = new Intent();
            intent.setClassName(AppActivity.mActivity,
                    "com.ehoo.paysdk.MainActivity");
            Bundle bundle = new Bundle();
            bundle.putString("appKey", appKey);
            // Formats the amount with two decimals and a dot, e.g. "6" becomes "6.00" and "0.5"
            // becomes "0.50"; Locale.US keeps the dot, and non-numeric text throws and is reported
            // as failure.
            bundle.putString("amount", String.format(Locale.US, "%.2f",
                    Float.parseFloat(pamount)));
            bundle.putString("chargePoint", chargePoint);
            bundle.putString("serialNum", orderid);
            intent.putExtras(bundle);
            // Registered only after every field is read, so a parse error posts failure without
            // leaving a listener behind; it precedes startActivityForResult so the result has a
            // receiver.
            addListener();
            AppActivity.mActivity.startActivityForResult(intent, 1225);
        } catch (Exception e) {
            mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
        }
    }

    private void addListener() {

        HandlerManager
                .getHandlerManager()
                .addEventListener(Integer.valueOf(1225),
                        new HandlerManager.EventFunc() {
                            @Override
                            public void run(Object data) {
                                HandlerManager
                                        .getHandlerManager()
                                        .removeEventListeners(
                                                Integer.valueOf(1225));
                                Intent intent = (Intent) data;
                                int requestCode = intent
                                        .getExtras()
                                        .getInt("onRequestCode");
                                int resultCode = intent
                                        .getExtras()
                                        .getInt("onResultCode");
                                onSMSPayResult(requestCode, resultCode, intent);
                            }

                        });

    }

    private void onSMSPayResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 8888) {
            String smsResultCode = data.getExtras().getString("resultCode");
            // When the resultCode extra is absent, nothing is posted at all, not even a failure.
            if (smsResultCode != null) {
                if (smsResultCode.equals("0000") && orderid != null) {
                    Message msg = new Message();
                    msg.what = SmsPay.SMS_PAY_SUCC;
                    msg.obj = orderid;
                    // SmsPay reads the order id from the message's data.
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderid);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    // Cleared so that a repeated success result for the same order posts failure
                    // instead of a second success.
                    orderid = null;
                } else {
                    mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
                }
            }
        } else {
            mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
        }
    }
}

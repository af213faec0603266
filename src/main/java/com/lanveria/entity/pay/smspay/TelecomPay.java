/*
 * Hands a telecom SMS order, with this object's handler, to the shared WoPay instance, so the
 * confirm dialog, the send and every answer follow WoPay's rules.
 */
package com.lanveria.entity.pay.smspay;

import android.os.Handler;

/**
 * China Telecom SMS payment: like Wo, the server gives the billing SMS (content) and its number
 * (address), sent after the user confirms; it takes the same order fields and answers the same way.
 */
public class TelecomPay {
    private Handler mHandler;

    public TelecomPay(Handler handler) {
        mHandler = handler;
    }

    public void smsPay(String data) {
        WoPay.instance().smsPay(mHandler, data);
    }
}

/*
 * Lazily created singleton around SMSPurchase. The first getInstance call parses appid and appkey
 * and starts initialization, while later calls return the same object and ignore their argument.
 * startPay reads porder and paycode and orders at once if onInitFinish has already arrived.
 * Otherwise it holds one pending order that onInitFinish sends. Every result is passed to Lua as a
 * payResult event: ret 3 for billing codes 1001 and 1214, and ret 1 for other codes or bad input.
 */
package com.lanveria.entity.pay.mmbillingpay;

import android.text.TextUtils;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.lanveria.made.AppActivity;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

import org.json.JSONObject;

public class MMBillingWeakOnlinePay {
    private static MMBillingWeakOnlinePay instance = null;
    
    private SMSPurchase mSmsPurchase;
    private String appid = null;
    private String appkey = null;
    
    /**
     * Only one pending order is held, so a second startPay before initialization replaces the
     * first.
     */
    private String delayOrder = null;
    private String delayPaycode = null;
    private boolean isInitialized = false;
    
    
    /**
     * Not synchronized, and jsonStr is read only when the instance is first created.
     */
    public static MMBillingWeakOnlinePay getInstance(String jsonStr){
        if(instance == null){
            instance = new MMBillingWeakOnlinePay(jsonStr);
        }
        return instance;
    }

    private MMBillingWeakOnlinePay(String jsonStr) {
        super();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            appid = jsonObject.getString("appid");
            appkey = jsonObject.getString("appkey");
            // An appid or appkey of length 0 or 1 reports ret 1. The instance is still cached, but
            // initPurchase is skipped, so isInitialized stays false and later orders are only
            // stored.
            if(appid.length() <= 1 || appkey.length() <= 1){
                payResultFailed();
                return;
            }
        } catch (Exception e) {
            payResultFailed();
            return;
        }
        initPurchase();
    }
    
    private void initPurchase(){
        mSmsPurchase = SMSPurchase.getInstance();
        mSmsPurchase.setAppInfo(appid, appkey, 2);
        // The listener field is assigned before the constructor body runs, so it is non-null here.
        mSmsPurchase.smsInit(Game.mActivity, mOnSMSPurchaseListener);
    }
    
    public void startPay(String jsonStr){
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String orderId = jsonObject.getString("porder");
            String paycode = jsonObject.getString("paycode");
            order(paycode, orderId);
        } catch (Exception e) {
            payResultFailed();
        }
    }
    
    // Orders placed before initialization finishes are kept and sent in onInitFinish
    private void order(String paycode,String data){
        if(isInitialized){
            mSmsPurchase.smsOrder(Game.mActivity, paycode, mOnSMSPurchaseListener, data);
        } else {
            delayPaycode = paycode;
            delayOrder = data;
        }
    }
    
    private OnSMSPurchaseListener mOnSMSPurchaseListener = new OnSMSPurchaseListener() {

        @Override
        public void onInitFinish(int code) {
            // Set whatever code is reported. The stored order is then sent and cleared.
            isInitialized = true;
            // The order is replayed only when both order and paycode were stored non-empty.
            if(!TextUtils.isEmpty(delayOrder) && !TextUtils.isEmpty(delayPaycode)){
                order(delayPaycode,delayOrder);
                delayOrder = null;
                delayPaycode = null;
            }
        }

        @Override
        public void onBillingFinish(int code, HashMap arg1) {
            
            if(code == 1001 || code == 1214){
                payResultSuccess();
            } else {
                payResultFailed();
            }
            
        }
    };
    
    private void payResultSuccess(){
        payResultCallLua("{\"ret\":3}");
    }
    
    private void payResultFailed(){
        payResultCallLua("{\"ret\":1}");
    }
    
    private void payResultCallLua(final String ret){
      // luaCallEvent is posted to the Lua thread rather than run on the billing callback's thread.
      AppActivity.mActivity.runOnLuaThread(new Runnable() {
        @Override
        public void run() {
          HandlerManager.getHandlerManager().luaCallEvent("payResult",ret);
        }
      });
    }
}

/*
 * Keeps one shared record of the latest pay result and passes the details on as TreeMaps given to
 * JsonUtil. savePayInfo records a state and order id, while onPayResponse records result, order
 * and message and builds its map on the Lua thread.
 */
package com.lanveria.entity.pay.smspay;

import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.util.TreeMap;

public class IapResponse {
    public static IapResponse mInstance = null;

    public static IapResponse instance() {
        if (mInstance == null) {
            mInstance = new IapResponse();
        }
        return mInstance;
    }

    private String orderId = "";// 订单
    private String mResult;
    private String mMsg;
    private int state;

    public boolean savePayInfo(int pstate, String order, String pmode) {
        // Compares references rather than contents, so it returns false and does nothing only when
        // order is the same String object as the stored id.
        if (orderId == order) {
            return false;
        } else {
            state = pstate;
            orderId = order;
            TreeMap<String, Object> map = new TreeMap<String, Object>();
            map.put("pstate", pstate);
            map.put("serialNumber", orderId);
            map.put("pmode", pmode);
            new JsonUtil(map);
            return true;
        }
    }

    public void onPayResponse(String result, String order, String msg,
            final int report, final String pmode) {

        mResult = result;
        orderId = order;
        mMsg = msg;
        // The Runnable reads mResult, orderId and mMsg when it runs rather than when it is posted,
        // so a later call in between changes what it sends; report and pmode are fixed finals.
        AppActivity.mActivity.runOnLuaThread(new Runnable() {

            @Override
            public void run() {
                TreeMap<String, Object> map = new TreeMap<String, Object>();
                map.put("result", mResult);
                map.put("serialNumber", orderId);
                map.put("msg", mMsg);
                map.put("report", report);
                map.put("pmode", pmode);
                new JsonUtil(map);
            }
        });
    }

}

/*
 * Starts a Huafubao SDK charge from a JSON order string and turns its outcome into SmsPay status
 * messages on the handler given at construction. smsPay builds the SDK object with an error
 * callback. getPayData parses the order into the request map and records orderid and pid in
 * fields. addListener registers for event 1225 before the request is sent, and that event's
 * callback passes the returned Intent to onSMSPayResult, which posts success with the order id or
 * failure. Any exception while parsing or sending is reported as failure, and nothing is posted
 * when detectMobile_sp returns false.
 */
package com.lanveria.entity.pay.smspay;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.umpay.huafubao.Huafubao;
import com.umpay.huafubao.HuafubaoListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaFuBaoPay {
    private static final String LOG_TAG = "HuaFuBaoPay";
    /**
     * Destination for the SMS_PAY_SUCC and SMS_PAY_FIALE messages this class posts.
     */
    private Handler mHandler;
    /**
     * Set by getPayData and cleared once a success is posted, so a second success result for the
     * same order finds null and is reported as a failure.
     */
    private String orderid;
    private String pid;

    public HuaFuBaoPay(Handler handler) {
        mHandler = handler;
    }

    public void smsPay(String data) {
        HuaFuBaoPayHelper mspHelper = new HuaFuBaoPayHelper(Game.mActivity);
        // When this is false, smsPay returns without creating the SDK object or posting any
        // message, so the caller receives no result at all.
        boolean isMobileSpExist = mspHelper.detectMobile_sp();
        if (isMobileSpExist) {
            Huafubao huafubao = new Huafubao(Game.mActivity,
                    new HuafubaoListener() {

                        @Override
                        public boolean onError(int errCode, String errMsg) {
                            boolean showMsg = false;
                            // Codes 5, 6 and 7 show errMsg in a dialog and return true; 1, 2, 4
                            // and every other code return false with no dialog.
                            switch (errCode) {
                            case 1:
                                showMsg = false;
                                break;
                            case 2:
                                showMsg = false;
                                break;
                            case 4:
                                showMsg = false;
                                break;
                            case 5:
                                showMsg = true;
                                break;
                            case 6:
                                showMsg = true;
                                break;
                            case 7:
                                showMsg = true;
                                break;
                            default:

                                break;
                            }
                            if (showMsg) {
                                // 使用alertDialog提示错误信息
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        Game.mActivity);
                                // The dialog has only a positive button with no click handler, so
                                // pressing it just closes the dialog.
                                builder.setTitle("商户提示").setMessage(errMsg)
                                        .setPositiveButton("确定", null);
                                builder.create().show();
                            }
                            return showMsg;
                        }
                    });
            try {
                Map<String, String> map = getPayData(data);
                // Registered once the order is read, and before setRequest so a listener already
                // exists when the result event arrives.
                addListener();
                huafubao.setRequest(map, true);
            } catch (Exception e) {
                // A single SMS_PAY_FIALE covers every failure here, whether from parsing the order
                // or from setRequest.
                mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
            }
        }
    }

    private void addListener() {

        // Registers under key 1225 in the shared HandlerManager; the callback casts data to an
        // Intent whose extras must carry onRequestCode and onResultCode.
        HandlerManager
                .getHandlerManager()
                .addEventListener(Integer.valueOf(1225),
                        new HandlerManager.EventFunc() {
                            @Override
                            public void run(Object data) {
                                Intent intent = (Intent) data;
                                int requestCode = intent.getExtras().getInt(
                                        "onRequestCode");
                                int resultCode = intent.getExtras().getInt(
                                        "onResultCode");
                                HandlerManager
                                        .getHandlerManager()
                                        .removeEventListeners(
                                                Integer.valueOf(1225));
                                onSMSPayResult(requestCode, resultCode, intent);
                            }

                        });

    }

    /**
     * Only request code 5554 is acted on; for any other request code nothing is posted, and
     * resultCode is not consulted in any case.
     */
    private void onSMSPayResult(int requestCode, int resultCode, Intent data) {
        // 计费返回
        if (requestCode == 5554) {
            boolean succ = data.getExtras().getBoolean("succ");
            // Success needs both the succ extra and a pending orderid, and the order id travels in
            // msg.obj; succ false or an already cleared orderid posts SMS_PAY_FIALE.
            if (succ && (orderid != null)) {
                Message msg = new Message();
                msg.what = SmsPay.SMS_PAY_SUCC;
                msg.obj = orderid;
                mHandler.sendMessage(msg);
                orderid = null;
            } else {
                mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
            }
        }
    }

    /**
     * Throws JSONException when porder, pid, pamount, pdesc, merId or goodsid is missing; the
     * orderid and pid fields are overwritten first, even if a later key then fails.
     */
    private Map<String, String> getPayData(String data) throws JSONException {
        JSONObject jsonResult = new JSONObject(data);
        orderid = jsonResult.getString("porder");
        pid = jsonResult.getString("pid");
        // pamount must be whole-number text: "6" parses, while "6.5" throws NumberFormatException,
        // which the catch in smsPay reports as failure.
        int pamount = Integer.parseInt(jsonResult.getString("pamount") == null ? "0" : jsonResult.getString("pamount"));
        // ptype is optional: a missing or empty value becomes 0, while non-numeric text throws.
        int pType = Integer.parseInt(TextUtils.isEmpty(jsonResult.optString("ptype")) ? "0" : jsonResult.optString("ptype"));
        String pdesc = jsonResult.getString("pdesc");
        String merId = jsonResult.getString("merId");
        String goodsid = jsonResult.getString("goodsid");

        // 支付参数
        Map<String, String> huafuMap = new HashMap<String, String>();
        huafuMap.put("merId", merId);
        huafuMap.put("goodsId", goodsid);
        huafuMap.put("orderId", orderid);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String merDate = sdf.format(new Date());
        huafuMap.put("merDate", merDate);// 订单日期，格式：yyyyMMdd
        // Scales the whole amount by 100 into hundredths, e.g. pamount 6 becomes "600"; an amount
        // above 21474836 overflows int.
        huafuMap.put("amount", pamount * 100 + "");// 商品价格，单位为分
        // merPriv carries pid, and expand carries the parsed ptype as text, e.g. ptype "3" gives
        // "3" and a missing ptype gives "0".
        huafuMap.put("merPriv", pid);
        huafuMap.put("expand", pType + "");
        huafuMap.put("goodsInf", pdesc);
        return huafuMap;
    }
}

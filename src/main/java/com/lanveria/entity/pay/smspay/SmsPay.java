/*
 * Routes a pay command to one of the provider classes and turns their status messages into results
 * for the Lua side. startPay picks the provider by cmd and hands it mHandler, to which the
 * providers here post SMS_PAY_SUCC, SMS_PAY_FIALE, SMS_PAY_CANCEL or SMS_PAY_REPORT. For success
 * and report, handleMessage records the order through IapResponse. Every handled message then
 * sends a "ret" JSON to Lua through payResultCallLua and shows a toast.
 */
package com.lanveria.entity.pay.smspay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.main.R;
import com.lanveria.entity.pay.hfbluoma.HFBLuoMa;
import com.lanveria.entity.pay.idongman.IDongManLuoMa;
import com.lanveria.entity.pay.sikaimm.SikaiMM;
import com.lanveria.entity.pay.vogin.VoginFMMPay;
import com.lanveria.made.AppActivity;

public class SmsPay {
    private static SmsPay mInstance = null;

    /**
     * Created lazily on the first call and reused afterwards; the Handler below binds to the
     * looper of the thread making that first call.
     */
    public static SmsPay instance() {
        if (mInstance == null) {
            mInstance = new SmsPay();
        }
        return mInstance;
    }

    /**
     * Holds the order id of the last success or report message handled.
     */
    private String orderid;

    /**
     * An unknown cmd falls to default, so nothing is started or posted; 720 and 729 both start a
     * SikaiMM payment.
     */
    public void startPay(final int cmd, final String data) {
        switch (cmd) {
        case 710:
            startMobilePay(data);
            break;
        case 711:
            startHuajianPay(data);
            break;
        case 712:
            startWoPay(data);
            break;
        case 713:
            startTelecomPay(data);
            break;
        case 717:
            startQianChiPay(data);
            break;
        case 718:
            startHuaFuBaoPay(data);
            break;
        case 720:
            startSkymbiPay(data);
            break;
        case 721:
            startFMMPay(data);
            break;
        case 724:
            startHFBLuoMaPay(data);
            break;
        case 728:
            startIDongManPay(data);
            break;
        case 729:
            startSiKaiMMPay(data);
            break;
        case 730:
            StartMobileBareCodePay(data);
            break;
        default:
            break;
        }
    }

    /**
     * A new provider object per call gives each payment its own order fields; WoPay is the
     * exception and reuses its shared instance.
     */
    private void startMobilePay(String data) {
        MobilePay mobile = new MobilePay(mHandler);
        mobile.smsPay(data);

    }

    private void startHuajianPay(String data) {
        HuaJianPay huajian = new HuaJianPay(mHandler);
        huajian.smsPay(data);
    }

    private void startWoPay(String data) {
        WoPay.instance().smsPay(mHandler, data);
    }

    private void startTelecomPay(String data) {
        TelecomPay telecomPay = new TelecomPay(mHandler);
        telecomPay.smsPay(data);
    }

    private void startQianChiPay(String data) {
        QianChiPay qianChiPay = new QianChiPay(mHandler);
        qianChiPay.smsPay(data);
    }

    private void startHuaFuBaoPay(String data) {
        HuaFuBaoPay huaFuBaoPay = new HuaFuBaoPay(mHandler);
        huaFuBaoPay.smsPay(data);
    }

    private void startSkymbiPay(String data) {
        new SikaiMM(mHandler).startPay(data);
    }

    private void startFMMPay(String data) {
        VoginFMMPay.pay(Game.mActivity, data, mHandler);

    }

    private void startHFBLuoMaPay(String data) {
        HFBLuoMa hfbLuoMa = new HFBLuoMa(mHandler);
        hfbLuoMa.smsPay(data);
    }

    private void startSiKaiMMPay(String data) {
        SikaiMM skmm = new SikaiMM(mHandler);
        skmm.startPay(data);

    }

    private void startIDongManPay(String data) {
        IDongManLuoMa idongman = new IDongManLuoMa(mHandler);
        idongman.smsPay(data);
    }

    private void StartMobileBareCodePay(String data) {
        MobileBareCodePay bareCode = new MobileBareCodePay(mHandler);
        bareCode.smsPay(data);
    }

    public static final int SMS_PAY_SUCC = 1;
    public static final int SMS_PAY_FIALE = 2;
    public static final int SMS_PAY_CANCEL = 3;
    public static final int SMS_PAY_NOSUPPORT = 4;
    public static final int SMS_PAY_REPORT = 5;

    // 处理短信计费结果即支付的结果
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // ret values sent to Lua are 3 for success, 1 for failure, 2 for cancel and 0 for
            // report; SMS_PAY_NOSUPPORT and any other what are ignored.
            switch (msg.what) {
            case SMS_PAY_SUCC:
                Bundle bundle = msg.getData();
                // Reads orderId and pmode from the message's data Bundle, not from msg.obj, so a
                // message without them yields null for both.
                orderid = (String) bundle.get("orderId");
                // Success saves state 1 and report saves state 0; both then send result "P" with
                // report flag 1 for the same order.
                IapResponse.instance().savePayInfo(1, orderid,
                        bundle.getString("pmode"));
                IapResponse.instance().onPayResponse("P", orderid, "", 1,
                        bundle.getString("pmode"));
                payResultCallLua("{\"ret\":3}");
                Toast.makeText(Game.mActivity, R.string.pay_success, 2000)
                        .show();
                break;
            case SMS_PAY_FIALE:
                payResultCallLua("{\"ret\":1}");
                Toast.makeText(Game.mActivity, R.string.pay_faile, 2000).show();
                break;
            case SMS_PAY_CANCEL:
                payResultCallLua("{\"ret\":2}");
                Toast.makeText(Game.mActivity, R.string.pay_cancel, 2000)
                        .show();
                break;
            case SMS_PAY_REPORT:
                Bundle data = msg.getData();
                orderid = (String) data.get("orderId");
                IapResponse.instance().savePayInfo(0, orderid,
                        data.getString("pmode"));
                IapResponse.instance().onPayResponse("P", orderid, "", 1,
                        data.getString("pmode"));
                payResultCallLua("{\"ret\":0}");
                Toast.makeText(Game.mActivity, R.string.pay_success, 2000)
                        .show();
                break;
            default:
                break;
            }
        }
    };
    
    private void payResultCallLua(final String ret) {
        // Posted to the Lua thread so that luaCallEvent delivers "payResult" there rather than on
        // this handler's thread.
        AppActivity.mActivity.runOnLuaThread(new Runnable() {

            @Override
            public void run() {
                HandlerManager.getHandlerManager().luaCallEvent(
                        "payResult", ret);
            }
        });
    }

}

package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for the MM SMS purchase SDK (an outside billing SDK that cannot be had). Its answers
 * reach the listener on the main thread after each call returns: smsInit answers INIT_OK, and
 * smsOrder answers BILL_NOT_PAID (BILL_BAD_ORDER before setAppInfo or without a paycode). Only a
 * test may set it to bill orders (setPaidForTest): BILL_ORDER_OK.
 */
public class SMSPurchase {
	private static SMSPurchase instance = null;
	private static boolean paidForTest = false;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String appId;
	private String appKey;

	public static synchronized SMSPurchase getInstance() {
		if (instance == null) {
			instance = new SMSPurchase();
		}
		return instance;
	}

	/** For tests only: whether orders are answered as billed. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** The app's MM id and key; mode is the SDK's billing mode, which the stand-in keeps no use for. */
	public void setAppInfo(String appId, String appKey, int mode) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void smsInit(Context context, final OnSMSPurchaseListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(OnSMSPurchaseListener.INIT_OK);
			}
		});
	}

	/** Bills paycode; data (the game's order) comes back in the result map under "OrderId". */
	public void smsOrder(Context context, String paycode, final OnSMSPurchaseListener listener,
			String data) {
		final int code;
		if (appId == null || appKey == null || paycode == null || paycode.length() == 0) {
			code = OnSMSPurchaseListener.BILL_BAD_ORDER;
		} else {
			code = paidForTest ? OnSMSPurchaseListener.BILL_ORDER_OK : OnSMSPurchaseListener.BILL_NOT_PAID;
		}
		final HashMap<String, String> result = new HashMap<String, String>();
		result.put("OrderId", data);
		result.put("Paycode", paycode);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingFinish(code, result);
			}
		});
	}
}

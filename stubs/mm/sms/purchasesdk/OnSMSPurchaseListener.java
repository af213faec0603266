package mm.sms.purchasesdk;

import java.util.HashMap;

/**
 * Stand-in for the MM SMS purchase SDK's listener (an outside billing SDK that cannot be had), with
 * the result codes of the stand-in SMSPurchase.
 */
public interface OnSMSPurchaseListener {
	/** smsInit finished. */
	int INIT_OK = 100;
	/** An order was billed. */
	int BILL_ORDER_OK = 1001;
	/** An order was not billed. */
	int BILL_NOT_PAID = 1200;
	/** An order came before setAppInfo or without a paycode. */
	int BILL_BAD_ORDER = 1201;

	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap arg1);
}

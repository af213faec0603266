/*
 * Shows a modal AlertDialog built from string resources and runs one of two callbacks: confirm
 * runs onConfirm, and every cancel path runs onCancel; either Runnable may be null.
 */
package com.lanveria.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanveria.engineddz.main.R;

/**
 * The confirm dialog of an SMS payment: it shows the product and the amount, with a confirm and a
 * cancel button. Back or a touch outside counts as cancel.
 */
public class RechargeDialog {

	public static void show(Context context, String productName, String amountText,
			final Runnable onConfirm, final Runnable onCancel) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.pay_hint)
				.setMessage(context.getString(R.string.recharge_message, productName, amountText))
				.setPositiveButton(R.string.recharge_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (onConfirm != null) {
							onConfirm.run();
						}
					}
				})
				.setNegativeButton(R.string.recharge_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Cancelling rather than dismissing sends the cancel button through the
						// OnCancelListener, so onCancel runs from one place for the button, for
						// back and for an outside touch.
						d.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						if (onCancel != null) {
							onCancel.run();
						}
					}
				})
				.create();
		dialog.show();
	}
}

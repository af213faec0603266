/*
 * A TextView whose rotation is set either at once with setRotation or by a 300 ms view property
 * animation towards the angle.
 */
package com.lanveria.ddzcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label or button of the camera screen that can be turned to the orientation the user holds
 * the phone in.
 */
public class RotateView extends TextView {
	private static final int ROTATE_DURATION = 300;

	public RotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Turns the view to degree (clockwise), at once or in a short animation. */
	public void setOrientation(int degree, boolean animation) {
		if (animation) {
			// The animation runs from the current rotation to degree, so going from 270 to 0 turns
			// back through 180 rather than forward by 90.
			animate().rotation(degree).setDuration(ROTATE_DURATION);
		} else {
			setRotation(degree);
		}
	}
}

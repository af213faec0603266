/*
 * A GLSurfaceView that is focusable in touch mode, so it keeps receiving key events while the game
 * is touched. It forwards key downs to AppActivity.onKeyDown, where onHandleKeyDown decides, and
 * falls back to default handling for any other context.
 */
package com.lanveria.made;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * The game's GL view. The keys that reach it, also those that a web view hands on, go to the
 * activity's key route.
 */
public class AppGLSurfaceView extends GLSurfaceView {

	public AppGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (getContext() instanceof AppActivity) {
			return ((AppActivity) getContext()).onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}

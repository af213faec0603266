/*
 * CameraSDK.CancelCamera calls this before it tells the close listener.
 */
package com.lanveria.ddzcamera;

/** Stops an upload that is still running. */
public interface ICancelUpload {
	void cancelUpload();
}

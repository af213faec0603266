/*
 * CameraSDK.CancelCamera calls this after it has cancelled the upload.
 */
package com.lanveria.ddzcamera;

/** Told when the user closes the camera without a photo. */
public interface ICloseCameraListener {
	void closeCamera();
}

/*
 * CameraSDK.uploadBitmap calls this when the user confirms the crop.
 */
package com.lanveria.ddzcamera;

import android.graphics.Bitmap;
import android.os.Bundle;

/** Receives the cropped photo with the bundle of the call that opened the camera. */
public interface IUploadBitmap {
	void uploadBitmap(Bitmap bmp, Bundle bundle);
}

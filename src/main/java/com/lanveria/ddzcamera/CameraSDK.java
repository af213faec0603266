/*
 * Holds the listeners and bundle of one camera session in a shared instance. startCamera stores
 * them, resets the counts and opens LanveriaCamera. Later the crop screen ends the session in one
 * of two ways: uploadBitmap then clear, or CancelCamera then clear. isClicked keeps a second start
 * from replacing a session that is still running. The static fields carry settings to the camera
 * screens.
 */
package com.lanveria.ddzcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.lanveria.ddzcamera.ui.LanveriaCamera;

import org.json.JSONObject;

/**
 * Entry of the camera: the game starts the camera screen here with its three listeners and the
 * bundle of Lua's call, and the camera and crop screens hand the photo, a cancel or a close back
 * through it.
 */
public class CameraSDK {
	/** Coins shown in the first-photo tip. */
	public static int firstAward = 0;
	/** Display orientation of the preview in degrees; -1 leaves it at 0. */
	public static int camera_degree = -1;
	/** Where the camera keeps a copy of each photo: 1 external storage, 0 internal storage, -1 none. */
	public static int STORAGE_MODEL = 1;

	private static CameraSDK instance;

	/** Shows the first-photo prize tip on the camera screen. */
	public boolean isFirstTakePhoto;
	/** True while a camera screen is open, so a second start is ignored. */
	public boolean isClicked;

	private IUploadBitmap mUploadBitmap;
	private ICancelUpload mCancelUpload;
	private ICloseCameraListener mCloseCameraListener;
	private Bundle mBundle;

	public static synchronized CameraSDK getInstance() {
		if (instance == null) {
			instance = new CameraSDK();
		}
		return instance;
	}

	/**
	 * Opens the camera screen. The bundle's "data" is Lua's JSON: its "firstAward" (coins, above 0
	 * for a first photo) sets the prize tip; the whole bundle goes to the upload listener.
	 */
	public void startCamera(Activity activity, IUploadBitmap uploadBitmap, ICancelUpload cancelUpload,
			ICloseCameraListener closeCameraListener, Bundle bundle) {
		// A start while isClicked is true does nothing, so the first session's listeners and
		// bundle stay in place.
		if (isClicked) {
			return;
		}
		isClicked = true;
		mUploadBitmap = uploadBitmap;
		mCancelUpload = cancelUpload;
		mCloseCameraListener = closeCameraListener;
		mBundle = bundle;
		// Counts start from zero for each screen, before that screen can record anything.
		Caculator.getInstance().reset();
		try {
			// A null bundle, or "data" that is not a JSON object, ends in the catch, and the call
			// then counts as no first photo.
			firstAward = new JSONObject(bundle.getString("data")).optInt("firstAward", 0);
		} catch (Exception e) {
			firstAward = 0;
		}
		// E.g. {"firstAward":50} gives 50 and shows the tip; a missing key, 0 or a negative number
		// leaves it off.
		isFirstTakePhoto = firstAward > 0;
		activity.startActivity(new Intent(activity, LanveriaCamera.class));
	}

	/** Hands the cropped photo and the bundle of the call to the upload listener. */
	public void uploadBitmap(Bitmap bmp) {
		// Before any start, or after clear, the photo is dropped without a call.
		if (mUploadBitmap != null) {
			mUploadBitmap.uploadBitmap(bmp, mBundle);
		}
	}

	/** Stops a running upload and tells the game that the camera closed, once per start. */
	public void CancelCamera() {
		// Both listeners are read and cleared before either is called, so a second CancelCamera in
		// the same session, including one made from inside a listener, calls neither again.
		ICancelUpload cancelUpload = mCancelUpload;
		ICloseCameraListener closeCameraListener = mCloseCameraListener;
		mCancelUpload = null;
		mCloseCameraListener = null;
		if (cancelUpload != null) {
			cancelUpload.cancelUpload();
		}
		if (closeCameraListener != null) {
			closeCameraListener.closeCamera();
		}
	}

	/** Forgets the listeners and the bundle of the last start. */
	public void clear() {
		mUploadBitmap = null;
		mCancelUpload = null;
		mCloseCameraListener = null;
		mBundle = null;
	}
}

package com.lanveria.app.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * The head picture on devices without the camera screen: a gallery pick (request 1002), the
 * system's crop (request 1003), then the upload and Lua's answer as {@link CameraUploadImage} gives.
 */
public class SaveHeadImage {
	public static final int REQUEST_PICK = 1002;
	public static final int REQUEST_CROP = 1003;
	/** Width and height of the cropped head picture in pixels. */
	private static final int HEAD_SIZE = 200;

	private final Activity mActivity;
	private final String mLuaEvent;
	private String mData;

	public SaveHeadImage(Activity activity, String luaEvent) {
		mActivity = activity;
		mLuaEvent = luaEvent;
	}

	/** data is Lua's JSON for the upload ("url" and the form fields). */
	public void doPickPhotoAction(String data) {
		mData = data;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		mActivity.startActivityForResult(intent, REQUEST_PICK);
	}

	/** The picked picture goes to the crop. */
	public void onSaveBitmap(Intent data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data.getData(), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", HEAD_SIZE);
		intent.putExtra("outputY", HEAD_SIZE);
		intent.putExtra("return-data", true);
		mActivity.startActivityForResult(intent, REQUEST_CROP);
	}

	/** The cropped picture, in the result's "data" extra, is saved and uploaded. */
	public void doCropPhoto(Intent data) {
		Bundle bundle = new Bundle();
		bundle.putString("data", mData);
		bundle.putString("callLuaEvent", mLuaEvent);
		new CameraUploadImage(mActivity).saveBitmap(data == null ? null : (Bitmap) data.getParcelableExtra("data"),
				bundle);
	}
}

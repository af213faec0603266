/*
 * Reads the JPEG that the camera screen left in BitmapBytes and decodes it through
 * BitmapUtils.decodeData. crop then cuts and turns it, and the view, with the picture and two
 * buttons, is built in code. Every exit ends the CameraSDK session: confirm calls uploadBitmap
 * then clear, while cancel, back and a failed decode call CancelCamera then clear. Both paths
 * finish the screen.
 */
package com.lanveria.ddzcamera.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanveria.ddzcamera.CameraSDK;
import com.lanveria.ddzcamera.R;
import com.lanveria.ddzcamera.utils.BitmapUtils;

/**
 * The crop screen: it shows the square middle of the photo in BitmapBytes, as the preview showed
 * it. Confirming hands that picture to the upload listener; cancelling, or the back key, closes the
 * camera.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Without the extras in the starting intent, the back camera and a scale of 1 are assumed,
		// so there is no mirroring and no scaling.
		mBitmap = crop(BitmapUtils.decodeData(BitmapBytes.getData()),
				intent.getIntExtra("cameratype", LanveriaCamera.CAMERA_TYPE_BACK) == LanveriaCamera.CAMERA_TYPE_FRONT,
				intent.getFloatExtra("scale", 1f));
		// Clearing the shared bytes once they are decoded stops the large array from being held,
		// and a later screen cannot read a stale photo.
		BitmapBytes.setData(null);
		// Missing or unreadable bytes end as a cancel, so the close listener still hears that the
		// camera closed.
		if (mBitmap == null) {
			showToast("小地主温馨提示：照片读取失败，请重试！");
			cancel();
			return;
		}
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ImageView image = new ImageView(this);
		image.setId(R.id.crop_image);
		image.setImageBitmap(mBitmap);
		root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout buttons = new LinearLayout(this);
		buttons.addView(button(R.id.crop_cancel, R.string.camera_cancel));
		buttons.addView(button(R.id.crop_confirm, R.string.crop_confirm));
		root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);
	}

	private Button button(int id, int text) {
		Button button = new Button(this);
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(this);
		return button;
	}

	/**
	 * The centred square of the photo, mirrored for the front camera and turned like the preview,
	 * scaled down by scale (screen height over photo height) to the size the screen showed.
	 */
	private static Bitmap crop(Bitmap photo, boolean front, float scale) {
		if (photo == null) {
			return null;
		}
		// The square's side is the shorter edge: a 4000 by 3000 photo gives 3000, cut from x 500,
		// y 0.
		int side = Math.min(photo.getWidth(), photo.getHeight());
		// Only a factor between 0 and 1 is used, so the crop never grows; 0, negatives and 1 or
		// more leave the size as it is. E.g. 0.5 on the 3000 square gives 1500 pixels.
		float s = scale > 0 && scale < 1 ? scale : 1;
		Matrix matrix = new Matrix();
		// A negative x scale mirrors the front camera's picture left to right. createBitmap
		// applies the matrix to the cut square, so the offsets stay in photo pixels.
		matrix.postScale(front ? -s : s, s);
		// The default -1, and 0, both skip the turn.
		if (CameraSDK.camera_degree > 0) {
			matrix.postRotate(CameraSDK.camera_degree);
		}
		return Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2,
				side, side, matrix, true);
	}

	@Override
	public void onClick(View v) {
		// Confirm clears the listeners without calling CancelCamera, so the close listener is not
		// told.
		if (v.getId() == R.id.crop_confirm) {
			CameraSDK.getInstance().uploadBitmap(mBitmap);
			CameraSDK.getInstance().clear();
			finish();
		} else {
			cancel();
		}
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	private void cancel() {
		CameraSDK.getInstance().CancelCamera();
		CameraSDK.getInstance().clear();
		finish();
	}
}

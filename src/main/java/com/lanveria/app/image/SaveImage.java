package com.lanveria.app.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.lanveria.app.common.ThreadTask;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.ddzcamera.utils.BitmapUtils;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * A picture from the gallery (request 1001), saved and uploaded; Lua hears under its event result
 * (1 uploaded, 0 not), path and the server's response.
 */
public class SaveImage {
	public static final int REQUEST_PICK = 1001;
	private static final String IMAGE_NAME = "upload_image.jpg";

	private final Activity mActivity;
	private final String mLuaEvent;
	private JSONObject mParams;

	public SaveImage(Activity activity, String luaEvent) {
		mActivity = activity;
		mLuaEvent = luaEvent;
	}

	/**
	 * data is Lua's JSON of form fields ("mid", "token"); the upload's address is its "url", else
	 * entry "url" of Lua's table named like the event.
	 */
	public void doPickPhotoFromGallery(String data) {
		try {
			mParams = new JSONObject(data);
			if (mParams.optString("url").length() == 0) {
				mParams.put("url", AppActivity.dict_get_string(mLuaEvent, "url"));
			}
		} catch (Exception e) {
			mParams = new JSONObject();
		}
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		mActivity.startActivityForResult(intent, REQUEST_PICK);
	}

	/** Reads, saves and uploads the picked picture on a thread of its own. */
	public void onSaveBitmap(final Intent data) {
		new Thread() {
			@Override
			public void run() {
				String path = null;
				try {
					InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						bytes.write(buf, 0, n);
					}
					in.close();
					Bitmap bmp = BitmapUtils.decodeData(bytes.toByteArray());
					if (bmp != null) {
						path = BitmapUtils.bitmap2InternalStorage(mActivity, bmp, IMAGE_NAME);
					}
				} catch (Exception e) {
				}
				if (path == null) {
					answer(0, "", "");
					return;
				}
				final String savedPath = path;
				ThreadTask.upload(mParams, new File(path), new ThreadTask.Callback() {
					@Override
					public void onResult(int code, String response) {
						answer(code == 200 ? 1 : 0, savedPath, response);
					}
				});
			}
		}.start();
	}

	private void answer(int result, String path, String response) {
		HandlerManager.getHandlerManager().luaCallEvent(mLuaEvent, new JsonUtil().put("result", result)
				.put("path", path).put("response", response).toString());
	}
}

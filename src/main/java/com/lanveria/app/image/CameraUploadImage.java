package com.lanveria.app.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.lanveria.app.common.ThreadTask;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.ddzcamera.Caculator;
import com.lanveria.ddzcamera.utils.BitmapUtils;
import com.lanveria.util.JsonUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Saves the head picture and uploads it with the parameters of Lua's call, then answers Lua with
 * the camera's counts, isUploadSuccess (1 uploaded, 0 not), path and the server's response.
 */
public class CameraUploadImage {
	private static final String IMAGE_NAME = "upload_head.jpg";

	private final Activity mActivity;

	public CameraUploadImage(Activity activity) {
		mActivity = activity;
	}

	/**
	 * The bundle's "data" is Lua's JSON: "url" names the upload's address, every other entry is
	 * posted as a form field; "callLuaEvent" names the answer's event.
	 */
	public void saveBitmap(Bitmap bmp, Bundle bundle) {
		final String event = bundle.getString("callLuaEvent", "UploadHeadImage");
		final Map<String, Integer> counts = Caculator.getInstance().toTreeMap();
		final String path = bmp == null ? null : BitmapUtils.bitmap2InternalStorage(mActivity, bmp, IMAGE_NAME);
		if (path == null) {
			answer(event, counts, 0, "", "");
			return;
		}
		JSONObject params;
		try {
			params = new JSONObject(bundle.getString("data"));
		} catch (Exception e) {
			params = new JSONObject();
		}
		ThreadTask.upload(params, new File(path), new ThreadTask.Callback() {
			@Override
			public void onResult(int code, String response) {
				answer(event, counts, code == 200 ? 1 : 0, path, response);
			}
		});
	}

	private static void answer(String event, Map<String, Integer> counts, int success, String path,
			String response) {
		HandlerManager.getHandlerManager().luaCallEvent(event, new JsonUtil(counts)
				.put("isUploadSuccess", success).put("path", path).put("response", response).toString());
	}
}

/*
 * Robolectric tests for the head-picture flow Lua starts with UploadHeadImage: the camera screen,
 * the crop screen, the upload, and the answer Lua gets back, plus the size choice in Algorithm.
 * open sets up shadow cameras, sends the Lua call, builds the camera activity from the intent the
 * game started and feeds its surface callbacks by hand so the preview runs. Uploads go to
 * PictureTest's local server. reset runs after every test because camera infos, CameraSDK, Config
 * and BitmapBytes keep static state that would leak into the next one.
 */
package com.lanveria.ddzcamera;

import static com.lanveria.engineddz.GameHost.await;
import static com.lanveria.engineddz.GameHost.eventCount;
import static com.lanveria.engineddz.GameHost.lua;
import static com.lanveria.engineddz.GameHost.settle;
import static com.lanveria.engineddz.GameHost.startScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveria.app.image.PictureTest;
import com.lanveria.ddzcamera.core.Algorithm;
import com.lanveria.ddzcamera.ui.BitmapBytes;
import com.lanveria.ddzcamera.ui.CropImageActivity;
import com.lanveria.ddzcamera.ui.LanveriaCamera;
import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.GameTest;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CameraTest extends GameTest {
	private Game game;
	/**
	 * The camera screen open built last; a later open in the same test closes it and reuses game.
	 */
	private ActivityController<LanveriaCamera> screen;

	@After
	public void reset() {
		// Camera infos, the clicked flag, the current camera id and the crop screen's bytes are
		// static, so each is cleared, or set back to -1, for the next test.
		ShadowCamera.clearCameraInfo();
		CameraSDK.getInstance().isClicked = false;
		CameraSDK.getInstance().clear();
		Config.currentCameraId = -1;
		BitmapBytes.setData(null);
		// Runs even in tests that started no server, since stop does nothing without one.
		PictureTest.stop();
	}

	/** Cameras of the facings, Lua's call, and the camera screen it starts with its preview on. */
	private LanveriaCamera open(String json, int... facings) {
		// Camera i gets facings[i]; with no facings the device has no cameras.
		for (int i = 0; i < facings.length; i++) {
			CameraInfo info = new CameraInfo();
			info.facing = facings[i];
			ShadowCamera.addCameraInfo(i, info);
			// Robolectric's parameters lack the JPEG quality a device has.
			Camera.open(i).getParameters().setJpegQuality(90);
		}
		// A second open in a test runs the previous screen through pause, stop and destroy, and
		// keeps the same game.
		if (screen != null) {
			screen.pause().stop().destroy();
		} else {
			game = startScript("").get();
		}
		// The JSON goes inside single quotes in the Lua code, so it must not contain one.
		lua("call('UploadHeadImage', '" + json + "')");
		screen = Robolectric.buildActivity(LanveriaCamera.class, shadowOf(game).getNextStartedActivity()).setup();
		LanveriaCamera cam = screen.get();
		// A screen that finished while being set up, as with no cameras, gets no surface.
		if (!cam.isFinishing()) {
			SurfaceHolder holder = ((SurfaceView) cam.findViewById(R.id.camera_surfaceview)).getHolder();
			cam.surfaceCreated(holder);
			// The 640x480 surface size is what the preview size choice works from.
			cam.surfaceChanged(holder, 0, 640, 480);
		}
		return cam;
	}

	private static void click(Activity activity, int id) {
		// Each click comes 3 seconds after the last on the system clock, so none is taken as a
		// repeat.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		activity.findViewById(id).performClick();
	}

	@Test
	public void photoIsCroppedAndUploadedAndLuaHearsTheResult() throws Exception {
		String url = PictureTest.serve() + "/up";
		LanveriaCamera cam = open("{\"url\":\"" + url + "\",\"mid\":\"7\",\"firstAward\":100}",
				CameraInfo.CAMERA_FACING_BACK, CameraInfo.CAMERA_FACING_FRONT);
		// firstAward 100 shows in the prize tip and makes the prize layout visible.
		assertTrue(((TextView) cam.findViewById(R.id.prize_tip_text)).getText().toString().contains("100金币"));
		assertEquals(View.VISIBLE, cam.findViewById(R.id.first_takephoto_prize_layout).getVisibility());
		// The front camera opens first; the switch turns to the back one.
		click(cam, R.id.op_switch_model);
		click(cam, R.id.op_takephotos);
		// Pressed again at once with no clock advance, before the crop intent is checked.
		cam.findViewById(R.id.op_takephotos).performClick();
		Intent crop = shadowOf(cam).getNextStartedActivity();
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		// The switch made the back camera current, and the crop screen is told so in cameratype.
		assertEquals(LanveriaCamera.CAMERA_TYPE_BACK, crop.getIntExtra("cameratype", -1));
		assertTrue(cam.isFinishing());

		// The crop screen reads the photo from BitmapBytes' static data, so the JPEG is set before
		// it is built.
		BitmapBytes.setData(PictureTest.jpeg());
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) cropper.findViewById(R.id.crop_image)).getDrawable()).getBitmap();
		// The 640x480 photo is shown cropped to a square.
		assertEquals(shown.getWidth(), shown.getHeight());
		cropper.findViewById(R.id.crop_confirm).performClick();
		JSONObject answer = await("UploadHeadImage", 1);
		// The answer reports success, that a photo was taken and the camera switched, no cancel,
		// the server's reply and the saved file's path.
		assertEquals(1, answer.getInt("isUploadSuccess"));
		assertEquals(1, answer.getInt("takephoto"));
		assertEquals(1, answer.getInt("switchCamera"));
		assertEquals(0, answer.getInt("cancel"));
		assertEquals("done", answer.getString("response"));
		assertTrue(new File(answer.getString("path")).length() > 0);
		assertTrue(PictureTest.posted.contains("name=\"mid\"\r\n\r\n7\r\n"));
		assertTrue(PictureTest.posted.contains("filename="));
	}

	@Test
	public void closingTheCameraTellsLuaOnceAndASecondStartWaits() throws Exception {
		// One back camera hides the switch button, and no firstAward hides the prize layout; the
		// url is never used here.
		LanveriaCamera cam = open("{\"url\":\"http://127.0.0.1:9/\"}", CameraInfo.CAMERA_FACING_BACK);
		assertEquals(View.GONE, cam.findViewById(R.id.op_switch_model).getVisibility());
		assertEquals(View.GONE, cam.findViewById(R.id.first_takephoto_prize_layout).getVisibility());
		// A second UploadHeadImage while the camera screen is open starts nothing.
		lua("call('UploadHeadImage', '{}')");
		assertNull(shadowOf(game).getNextStartedActivity());
		click(cam, R.id.op_cancel);
		JSONObject answer = await("UploadHeadImage", 1);
		// Cancelling gives isUploadSuccess -1 with cancel 1, and the screen finishes.
		assertEquals(-1, answer.getInt("isUploadSuccess"));
		assertEquals(1, answer.getInt("cancel"));
		assertTrue(cam.isFinishing());

		// The crop screen with a picture it can't read closes the camera too.
		cam = open("{}", CameraInfo.CAMERA_FACING_BACK);
		click(cam, R.id.op_takephotos);
		// No BitmapBytes data is set, so the crop screen has nothing to read and the second answer
		// is -1.
		Robolectric.buildActivity(CropImageActivity.class, shadowOf(cam).getNextStartedActivity()).setup();
		assertEquals(-1, await("UploadHeadImage", 2).getInt("isUploadSuccess"));
	}

	@Test
	public void missingSizesALeaveAndTheCameraKeyKeepThePreviewGoing() {
		// Without supported preview sizes the camera's own sizes stay.
		Camera.open(0).getParameters().remove("preview-size-values");
		LanveriaCamera cam = open("{}", CameraInfo.CAMERA_FACING_FRONT);
		assertFalse(cam.isFinishing());

		// Leaving destroys the surface; the one made on return opens the camera again.
		SurfaceHolder holder = ((SurfaceView) cam.findViewById(R.id.camera_surfaceview)).getHolder();
		screen.pause().stop();
		// The surface is destroyed after stop, then the holder's registered callbacks get a new
		// surface once the screen is resumed.
		cam.surfaceDestroyed(holder);
		screen.restart().resume();
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 640, 480);
		}
		// mCamera being set again shows the new surface reopened the camera.
		assertNotNull(ReflectionHelpers.getField(cam, "mCamera"));

		// The camera key pressed twice takes one photo.
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA);
		cam.onKeyDown(KeyEvent.KEYCODE_CAMERA, key);
		// Two presses with no clock advance start exactly one crop screen.
		cam.onKeyDown(KeyEvent.KEYCODE_CAMERA, key);
		assertNotNull(shadowOf(cam).getNextStartedActivity());
		assertNull(shadowOf(cam).getNextStartedActivity());
	}

	@Test
	public void withoutCamerasTheScreenClosesWithItsMessage() {
		// No facings means no cameras: the screen finishes at once with its toast, and Lua gets no
		// UploadHeadImage event.
		LanveriaCamera cam = open("{}");
		assertTrue(cam.isFinishing());
		assertEquals("小地主温馨提示：您的设备还没有摄像头，无法使用此功能", ShadowToast.getTextOfLatestToast());
		settle(2000);
		assertEquals(0, eventCount("UploadHeadImage"));
	}

	@Test
	public void nearestSizeKeepsThePreviewShape() {
		Camera c = Shadow.newInstanceOf(Camera.class);
		List<Camera.Size> sizes = Arrays.asList(c.new Size(1280, 720), c.new Size(800, 600),
				c.new Size(640, 480), c.new Size(352, 288));
		// With 700 and a 4:3 preview the pick is 800x600, a 4:3 size; with a square preview no
		// size shares its shape and 1280x720 is chosen.
		assertEquals(c.new Size(800, 600), Algorithm.getBestNearestSize(sizes, 700, c.new Size(1440, 1080)));
		assertEquals(c.new Size(1280, 720), Algorithm.getBestNearestSize(sizes, 700, c.new Size(500, 500)));
		// A 320x240 preview gives 640x480, of the same 4:3 shape; with no 16:9 size among the last
		// three, the current size object itself comes back.
		assertEquals(c.new Size(640, 480), Algorithm.getBestPictureSize(sizes, c.new Size(320, 240), null));
		Camera.Size current = c.new Size(1, 1);
		assertSame(current, Algorithm.getBestPictureSize(sizes.subList(1, 4), c.new Size(1280, 720), current));
		// An empty size list gives null.
		assertNull(Algorithm.getBestNearestSize(new ArrayList<Camera.Size>(), 480, current));
	}
}

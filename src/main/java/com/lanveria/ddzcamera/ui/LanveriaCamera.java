/*
 * Runs a full-screen camera screen. It finds the front and back cameras, opens one on a
 * SurfaceView, sizes the preview and picture, and on the shutter hands the JPEG bytes to a crop
 * screen. Control goes from onCreate (layout, camera discovery, surface callback) to
 * surfaceCreated, which opens a camera and configures it through initCamera. It then goes to
 * surfaceChanged, which starts the preview and arms the shutter. The button, the camera key and
 * each preview start all share the isTakePhoto flag, so a picture can be requested only once per
 * running preview. Camera failures go through exit, which detaches the surface callback, releases
 * the camera, clears the SDK state and finishes.
 */
package com.lanveria.ddzcamera.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.ddzcamera.Caculator;
import com.lanveria.ddzcamera.CameraSDK;
import com.lanveria.ddzcamera.Config;
import com.lanveria.ddzcamera.R;
import com.lanveria.ddzcamera.core.Algorithm;
import com.lanveria.ddzcamera.debug.Debug;
import com.lanveria.ddzcamera.utils.BitmapUtils;
import com.lanveria.ddzcamera.utils.ClickLimit;
import com.lanveria.ddzcamera.utils.PhoneInfo;
import com.lanveria.ddzcamera.widget.RotateView;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * 拍照主类 具体的方法参见注释
 */
public class LanveriaCamera extends BaseActivity implements View.OnClickListener,
		SurfaceHolder.Callback, Camera.ErrorCallback {
	/** log使用的tag */
	private final String TAG = "DDZCAMERA";

	/**
	 * These values are sent in the cameratype extra to CropImageActivity; 0 is used unless the
	 * open camera is the front one.
	 */
	public final static int CAMERA_TYPE_BACK = 0;
	public final static int CAMERA_TYPE_FRONT = 1;

	/** 相机对象 */
	private Camera mCamera;
	/** 拍照按钮 */
	private RotateView mTakePhotoView;
	/** 取消拍照按钮 */
	private RotateView mCancelView;
	/** 切换前后摄像头按钮 */
	private RotateView mSwitchCameraView;
	/**
	 * Camera count and the indices found in init, where -1 means no camera faces that way.
	 * mCurrentCameraId stays -2 until a camera opens, so it matches neither a real index nor the
	 * -1 not-found value.
	 */
	int mNumCamera;
	int mFrontCameraId = -1;
	int mBackCameraId = -1;
	int mCurrentCameraId = -2;
	/** preview尺寸 */
	private int mPreviewHeight;
	/**
	 * Set in surfaceCreated to the laid-out surface size in pixels, and passed to the crop screen.
	 */
	private int mPreviewWidth;
	/**
	 * Screen height divided by the chosen picture height, computed in initCamera; a 1280-pixel
	 * screen and a 960-pixel picture give about 1.33.
	 */
	private float mScaleSize;

	/** 相机参数 */
	private Camera.Parameters mParameters;

	private SurfaceHolder surfaceHolder;

	private SurfaceView surfaceView;

	/** 防止重复点击 */
	private boolean isTakePhoto = true;

	/** 首拍提示区域 */
	private View mPrizeTipLayout;

	/** 首拍提示文本 */
	private TextView mPrizeTipText;

	/** 拍照区域 */
	private RelativeLayout mTakePhotosLayout;

	/** 提示箭头 */
	private RotateView mTipArraw;

	private Animation mAnimationRight;

	/**
	 * initView must run before init, because init may hide mSwitchCameraView. The camera itself
	 * opens only later, once the surface exists. On API levels up to Honeycomb the holder is set
	 * to push buffers, which camera preview requires there.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("lifetime", "oncreate");
		super.onCreate(savedInstanceState);
		/** 设计界面 */
		setContentView(R.layout.camera);

		/** 初始化布局文件 */
		initView();

		init();

		surfaceView = findViewById(R.id.camera_surfaceview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);

		if (PhoneInfo.getSdkVersion() <= Build.VERSION_CODES.HONEYCOMB) {
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	/**
	 * Scans every camera index and keeps the last front-facing and the last back-facing index
	 * found. With no camera, or below GINGERBREAD_MR1, it shows a toast and exits. With only one
	 * facing it hides the switch button, because switching needs both.
	 */
	private void init() {
		if (PhoneInfo.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			mNumCamera = Camera.getNumberOfCameras();
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			for (int i = 0; i < mNumCamera; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					mFrontCameraId = i;
				} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					mBackCameraId = i;
				}
			}
			if (mFrontCameraId == -1 && mBackCameraId == -1) {
				showToast("小地主温馨提示：您的设备还没有摄像头，无法使用此功能");
				exit();
			} else if (mFrontCameraId == -1 || mBackCameraId == -1) {
				mSwitchCameraView.setVisibility(View.GONE);
			}
		} else {
			showToast("抱歉，内置相机暂不支持2.3及以下版本Android系统");
			exit();
		}
	}

	private void initView() {
		/** 初始化布局文件 */
		mTakePhotosLayout = findViewById(R.id.takephotos_area);
		mPrizeTipLayout = findViewById(R.id.first_takephoto_prize_layout);
		mTakePhotoView = findViewById(R.id.op_takephotos);
		mSwitchCameraView = findViewById(R.id.op_switch_model);
		mCancelView = findViewById(R.id.op_cancel);
		mTipArraw = findViewById(R.id.first_takephoto_prize_arraw);
		mPrizeTipText = findViewById(R.id.prize_tip_text);

		// The resource is a format string with one placeholder. It is filled with a colored font
		// span holding CameraSDK.firstAward, which Html.fromHtml renders as styled text.
		String str_prize = getString(R.string.prize_num);
		String str_num = "<font color='#ffc600'>" + CameraSDK.firstAward
				+ "金币</font>";

		str_prize = String.format(str_prize, str_num);
		mPrizeTipText.setText(Html.fromHtml(str_prize));

		mAnimationRight = AnimationUtils.loadAnimation(this,
				R.anim.rotate_text);

		mAnimationRight.setFillAfter(true);
		mPrizeTipText.setAnimation(mAnimationRight);
		if (!CameraSDK.getInstance().isFirstTakePhoto) {
			mPrizeTipLayout.setVisibility(View.GONE);
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPrizeTipText
				.getLayoutParams();
		// Pushes the tip text down by an eighth of the screen's narrow side, e.g. 90 pixels when
		// the narrow side is 720.
		lp.topMargin = PhoneInfo.getNarrowSideSize() / 8;
		mPrizeTipText.setLayoutParams(lp);
		/** 设置点击事件 */
		mTakePhotoView.setOnClickListener(this);
		mSwitchCameraView.setOnClickListener(this);
		mCancelView.setOnClickListener(this);
		mTipArraw.setOrientation(90, false);
		mCancelView.setOrientation(90, false);
		mSwitchCameraView.setOrientation(90, false);

	}


	/**
	 * Receives the JPEG bytes from takePicture and passes the surface size, scale and camera
	 * facing to CropImageActivity. The bytes go over through BitmapBytes; then it starts the crop
	 * screen and finishes this one.
	 */
	Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		/**
		 * 用于处理拍摄到的图像
		 */

		@Override
		public void onPictureTaken(final byte[] data, Camera camera) {

			Intent intent = new Intent();
			intent.setClass(LanveriaCamera.this, CropImageActivity.class);
			intent.putExtra("ori", 1);
			intent.putExtra("previewWidth", mPreviewWidth);
			intent.putExtra("previewHeight", mPreviewHeight);
			intent.putExtra("scale", mScaleSize);
			int cameratype = CAMERA_TYPE_BACK;

			// cameratype is CAMERA_TYPE_FRONT only when the open camera is the front one, and
			// CAMERA_TYPE_BACK otherwise.
			if (mCurrentCameraId == mFrontCameraId) {
				cameratype = CAMERA_TYPE_FRONT;
			}

			intent.putExtra("cameratype", cameratype);
			BitmapBytes.setData(data);
			// Storage runs off the UI thread so the crop screen can start at once.
			new Thread() {
				@Override
				public void run() {
					Debug.begin(5);
					/** 存储图片到sdcard或者手机内存 */
					storeBitmap(data);
					Debug.end(5);
				}

			}.start();
			startActivity(intent);
			finish();

		}
	};

	/**
	 * 初始化相机
	 * 
	 * @param holder
	 * */
	private void initCamera(SurfaceHolder holder) {
		// Attaches the preview surface, sets the rotation, then chooses sizes. Preview and picture
		// sizes are kept when they are equal and both sides are at most 800. Otherwise Algorithm
		// picks a preview near a target height and a matching picture size, applied only if both
		// are found. IO or runtime failures show a toast and exit.
		try {
			if (mCamera != null) {
				/** 设置预览的界面 */
				mCamera.setPreviewDisplay(holder);

				mCamera.setErrorCallback(this);

				Debug.begin(2);
				
				/** 获取相机默认参数 */
				mParameters = mCamera.getParameters();

				/** 判断手机是水平拍摄或竖直拍摄 */

				if (CameraSDK.camera_degree != -1) {
					// A CameraSDK.camera_degree of -1 means no rotation was given, so 0 degrees is
					// used.
					setDisplayOrientation(mCamera,CameraSDK.camera_degree);
				} else {
					setDisplayOrientation(mCamera,0);
				}

				Camera.Size size = mParameters.getPreviewSize();// 获取预览大小
				Camera.Size pictureSize = mParameters.getPictureSize();// 获取保存图片大小
				int quality = mParameters.getJpegQuality();
				Log.d("Debug", "图片质量：" + quality);
				Log.d("Debug", "刚开始的Previewsize" + size.width + ":"
						+ size.height);
				Log.d("Debug", "刚开始的pictureSize" + pictureSize.width
						+ ":" + pictureSize.height);

				/** 设置图片大小 */
				Debug.begin(3);

				// 手机的preview跟拍出的像素是同样的
				if ((size.height == pictureSize.height)
						&& (size.width == pictureSize.width)
						&& (pictureSize.height <= 800 && pictureSize.width <= 800)) {
					mParameters.setPreviewSize(size.width, size.height);
					mParameters.setPictureSize(pictureSize.width, size.height);
				} else {
					int suitableHeight = size.height;
					// A preview taller than 1000 is replaced by the screen height as the target,
					// e.g. a 1080-high preview on a 1280-high screen targets 1280.
					if (size.height > 1000) {
						suitableHeight = PhoneInfo.getHeight();
					}
					Camera.Size newPreviewSize = Algorithm.getBestNearestSize(
							mParameters.getSupportedPreviewSizes(),
							suitableHeight, size);

					Camera.Size newPictureSize = Algorithm.getBestPictureSize(
							mParameters.getSupportedPictureSizes(),
							newPreviewSize, pictureSize);
					if ((newPreviewSize != null) && (newPictureSize != null)) {
						Log.d("Debug", "新Previewsize" + newPreviewSize.width
								+ ":" + newPreviewSize.height);
						mParameters.setPreviewSize(newPreviewSize.width,
								newPreviewSize.height);
						mParameters.setPictureSize(newPictureSize.width,
								newPictureSize.height);
						Log.d("Debug", "newPictureSize" + newPictureSize.width
								+ ":" + newPictureSize.height);
					}

				}
				// Reads the picture size now held in mParameters, which is the new size only if
				// both lookups above succeeded.
				mScaleSize = PhoneInfo.getHeight() * 1.0f
						/ mParameters.getPictureSize().height;

				/** 对相机进行设置 */
				mCamera.setParameters(mParameters);
				/** 计算结束 */
				Debug.end(3);
				Debug.end(2);
			}
		} catch (IOException e) {
			Log.e("Debug", "预览出错:" + e.getMessage());
			showToast("小地主温馨提示：相机异常，请重试！");
			exit();
		} catch (RuntimeException ex) {
			Log.e("Debug", "预览出错:" + ex.getMessage());
			showToast("小地主温馨提示：相机异常，请重试！");
			exit();
		}
	}

	/**
	 * 拍照功能
	 * */
	private void takePic() {
		// The result arrives in mPictureCallback; with no open camera the request is only logged.
		if (mCamera != null) {
			mCamera.takePicture(null, null, mPictureCallback);
		} else {
			Log.e("cm", "相机未准备就绪！");
		}
	}

	/**
	 * openCamera releases the current camera before opening the new one. The id is saved in
	 * Config.currentCameraId so surfaceCreated reopens the same camera later. Starting the preview
	 * re-arms the shutter; a failure releases the camera and exits.
	 */
	private void switchCamera(int cameraId) {
		mCamera = openCamera(cameraId);
		
		Config.currentCameraId = cameraId;
		/** 初始化相机参数 */
		initCamera(surfaceHolder);
		try {
			/** 打开预览 */
			mCamera.setPreviewDisplay(surfaceHolder);
			mCamera.startPreview();
			isTakePhoto = false;
		} catch (Exception e) {
			e.printStackTrace();
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
			showToast("小地主温馨提示：相机预览出错，请重试！");
			exit();
		}
	}

	public void onClick(View v) {
		/** 响应拍照事件 */
		if (v == mTakePhotoView) {
			/** 防止重复点击 */
			if (!ClickLimit.mutipleClick(500)) {
				// Each accepted tap is counted, but a picture is requested only while a preview
				// runs and no picture is pending.
				Caculator.getInstance().add_takephoto();

				if (!isTakePhoto) {
					isTakePhoto = true;
					this.takePic();
				}
			}
		}
		/** 响应切换摄像头事件 */
		else if (v == mSwitchCameraView) {
			if (!ClickLimit.mutipleClick(2000)) {
				Caculator.getInstance().add_switchCamera();
				// The front id becomes the back id, and any other current id, including -2 before
				// any open, becomes the front id.
				if (mFrontCameraId != -1) {
					mCurrentCameraId = mCurrentCameraId == mFrontCameraId ? mBackCameraId
							: mFrontCameraId;
					switchCamera(mCurrentCameraId);
				}
			}
		} else if (v == mCancelView) {
			/** 响应取消拍照事件 */
			if (!ClickLimit.mutipleClick(2000)) {
				// Cancels through the SDK and leaves through onBackPressed, which exits and
				// releases the camera.
				Caculator.getInstance().add_Cancle();
				CameraSDK.getInstance().CancelCamera();
				this.onBackPressed();
			}
		}
	}

	protected void onDestroy() {
		Log.i("lifetime", "ondestroy");
		super.onDestroy();
		// Resets the SDK's isClicked flag when the screen goes away.
		CameraSDK.getInstance().isClicked = false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
		// Reuses the parameters chosen in initCamera when present, forces JPEG output and starts
		// the preview. Only after the preview starts is isTakePhoto cleared, which arms the
		// shutter.
		if (mCamera != null) {
			Camera.Parameters parameters = null;
			if (mParameters != null) {
				parameters = mParameters;
			} else {
				parameters = mCamera.getParameters();
			}
			try {
				/** 应用到设置上 */
				mCamera.setPreviewDisplay(holder);
				parameters.setPictureFormat(PixelFormat.JPEG);
				mCamera.setParameters(parameters);
				/** 设置预览启动 */
				mCamera.startPreview();
				isTakePhoto = false;

			} catch (RuntimeException e) {
				e.printStackTrace();
				Log.e("Debug", "预览出错:" + e.getMessage());
				showToast("小地主温馨提示：相机异常，请重试！");
				exit();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Debug", "预览出错:" + e.getMessage());
				showToast("小地主温馨提示：相机异常，请重试！");
				exit();
			}
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// A camera saved earlier by switchCamera takes priority; otherwise the front camera is
		// preferred. After configuring, the surface is resized to the preview's aspect ratio; a
		// missing camera, layout params or preview size shows a toast and exits.
		try {
			Log.i("Debug", "Camera Created");
			Debug.begin(4);
			/** 打开摄像头 */
			if(Config.currentCameraId != -1){
				
				mCamera = openCamera(Config.currentCameraId);
				mCurrentCameraId = Config.currentCameraId;
				
			}else if (mFrontCameraId != -1) // 如果有前置的摄像头，则优先打开前置的摄像头。
			{
				mCamera = openCamera(mFrontCameraId);
				mCurrentCameraId = mFrontCameraId;
			} else {
				// An id of -1 makes openCamera call Camera.open() without an index, which opens
				// the default back-facing camera.
				mCamera = openCamera(-1);
				mCurrentCameraId = mBackCameraId;
			}
			Debug.end(4);
			/** 初始化相机参数 */
			
			initCamera(holder);
			if (surfaceView != null && mCamera != null) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView
						.getLayoutParams();

				if (mCamera == null) {
					showToast("小地主温馨提示：相机被占用，请关闭其他相机后使用。");
					exit();
				} else {
					Camera.Size previewSize = mCamera.getParameters()
							.getPreviewSize();
					if (lp != null && previewSize != null) {
						// Height fills the screen's narrow side and width follows the preview
						// ratio. A 720 narrow side and an 800x480 preview give 720*800/480 = 1200
						// by 720, multiplying first to keep integer precision.
						lp.width = PhoneInfo.getNarrowSideSize()
								* previewSize.width / previewSize.height;
						lp.height = PhoneInfo.getNarrowSideSize();
						mPreviewWidth = lp.width;
						mPreviewHeight = lp.height;
						surfaceView.setLayoutParams(lp);
					} else {
						showToast("小地主温馨提示：相机暂时无法使用，请稍后再试。");
						exit();
					}
				}
			} else {
				showToast("小地主温馨提示：相机暂时无法使用，请稍后再试。");
				exit();
			}
		} catch (RuntimeException e) {
			showToast("小地主温馨提示：相机暂时无法使用，请稍后再试。");
			exit();
			e.printStackTrace();
		}
	}

	/***
	 * 打开相机
	 * @param cameraId 
	 * **/
	private Camera openCamera(int cameraId) {
		// Releases any open camera first, since one camera can be held only once. An id of -1, or
		// API levels below GINGERBREAD, use Camera.open() with no index. If opening throws, a
		// toast is shown, the activity exits and null is returned.
		int retrycnt = 0;
		Camera camera = null;
		try {
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
			
			if(PhoneInfo.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD && cameraId != -1){
				camera = Camera.open(cameraId);
			}else{
				camera = Camera.open();
			}
		} catch (RuntimeException e) {
			if (retrycnt != 0) {
				camera.stopPreview();
				camera.release();
				
				if(PhoneInfo.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD && cameraId != -1){
					camera = Camera.open(cameraId);
				}else{
					camera = Camera.open();
				}
			} else {
				Log.e("Camera", e.getLocalizedMessage());
				showToast("小地主温馨提示：相机被占用，请关闭其他相机后使用。");
				exit();
			}
		}
		return camera;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (surfaceView != null) {
			// Removing the callback stops further surface events from reaching this activity after
			// the camera is released, until onResume adds it again.
			surfaceView.getHolder().removeCallback(this);
		}
		// The preview callback is cleared before stopping, and the field is nulled so closeCamera
		// and openCamera later skip the released object.
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void onBackPressed() {
		// exit releases the camera and finishes before the default back handling runs.
		CameraSDK.getInstance().CancelCamera();
		exit();
		super.onBackPressed();
	}

	protected void onPause() {
		Log.i("lifetime", "onpause");
		super.onPause();
	}

	protected void onResume() {
		Log.i("lifetime", "onresume");
		super.onResume();
		// surfaceDestroyed removed the callback; the surface made on return reopens the camera.
		surfaceHolder.addCallback(this);
	}

	/**
	 * Removing the callback first keeps any surface event from reopening the camera while the
	 * activity finishes.
	 */
	private void exit() {
		if (surfaceView != null) {
			surfaceView.getHolder().removeCallback(this);
		}
		closeCamera();
		CameraSDK.getInstance().clear();
		this.finish();
	}

	private void closeCamera() {

		// Errors while stopping or releasing are printed and not rethrown, so exit still clears
		// the SDK and finishes.
		if (mCamera != null) {
			Debug.begin(100);
			try {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			Debug.end(100);
			Log.i("Debug", "Camera Destoryed!");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
			// 开启拍照, once per preview as with the button
			if (!isTakePhoto) {
				isTakePhoto = true;
				this.takePic();
			}
		}
		// The default key handling still runs for every key, the camera key included.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on the background thread started by mPictureCallback. STORAGE_MODEL 1 writes the
	 * decoded bitmap to external storage and 0 to internal storage under
	 * Config.IMAGE_DEFAULT_NAME. A value of -1, any other value, or bytes that fail to decode save
	 * nothing.
	 */
	private void storeBitmap(byte[] data) {
		if (CameraSDK.STORAGE_MODEL != -1) {
			Bitmap bmp = BitmapUtils.decodeData(data);
			if (bmp != null) {
				if (CameraSDK.STORAGE_MODEL == 1) {
					/** 存到外部存储空间 */
					BitmapUtils.Bitmap2ExternalStorage(LanveriaCamera.this,
							Config.IMAGE_PATH, Config.IMAGE_DEFAULT_NAME, bmp);
					Log.d("Debug", "使用外部存储空间");
				} else if (CameraSDK.STORAGE_MODEL == 0) {
					/** 存到内部存储空间 */
					BitmapUtils.bitmap2InternalStorage(LanveriaCamera.this, bmp,
							Config.IMAGE_DEFAULT_NAME);
					Log.d("Debug", "使用内部存储空间");
				}
			}
		}

	}

	/**
	 * Looks up setDisplayOrientation by reflection and invokes it; if the lookup or the call
	 * throws, the method is called directly.
	 */
	protected void setDisplayOrientation(Camera camera, int angle){
	    Method method;
	    try
	    {
	        method = camera.getClass().getMethod("setDisplayOrientation", new Class[] { int.class });
	        if (method != null)
	            method.invoke(camera, new Object[] { angle });
	    }
	    catch (Exception e1)
	    {
	    	camera.setDisplayOrientation(angle);
	    }
	}

	@Override
	public void onError(int error, Camera camera) {
		// Errors are only logged; the camera stays open and no state changes.
		Log.e("Camera", error + "," + camera.toString());
	}

}

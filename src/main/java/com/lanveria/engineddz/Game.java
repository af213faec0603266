/*
 * Runs the game activity on top of AppActivity and serves as the Java end of a message bridge.
 * Callers post Messages to the static GameHandler, and onHandleMessage either fires a pending Lua
 * timer or dispatches by message id to web views, downloads, image upload, statistics, brightness
 * and other helpers. Timer ids from 1000 to 1999 live in mTimeoutMsgIds, which SetTimeout,
 * ClearTimeout and onHandleMessage all access under mSyncMsgIds. Lifecycle callbacks drive the
 * start dialog, a floating loading overlay and exit notices, and activity results are routed back
 * to the image helpers or to the handler manager.
 */
package com.lanveria.engineddz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanveria.alarm.AlarmHelper;
import com.lanveria.alarm.notification.NotificationHelper;
import com.lanveria.app.ActivityWebView;
import com.lanveria.app.AppStartDialog;
import com.lanveria.app.EmbedWebView;
import com.lanveria.app.common.LanveriaProgressDialog;
import com.lanveria.app.common.ThreadTask;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.file.FileDownload;
import com.lanveria.app.file.FileUnZip;
import com.lanveria.app.image.CameraUploadImage;
import com.lanveria.app.image.SaveHeadImage;
import com.lanveria.app.image.SaveImage;
import com.lanveria.app.sys.NetStateChangeBroadcastReceiver;
import com.lanveria.bluetooth.BluetoothHelper;
import com.lanveria.ddzcamera.Caculator;
import com.lanveria.ddzcamera.CameraSDK;
import com.lanveria.ddzcamera.ICancelUpload;
import com.lanveria.ddzcamera.ICloseCameraListener;
import com.lanveria.ddzcamera.IUploadBitmap;
import com.lanveria.ddzcamera.utils.PhoneInfo;
import com.lanveria.downloader.service.DownloadService;
import com.lanveria.downloader.util.ApkInstallHelper;
import com.lanveria.engineddz.main.R;
import com.lanveria.entity.feedback.dao.FeedbackDAHelper;
import com.lanveria.entity.pay.alixjijianpay.AlixJiJianPay;
import com.lanveria.entity.statistics.Umeng;
import com.lanveria.extension.Telephone;
import com.lanveria.extension.WebPage;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppNotification;
import com.lanveria.patchupdate.ApkInstall;
import com.lanveria.push.getui.GeTuiHelper;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.SmsUtil;
import com.lanveria.util.ZIPUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DDZ的Activity,基于{@link AppActivity}进行扩展<br>
 * 添加桌面快捷方式、启动弹框以及加载过渡动画等<br>
 * <p>
 * 统计相关操作均可通过{@link Umeng}调用<br>
 * </p>
 */
public class Game extends AppActivity {
	public static final boolean DEBUG = true;
	public static final String INTENT_EXTRA_KEY_FROM = "from";
	public static final int INTENT_FROM_LAUNCHER = 0;
	public static final int INTENT_FROM_PUSHNOTIFICATION = 1;
	public static final int INTENT_FROM_ALARMNOTIFICATION = 2;
	/**
	 * Filled by initVersion from the installed package; they keep their previous values if the
	 * lookup fails.
	 */
	public static int versionCode = 0;
	public static String versionName = "";
	private AppStartDialog mStartDialog;
	/**
	 * Static so stopVibrate can cancel what the last vibrate call started.
	 */
	private static Vibrator vib;
	public PopupWindow mPopupWindow;
	//用于从相册选择并上传图片
	private SaveImage saveImage = null;
	//用于选择并上传头像
	private SaveHeadImage saveHeadImage = null;

	/**
	 * Activity启动第一个入口 主要是活动的初始化和启动弹框的创建<br>
	 * 大部分初始化代码都放置在{@link #init()}中<br>
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.CreateApp(R.layout.main, R.id.gl_surfaceview);

		// Only a fresh launch gets the start dialog, which onStart then shows. After recreation
		// from saved state there is none, so the splash does not appear again.
		if (savedInstanceState == null) {
			mStartDialog = new AppStartDialog(this);
		} else {
			mStartDialog = null;
		}

		// 进行Activity的初始化
		init();
		
		//友盟消息框通知
		NotificationHelper.umengNotification(this, getIntent());

		//支付检查
		AlixJiJianPay.instance().check();
	}

	/**
	 * Creates the static handler first. getGameHandler returns null until this has run, so
	 * SetTimeout, onResume and onPause all depend on onCreate having reached this point.
	 */
	protected void init() {
		loadScreenBrightness();
		gameHandler = new GameHandler();
		// 初始化个推
		GeTuiHelper.initGeTuiSDK(this);

		// 初始化友盟统计
		Umeng.init(this);
		
		addShortcut();
		// 获取当前版本信息
		initVersion(this);
		// 注册网络状态变化广播
		NetStateChangeBroadcastReceiver.registThisReceiver(this);
	}
	
	@Override
	protected void OnLuaCall() {
		LuaCallManager.getInstance().startLuaCall();
	}
	
	/**
	 * Created on the main thread in init, so every message is handled there and passed to
	 * onHandleMessage.
	 */
	public class GameHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Game.this.onHandleMessage(msg);
		}
	}

	/**
	 * Static so that static helpers can post without an activity reference. It is replaced each
	 * time init runs.
	 */
	private static Handler gameHandler;
	public static Handler getGameHandler() {
		return gameHandler;
	}

	/**
	 * 添加桌面快捷方式
	 */
	public void addShortcut() {
		// The preference flag limits the broadcast to once per install. The flag is written after
		// sending, whether or not the launcher accepted the shortcut.
		SharedPreferences settings = getSharedPreferences("InstallShortcut", Context.MODE_PRIVATE);
		if (!settings.getBoolean("isInstallShortcut", false)) {
			Intent shortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");

			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources()
					.getString(com.ehoo.paysdk.R.string.app_name));
			Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
					.fromContext(this, R.drawable.icon);

			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					iconResource);
			shortcut.putExtra("duplicate", false);

			Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
			// The shortcut relaunches this same activity class.
			launcherIntent.setClass(this, this.getClass());

			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
			sendBroadcast(shortcut);

			SharedPreferences.Editor edit = settings.edit();
			edit.putBoolean("isInstallShortcut", true);
			edit.commit();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Umeng.onWindowFocusChanged(hasFocus);
		
		// Only gaining focus is reported. The event goes to Lua on its own thread with a one-entry
		// JSON map.
		if (hasFocus) {
			final Map<String, String> map = new HashMap<String, String>();
			map.put("onWindowFocusChanged", "onWindowFocusChanged");
			mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					/** lua call */
					HandlerManager
							.getHandlerManager()
							.luaCallEvent("onWindowFocusChanged",
									new JsonUtil(map).toString());
				}
			});
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 读取保存的屏幕亮度设置，亮度过低时调整为0.1
	 */
	private void loadScreenBrightness() {
		SharedPreferences sharedata = getSharedPreferences(
				"set", Context.MODE_PRIVATE);
		float brightness = sharedata.getFloat("brightness", 0.8f);

		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		// The stored value is applied to the window, raised to 0.1 when lower. For example, 0.05
		// becomes 0.1, while 0.8 stays 0.8.
		if (brightness < 0.1f) {
			brightness = 0.1f;
		}
		lp.screenBrightness = brightness;
		mActivity.getWindow().setAttributes(lp);
	}

	public static final int TIMEOUT_MSG_ID_BEGIN = 1000;
	public static final int TIMEOUT_MSG_ID_END = 2000;

	/**
	 * Ids outside [1000, 2000) are ignored: 999 or 2000 post nothing. The id is registered before
	 * posting so onHandleMessage recognises the message as a timer. Calling twice with the same id
	 * queues two messages but keeps one map entry, so the first one to fire removes the id and the
	 * second falls through to the switch.
	 */
	public static void SetTimeout(int msgid, long delayMills) {
		if (msgid < TIMEOUT_MSG_ID_BEGIN || msgid >= TIMEOUT_MSG_ID_END)
			return;

		synchronized (mSyncMsgIds) {
			mTimeoutMsgIds.put(msgid, msgid);
		}
		getGameHandler().sendEmptyMessageDelayed(msgid, delayMills);
	}

	/**
	 * An unknown or already-fired id does nothing. Otherwise the id is dropped and every queued
	 * message with that what value is cancelled.
	 */
	public static void ClearTimeout(int msgid) {
		synchronized (mSyncMsgIds) {
			if (mTimeoutMsgIds.containsKey(msgid)) {
				mTimeoutMsgIds.remove(msgid);
				getGameHandler().removeMessages(msgid);
			}
		}
	}

	/**
	 * Pending timer ids, each stored as both key and value. Every access must hold mSyncMsgIds.
	 */
	public static HashMap<Integer, Integer> mTimeoutMsgIds = new HashMap<Integer, Integer>();

	public static Object mSyncMsgIds = new Object();

	public static Object mFeedback = new Object();

	/**
	 * The empty body means any title and message passed here are dropped.
	 */
	@Override
	protected void showDialog(String title, String message) {

	}

	/**
	 * Reads the version here too, so versionName and versionCode are set before GL setup as well
	 * as in init.
	 */
	protected void onBeforeInitGL(Bundle savedInstanceState) {
		initVersion(this);
	}

	protected void showdialog() {
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("你的手机没有sd卡,游戏不支持")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming ends the whole process.
						Game.terminateProcess();
					}
				}).create();
		alertDialog.show();
	}
	public static final int HANDLER_CLOSE_START_DIALOG = 1;
	public static final int HANDLER_SHOW_START_DIALOG = 2;

	/**
	 * Runs on the main thread. Timer ids are checked first under the lock, and everything else is
	 * matched by what in the switch. Ids without a case are ignored.
	 */
	protected void onHandleMessage(Message msg) {
		synchronized (mSyncMsgIds) {

			// Removing the id before the Lua callback makes each timer fire once. A timer message
			// ends here, so an id equal to a case label such as 1010 or 1119 does not perform that
			// case.
			if (mTimeoutMsgIds.containsKey(msg.what)) {

				final int id = msg.what;

				mTimeoutMsgIds.remove(id);

				mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						dict_set_int("SystemTimer", "Id", id);
						call_lua("event_system_timer");// 调用系统计时器回调
					}
				});
				return;
			}
		}
		switch (msg.what) {
		case HANDLER_CLOSE_START_DIALOG:
			// App启动时
			dismissStartDialogByJavaAndLua();
			break;
		// Listener
		case 511:
		case 514:
			HandlerManager.getHandlerManager().handler(msg.what, "", "");
			break;
		/* 显示loading进度框 */
		case 1221:
			Bundle showDialogBundle = msg.getData();
			String tips = showDialogBundle.getString("tips");
			// Keeps the reference in progressDialog so that message 1222 can dismiss it.
			progressDialog = LanveriaProgressDialog.show(mActivity, tips);
			break;
		case 1222:
			dismissLanveriaProgressDialog();
			break;

		// 显示背景Dialog
		case 515:
			showBackgroundDialog();
			break;
		// 延迟关闭背景Dialog
		case 516:
			sendDelayMessageToDismissBackgroundDialog();
			break;
		// 关闭背景Dialog
		case 517:
			dismissBackgroundDialog();
			break;
		case 520:
			// call lua
			Bundle bundleSms = msg.getData();
			/** lua call */
			HandlerManager.getHandlerManager().handler(msg.what,
					bundleSms.getString("data"), "");
			break;
		
		/*拍照上传功能*/
		case 810:
			
			// 打开相册选择照片处理后，回调lua,最后为照片的路径
			saveImage = new SaveImage(this,"UploadImage");
			Bundle bundleSaveImage = msg.getData();
			saveImage.doPickPhotoFromGallery((String) bundleSaveImage.get("data"));
			break;
		/*下载图片的操作*/	
		case 811:
			Bundle bundleDLImg = msg.getData();
			/** lua call */
			HandlerManager.getHandlerManager().handler(msg.what, bundleDLImg.get("data"),  "");
			break;
		/*下载头像的操作*/	
		case 812:
			Bundle bundleDLHead = msg.getData();
			/** lua call */
			HandlerManager.getHandlerManager().handler(msg.what, bundleDLHead.get("data"),  "");
			break;
		/*上传/拍照头像的操作*/
		case 813:
			// 打开相册选择照片处理后，回调lua,最后为照片的路径
			Bundle bundleSaveHeadImage = msg.getData();
			// API level 10 and above use the camera SDK with the three callbacks defined below.
			// Older systems fall back to SaveHeadImage, whose results onActivityResult routes for
			// request codes 1002 and 1003.
			if(PhoneInfo.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD_MR1)
			{
				CameraSDK.getInstance().startCamera(mActivity,
						mIUploadBitmap,
						mICancelUpload,
						mICloseCameraListener,
						bundleSaveHeadImage);
			}
			else 
			{
				saveHeadImage = new SaveHeadImage(this, "UploadHeadImage");
				saveHeadImage.doPickPhotoAction((String) bundleSaveHeadImage.get("data"));
			}
			
			break;
		// Each of these ids passes the "data" string unchanged to the handler manager.
		case 710:
		case 711:
		case 712:
		case 713:
		case 714:
		case 715:
		case 717:
		case 718:
		case 719:
		case 720:
		case 721:
		case 722:
		case 723:
		case 724:
		case 725:
		case 728:
		case 729:
		case 730:
			/** lua call */
			HandlerManager.getHandlerManager().handler(msg.what,
					msg.getData().getString("data"), "");

			break;

		case 1010:// 异步下载声音文件
			Bundle soundPathBundle = msg.getData();
			/** lua call */
			HandlerManager.getHandlerManager().handler(msg.what,
					soundPathBundle.get("data"), "");

			break;

		/* 重新发送反馈，在lua线程中回调 */
		case 1119:
			// The text arrives in msg.obj rather than in the Bundle used by most cases.
			String re_send_feedback = (String) msg.obj;

			mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					/** lua call */
					HandlerManager.getHandlerManager().luaCallEvent(
							"reSendFeedback", re_send_feedback);
				}
			});
			break;

		case 1223:
			// Only stores the JSON string in the feedback helper's static field.
			FeedbackDAHelper.Feedback_InfoJson = (String) msg
					.getData().get("data");
			break;

		// 设置屏幕亮度
		case 1202:
			// If parsing fails or the key is missing, brightness stays at the window's current
			// value. Only values of 0.1 or more are applied: {"brightness":0.5} sets 0.5, while
			// {"brightness":0.05} leaves the window unchanged.
			String param = msg.getData().getString("data");
			float brightness = mActivity.getWindow().getAttributes().screenBrightness;
			try {
				JSONObject json = new JSONObject(param);
				brightness = (float) json.getDouble("brightness");
			} catch (JSONException e) {
			}

			WindowManager.LayoutParams lp = mActivity.getWindow()
					.getAttributes();
			if (brightness >= 0.1f) {
				lp.screenBrightness = brightness;
			}
			mActivity.getWindow().setAttributes(lp);
			break;

		// 使用webview 加载网页新功能的handler
		case 1203:
			String webViewParam = msg.getData().getString("data");
			// Cases 1203 to 1206, 1209 and 1210 call the static EmbedWebView instance directly.
			EmbedWebView.instance.newWebView(webViewParam);
			break;

		// 设置 webview 的 url
		case 1204:
			String webViewUrl = msg.getData().getString("data");
			EmbedWebView.instance.setWebViewUrl(webViewUrl);
			break;

		// webview 后退操作
		case 1205:
			EmbedWebView.instance.goBackWebView();
			break;

		// 删除 webview
		case 1206:
			String paramDel = msg.getData().getString("data");
			EmbedWebView.instance.delView(paramDel);
			break;

		// 增量更新
		case 1240:
			// Reads the path from "newApkPath", not from "data".
			String newApkPath = msg.getData().getString("newApkPath");
			ApkInstall apkInstall = new ApkInstall();
			apkInstall.startInstall(newApkPath);
			break;

		// 游戏内部更新apk操作
		case 1207:
			String updateParam = msg.getData().getString("data");
			// Missing keys become empty strings, and malformed JSON is dropped without starting
			// the service. Otherwise both paths are passed to DownloadService with start_type 2.
			try {
				JSONObject json = new JSONObject(updateParam);
				String download_path = json.optString("download_path", "");
				String save_path = json.optString("save_path", "");
				Intent intentDownload = new Intent(this, DownloadService.class);
				intentDownload.putExtra("download_path", download_path);
				intentDownload.putExtra("save_path", save_path);
				intentDownload.putExtra("start_type", 2);
				startService(intentDownload);
			} catch (JSONException e) {
			}
			break;

		// 游戏内部安装apk操作
		case 1208:
			// Passes the whole message to the install helper, which reads its own fields.
			ApkInstallHelper.installApk(this, msg);
			break;

		// 显示 webview
		case 1209:
			String paramShow = msg.getData().getString("data");
			EmbedWebView.instance.showView(paramShow);
			break;

		// 隐藏 webview
		case 1210:
			EmbedWebView.instance.hideView();
			break;

		/** 统计 */
		case 1211:
			// 1211 reports an event and 1217 an error, each built from the "data" string.
			Umeng.event(mActivity, msg.getData().getString("data"));
			break;
		case 1217:
			Umeng.error(mActivity, msg.getData().getString("data"));
			break;
			
		// 新手引导-用户协议
		case 1212:
			Uri uri = Uri
					.parse("http://www.gamestudio.example/mobile/termsofservice1.html");
			// Opens the fixed terms page in whichever app handles ACTION_VIEW.
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;

		/* 文件下载 */
		case 1218:
			Bundle download = msg.getData();
			/** lua call */
			HandlerManager.getHandlerManager().handler(msg.what,download.get("data"),
					(String) download.get("callLuaEvent"));
			break;

		case 1219:
			Bundle saveFile = msg.getData();
			String httpUrl = saveFile.getString("httpUrl");
			String saveFilePath = saveFile.getString("savePath");
			// Bundle.getInt yields 0 when "timeout" is absent.
			int timeout = saveFile.getInt("timeout");
			FileDownload fileDownLoad = new FileDownload();
			fileDownLoad.onDoDownload(httpUrl, saveFilePath, timeout,
					(String) saveFile.get("callLuaEvent"));
			break;

		case 1220:
			Bundle saveFileZip = msg.getData();
			String httpUrlZip = saveFileZip.getString("httpUrl");
			String saveFilePathZip = saveFileZip.getString("savePath");
			int timeoutZip = saveFileZip.getInt("timeout");
			FileUnZip fileUnZip = new FileUnZip();
			// Takes the same fields as 1219, but no callback event is passed.
			fileUnZip.doDownLoad(httpUrlZip, saveFilePathZip, timeoutZip);
			break;

		/* 拨号 */
		case 1226:
			String jsonstr = (String) msg.getData().get("data");
			Telephone.autoDial(this, jsonstr);
			break;

		/* 打开网页功能 */
		case 1228:
			WebPage.load(this, (String) msg.getData().get("data"));
			break;

		// 跳转短信
		case 1300:
			SmsUtil.openSMSList(this);
			break;

		case 1301:
			BluetoothHelper.sendApkByBluetooth(mActivity);
			break;
		case 1302:
			ZIPUtil.unZipFileForLua(msg.getData().getString("data"));
			break;

		/* activity webview相关 */
		case 1400:
			String activityParam = msg.getData().getString("data");
			// Cases 1400 to 1404 and 1407 go through ActivityWebView.getInstance; onDestroy
			// releases that instance.
			ActivityWebView.getInstance().newWebView(activityParam);
			break;

		// 设置 webview 的 url
		case 1401:
			String activityUrl = msg.getData().getString("data");
			ActivityWebView.getInstance().setWebViewUrl(activityUrl);
			break;

		// webview 后退操作
		case 1402:
			ActivityWebView.getInstance().goBackWebView();
			break;

		// 删除 webview
		case 1403:
			String activityDel = msg.getData().getString("data");
			ActivityWebView.getInstance().delView(activityDel);
			break;

		case 1404:
			ActivityWebView.getInstance().callActJSRenderMethodByLua(
					msg.getData().getString("data"));
			break;

		/* 退出游戏通知 */
		case 1405:// exit app
			// Posted from onPause. 1406 is posted from onResume, so returning to the game cancels
			// the exit notice.
			AppNotification.instance().startExitApp();
			break;
		case 1406:// cancel exit app
			AppNotification.instance().cancelExitApp();
			break;

		/* 超时 */
		case 1407:// call lua
			ActivityWebView.getInstance().callActJSSvrTimeout(
					msg.getData().getString("data"));
			break;

		}
	}

	public void showStartDialog() {
		// A new dialog is created and shown only when none exists, so repeated calls do not stack
		// dialogs.
		if (mStartDialog == null) {
			mStartDialog = new AppStartDialog(this);
			mStartDialog.show();
		}
	}

	public void dismissStartDialog() {
		if (mStartDialog != null) {
			if (mStartDialog.isShowing()) {
				mStartDialog.dismiss();
			}

			// Cleared even when the dialog was not showing, so onStart will not show it again.
			mStartDialog = null;
		}
	}

	/**
	 * 进度条dialog
	 */
	public LanveriaProgressDialog progressDialog;

	public void dismissLanveriaProgressDialog() {

		// Only a dialog that is showing is dismissed and released; a hidden one keeps its
		// reference.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

	}

	public void dismissStartDialogByJavaAndLua() {
		dismissStartDialog();
	}

	// 添加震动功能
	public static void vibrate(long pattern[], int repeat) {
		// Looks up the Vibrator on each call. In the Vibrator API, repeat -1 plays the pattern
		// once, and any other value repeats from that index.
		vib = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(pattern, repeat);
	}

	// 停止震动
	public static void stopVibrate() {
		// Does nothing if vibrate has never run.
		if (vib != null)
			vib.cancel();
	}

	@Override
	protected void onBeforeKillProcess() {
		// Flushes delayed statistics tasks and reports the kill before the base method runs.
		Umeng.runDelayTasks();
		
		Umeng.onKillProcess(this);
		
		super.onBeforeKillProcess();
	}

	// 系统拍照或选照片后回调的函数
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1001 to 1003 are handled only on RESULT_OK and only when the matching helper
		// exists, so a cancelled pick stops here. Any other code reaches the handler manager as id
		// 1225.
		switch (requestCode) {
		case 1001:
			if(resultCode == RESULT_OK)
			{
				if(saveImage != null)
				{
					saveImage.onSaveBitmap(data);
				}
			}
			break;
		case 1002:
			if(resultCode == RESULT_OK)
			{
				if(saveHeadImage != null)
				{
					saveHeadImage.onSaveBitmap(data);
				}
			}
			break;
		case 1003:
			if(resultCode == RESULT_OK)
			{
				if(saveHeadImage != null)
				{
					saveHeadImage.doCropPhoto(data);
				}
			}
			break;
		default:
			if (data == null)// 防止空指针异常
			{
				// A null result is replaced so the request and result codes can still be attached.
				// super then receives this same Intent.
				data = new Intent();
			}
			data.putExtra("onRequestCode", requestCode);// 把请求码也绑定到data中
			data.putExtra("onResultCode", resultCode);// 把结果码也绑定到data中

			HandlerManager.getHandlerManager().handler(
					1225, data, "");
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		//友盟消息框通知
		NotificationHelper.umengNotification(this, intent);
		
		if(intent != null)
		{
			// setIntent makes later getIntent calls return this intent instead of the original
			// launch intent.
			setIntent( intent );
			HandlerManager.getHandlerManager().handle("onNewIntent", intent);
		}
		super.onNewIntent(intent);
	}

	/*
	 * 系统按键处理
	 */
	protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
		// Back and menu are consumed and sent to Lua on its thread, with the key code as the
		// message id. Other keys return false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					/** lua call */
					HandlerManager.getHandlerManager().handler(keyCode, "", "");
				}
			});
			return true;
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so a start dialog that has not been dismissed reappears, stretched
		// to fill the window.
		if (mStartDialog != null) {
			mStartDialog.show();
			WindowManager.LayoutParams params = mStartDialog.getWindow()
					.getAttributes();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			mStartDialog.getWindow().setAttributes(params);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Umeng.onResume(this);
		/*关闭破产补助提醒*/
		AlarmHelper.cancelBankruptAllowanceAlarm(this);
		/*关闭所有通知*/
		NotificationHelper.cancelAllNotify(this);
		// Cancels the pending exit notice through the handler.
		getGameHandler().sendEmptyMessage(1406);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Umeng.onPause(this);
		// Removes the loading overlay window before the activity leaves the foreground, then posts
		// 1405.
		dismissBackgroundDialog();
		getGameHandler().sendEmptyMessage(1405);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Closes the dialogs, the overlay and the web views and unregisters the receiver before
		// the base teardown.
		dismissBackgroundDialog();
		dismissStartDialog();
		dismissLanveriaProgressDialog();
		if (EmbedWebView.instance != null) {
			EmbedWebView.instance.hideLoading();
		}
		ActivityWebView.releaseInstance();
		NetStateChangeBroadcastReceiver.unregistThisReceiver(this);
		super.onDestroy();
	}

	/**
	 * 获取当前 版本号
	 */
	public void initVersion(Context ctx) {
		// The lookup uses mActivity's package name, not ctx's. If the package is not found, the
		// previous values stay.
		PackageManager pm = ctx.getPackageManager();
		try {
			// 得到当前版本
			PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
			versionName = pi.versionName;
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	// 显示DDZ背景Dialog
	public void showBackgroundDialog() {
		// Removal after 10 seconds is posted even when the overlay was already showing, because
		// the return value of showFloatLoadingScene is not checked. Repeated shows therefore queue
		// more 517 messages.
		try {
			if (mActivity != null && !mActivity.isFinishing()) {
				showFloatLoadingScene();
				// 10秒后自动消失
				getGameHandler().sendEmptyMessageDelayed(
						517, 10000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendDelayMessageToDismissBackgroundDialog() {
		getGameHandler().sendEmptyMessageDelayed(
				517, 2500);
	}

	// 关闭DDZ背景Dialog
	public void dismissBackgroundDialog() {
		try {
			// Pending 517 messages are cancelled only when this call actually removed the overlay
			// and no 515 is queued. Exceptions are swallowed.
			if (dismissFloatLoadingScene()) {

				if (!getGameHandler().hasMessages(515)) {
					getGameHandler().removeMessages(
							517);
				}
			}
		} catch (Exception e) {
		}
	}

	/*
	 * loading 过渡动画相关
	 */
	private View mFloatLoadingScene = null;
	/**
	 * The view, its animation and its layout params are each created once and reused on every
	 * show.
	 */
	private AnimationDrawable mAnimationDrawable = null;
	private WindowManager.LayoutParams mFloatLoadingParams = null;
	/**
	 * True while the view is attached, so each show adds it once and each dismiss removes it once.
	 */
	private boolean isFloatLoadingSceneAddedToWindow = false;

	/**
	 * Returns true only when this call attached the view. A call while it is already shown does
	 * nothing and returns false.
	 */
	private boolean showFloatLoadingScene() {
		boolean isShowSuccess = false;
		if (!isFloatLoadingSceneAddedToWindow) {
			createFloatLoadingScene();
			// 添加View到Window
			WindowManager wm = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			if (mFloatLoadingParams == null) {
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.type = WindowManager.LayoutParams.TYPE_PHONE;
				params.format = PixelFormat.RGBA_8888;
				params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				// The window cannot take focus, so input stays with the activity.
				params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);
				// The full-size values above are replaced by mWidth and mHeight.
				params.width = mWidth;
				params.height = mHeight;
				mFloatLoadingParams = params;
			}
			// The animation starts before the view is attached.
			playFloatLoadingSceneAnimation();

			wm.addView(mFloatLoadingScene, mFloatLoadingParams);
			isFloatLoadingSceneAddedToWindow = true;
			isShowSuccess = true;
		}
		return isShowSuccess;
	}

	/**
	 * Returns true only when the view was attached and this call removed it.
	 */
	private boolean dismissFloatLoadingScene() {
		boolean isDismissSuccess = false;
		if (isFloatLoadingSceneAddedToWindow) {
			WindowManager wm = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(mFloatLoadingScene);
			stopFloatLoadingSceneAnimation();
			isFloatLoadingSceneAddedToWindow = false;
			isDismissSuccess = true;
		}
		return isDismissSuccess;

	}

	private void playFloatLoadingSceneAnimation() {
		// The drawable is taken from the inflated layout on first play and cached.
		if (mAnimationDrawable == null) {
			ImageView loading_scene_img = (ImageView) mFloatLoadingScene
					.findViewById(R.id.loading_scene_img);
			loading_scene_img.setBackgroundResource(R.drawable.loading_scene_anim);
			mAnimationDrawable = (AnimationDrawable) loading_scene_img
					.getBackground();
		}
		mAnimationDrawable.start();
	}

	private void stopFloatLoadingSceneAnimation() {
		if (mAnimationDrawable != null) {
			mAnimationDrawable.stop();
		}
	}

	private void createFloatLoadingScene() {
		// Inflated once, from the application context and with no parent.
		if (mFloatLoadingScene == null) {
			mFloatLoadingScene = LayoutInflater
					.from(getApplicationContext())
					.inflate(R.layout.loading_scene, null);
		}
	}
	
	/**
	 * 拍照/选图完成后的回调接口
	 * 通过此接口获取bitmap并进行保存上传
	 */
	private IUploadBitmap mIUploadBitmap = new IUploadBitmap() {
		
		@Override
		public void uploadBitmap(Bitmap bmp, Bundle bundle) {
			// Hands the captured bitmap and the request bundle to CameraUploadImage.
			new CameraUploadImage(mActivity).saveBitmap(bmp, bundle);
		}
	};
	
	private ICancelUpload mICancelUpload = new ICancelUpload() {
		
		@Override
		public void cancelUpload() {
			//关闭正在进行的请求服务
			ThreadTask.end();
		}
	};
	
	/**
	 * 
	 * 关闭相机时执行Lua回调，通知上传未成功
	 */
	private ICloseCameraListener mICloseCameraListener = new ICloseCameraListener() {
		
		@Override
		public void closeCamera() {
			// Shows the loading overlay, which removes itself after 10 seconds. It then tells the
			// Lua event UploadHeadImage that the upload failed, sending isUploadSuccess -1
			// together with the entries of Caculator.getInstance().toTreeMap().
			showBackgroundDialog();
			mActivity.runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
					JsonUtil json = new JsonUtil(Caculator.getInstance().toTreeMap());
					json.put("isUploadSuccess", -1);
					HandlerManager.getHandlerManager().luaCallEvent("UploadHeadImage",json.toString());
				}
			});
		}
	};

}

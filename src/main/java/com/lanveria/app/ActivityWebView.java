/*
 * Hosts one JavaScript-enabled WebView over the game activity, driven by JSON strings from Lua,
 * and reports back to Lua through HandlerManager events run on the Lua thread. newWebView parses
 * position, size, URL and tip, removes any earlier view with delView, then nests the WebView in
 * two RelativeLayouts whose padding places it on screen. Its WebViewClient keeps same-host links
 * inside and sends other hosts to an external activity. Once page script sets a CDN base through
 * the ActWorker bridge, the client serves versioned resources from local files tracked by
 * ActivityResDao. Lua pushes results into the page by loading javascript: URLs built around a
 * quoted string.
 */
package com.lanveria.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.activity.ActivityResDao;
import com.lanveria.engineddz.activity.ActivityResEntity;
import com.lanveria.engineddz.activity.ActivityWebViewUtil;
import com.lanveria.engineddz.main.R;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kept as a lazily created singleton, and the WebView itself is a static field, so at most one
 * page is shown at a time and every method acts on that one view.
 */
public class ActivityWebView {
	/**
	 * Created on the first getInstance call; releaseInstance destroys the view and drops this, so
	 * the next call builds a fresh ActWorker and DAO.
	 */
	private static ActivityWebView instance = null;

	/**
	 * Stores, per resource sub path, the saved file path and the version last downloaded; it is
	 * read and written in shouldInterceptRequest.
	 */
	private ActivityResDao mActivityResDao;

	/**
	 * Prefix and suffix wrapped around a JSON-quoted argument to call the page's timeout handler;
	 * see callActJSSvrTimeoutMethod.
	 */
	private static final String JS_CALLBACK_TIMEOUT_METHOD_PRE = "javascript:BOY.doSvrTimeout(";
	private static final String JS_CALLBACK_TIMEOUT_METHOD_POST = ")";

	/**
	 * Display size in pixels captured by init; the right and bottom padding is computed as what is
	 * left of these after the requested rectangle.
	 */
	public static int mScreenWidth;
	public static int mScreenHeight;

	/**
	 * Prefix and suffix wrapped around a JSON-quoted argument to call the page's response handler;
	 * see callActJSRenderMethod.
	 */
	private static final String JS_CALLBACK_METHOD_PRE = "javascript:BOY.svrResponse(";
	private static final String JS_CALLBACK_METHOD_POST = ")";

	/**
	 * The inner layout holds the WebView and positions it with padding; the outer one fills the
	 * content area and is the one added to and removed from the activity.
	 */
	private RelativeLayout mInnerLayout;
	private RelativeLayout mOutterLayout;

	/**
	 * Single bridge object exposed to page script under ActWorker.NAME; it outlives each WebView
	 * and setActJSInterface attaches it again to every new one.
	 */
	private final ActWorker mActWorker;
	private static WebView mWebView;

	/**
	 * URLs starting with this prefix make shouldOverrideUrlLoading return false, which leaves the
	 * load to the WebView itself instead of routing it by host.
	 */
	public static String lanveriaSchemes = "lanveria://ddz/";
	/**
	 * Set by goBackWebView and read later by the Runnable it posts to the Lua thread; true when
	 * the WebView went back a page.
	 */
	boolean flag;
	/**
	 * Created anew in every newWebView and shown from onPageStarted; until the first newWebView it
	 * is null, which isLoading counts as loading.
	 */
	ProgressDialog progressBar;
	/**
	 * Time in milliseconds when the last module call got past the throttle; onJSModuleCalled drops
	 * calls within 1000 ms of it.
	 */
	private long responseTime;
	/**
	 * Lua event name raised by onReceivedErrorCallLuaBack with the error code, description and
	 * failing URL.
	 */
	private static final String RECEIVED_ERROR_LUA_CALLBACK = "WebViewLoadUrlError";
	/**
	 * Set true in onPageFinished, and false on page start, same-host navigation and delView.
	 */
	private boolean isLoadPageFinished = false;
	/**
	 * Base URL the page passes through ActWorker.init; while it is null, shouldInterceptRequest
	 * caches nothing locally. delView clears it, so each new page must set it again.
	 */
	private String mCDNURL = null;
	/** The host of the page that Lua opened. */
	private String mHost;

	public static ActivityWebView getInstance() {
		if (instance == null) {
			instance = new ActivityWebView();
		}
		return instance;
	}

	/**
	 * The current view is destroyed before the singleton is dropped, so the WebView and its
	 * layouts also leave the activity.
	 */
	public static void releaseInstance() {
		if (instance != null) {
			instance.delView(null);
		}
		instance = null;
	}

	/**
	 * Reads the screen size and builds the DAO from Game.mActivity, so that activity must exist
	 * before the first getInstance.
	 */
	private ActivityWebView() {
		init(Game.mActivity);
		mActWorker = new ActWorker();
		mActivityResDao = new ActivityResDao(Game.mActivity);
	}

	/**
	 * The values are not refreshed on their own; init must be called again after the display
	 * changes size.
	 */
	public void init(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
	}

	/**
	 * Expects JSON with int x, y and width, string url and tip, and an optional height. Bad JSON
	 * or a missing required key returns before the old view is touched.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void newWebView(String data) {
		int x, y, width, height;
		String url, tip;
		try {
			JSONObject jsonResult = new JSONObject(data);
			x = jsonResult.getInt("x");
			y = jsonResult.getInt("y");
			width = jsonResult.getInt("width");
			// -1 means no height was given; the bottom padding is then 0, so the view reaches the
			// bottom of the screen.
			height = jsonResult.optInt("height", -1);
			url = jsonResult.getString("url");
			tip = jsonResult.getString("tip");
			// shouldOverrideUrlLoading compares link hosts against this; a URL without a host
			// gives null, and then only links that also lack a host stay inside.
			mHost = Uri.parse(url).getHost();
		} catch (JSONException e) {
			return;
		}
		// A new web view takes the place of the one before.
		delView(null);
		// Whenever the game's GL view exists, the back key goes to it instead of stepping back
		// through web history.
		mWebView = new WebView(Game.mActivity) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean b = false;
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& Game.mActivity.mGLView != null) {
					Game.mActivity.mGLView.onKeyDown(keyCode, event);
					b = true;
				} else {
					b = super.onKeyDown(keyCode, event);
				}
				return b;
			}

		};
		mWebView.setId(R.id.id_activity_webview);
		RelativeLayout.LayoutParams webViewLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		mInnerLayout = new RelativeLayout(Game.mActivity);
		mInnerLayout.setId(R.id.id_activity_webview_innerlayout);
		mInnerLayout.addView(mWebView, webViewLp);
		// The padding leaves a width by height hole at (x, y): on a 1280x720 screen, x=100, y=50,
		// width=800, height=500 gives padding 100, 50, 380, 170.
		if (height == -1) {
			mInnerLayout.setPadding(x, y, mScreenWidth - width - x, 0);
		} else {
			mInnerLayout.setPadding(x, y, mScreenWidth - width - x,
					mScreenHeight - height - y);
		}

		mOutterLayout = new RelativeLayout(Game.mActivity);
		mOutterLayout.setId(R.id.id_activity_webview_outterlayout);
		mOutterLayout.addView(mInnerLayout);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// Added on top of the existing content; removeAddedLayouts finds the outer layout's parent
		// under android.R.id.content to take it out again.
		Game.mActivity.addContentView(mOutterLayout, lp);

		mWebView.setBackgroundColor(Color.WHITE);

		// Called by reflection, and any failure is ignored, so the default overscroll behaviour
		// stays where the call cannot be made.
		try {
			Method method = mWebView.getClass().getMethod("setOverScrollMode",
					Integer.TYPE);
			method.invoke(mWebView, View.OVER_SCROLL_NEVER);
		} catch (NoSuchMethodException e1) {
		} catch (Exception e2) {
		}

		// A new dialog each time; its message falls back to the string resource when tip is blank.
		progressBar = new ProgressDialog(Game.mActivity);
		if (tip == null || tip.trim().equals("")) {
			tip = Game.mActivity.getString(R.string.activity_webview_loading);
		}
		progressBar.setMessage(tip);

		// JavaScript is needed both for the ActWorker bridge and for the javascript: callbacks
		// that Lua sends.
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);

		setting.setSupportZoom(false);
		setting.setLoadWithOverviewMode(true);
		setting.setBuiltInZoomControls(false);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		mWebView.setWebViewClient(new WebViewClient() {
			// Hides the progress dialog, and the view takes focus only while it is visible.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideLoading();
				isLoadPageFinished = true;
				if (view.getVisibility() == View.VISIBLE)
					view.requestFocus();
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoading();
				isLoadPageFinished = false;
			}

			// After the toast, the error goes to Lua as JSON with errorCode, description and
			// failingUrl.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				hideLoading();
				mWebView.loadUrl("");
				Toast.makeText(
						Game.mActivity,
						Game.mActivity
								.getString(R.string.activity_webview_load_activity_failed),
						Toast.LENGTH_SHORT).show();
				onReceivedErrorCallLuaBack(errorCode, description, failingUrl);
			}

			// There are three routes. The scheme prefix returns false and leaves the load to the
			// WebView. A URL with the same host as mHost is loaded here and returns true. Any
			// other URL goes to an external ACTION_VIEW activity and also returns true, so this
			// view stays on its page; when no activity can open it, nothing happens.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean flag = true;
				if (url.indexOf(lanveriaSchemes) == 0) {
					flag = false;
				} else if (TextUtils.equals(Uri.parse(url).getHost(), mHost)) {
					view.loadUrl(url);
					isLoadPageFinished = false;
				} else {
					// Another site opens in the browser: only the site that Lua opened gets the
					// ActWorker bridge.
					try {
						Game.mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
					}
				}
				return flag;
			}

			// Each failed check (resource type not cached, no sub path under the CDN base, no
			// destination path, no version in the query) falls back to the normal network load. A
			// DAO row with the same version and an existing file is served from disk. Otherwise
			// the file is downloaded with 10000 ms timeouts, the row is inserted or updated, and
			// the local copy is served. A failed download or any exception also falls back to the
			// network.
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				if (mCDNURL == null) {
					return super.shouldInterceptRequest(view, url);
				}
				try {
					URL urlObj = new URL(url);
					// 先检查资源是否是需要本地保存的
					if (!ActivityWebViewUtil
							.isResourceShouldBeDownload(urlObj.getPath())) {
						return super.shouldInterceptRequest(view, url);
					}
					// 检查http2local的转换结果,如果地址无法转换,则采用默认机制
					String subPath = ActivityWebViewUtil.getSubPath(url,
							mCDNURL);
					if (subPath == null) {
						return super.shouldInterceptRequest(view, url);
					}
					String destPath = ActivityWebViewUtil
							.getDestPathBySubPath(subPath);
					if (destPath == null) {
						return super.shouldInterceptRequest(view, url);
					}
					// 检查服务端完整性用的参数,如果不能正确获取,则采用默认机制; -1暂定为无法识别
					int version = ActivityWebViewUtil
							.getVersionFromQuery(urlObj.getQuery());
					if (version == -1) {
						return super.shouldInterceptRequest(view, url);
					}
					// 查询数据库,如果有本地数据,且版本未变化,则认为数据未变化,直接返回
					ActivityResEntity entity = mActivityResDao.selectData(subPath);
					if (entity != null) {
						if (version == entity.getVersion()
								&& new File(entity.getSavePath()).exists()) {
							return ActivityWebViewUtil
									.getWebResourceResponse(destPath);
						}
						// 版本变化或本地文件不存在,删除旧文件
						File old = new File(entity.getSavePath());
						if (old.exists()) {
							old.delete();
						}
						// 开始同步数据到本地
						if (ActivityWebViewUtil
								.requestResourceAndSaveInLocal(url, destPath,
										10000, 10000)) {
							entity.setVersion(version);
							mActivityResDao.updateData(entity);
							// 成功保存本地,则返回新的Response
							return ActivityWebViewUtil
									.getWebResourceResponse(destPath);
						}
						// 否则使用服务端资源
					} else {
						// 开始同步数据到本地
						if (ActivityWebViewUtil.requestResourceAndSaveInLocal(
								url, destPath, 10000, 10000)) {
							ActivityResEntity newEntity = new ActivityResEntity();
							newEntity.setEntityName(subPath);
							newEntity.setSavePath(destPath);
							newEntity.setVersion(version);
							mActivityResDao.insertData(newEntity);
							// 成功保存本地,则返回新的Response
							return ActivityWebViewUtil
									.getWebResourceResponse(destPath);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return super.shouldInterceptRequest(view, url);
				}
				return super.shouldInterceptRequest(view, url);
			}
		});
		mWebView.setDownloadListener(new CustomWebViewDownLoadListener());

		// The bridge and chrome client are set before the first load, so page script can reach
		// ActWorker from its start.
		setActJSInterface();
		setCustomWebChromeClient();
		mWebView.setVisibility(View.VISIBLE);

		mWebView.loadUrl(url);
	}

	/**
	 * 当网页出错的时候调用lua
	 * 
	 * @param errorCode
	 * @param description
	 * @param failingUrl
	 */
	private void onReceivedErrorCallLuaBack(final int errorCode,
			String description, final String failingUrl) {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("errorCode", errorCode);
		map.put("description", description);
		map.put("failingUrl", failingUrl);
		// The Lua event is raised on the Lua thread, not on the WebView callback thread; the map
		// is final so the Runnable can read it there.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandlerManager
						.getHandlerManager()
						.luaCallEvent(RECEIVED_ERROR_LUA_CALLBACK,
								new JsonUtil(map).toString());
			}
		});
	}

	/**
	 * Moves and resizes the view by changing only the inner layout's padding, with the same -1
	 * height rule as newWebView. A prior newWebView is required, since the inner layout is null
	 * until then.
	 */
	public void changeWebViewPosAndSize(int x, int y, int width, int height) {

		mInnerLayout.setPadding(x, y, mScreenWidth - width - x,
				height == -1 ? 0 : mScreenHeight - height - y);

	}

	/**
	 * Reflection asks for software layer rendering; any failure, including a missing method, is
	 * ignored.
	 */
	public static void setLayerType(WebView webView) {
		try {
			Method method = WebView.class.getMethod("setLayerType", int.class,
					Paint.class);
			if (method != null) {
				method.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Hides the dialog, removes the layouts and destroys the WebView, then resets the page state
	 * and the CDN base, so resource caching stays off until the next page calls ActWorker.init.
	 */
	public void delView(String data) {
		hideLoading();
		if (mWebView != null) {
			// The view is hidden and detached before destroy is called on it.
			mWebView.setVisibility(View.GONE);
			removeAddedLayouts();
			mWebView.destroy();
		}
		isLoadPageFinished = false;
		mWebView = null;
		mCDNURL = null;
	}

	/**
	 * On any exception the layout fields stay set.
	 */
	private void removeAddedLayouts() {
		try {
			FrameLayout rootLayout = Game.mActivity.getWindow()
					.getDecorView().findViewById(android.R.id.content);
			rootLayout.removeView(mOutterLayout);
			mOutterLayout = null;
			mInnerLayout = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Loads a new URL into the current view and updates mHost, so that shouldOverrideUrlLoading
	 * keeps links to the new host inside. Nothing is loaded when no view exists.
	 */
	public void setWebViewUrl(String data) {
		String url = null;
		try {
			JSONObject jsonResult = new JSONObject(data);
			url = jsonResult.getString("url");
			mHost = Uri.parse(url).getHost();
		} catch (JSONException e) {
		}

		if (mWebView != null) {
			mWebView.setVisibility(View.VISIBLE);
			mWebView.loadUrl(url);
		}
	}

	// 查看能否后退
	public boolean canGoBackWebView() {
		boolean b = false;
		if (mWebView != null) {
			b = mWebView.canGoBack();
		}
		return b;
	}

	/**
	 * Goes back when history allows; otherwise raises GoBackWebViewUrl with {"State":0} on the Lua
	 * thread. No event is sent after a successful back step.
	 */
	public void goBackWebView() {
		if (canGoBackWebView()) {
			mWebView.goBack();
			flag = true;
		} else {
			flag = false;
		}

		Game.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				if (!flag) {
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("State", 0);
					HandlerManager.getHandlerManager().luaCallEvent(
							"GoBackWebViewUrl", new JsonUtil(map).toString());
				}

			}
		});

	}

	public void showView() {
		if (mWebView != null) {
			mWebView.setVisibility(View.VISIBLE);
		}
	}

	public void hideView() {
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
		}
	}

	/**
	 * A missing dialog counts as loading, so this returns true before the first newWebView.
	 */
	public boolean isLoading() {
		return (progressBar == null || progressBar.isShowing());
	}

	/**
	 * Relies on the dialog made by newWebView; it is called from onPageStarted, which only runs
	 * after that.
	 */
	public void showLoading() {
		if (!progressBar.isShowing()) {
			progressBar.show();
		}
	}

	public void hideLoading() {
		if (progressBar != null && progressBar.isShowing()) {
			progressBar.dismiss();
		}
	}

	// ----------------js interface -------------------
	private void setActJSInterface() {
		if (mWebView != null) {
			mWebView.addJavascriptInterface(mActWorker, ActWorker.NAME);
		}
	}

	private void setCustomWebChromeClient() {
		mWebView.setWebChromeClient(new CustomWebChromeClient());
	}

	/**
	 * Any download link is handed to an external ACTION_VIEW activity; the view itself saves
	 * nothing.
	 */
	private final class CustomWebViewDownLoadListener implements
			DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			AppActivity.mActivity.startActivity(intent);
		}
	}

	/**
	 * Page script calls these methods on a thread other than the UI thread; each one only stores a
	 * value or forwards to the outer class, which posts to the Lua thread.
	 */
	private final class ActWorker {

		public static final String NAME = "ActWorker";

		@JavascriptInterface
		public void init(String param) {
			// Sets the CDN base that turns on local resource caching in shouldInterceptRequest.
			mCDNURL = param;
		}

		@JavascriptInterface
		public void send(String param) {
			ActivityWebView.this.onJSActWorkerMethodCalled(param);
		}

        @JavascriptInterface
		public void module(String param) {
            ActivityWebView.this.onJSModuleCalled(param);
		}

		@JavascriptInterface
		public void close() {
			ActivityWebView.this.onJSCloseCalled();
		}
	}

	/**
	 * Adds nothing to WebChromeClient, so the view gets default chrome behaviour.
	 */
	private final class CustomWebChromeClient extends WebChromeClient {
	}

	// 收到js ActWorker的send调用
	private void onJSActWorkerMethodCalled(String param) {
		onJSActWorkerMethodBeenCalled(param);
	}

	/**
	 * A null or empty param becomes an empty string; Lua then receives
	 * onJSActWorkerMethodBeenCalled with {"param": ...} on the Lua thread.
	 */
	protected void onJSActWorkerMethodBeenCalled(String param) {
		if (TextUtils.isEmpty(param)) {
			param = "";
		}
		final Map<String, String> map = new HashMap<String, String>();
		map.put("param", param);
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent(
						"onJSActWorkerMethodBeenCalled",
						new JsonUtil(map).toString());
			}
		});
	}

	private void onJSCloseCalled() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				// Null is passed as the event data, since close carries no arguments.
				HandlerManager.getHandlerManager().luaCallEvent(
						"onJSCloseBeenCalled", null);
			}
		});
	}

	/**
	 * At most one module call per second passes: calls at 0, 400 and 1200 ms forward only the
	 * first and third, because responseTime starts at 0 and moves only when a call passes.
	 */
	private void onJSModuleCalled(String param) {
		if ((System.currentTimeMillis() - responseTime) > 1000) {
			responseTime = System.currentTimeMillis();
			onJSModuleBeenCalled(param);
		}
	}

    /**
     * 收到js 回调
     */
    protected void onJSModuleBeenCalled(final String param) {
        // Only a param that is non-empty, at most 1024 characters long and containing md5 is
        // forwarded; any other is dropped without notice. Calls dropped here still reset the
        // one-second throttle window.
        if (!TextUtils.isEmpty(param) &&param.length()<=1024 && param.indexOf("md5")!=-1) {
            final Map<String, String> map = new HashMap<String, String>();
            map.put("param", param);
            AppActivity.mActivity.runOnLuaThread(new Runnable() {
                @Override
                public void run() {

                    HandlerManager.getHandlerManager().luaCallEvent(
                            "onJSModuleBeenCalled", new JsonUtil(map).toString());

                }
            });
        }
    }

	// 回调js的svrResponse方法;
	public void callActJSRenderMethodByLua(String paramJson) {
		String param;
		try {
			JSONObject json = new JSONObject(paramJson);
			param = json.getString("param");
			callActJSRenderMethod(param);
		} catch (JSONException e) {
		} catch (Exception e) {
		}
	}

	// 回调js的doSvrTimeout方法;
	public void callActJSSvrTimeout(String paramJson) {
		String param;
		try {
			JSONObject json = new JSONObject(paramJson);
			param = json.getString("param");
			callActJSSvrTimeoutMethod(param);
		} catch (JSONException e) {
		} catch (Exception e) {
		}
	}

	private void callActJSRenderMethod(String param) {
		// Calls into the page only while the view is visible; a hidden view drops the response.
		if (mWebView != null && mWebView.getVisibility() == View.VISIBLE) {
			// The param goes in as a script string literal; '%' is escaped too, since a
			// javascript: URL is percent-decoded before it runs.
			String url = JS_CALLBACK_METHOD_PRE
					+ JSONObject.quote(param).replace("%", "\\u0025")
					+ JS_CALLBACK_METHOD_POST;
			mWebView.loadUrl(url);
		}
	}

	/**
	 * Same quoting as callActJSRenderMethod, but calls the page's doSvrTimeout.
	 */
	private void callActJSSvrTimeoutMethod(String param) {
		if (mWebView != null && mWebView.getVisibility() == View.VISIBLE) {
			String url = JS_CALLBACK_TIMEOUT_METHOD_PRE
					+ JSONObject.quote(param).replace("%", "\\u0025")
					+ JS_CALLBACK_TIMEOUT_METHOD_POST;
			mWebView.loadUrl(url);
		}
	}

}

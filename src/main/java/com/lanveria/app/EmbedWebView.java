/*
 * Shows one JavaScript-enabled WebView over the activity, at a rectangle Lua gives as JSON,
 * loading a URL, one of two built-in pages, or raw HTML. newWebView removes any earlier view and
 * wraps the WebView in an inner layout, positioned by padding, inside a full-screen outer layout.
 * It also installs a client that loads every link in place. After each page finishes, the stored
 * tab index is pushed into the page through its switchTab function. The back key goes to the
 * game's GL view, and a failed back step is reported to Lua.
 */
package com.lanveria.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.entity.feedback.dao.FeedbackDAHelper;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.lang.reflect.Method;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one instance is built when the class loads and reads the display size from
 * AppActivity.mActivity, so that activity must exist first.
 */
public class EmbedWebView {
	public static EmbedWebView instance = new EmbedWebView();
	public static int mScreenWidth;
	public static int mScreenHeight;

	private static WebView mWebView;
	private RelativeLayout mInnerlayout;
	private RelativeLayout mOutterlayout;

	/**
	 * URLs starting with this prefix make shouldOverrideUrlLoading return false, leaving the load
	 * to the WebView itself.
	 */
	public static String lanveriaSchemes = "lanveria://ddz/";
	boolean flag;
	ProgressDialog progressBar;

	public EmbedWebView() {
		init(AppActivity.mActivity);
	}

	public void init(AppActivity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
	}

	/**
	 * Tab key from the last newWebView; optString gives an empty string when the key is absent,
	 * and CheckWebviewSwitchTab skips that.
	 */
	private String tbIndex = null;

	/**
	 * x, y, width, height, url, tip and context are all required, and tip is read only to require
	 * it; a missing key returns before the old view is removed. A non-empty url wins; otherwise
	 * context picks the faq page or the help page, or is itself loaded as HTML.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void newWebView(String data) {
		int x, y, width, height;
		String url, context;
		try {
			JSONObject jsonResult = new JSONObject(data);
			x = jsonResult.getInt("x");
			y = jsonResult.getInt("y");
			width = jsonResult.getInt("width");
			height = jsonResult.getInt("height");
			url = jsonResult.getString("url");
			jsonResult.getString("tip");
			tbIndex = jsonResult.optString("tbIndex");
			context = jsonResult.getString("context");
		} catch (JSONException e) {
			return;
		}
		// A new web view takes the place of the one before.
		delView(null);
		mWebView = new WebView(AppActivity.mActivity) {

			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean b = false;
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& AppActivity.mActivity.mGLView != null) {
					AppActivity.mActivity.mGLView.onKeyDown(keyCode, event);
					b = true;
				} else {
					b = super.onKeyDown(keyCode, event);
				}
				return b;
			}

		};

		mInnerlayout = new RelativeLayout(AppActivity.mActivity);
		mInnerlayout.addView(mWebView);
		// Height has no -1 case here: on a 1280x720 screen, x=0, y=0, width=1280, height=720 gives
		// zero padding on every side.
		mInnerlayout.setPadding(x, y, mScreenWidth - width - x, mScreenHeight
				- height - y);

		mOutterlayout = new RelativeLayout(AppActivity.mActivity);
		mOutterlayout.addView(mInnerlayout);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		AppActivity.mActivity.addContentView(mOutterlayout, lp);

		mWebView.setBackgroundColor(Color.TRANSPARENT);

		try {
			Method method = mWebView.getClass().getMethod("setOverScrollMode",
					Integer.TYPE);
			method.invoke(mWebView, View.OVER_SCROLL_NEVER);
		} catch (NoSuchMethodException e1) {
		} catch (Exception e2) {
		}

		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);

		setting.setSupportZoom(false);
		setting.setLoadWithOverviewMode(true);
		setting.setBuiltInZoomControls(false);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (view.getVisibility() == View.VISIBLE)
					view.requestFocus();
				CheckWebviewSwitchTab();
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				mWebView.loadUrl("");
				Toast.makeText(AppActivity.mActivity, "请求活动失败",
						Toast.LENGTH_SHORT).show();
			}

			// Every link without the scheme prefix is loaded in this view and returns true; the
			// prefix returns false and leaves the load to the WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean flag = true;
				if (url.indexOf(lanveriaSchemes) == 0) {
					flag = false;
				} else {
					view.loadUrl(url);
					flag = true;
				}
				return flag;
			}
		});

		mWebView.setVisibility(View.VISIBLE);
		if (url != null && !url.equals("")) {
			mWebView.loadUrl(url);
		} else if (context != null && context.equals("faq")) {
			mWebView.loadDataWithBaseURL(null, FeedbackDAHelper.getFaqHtml(),
					"text/html", "utf-8", null);
		} else if (context != null && context.equals("help")) {
			mWebView.loadDataWithBaseURL(null, FeedbackDAHelper.getHelpHtml(),
					"text/html", "utf-8", null);
		} else {
			mWebView.loadDataWithBaseURL(null, context, "text/html", "utf-8",
					null);
		}
	}

	/**
	 * tbIndex goes between single quotes in a javascript: URL, so tbIndex 2 runs switchTab('2') in
	 * the page.
	 */
	public void CheckWebviewSwitchTab() {
		if (tbIndex != null && !tbIndex.equals("") && mWebView != null) {
			mWebView.loadUrl("javascript:switchTab('" + tbIndex + "')");
		}
	}

	/**
	 * Needs a view from newWebView; height has no -1 special case here.
	 */
	public void changeWebViewPosAndSize(int x, int y, int width, int height) {

		mInnerlayout.setPadding(x, y, mScreenWidth - width - x, mScreenHeight
				- height - y);

	}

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
	 * The outer layout is removed from whatever parent it was added to; the inner layout field
	 * keeps its value.
	 */
	public void delView(String data) {
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			mWebView.destroy();
		}
		if (mOutterlayout != null) {
			((ViewGroup) mOutterlayout.getParent()).removeView(mOutterlayout);
			mOutterlayout = null;
		}
		mWebView = null;
	}

	/**
	 * The page's host is not tracked here; the new URL simply replaces the page, and nothing loads
	 * without a view.
	 */
	public void setWebViewUrl(String data) {
		String url = null;
		try {
			JSONObject jsonResult = new JSONObject(data);
			url = jsonResult.getString("url");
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
	 * thread.
	 */
	public void goBackWebView() {
		if (canGoBackWebView()) {
			mWebView.goBack();
			flag = true;
		} else {
			flag = false;
		}

		AppActivity.mActivity.runOnLuaThread(new Runnable() {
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

	/**
	 * Reloads built-in content: context faq gives the faq page, and anything else, including a
	 * missing key or bad JSON, gives the help page. Does nothing without a view.
	 */
	public void showView(String data) {
		String context = null;
		if (mWebView != null) {
			try {
				JSONObject jsonResult = new JSONObject(data);
				context = jsonResult.getString("context");
			} catch (JSONException e) {
			}
		}
		if (mWebView == null) {
			return;
		}

		if (context != null && context.equals("faq")) {
			mWebView.loadDataWithBaseURL(null, FeedbackDAHelper.getFaqHtml(),
					"text/html", "utf-8", null);
		} else {
			mWebView.loadDataWithBaseURL(null, FeedbackDAHelper.getHelpHtml(),
					"text/html", "utf-8", null);
		}
		mWebView.setVisibility(View.VISIBLE);
	}

	public void hideView() {
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
		}
	}

	public void hideLoading() {
		if (progressBar != null && progressBar.isShowing()) {
			progressBar.dismiss();
		}
	}
}

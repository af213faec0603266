/*
 * Tests the activity web view that Lua opens and deletes through call, the ActWorker JavaScript
 * interface that pages call back through, the javascript: URLs Lua pushes into the page, and the
 * cache that serves versioned resources from local copies. Helpers open a view through lua and
 * invoke interface methods by reflection on the object the shadow recorded, as a page would. A
 * local HttpServer numbers its responses so the cache test can tell local hits from downloads.
 */
package com.lanveria.engineddz.activity;

import static com.lanveria.engineddz.GameHost.event;
import static com.lanveria.engineddz.GameHost.eventCount;
import static com.lanveria.engineddz.GameHost.lua;
import static com.lanveria.engineddz.GameHost.settle;
import static com.lanveria.engineddz.GameHost.sleep;
import static com.lanveria.engineddz.GameHost.startScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanveria.app.ActivityWebView;
import com.lanveria.engineddz.GameTest;
import com.lanveria.engineddz.main.R;
import com.lanveria.made.AppActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ActivityWebViewTest extends GameTest {
	/**
	 * URL is replaced per test; one test strips the empty tip key to get a refused open.
	 */
	private static final String OPEN = "call('NewActivityWebView', '{\"x\":5,\"y\":6,\"width\":100,\"url\":\"URL\",\"tip\":\"\"}')";

	private static WebView open(String url) {
		lua(OPEN.replace("URL", url));
		// Looked up by id in the activity, so null means no view was added.
		return (WebView) AppActivity.mActivity.findViewById(R.id.id_activity_webview);
	}

	private static void js(WebView view, String method, String... param) throws Exception {
		// The object registered with addJavascriptInterface under ActWorker; its methods take
		// either nothing or one String.
		Object worker = shadowOf(view).getJavascriptInterface("ActWorker");
		Method m = param.length == 0 ? worker.getClass().getMethod(method)
				: worker.getClass().getMethod(method, String.class);
		// Invoking a public method through a class that is not public fails without this.
		m.setAccessible(true);
		m.invoke(worker, (Object[]) param);
	}

	private static String body(WebResourceResponse response) {
		// With \A as delimiter, next() returns the whole stream as one token.
		return new Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void activityWebViewCarriesCallsBetweenPageAndLuaUntilDeleted() throws Exception {
		startScript("");
		// Without the tip key the open is refused and no view appears.
		lua(OPEN.replace(",\"tip\":\"\"", "").replace("URL", "http://127.0.0.1:9/act.html"));
		assertNull(AppActivity.mActivity.findViewById(R.id.id_activity_webview));
		WebView old = open("http://127.0.0.1:9/old.html");
		WebView view = open("http://127.0.0.1:9/act.html");
		// The new view takes the old one's place.
		assertTrue(shadowOf(old).wasDestroyCalled());
		// The old view's outer layout was removed from the activity, so three parents up is null.
		assertNull(old.getParent().getParent().getParent());
		assertEquals("http://127.0.0.1:9/act.html", shadowOf(view).getLastLoadedUrl());
		// The wrapper's paddings place the view: y becomes top padding 6.
		assertEquals(0, ((View) view.getParent()).getPaddingBottom());
		assertEquals(6, ((View) view.getParent()).getPaddingTop());

		js(view, "send", "hi");
		settle(10000);
		assertEquals("hi", new JSONObject(event("onJSActWorkerMethodBeenCalled")).getString("param"));
		// Two module calls close together: only the first, with md5 a, reaches Lua.
		js(view, "module", "{\"md5\":\"a\"}");
		js(view, "module", "{\"md5\":\"b\"}");
		settle(10000);
		assertEquals("{\"md5\":\"a\"}", new JSONObject(event("onJSModuleBeenCalled")).getString("param"));
		// The 1100 ms sleeps separate the later calls from the first, so the final count of 1
		// comes from their content: one has no md5 key and the other is over 1024 characters.
		sleep(1100);
		js(view, "module", "{\"no\":\"c\"}");
		sleep(1100);
		// Starts with md5 and grows to 1025 characters.
		StringBuilder longer = new StringBuilder("md5");
		while (longer.length() <= 1024) {
			longer.append('x');
		}
		js(view, "module", longer.toString());
		settle(10000);
		assertEquals(1, eventCount("onJSModuleBeenCalled"));
		js(view, "close");
		settle(10000);
		assertEquals(1, eventCount("onJSCloseBeenCalled"));

		lua("call('callActJSRenderMethodByLua', '{\"param\":\"r1\"}')");
		// A render call from Lua becomes a javascript: URL loaded into the view.
		assertEquals("javascript:BOY.svrResponse(\"r1\")", shadowOf(view).getLastLoadedUrl());
		// Quotes, backslashes and '%' reach the page as the text they are.
		lua("call('callActJSSvrTimeout', [[{\"param\":\"a'b\\\\c%22\"}]])");
		String t1 = "javascript:BOY.doSvrTimeout(\"a'b\\\\c\\u002522\")";
		assertEquals(t1, shadowOf(view).getLastLoadedUrl());
		// While the view is hidden both calls are dropped and t1 stays the last URL.
		view.setVisibility(View.GONE);
		lua("call('callActJSRenderMethodByLua', '{\"param\":\"r2\"}') call('callActJSSvrTimeout', '{\"param\":\"t2\"}')");
		assertEquals(t1, shadowOf(view).getLastLoadedUrl());

		WebViewClient client = shadowOf(view).getWebViewClient();
		// The error code the client gets is passed to Lua unchanged.
		client.onReceivedError(view, -2, "unreachable", "http://127.0.0.1:9/act.html");
		settle(10000);
		assertEquals(-2, new JSONObject(event("WebViewLoadUrlError")).getInt("errorCode"));

		// A link of the same site opens in the view; another site's opens in the browser.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Same host and port as the page loads in the view; a different host starts a view intent
		// instead.
		client.shouldOverrideUrlLoading(view, "http://127.0.0.1:9/b.html");
		client.shouldOverrideUrlLoading(view, "http://other.example/x.html");
		assertEquals("http://127.0.0.1:9/b.html", shadowOf(view).getLastLoadedUrl());
		assertEquals("http://other.example/x.html",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		// Margins become paddings: right is the screen width less x plus width (1 + 100), bottom
		// the height less y plus height (2 + 50).
		ActivityWebView.getInstance().changeWebViewPosAndSize(1, 2, 100, 50);
		assertEquals(ActivityWebView.mScreenWidth - 101, ((View) view.getParent()).getPaddingRight());
		assertEquals(ActivityWebView.mScreenHeight - 52, ((View) view.getParent()).getPaddingBottom());

		lua("call('DelActivityView')");
		// Deleting removes the outer layout and destroys the view.
		assertNull(AppActivity.mActivity.findViewById(R.id.id_activity_webview_outterlayout));
		assertTrue(shadowOf(view).wasDestroyCalled());
	}

	@Test
	public void cachedResourcesComeFromLocalFilesWhileTheirVersionHolds() throws Exception {
		// Request count, also written into each body, so body1, body2 and body3 mark the first,
		// second and third download.
		final int[] hits = new int[1];
		// Port 0 takes a free port, read back below for the cdn base.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] out = ("body" + ++hits[0]).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, out.length);
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		try {
			startScript("");
			String cdn = "http://127.0.0.1:" + server.getAddress().getPort() + "/cdn/";
			WebView view = open(cdn + "act.html");
			WebViewClient client = shadowOf(view).getWebViewClient();
			// Nothing is intercepted before init names the cdn base.
			assertNull(client.shouldInterceptRequest(view, cdn + "js/a.js?v=1"));
			js(view, "init", cdn);

			// First request for version 1 downloads, stores a copy and serves it with the
			// JavaScript MIME type.
			WebResourceResponse first = client.shouldInterceptRequest(view, cdn + "js/a.js?v=1");
			assertEquals("body1", body(first));
			assertEquals("application/javascript", first.getMimeType());
			// The same version again is served from the copy: still body1, no second hit.
			assertEquals("body1", body(client.shouldInterceptRequest(view, cdn + "js/a.js?v=1")));
			// A higher version downloads once, then is served from the copy.
			assertEquals("body2", body(client.shouldInterceptRequest(view, cdn + "js/a.js?v=2")));
			assertEquals("body2", body(client.shouldInterceptRequest(view, cdn + "js/a.js?v=2")));
			ActivityResEntity entity = new ActivityResDao(AppActivity.mActivity).selectData("js/a.js");
			assertEquals(2, entity.getVersion());
			// Removing the saved file while the row still says version 2 forces a new download.
			new File(entity.getSavePath()).delete();
			assertEquals("body3", body(client.shouldInterceptRequest(view, cdn + "js/a.js?v=2")));

			// Not intercepted: an html page, a js file without a version, and a file outside the
			// cdn base; hits staying 3 shows none of them was downloaded.
			assertNull(client.shouldInterceptRequest(view, cdn + "page.html?v=1"));
			assertNull(client.shouldInterceptRequest(view, cdn + "js/b.js"));
			assertNull(client.shouldInterceptRequest(view, cdn.replace("cdn", "other") + "b.js?v=1"));
			assertEquals(3, hits[0]);
		} finally {
			// Stopped even when an assertion fails, so the port is freed.
			server.stop(0);
		}
	}

	@Test
	public void cacheRulesParsePathsAndVersionsAndTheTableKeepsOneRowAName() {
		startScript("");
		// The type check ignores case and looks at the last segment's extension, not a dot in a
		// directory name.
		assertTrue(ActivityWebViewUtil.isResourceShouldBeDownload("/x/a.PNG"));
		assertTrue(!ActivityWebViewUtil.isResourceShouldBeDownload("/x.js/a"));
		// The sub path drops query and fragment and works with or without a trailing slash on the
		// base, but a base that only prefixes a segment does not match.
		assertEquals("x/a.css", ActivityWebViewUtil.getSubPath("http://h/cdn/x/a.css?v=1#f", "http://h/cdn/"));
		assertEquals("a.css", ActivityWebViewUtil.getSubPath("http://h/cdn/a.css", "http://h/cdn"));
		assertNull(ActivityWebViewUtil.getSubPath("http://h/cdnx/a.css", "http://h/cdn"));
		// A sub path climbing out of the cache directory gets no destination.
		assertNull(ActivityWebViewUtil.getDestPathBySubPath("../../a.js"));
		// Either v or version gives the number; a non-number, a missing key or a null query gives
		// -1.
		assertEquals(3, ActivityWebViewUtil.getVersionFromQuery("a=1&v=3"));
		assertEquals(7, ActivityWebViewUtil.getVersionFromQuery("version=7"));
		assertEquals(-1, ActivityWebViewUtil.getVersionFromQuery("v=x"));
		assertEquals(-1, ActivityWebViewUtil.getVersionFromQuery("w=1"));
		assertEquals(-1, ActivityWebViewUtil.getVersionFromQuery(null));

		ActivityResDao dao = new ActivityResDao(AppActivity.mActivity);
		assertNull(dao.selectData("a.js"));
		ActivityResEntity entity = new ActivityResEntity();
		entity.setEntityName("a.js");
		entity.setSavePath("/p1");
		entity.setVersion(1);
		dao.insertData(entity);
		entity.setSavePath("/p2");
		// Inserting the same name twice keeps one row, holding the later save path.
		dao.insertData(entity);
		entity.setVersion(4);
		// Update changes exactly one row and the version becomes 4.
		assertEquals(1, dao.updateData(entity));
		assertEquals("/p2", dao.selectData("a.js").getSavePath());
		assertEquals(4, dao.selectData("a.js").getVersion());
	}
}

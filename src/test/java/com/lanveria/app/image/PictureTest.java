/*
 * Robolectric tests for the image calls Lua makes: picking a gallery picture and uploading it as a
 * multipart POST, and downloading a picture to a given path. serve starts a loopback HttpServer
 * that keeps each POST body in posted and answers "done", so tests can check both the form fields
 * sent and the reply handed back to Lua. stop shuts the server down after every test through end,
 * and CameraTest reuses serve, stop, posted and jpeg. Each test sets dictionary keys or a JSON
 * argument, calls a Lua entry point, then waits for the event Lua receives with await.
 */
package com.lanveria.app.image;

import static com.lanveria.engineddz.GameHost.await;
import static com.lanveria.engineddz.GameHost.eventCount;
import static com.lanveria.engineddz.GameHost.lua;
import static com.lanveria.engineddz.GameHost.settle;
import static com.lanveria.engineddz.GameHost.startScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.GameTest;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class PictureTest extends GameTest {
	/** The last body posted to the server. */
	public static String posted;
	/**
	 * Static so stop can shut down whichever server the last serve call started, including from
	 * CameraTest's cleanup; null when none is running.
	 */
	private static HttpServer server;

	/** Serves /pic.png, answers a POST with "done", anything else with 404; gives the base URL. */
	public static String serve() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into the returned URL;
		// backlog 0 takes the default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// The body is read for every request before replying; ISO-8859-1 maps each byte to one
			// char, so binary image bytes survive in the string while the text fields can still be
			// matched.
			byte[] body = x.getRequestBody().readAllBytes();
			boolean post = x.getRequestMethod().equals("POST");
			if (post) {
				posted = new String(body, "ISO-8859-1");
			}
			byte[] out = (post ? "done" : "png").getBytes();
			// A POST to any path gets 200, a GET only for /pic.png; for example /none.png gets 404
			// with the body "png", which the download test expects Lua to report as result 0.
			x.sendResponseHeaders(post || x.getRequestURI().getPath().equals("/pic.png") ? 200 : 404, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void end() {
		// Runs after every test, so each test's serve call gets a fresh server and no port stays
		// bound.
		stop();
	}

	public static void stop() {
		if (server != null) {
			server.stop(0);
		}
		// Cleared even when it was already null, so calling stop again does no harm.
		server = null;
	}

	/**
	 * A black 640x480 picture encoded as JPEG in memory, giving the upload and crop code decodable
	 * image bytes.
	 */
	public static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	@Test
	public void pickedPictureIsSavedAndUploadedAndACancelledPickGivesNothing() throws Exception {
		// The /up path is arbitrary, since the server accepts a POST on any path.
		String url = serve() + "/up";
		Game game = startScript("").get();
		// mid, token and url go to Lua through the UploadImage dictionary table; the call opens a
		// picker for a result rather than uploading at once.
		lua("dict_set_string('UploadImage', 'mid', '7') dict_set_string('UploadImage', 'token', 'tk')"
				+ " dict_set_string('UploadImage', 'url', '" + url + "') call('UploadImage')");
		Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A cancelled pick must give no UploadImage event; settle lets pending work run before the
		// count is checked.
		shadowOf(game).receiveResult(pick, Activity.RESULT_CANCELED, null);
		settle(2000);
		assertEquals(0, eventCount("UploadImage"));

		File file = File.createTempFile("pick", ".jpg");
		Files.write(file.toPath(), jpeg());
		// The same pick request is answered again, now with a file URI that Lua's upload reads,
		// saves to the returned path and posts.
		shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		JSONObject answer = await("UploadImage", 1);
		assertEquals(1, answer.getInt("result"));
		assertEquals("done", answer.getString("response"));
		assertTrue(new File(answer.getString("path")).length() > 0);
		// Each multipart field is its name header, a blank CRLF line, then the value; mid and
		// token become form fields, while url is only the target and the picture goes as a file
		// part.
		assertTrue(posted.contains("name=\"mid\"\r\n\r\n7\r\n") && posted.contains("name=\"token\"\r\n\r\ntk\r\n"));
		assertTrue(posted.contains("filename=") && !posted.contains("name=\"url\""));

		// A picked picture that can't be read is not uploaded.
		file.delete();
		// posted is reset so that null afterwards proves no request reached the server.
		posted = null;
		shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The second UploadImage event reports result 0 for the deleted file.
		assertEquals(0, await("UploadImage", 2).getInt("result"));
		assertEquals(null, posted);
	}

	@Test
	public void downloadedPicturesLandAtThePathAndAFailedUrlIsReported() throws Exception {
		String base = serve();
		File dir = Files.createTempDirectory("pics").toFile();
		startScript("");
		// Arguments come through the DownloadImage dictionary table; Path has no trailing slash
		// here, yet savePath must still join it with one.
		lua("dict_set_string('DownloadImage', 'Url', '" + base + "/pic.png')"
				+ " dict_set_string('DownloadImage', 'Name', 'a.png')"
				+ " dict_set_string('DownloadImage', 'Path', '" + dir + "') call('DownloadImage')");
		JSONObject answer = await("DownloadImage", 1);
		assertEquals(1, answer.getInt("result"));
		assertEquals(dir + "/a.png", answer.getString("savePath"));
		// The saved file holds exactly the bytes the server sent for /pic.png.
		assertEquals("png", new String(Files.readAllBytes(new File(dir, "a.png").toPath())));

		// DownloadHeadImage takes its arguments as a JSON string instead, and this Path ends with
		// a slash, so both path forms are covered.
		lua("call('DownloadHeadImage', '{\"Url\":\"" + base + "/pic.png\",\"Name\":\"h.png\",\"Path\":\"" + dir + "/\"}')");
		assertEquals(1, await("DownloadHeadImage", 1).getInt("result"));
		assertTrue(new File(dir, "h.png").exists());

		// Path is not set again, so the earlier dictionary value carries over; the 404 gives
		// result 0 and no b.png is left behind.
		lua("dict_set_string('DownloadImage', 'Url', '" + base + "/none.png')"
				+ " dict_set_string('DownloadImage', 'Name', 'b.png') call('DownloadImage')");
		assertEquals(0, await("DownloadImage", 2).getInt("result"));
		assertFalse(new File(dir, "b.png").exists());
	}
}

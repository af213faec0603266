/*
 * Robolectric tests of the file and media jobs Lua can start: downloads, unzipping, APK update and
 * patch merge, MD5 checks, sound playback, cache clearing and dump upload. Each test gets a fresh
 * temporary folder and a local HttpServer. The server answers GET requests from the served map and
 * records POST bodies. The tests trigger a Lua call, wait for its answer event and then check the
 * JSON and the files it left.
 */
package com.lanveria.app.file;

import static com.lanveria.engineddz.GameHost.await;
import static com.lanveria.engineddz.GameHost.event;
import static com.lanveria.engineddz.GameHost.eventCount;
import static com.lanveria.engineddz.GameHost.lua;
import static com.lanveria.engineddz.GameHost.startScript;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.lanveria.app.common.LanveriaProgressDialog;
import com.lanveria.downloader.service.DownloadService;
import com.lanveria.engineddz.GameTest;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppMediaPlayer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.sigpipe.jbsdiff.Diff;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class DownloadJobsTest extends GameTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Maps a request path to its body; a GET for a path not in the map gets 404 with no body.
	 */
	private final Map<String, byte[]> served = new HashMap<String, byte[]>();
	private HttpServer server;
	/**
	 * Holds the body of the last POST, which the dump-upload check reads.
	 */
	private byte[] posted;
	private File dir;

	@Before
	public void serve() throws Exception {
		dir = tmp.getRoot();
		// Port 0 lets the system pick a free port, which url() reads back, so tests never clash
		// over a fixed one.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			boolean post = "POST".equals(ex.getRequestMethod());
			if (post) {
				posted = ex.getRequestBody().readAllBytes();
			}
			// Every POST is answered 200 with "ok", whatever its path.
			byte[] out = post ? "ok".getBytes() : served.get(ex.getRequestURI().getPath());
			// A length of -1 tells HttpServer to send no body at all, which the 404 case needs.
			ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
			if (out != null) {
				ex.getResponseBody().write(out);
			}
			// Closing the exchange ends the response, so the client's read can finish.
			ex.close();
		});
		server.start();
	}

	@After
	public void stop() throws Exception {
		server.stop(0);
		// The player instance is static; clearing it by reflection gives the next test a new
		// player instead of one left playing or stopped.
		field(AppMediaPlayer.class, "instance").set(null, null);
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Lua code that calls name with a JSON object of the pairs (strings quoted, numbers not). */
	private static String code(String name, Object... kv) {
		// Example: code("f", "a", "x", "n", 5) gives call('f', '{"a":"x","n":5}'); only Integer
		// values stay bare, so a File or String is quoted through its toString.
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			json.append(i > 0 ? "," : "").append('"').append(kv[i]).append("\":")
					.append(v instanceof Integer ? v : "\"" + v + "\"");
		}
		return "call('" + name + "', '" + json + "}')";
	}

	private static JSONObject run(String event, String code) throws Exception {
		// The count is taken before the Lua runs, so await waits for this call's own answer and
		// not for one already recorded under the same name.
		int before = eventCount(event);
		lua(code);
		return await(event, before + 1);
	}

	private static JSONObject call(String name, Object... kv) throws Exception {
		// call suits functions that answer under their own name; the others, such as the unzipping
		// download that answers FileUnZip, go through run.
		return run(name, code(name, kv));
	}

	private static byte[] zip(String... nameText) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// Arguments come as name and text pairs and no folder entries are written, so "sub/b.txt"
		// also checks that unzipping makes missing parent folders.
		for (int i = 0; i < nameText.length; i += 2) {
			zip.putNextEntry(new ZipEntry(nameText[i]));
			zip.write(nameText[i + 1].getBytes());
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/**
	 * Takes the next started activity and checks that it is the package installer view of exactly
	 * that apk file.
	 */
	private static void installIntent(File apk) {
		Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(Uri.fromFile(apk), intent.getData());
	}

	@Test
	public void downloadFileSavesFailsOnMissingAndUnzipsUnderItsDialog() throws Exception {
		served.put("/a.txt", "hello".getBytes());
		served.put("/pack.zip", zip("t.txt", "top", "sub/b.txt", "inner"));
		startScript("");
		// The tips text is set in the dictionary first; the dialog shown must be the game's
		// progress dialog carrying that message.
		lua("dict_set_string('showDownloadFileDialog', 'tips', 'Loading') call('showDownloadFileDialog')");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof LanveriaProgressDialog && dialog.isShowing());
		assertEquals("Loading", shadowOf((ProgressDialog) dialog).getMessage().toString());

		// The folder x does not exist yet, so the save also has to create it.
		File saved = new File(dir, "x/a.txt");
		JSONObject done = call("downloadFile", "httpUrl", url("/a.txt"), "savePath", saved);
		assertEquals(1, done.getInt("result"));
		assertEquals(saved.getPath(), done.getString("savePath"));
		assertEquals("hello", read(saved));

		File missing = new File(dir, "m.txt");
		// The 404 download must answer 0 and leave no partial file behind.
		assertEquals(0, call("downloadFile", "httpUrl", url("/none.txt"), "savePath", missing, "timeout", 5000)
				.getInt("result"));
		assertFalse(missing.exists());

		File out = new File(dir, "pack");
		// With unzip set to 1 the answer comes under FileUnZip, not downloadFile, and both entries
		// end up inside the folder that savePath names.
		assertEquals(1, run("FileUnZip", code("downloadFile", "httpUrl", url("/pack.zip"), "savePath", out, "unzip", 1))
				.getInt("result"));
		assertEquals("top", read(new File(out, "t.txt")));
		assertEquals("inner", read(new File(out, "sub/b.txt")));
		// Only x and pack remain at the top of dir: there is no m.txt and no archive file beside
		// them.
		assertEquals(2, dir.list().length);

		lua("call('closeDownloadFileDialog')");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void unZipFileForLuaUnpacksIntoItsFolder() throws Exception {
		File zip = new File(dir, "l.zip");
		Files.write(zip.toPath(), zip("t.txt", "top", "sub/b.txt", "inner"));
		File out = new File(dir, "out");
		startScript("");
		JSONObject done = call("unZipFileForLua", "zipPath", zip, "outPath", out);
		assertEquals(1, done.getInt("result"));
		assertEquals(out.getPath(), done.getString("outPath"));
		assertEquals("inner", read(new File(out, "sub/b.txt")));
	}

	@Test
	public void updateApkDownloadsThenInstallsAndInstallApkNeedsTheFile() throws Exception {
		// The body is 20000 bytes with one byte set, so a file of zeros or a cut-short file fails
		// the byte comparison.
		byte[] apk = new byte[20000];
		apk[7] = 7;
		served.put("/g.apk", apk);
		startScript("");
		// updateAPK only starts DownloadService; the test builds the service from that same intent
		// and runs its start command itself, because Robolectric only records started services.
		lua(code("updateAPK", "download_path", url("/g.apk"), "save_path", dir + "/"));
		Intent start = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		int before = eventCount("updateAPK");
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start)
				.create().startCommand(0, 1);
		JSONObject done = await("updateAPK", before + 1);
		File saved = new File(dir, "g.apk");
		assertEquals(1, done.getInt("result"));
		assertEquals(saved.getPath(), done.getString("savePath"));
		// The last progress event must read 100 once the download is complete.
		assertEquals(100, new JSONObject(event("updateAPKProgress")).getInt("progress"));
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		installIntent(saved);
		// The service stops itself once its job is done.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// installAPK answers 1 and opens the installer for an existing file, and answers 0 for a
		// missing one.
		assertEquals(1, call("installAPK", "path", saved).getInt("result"));
		installIntent(saved);
		assertEquals(0, call("installAPK", "path", new File(dir, "none.apk")).getInt("result"));
	}

	@Test
	public void patchUpdateMergesIntoTheInstalledApkVerifiesAndInstalls() throws Exception {
		startScript("");
		// PatchUpdateDir records under patchDir a folder ending in "/", where the test puts the
		// old APK, the patch and the merged output.
		lua("call('PatchUpdateDir')");
		String patchDir = AppActivity.dict_get_string("patchUpdate", "patchDir");
		assertTrue(patchDir.endsWith("/") && new File(patchDir).isDirectory());

		byte[] old = "old body 0123456789 old body".getBytes();
		byte[] neu = "new body 0123456789 new body, longer".getBytes();
		File oldApk = new File(patchDir, "old.apk");
		File patch = new File(patchDir, "p.patch");
		File newApk = new File(patchDir, "new.apk");
		Files.write(oldApk.toPath(), old);
		ByteArrayOutputStream diff = new ByteArrayOutputStream();
		// jbsdiff builds a bsdiff patch that turns old into neu, which is the input MergeNewApk
		// applies.
		Diff.diff(old, neu, diff);
		Files.write(patch.toPath(), diff.toByteArray());
		// An empty oldApkPath means the installed APK.
		Activity game = AppActivity.mActivity;
		String installed = game.getApplicationInfo().sourceDir;
		// sourceDir is pointed at the old file so the merge takes it as the installed APK, and the
		// finally restores the real value even when the call fails.
		game.getApplicationInfo().sourceDir = oldApk.getPath();
		JSONObject merged;
		try {
			merged = run("MergeNewApk", "dict_set_string('patchUpdate', 'patchPath', '" + patch + "')"
					+ " dict_set_string('patchUpdate', 'newApkPath', '" + newApk + "')"
					+ " dict_set_string('patchUpdate', 'oldApkPath', '') call('MergeNewApk')");
		} finally {
			game.getApplicationInfo().sourceDir = installed;
		}
		assertEquals(1, merged.getInt("result"));
		assertEquals(newApk.getPath(), merged.getString("newApkPath"));
		assertArrayEquals(neu, Files.readAllBytes(newApk.toPath()));

		// %032x pads with zeros, so a digest whose hex starts with 0 still has 32 digits, the same
		// form fileMD5 gives.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(neu)));
		// The digest is sent in upper case to show that the comparison ignores case; the answer
		// carries the lower-case digest.
		JSONObject verified = run("VerifyMD5", "dict_set_string('patchUpdate', 'md5', '" + md5.toUpperCase() + "') call('VerifyMD5')");
		assertEquals(1, verified.getInt("result"));
		assertEquals(md5, verified.getString("md5"));
		assertEquals(1, run("PatchApkInstall", "call('PatchApkInstall')").getInt("result"));
		installIntent(newApk);

		// Every copy of the first digit becomes 'x', which no hex digest contains, so the match
		// has to fail.
		assertEquals(0, run("VerifyMD5", "dict_set_string('patchUpdate', 'md5', '" + md5.replace(md5.charAt(0), 'x')
				+ "') call('VerifyMD5')").getInt("result"));
		// A file that is no patch fails the merge and leaves no new APK.
		assertEquals(0, run("MergeNewApk", "dict_set_string('patchUpdate', 'patchPath', '" + oldApk + "') call('MergeNewApk')")
				.getInt("result"));
		assertFalse(newApk.exists());
	}

	private static String audio(String suffix) {
		// Each call sets funcSuffix and calls AudioPlayer; the reply is read from AppMediaPlayer's
		// dictionary as "result state", with -1 when no result was written.
		lua("dict_set_string('event_mediaPlayer', 'funcSuffix', '" + suffix + "') call('AudioPlayer')");
		return AppActivity.dict_get_int(AppMediaPlayer.DICT_NAME, "result", -1) + " "
				+ AppActivity.dict_get_string(AppMediaPlayer.DICT_NAME, "state");
	}

	@Test
	public void preloadSoundFetchesAndAudioPlayerPlaysPausesResumesAndStops() throws Exception {
		served.put("/s.ogg", "sound".getBytes());
		startScript("");
		File sound = new File(dir, "snd/s.ogg");
		// preloadSound downloads into a folder that does not exist yet and answers 1.
		assertEquals(1, call("preloadSound", "url", url("/s.ogg"), "path", sound).getInt("result"));
		assertEquals("sound", read(sound));

		// The shadow MediaPlayer accepts only data sources it has info for; this registers the
		// file with a 5000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// loop 1 and volume 40 are checked below as a looping player at volume 0.4, so volume runs
		// from 0 to 100.
		lua("dict_set_string('event_mediaPlayer', 'path', '" + sound + "')"
				+ " dict_set_int('event_mediaPlayer', 'loop', 1) dict_set_int('event_mediaPlayer', 'volume', 40)");
		assertEquals("1 stopped", audio("preload"));
		assertEquals("1 playing", audio("play"));
		// The MediaPlayer is read from the private field player to check the looping and volume
		// that the dictionary asked for.
		MediaPlayer player = (MediaPlayer) field(AppMediaPlayer.class, "player").get(AppMediaPlayer.getInstance());
		assertTrue(player.isLooping());
		assertEquals("1 paused", audio("pause"));
		assertEquals("1 playing", audio("resume"));
		assertEquals("1 playing", audio("setAudioVolume"));
		assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.001f);
		assertEquals("1 stopped", audio("stop"));
		// Pausing a stopped player is refused with result 0, and the state stays stopped.
		assertEquals("0 stopped", audio("pause"));

		lua("dict_set_string('event_mediaPlayer', 'path', '" + new File(dir, "none.ogg") + "')");
		// A missing file also answers 0 and leaves the player stopped.
		assertEquals("0 stopped", audio("play"));
	}

	@Test
	public void clearAppCachesEmptiesBothCachesAndUploadDumpFilePostsTheFile() throws Exception {
		startScript("");
		Activity game = AppActivity.mActivity;
		// The nested d/x.tmp checks that clearing goes into subfolders and not just the top level.
		File inner = new File(game.getCacheDir(), "d/x.tmp");
		inner.getParentFile().mkdirs();
		Files.write(inner.toPath(), "x".getBytes());
		Files.write(new File(game.getExternalCacheDir(), "y.tmp").toPath(), "y".getBytes());
		assertEquals(1, run("clearAppCaches", "call('clearAppCaches')").getInt("result"));
		// list() must return an empty array, which also shows that the cache folders themselves
		// remain.
		assertEquals(0, game.getCacheDir().list().length);
		assertEquals(0, game.getExternalCacheDir().list().length);

		File dump = new File(dir, "a.dmp");
		Files.write(dump.toPath(), "dump body".getBytes());
		// The dump is POSTed to the local server; the answer carries result 1 and the HTTP code,
		// and the server must have received the file's exact bytes.
		JSONObject sent = call("uploadDumpFile", "url", url("/dump"), "filePath", dump);
		assertEquals(1, sent.getInt("result"));
		assertEquals(200, sent.getInt("code"));
		assertEquals("dump body", new String(posted));
		// A missing dump file answers 0.
		assertEquals(0, call("uploadDumpFile", "url", url("/dump"), "filePath", new File(dir, "none.dmp")).getInt("result"));
	}
}

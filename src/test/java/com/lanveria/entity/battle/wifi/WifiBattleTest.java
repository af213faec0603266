/*
 * Drives the game's Wi-Fi battle calls from Lua against real loopback sockets and checks the JSON
 * events each call raises. Each test starts an empty script and issues Lua calls. Some calls take
 * a JSON argument; others read their target and data from the wb_table dictionary. Plain Java
 * sockets play the far side. An assert made straight after a lua call, with no settle between,
 * shows that the event was raised within that call.
 */
package com.lanveria.entity.battle.wifi;

import static com.lanveria.engineddz.GameHost.event;
import static com.lanveria.engineddz.GameHost.lua;
import static com.lanveria.engineddz.GameHost.settle;
import static com.lanveria.engineddz.GameHost.startScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;
import com.lanveria.engineddz.GameTest;

import org.junit.After;
import org.junit.Test;

public class WifiBattleTest extends GameTest {

	/**
	 * Binding port 0 lets the system pick an unused port; the socket is closed again so the game
	 * can bind that port itself.
	 */
	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/**
	 * Reads the state field of the wbOnConnectionStateChanged payload. The tests expect 4 after
	 * listening starts, 1 once a peer is connected, 3 after the far side closes, 5 after listening
	 * stops and 7 after broadcast listening starts.
	 */
	private static int state() throws Exception {
		return new JSONObject(event("wbOnConnectionStateChanged")).getInt("state");
	}

	/**
	 * Releases the manager's instance after every test, including failed ones.
	 */
	@After
	public void release() {
		WifiBattleManager.releaseInstance();
	}

	@Test
	public void listeningAcceptsAPeerAndCarriesLinesBothWays() throws Exception {
		startScript("");
		int port = freePort();
		lua("call('wbStartListening', '{\"port\":" + port + "}')");
		assertEquals(4, state());

		Socket peer = new Socket("127.0.0.1", port);
		settle(5000);
		assertEquals(1, state());
		assertEquals("127.0.0.1", new JSONObject(event("wbOnConnectionStateChanged")).getString("ipAddress"));

		// The PrintWriter flushes on println, so the whole line reaches the game; the event's data
		// is the text without its line ending.
		new PrintWriter(peer.getOutputStream(), true).println("hello");
		settle(5000);
		assertEquals("hello", new JSONObject(event("wbOnReadBytes")).getString("data"));

		// wbWriteBytes takes no argument: the target address and the text come from the wb_table
		// entries set just before it in the same Lua chunk.
		lua("dict_set_string('wb_table', 'wb_key_ip', '127.0.0.1')"
				+ " dict_set_string('wb_table', 'wb_key_writeData', 'play') call('wbWriteBytes')");
		BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
		String line;
		// Lines other than play, such as heart beats, are skipped. A null means the game closed
		// the connection first, and the assert below then fails.
		do {
			line = in.readLine();
		} while (line != null && !line.equals("play"));
		assertEquals("play", line);

		lua("call('wbStopConnection', '{\"ipAddress\":\"127.0.0.1\"}')");
		// Without a timeout, a game that kept the socket open would block the drain loop forever;
		// with it, a read waiting 5000 ms throws and fails the test.
		peer.setSoTimeout(5000);
		while (in.readLine() != null) {
			// heart beats until the game closes its end
		}
		peer.close();

		// The port the listener holds can't be had a second time.
		ServerSocket taken = new ServerSocket(0);
		// taken is closed only after the call returns, so the bind inside wbStartListening fails
		// while the port is held, and its wbOnPortError reports state 2.
		lua("call('wbStartListening', '{\"port\":" + taken.getLocalPort() + "}')");
		taken.close();
		assertEquals(2, new JSONObject(event("wbOnPortError")).getInt("state"));
	}

	@Test
	public void aNewListenerOrPeerTakesTheOldOnesPlaceAndHeartBeatsGoOut() throws Exception {
		startScript("");
		int port = freePort();
		// The first listener gets a fresh free port of its own, not port, so the second call is
		// what must be listening afterwards.
		lua("call('wbStartListening', '{\"port\":" + freePort() + "}')");
		lua("call('wbStartListening', '{\"port\":" + port + "}')");
		settle(2000);
		// The first listener's end cleared nothing: the new one listens.
		assertEquals(4, state());

		// The same address again: the game closes the old connection and plays on the new one.
		Socket old = new Socket("127.0.0.1", port);
		settle(2000);
		Socket peer = new Socket("127.0.0.1", port);
		settle(2000);
		old.setSoTimeout(5000);
		// readLine gives null at end of stream, so this passes only if the game closed the old
		// socket; the 5000 ms timeout keeps a still-open socket from hanging the test.
		assertNull(new BufferedReader(new InputStreamReader(old.getInputStream())).readLine());
		old.close();
		settle(2000);
		assertEquals(1, state());
		lua("dict_set_string('wb_table', 'wb_key_ip', '127.0.0.1')"
				+ " dict_set_string('wb_table', 'wb_key_writeData', 'play') call('wbWriteBytes')");
		peer.setSoTimeout(5000);
		assertEquals("play", new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine());

		lua("call('wbStopListening')");
		// State 5 is reported within wbStopListening, and the refused connect below shows the port
		// is no longer bound.
		assertEquals(5, state());
		try {
			new Socket("127.0.0.1", port).close();
			fail("still listening");
		} catch (ConnectException expected) {
		}

		// A heart beat goes out with no other write behind it.
		ServerSocket server = new ServerSocket(0);
		Socket socket = new Socket("127.0.0.1", server.getLocalPort());
		Socket far = server.accept();
		WifiConnectedThread thread = new WifiClientConnectedThread(socket, socket.getInputStream(),
				socket.getOutputStream(), null);
		thread.setIsRunning(true);
		thread.sendHeartBeat();
		far.setSoTimeout(3000);
		assertEquals("iddz", new BufferedReader(new InputStreamReader(far.getInputStream())).readLine());
		thread.cancel();
		far.close();
		server.close();
		peer.close();
	}

	@Test
	public void connectingReachesAServerAndBroadcastsComeBackOnLoopback() throws Exception {
		startScript("");
		ServerSocket server = new ServerSocket(0);
		// The call name keeps its lower-case s as written. The accept below blocks until the
		// game's connect arrives.
		lua("call('wbstartConnecting', '{\"ipAddress\":\"127.0.0.1\",\"port\":" + server.getLocalPort()
				+ ",\"timeout\":3000}')");
		Socket accepted = server.accept();
		settle(5000);
		assertEquals(1, state());
		accepted.close();
		server.close();
		// Closing both the accepted socket and the server ends the connection, which the game
		// reports as state 3.
		settle(5000);
		assertEquals(3, state());

		int port = freePort();
		lua("call('wbStartBroadcastListening', '{\"port\":" + port + "}')");
		assertEquals(7, state());
		// wbSendBroadcast reads both the text and the port from wb_table. Sending to the port
		// being listened on lets the game receive its own broadcast.
		lua("dict_set_string('wb_table', 'wb_key_broadcast', 'room 7')"
				+ " dict_set_int('wb_table', 'wb_key_port', " + port + ") call('wbSendBroadcast')");
		// Polls up to 20 times, a second each, until a wbOnReadBroadcast payload exists.
		for (int i = 0; i < 20 && event("wbOnReadBroadcast").isEmpty(); i++) {
			settle(1000);
		}
		assertEquals("room 7", new JSONObject(event("wbOnReadBroadcast")).getString("data"));

		// The address and Wi-Fi state depend on the host, so only the keys of those answers are
		// checked.
		lua("call('wbStopBroadcastListening') call('wbGetAddress') call('wbIsWifiConnected') call('wbRelease')");
		assertTrue(new JSONObject(event("wbGetAddress")).has("address"));
		assertTrue(new JSONObject(event("wbIsWifiConnected")).has("isConnected"));
	}
}

/*
 * Tests the Bluetooth battle link that Lua drives through bb calls, using Robolectric's shadows
 * for the adapter, the peer device and the sockets. Answers come back as prelude events: plain
 * calls report a flag or value, and bbOnConnectionStateChanged reports each link state, which
 * state reads in order through await. Two custom shadows make socket creation fail to reach the
 * error path. The BluetoothManager singleton is released after each test, so one test's threads
 * and sockets do not reach the next.
 */
package com.lanveria.entity.battle.bluetooth;

import static com.lanveria.engineddz.GameHost.await;
import static com.lanveria.engineddz.GameHost.event;
import static com.lanveria.engineddz.GameHost.eventCount;
import static com.lanveria.engineddz.GameHost.lua;
import static com.lanveria.engineddz.GameHost.settle;
import static com.lanveria.engineddz.GameHost.startScript;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.lanveria.engineddz.GameTest;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

public class BluetoothBattleTest extends GameTest {
	/**
	 * Used both as the shadow adapter's own address and as the peer's.
	 */
	private static final String PEER = "00:11:22:AA:BB:CC";
	private static final String UUID_TEXT = "fa87c0d0-afac-11de-8a39-0800200c9a66";

	@After
	public void release() {
		BluetoothManager.releaseInstance();
	}

	private static BluetoothAdapter adapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	private static BluetoothDevice peer() {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(PEER);
		shadowOf(device).setName("Li");
		return device;
	}

	private static void send(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Settles so the receiver's answers to Lua are recorded before asserting.
		settle(5000);
	}

	private static int flag(String name) throws Exception {
		return new JSONObject(event(name)).getInt("flag");
	}

	/** The count-th state that the link reported. */
	private static int state(int count) throws Exception {
		// Waits for exactly the count-th report, so asserting its state checks the order of the
		// link's states.
		return await("bbOnConnectionStateChanged", count).getInt("state");
	}

	/** A message as it goes over the link: head bytes, the text, end bytes. */
	private static byte[] frame(String text) {
		// Head and end markers wrap the UTF-8 text; the reading side splits the byte stream at
		// them.
		return ("\u0098\u0099" + text + "\u009a\u009b").getBytes(UTF_8);
	}

	@Test
	public void theAdapterAnswersAndAsksTheUser() throws Exception {
		startScript("");
		shadowOf(adapter()).setAddress(PEER);
		lua("call('bbIsHardWareSupportBluetooth') call('bbIsBluetoothEnable') call('bbSetName', '{\"name\":\"Table 3\"}')"
				+ " call('bbGetName') call('bbGetAddress') call('bbGetBoundedDevices')");
		assertEquals(1, flag("bbIsHardWareSupportBluetooth"));
		// The shadow adapter starts disabled.
		assertEquals(0, flag("bbIsBluetoothEnable"));
		assertEquals("Table 3", new JSONObject(event("bbGetName")).getString("name"));
		assertEquals(PEER, new JSONObject(event("bbGetAddress")).getString("address"));
		// With the adapter off, no bonded list is reported at all.
		assertEquals(0, eventCount("bbGetBoundedDevices"));

		shadowOf(adapter()).setEnabled(true);
		shadowOf(adapter()).setBondedDevices(Collections.singleton(peer()));
		lua("call('bbIsBluetoothEnable') call('bbGetBoundedDevices')");
		assertEquals(1, flag("bbIsBluetoothEnable"));
		JSONObject bonded = new JSONArray(event("bbGetBoundedDevices")).getJSONObject(0);
		assertEquals(PEER, bonded.getString("deviceAddress"));
		assertEquals("Li", bonded.getString("deviceName"));

		app().clearNextStartedActivities();
		lua("call('bbRequestEnableBluetooth')");
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, app().getNextStartedActivity().getAction());
		// Lua gets the state in the game's own numbering rather than the platform constant.
		send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
				BluetoothAdapter.STATE_TURNING_OFF));
		assertEquals(4, new JSONObject(event("bbOnBluetoothStateChanged")).getInt("state"));

		lua("call('bbRequestDiscoverable')");
		Intent discoverable = app().getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
		// The discoverable request asks for 300 seconds.
		assertEquals(300, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
		// Already discoverable: nothing to ask.
		shadowOf(adapter()).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		lua("call('bbRequestDiscoverable') call('bbShutdownBluetooth')");
		assertNull(app().getNextStartedActivity());
		// Shutdown turns the adapter off.
		assertFalse(adapter().isEnabled());

		// A device without Bluetooth says so once the manager is made anew.
		lua("call('bbRelease')");
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		lua("call('bbIsHardWareSupportBluetooth')");
		assertEquals(0, flag("bbIsHardWareSupportBluetooth"));
	}

	/** An adapter that can't open a listening socket, as when Bluetooth is off. */
	@Implements(BluetoothAdapter.class)
	public static class ShadowAdapterOff extends ShadowBluetoothAdapter {
		@Implementation
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid)
				throws IOException {
			// Every listen fails, so bbStartListening gets no server socket.
			throw new IOException("off");
		}
	}

	/** A device that no socket can be made for. */
	@Implements(BluetoothDevice.class)
	public static class ShadowDeviceAway extends ShadowBluetoothDevice {
		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			throw new IOException("away");
		}
	}

	@Test
	@Config(shadows = { ShadowAdapterOff.class, ShadowDeviceAway.class })
	public void withoutASocketListeningAndConnectingFailAndSaySo() throws Exception {
		startScript("");
		shadowOf(adapter()).setEnabled(true);
		shadowOf(adapter()).setBondedDevices(Collections.singleton(peer()));
		lua("call('bbStartListening', '{\"serviceName\":\"ddz\",\"UUIDString\":\"" + UUID_TEXT + "\"}')");
		// The failed listen yields two state reports and keeps no accept thread.
		await("bbOnConnectionStateChanged", 2);
		assertNull(ReflectionHelpers.getField(BluetoothManager.getInstance(), "mAcceptThread"));
		lua("call('bbstartConnecting', '{\"deviceAddress\":\"" + PEER + "\",\"UUIDString\":\"" + UUID_TEXT + "\"}')");
		// Connecting to the bonded peer fails at socket creation and adds two more reports.
		await("bbOnConnectionStateChanged", 4);
	}

	@Test
	public void discoveryFindsAPeerThatConnectingReachesAndStopEnds() throws Exception {
		startScript("");
		BluetoothDevice peer = peer();
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, peer);
		lua("call('bbstartBluetoothDiscovery')");
		assertTrue(adapter().isDiscovering());
		send(found);
		send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		send(found); // the search is over
		// Only the find before the finish is counted.
		assertEquals(1, eventCount("bbOnFoundDevice"));
		assertEquals(PEER, new JSONObject(event("bbOnFoundDevice")).getString("deviceAddress"));
		assertEquals("Li", new JSONObject(event("bbOnFoundDevice")).getString("deviceName"));
		assertEquals(1, flag("bbOnFoundDeviceFinished"));

		// The found device is not bonded: connecting finds it among the found ones.
		BluetoothSocket socket = peer.createRfcommSocketToServiceRecord(UUID.fromString(UUID_TEXT));
		// Blocking connect holds the attempt in progress, so the connecting state 6 can be seen
		// before the connected state 1.
		shadowOf(socket).blockConnect();
		lua("call('bbstartConnecting', '{\"deviceAddress\":\"" + PEER + "\",\"UUIDString\":\"" + UUID_TEXT + "\"}')");
		assertEquals(6, state(1));
		shadowOf(socket).unblockConnect();
		assertEquals(1, state(2));
		assertEquals(PEER, new JSONObject(event("bbOnConnectionStateChanged")).getString("deviceAddress"));
		// Discovery is cancelled once connected.
		assertFalse(adapter().isDiscovering());

		lua("call('bbStopConnection', '{\"deviceAddress\":\"" + PEER + "\"}')");
		assertFalse(socket.isConnected());
		// The peer's end closes too: the link reports itself lost.
		shadowOf(socket).getInputStreamFeeder().close();
		assertEquals(3, state(3));
	}

	@Test
	public void listeningAcceptsAPeerAndCarriesFramedMessagesBothWays() throws Exception {
		startScript("");
		lua("call('bbStartListening', '{\"serviceName\":\"ddz\",\"UUIDString\":\"" + UUID_TEXT + "\"}')");
		// The first report is listening, state 4.
		assertEquals(4, state(1));
		// The accept thread and its server socket are reached by field name so the shadow can have
		// a device connect.
		Thread accept = ReflectionHelpers.getField(BluetoothManager.getInstance(), "mAcceptThread");
		BluetoothServerSocket server = ReflectionHelpers.getField(accept, "mServerSocket");
		BluetoothSocket socket = shadowOf(server).deviceConnected(peer());
		assertEquals(1, state(2));
		assertEquals(PEER, new JSONObject(event("bbOnConnectionStateChanged")).getString("deviceAddress"));

		// A message may come in pieces, and two may come in one piece.
		OutputStream in = shadowOf(socket).getInputStreamFeeder();
		byte[] hello = frame("hello");
		// The first 6 bytes arrive alone, ending inside the frame, so the reader must wait for the
		// rest.
		in.write(hello, 0, 6);
		in.flush();
		// A settle between the pieces lets the reader see the partial frame first.
		settle(1000);
		in.write(hello, 6, hello.length - 6);
		in.flush();
		assertEquals("hello", await("bbOnReadBytes", 1).getString("data"));
		// Two frames in one write give two reports, the last being two.
		in.write(frame("one"));
		in.write(frame("two"));
		in.flush();
		assertEquals("two", await("bbOnReadBytes", 3).getString("data"));

		// The target address and the text go through bb_table before the call.
		lua("dict_set_string('bb_table', 'bb_key_deviceAddress', '" + PEER + "')"
				+ " dict_set_string('bb_table', 'bb_key_writeData', 'play') call('bbWriteBytes')");
		InputStream out = shadowOf(socket).getOutputStreamSink();
		// Reads everything written so far and expects exactly one framed play.
		byte[] written = new byte[out.available()];
		new DataInputStream(out).readFully(written);
		assertEquals(new String(frame("play"), UTF_8), new String(written, UTF_8));

		lua("call('bbRelease')");
		assertFalse(socket.isConnected());
		// After release, a discovery broadcast reaches no one.
		send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		assertEquals(0, eventCount("bbOnFoundDeviceFinished"));
		// The shadow's accept does not wake on close as a device's does; the peer leaves too.
		accept.interrupt();
		in.close();
		// Closing the input ends the read side, giving the fourth state report.
		await("bbOnConnectionStateChanged", 4);
	}
}

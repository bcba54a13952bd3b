/*
 * Checks the camera Wi-Fi configuration manager under Robolectric in two ways. In the first test,
 * a UDP socket bound to loopback port 15000 reads the packets the manager sends. It confirms the
 * SSID and key arrive as UTF-8 datagrams, that a second startConfig with a new key takes over, and
 * that an empty SSID is refused. In the second test, the listeners the manager registers with
 * Robolectric's shadow NsdManager are called by hand to report services found, resolved and lost.
 * The test then checks what reaches the DeviceDiscoveryListener for both the _http._tcp. and
 * _smart._tcp. service types.
 */
package com.example.traffic906;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.hikvision.wifi.configuration.DeviceDiscoveryListener;
import com.hikvision.wifi.configuration.DeviceInfo;
import com.hikvision.wifi.configuration.OneStepWifiConfigurationManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The camera Wi-Fi library (no caller in the app): one-step configuration over UDP and NSD discovery. */
@RunWith(RobolectricTestRunner.class)
public class OneStepWifiConfigurationManagerTest {

	/**
	 * Both tests share the Robolectric application context, and the manager uses it to reach
	 * system services such as NSD.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void configSendsTheSsidAndKeyToTheCamerasAddress() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		// The manager is only given the host address, so the test relies on it sending to port
		// 15000.
		try (DatagramSocket camera = new DatagramSocket(15000, loopback)) {
			// With the 10-second timeout, receive throws instead of blocking forever if packets
			// stop arriving.
			camera.setSoTimeout(10000);
			OneStepWifiConfigurationManager manager = new OneStepWifiConfigurationManager(context,
					loopback.getHostAddress());
			assertEquals(OneStepWifiConfigurationManager.START_SUCESS, manager.startConfig("家里WiFi", "pass1234"));
			Set<String> heard = new HashSet<String>();
			// Packets come in any order and repeat, so every payload goes into the set until both
			// the SSID and the key have been seen; other payloads are simply collected too.
			while (!heard.contains("家里WiFi") || !heard.contains("pass1234")) {
				heard.add(receive(camera));
			}
			// a corrected key while the sender pauses after a key group: the camera keeps getting it
			String previous = "", now = "";
			// Ends only when a packet that is exactly "\0" directly follows the key packet, e.g.
			// "pass1234" then "\0".
			while (!previous.equals("pass1234") || !now.equals("\0")) {
				previous = now;
				now = receive(camera);
			}
			Thread.sleep(100);
			// The key is replaced 100 ms into that pause.
			manager.startConfig("家里WiFi", "pass5678");
			long switched = System.currentTimeMillis();
			// The loop ends only once 4 s have passed and the latest packet is the new key, so a
			// sender that fell back to the old key would keep it looping until the socket timeout.
			while (System.currentTimeMillis() - switched < 4000 || !now.equals("pass5678")) {
				now = receive(camera);
			}
			manager.stopConfig();
			assertEquals(OneStepWifiConfigurationManager.PARAM_ERROR, manager.startConfig("", "pass1234"));
		}
	}

	/**
	 * Reads one datagram of at most 256 bytes. Only the received length is decoded as UTF-8, so a
	 * multi-byte SSID compares equal to the string sent.
	 */
	private static String receive(DatagramSocket camera) throws Exception {
		DatagramPacket packet = new DatagramPacket(new byte[256], 256);
		camera.receive(packet);
		return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
	}

	@Test
	public void discoveryReportsACameraFoundResolvedAndLost() throws Exception {
		// Callbacks are recorded in order, so indexes into found follow the sequence of reports;
		// errors are ignored.
		final List<DeviceInfo> found = new ArrayList<DeviceInfo>();
		final List<DeviceInfo> lost = new ArrayList<DeviceInfo>();
		OneStepWifiConfigurationManager manager = new OneStepWifiConfigurationManager(context, "127.0.0.1");
		manager.setDeviceDiscoveryListener(new DeviceDiscoveryListener() {
			@Override
			public void onDeviceFound(DeviceInfo deviceInfo) {
				found.add(deviceInfo);
			}

			@Override
			public void onDeviceLost(DeviceInfo deviceInfo) {
				lost.add(deviceInfo);
			}

			@Override
			public void onError(String message, int errorCode) {
			}
		});
		// startBonjour registers the discovery listener for _http._tcp. that the test fetches
		// below.
		manager.startBonjour();

		// the network (Robolectric's NSD) announces a camera in Wi-Fi state, first without its address
		NsdManager nsd = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
		// With no host, only the fields of the &-separated service name are known: type, serial
		// number and state.
		NsdServiceInfo service = camera("C00000001", null, 0);
		shadowOf(nsd).getDiscoveryListeners("_http._tcp.").get(0).onServiceFound(service);
		assertEquals("C00000001", found.get(0).getSerialNo());
		assertEquals("DS-2CD3T", found.get(0).getType());
		assertEquals(DeviceInfo.DevceState.WIFI, found.get(0).getState());
		assertNull(found.get(0).getIp());

		// The manager registered a resolve listener for the found service; a resolved answer
		// yields a second onDeviceFound that carries the address and port.
		shadowOf(nsd).getResolveListeners(service).get(0).onServiceResolved(camera("C00000001", "127.0.0.1", 8000));
		assertEquals("127.0.0.1", found.get(1).getIp());
		assertEquals(8000, found.get(1).getPort());

		// a second camera is resolved once the first resolve has ended
		NsdServiceInfo second = camera("C00000002", null, 0);
		shadowOf(nsd).getDiscoveryListeners("_http._tcp.").get(0).onServiceFound(second);
		shadowOf(nsd).getResolveListeners(second).get(0).onServiceResolved(camera("C00000002", "127.0.0.2", 8001));
		// Index 2 holds the second camera's unresolved report and index 3 its resolved one, so
		// each camera adds two entries.
		assertEquals("C00000002", found.get(3).getSerialNo());
		assertEquals("127.0.0.2", found.get(3).getIp());
		assertEquals(8001, found.get(3).getPort());

		// Losing the first service reports it by serial through onDeviceLost.
		shadowOf(nsd).getDiscoveryListeners("_http._tcp.").get(0).onServiceLost(service);
		assertEquals("C00000001", lost.get(0).getSerialNo());
		manager.stopBonjour();
		List<NsdManager.DiscoveryListener> listening = shadowOf(nsd).getDiscoveryListeners("_http._tcp.");
		// After stopBonjour, no discovery listener is left for _http._tcp., whether the shadow
		// returns null or an empty list.
		assertTrue(listening == null || listening.isEmpty());

		// smart discovery on its own: each camera announced without its address is resolved
		manager.startSmartBonjour();
		for (int i = 3; i <= 4; i++) {
			NsdServiceInfo smart = camera("C0000000" + i, null, 0);
			// This overrides the _http._tcp. type that camera sets, so the service matches the
			// smart listener.
			smart.setServiceType("_smart._tcp.");
			shadowOf(nsd).getDiscoveryListeners("_smart._tcp.").get(0).onServiceFound(smart);
			shadowOf(nsd).getResolveListeners(smart).get(0).onServiceResolved(camera("C0000000" + i, "127.0.0." + i, 8000));
			assertEquals("127.0.0." + i, found.get(found.size() - 1).getIp());
		}
		manager.stopSmartBonjour();
	}

	/** A camera in Wi-Fi state as NSD announces it, with its address once resolved (host null before). */
	private static NsdServiceInfo camera(String serial, String host, int port) throws Exception {
		NsdServiceInfo service = new NsdServiceInfo();
		service.setServiceName("HIK&DS-2CD3T&" + serial + "&WIFI");
		service.setServiceType("_http._tcp.");
		// Before resolution the host stays null and the port keeps its default.
		if (host != null) {
			service.setHost(InetAddress.getByName(host));
			service.setPort(port);
		}
		return service;
	}
}

package com.hikvision.wifi.UdpClient;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

/**
 * Stand-in for Hikvision's one-step Wi-Fi configuration sender (outside SDK, not served; the camera is a
 * device, not rebuilt). config() sends the SSID and the key as UDP datagrams (UTF-8 text) to the given address
 * and port until stop(): each round sends time1 SSID datagrams then waits wait1 ms, time2 key datagrams then
 * wait2 ms, and again time3 SSID / wait3 and time4 key / wait4, with packInterval ms between datagrams and
 * seprator one-byte separator datagrams between the groups; rounds are frequency ms apart.
 */
public class UdpClient {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static UdpClient instance;

    /** The latest config() call's sending, which stop() ends; each call has its own flag and socket. */
    private volatile Sending sending;

    public static synchronized UdpClient getInstance() {
        if (instance == null) {
            instance = new UdpClient();
        }
        return instance;
    }

    /** Sends until stop(); blocks, so run it on its own thread. */
    public void config(String address, int port, String ssid, String key, int seprator, int frequency,
            int packInterval, int time1, int time2, int time3, int time4, int wait1, int wait2, int wait3, int wait4) {
        byte[][] payloads = {ssid.getBytes(UTF8), key.getBytes(UTF8), ssid.getBytes(UTF8), key.getBytes(UTF8)};
        int[] times = {time1, time2, time3, time4};
        int[] waits = {wait1, wait2, wait3, wait4};
        Sending run = new Sending();
        sending = run;
        try {
            InetAddress to = InetAddress.getByName(address);
            DatagramSocket socket = run.open();
            while (run.running) {
                for (int group = 0; group < 4 && run.running; group++) {
                    for (int i = 0; i < times[group] && run.running; i++) {
                        socket.send(new DatagramPacket(payloads[group], payloads[group].length, to, port));
                        run.pause(packInterval);
                    }
                    for (int i = 0; i < seprator && run.running; i++) {
                        socket.send(new DatagramPacket(new byte[] {0}, 1, to, port));
                    }
                    run.pause(waits[group]);
                }
                run.pause(frequency);
            }
        } catch (IOException e) {
            if (run.running) {
                Log.w("UdpClient", "config send failed: " + e);
            }
        } finally {
            run.stop();
        }
    }

    public void stop() {
        Sending run = sending;
        if (run != null) {
            run.stop();
        }
    }

    /** One config() call's running flag and socket. */
    private static final class Sending {
        volatile boolean running = true;
        private DatagramSocket socket;

        synchronized DatagramSocket open() throws IOException {
            socket = new DatagramSocket();
            if (!running) {
                socket.close();
            }
            return socket;
        }

        synchronized void stop() {
            running = false;
            if (socket != null) {
                socket.close();
            }
        }

        void pause(int ms) {
            if (ms <= 0 || !running) {
                return;
            }
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }
}

/*
 * Finds speakers over UDP and keeps one DeviceManager per speaker id. startDiscovery opens a
 * single socket, starts a receiver thread and sends a probe. Answers to probes and to later
 * commands arrive on that same socket and are handed to the main thread. onAnswer there creates or
 * updates the DeviceManager and tells the listener. Outgoing datagrams go through a single-thread
 * executor, and stopDiscovery closes the socket, which ends the receiver thread and drops the
 * known speakers.
 */
package com.valnovia.citationcontrol.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valnovia.citationcontrol.R;
import com.valnovia.citationcontrol.helper.DeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds the speakers on the network: a probe goes to speaker_host:speaker_port, every speaker
 * answers with its state, one JSON object a datagram. Answers to probes and to the commands of
 * DeviceManager come back through one socket; each updates the DeviceManager of that speaker id,
 * and the listener hears of it on the main thread.
 */
public class Discovery {

    private static final String TAG = Discovery.class.getSimpleName();

    /**
     * Told on the main thread whenever a speaker answered.
     */
    public interface DiscoveryListener {
        void onDevicesChanged();
    }

    /**
     * One shared instance, so DeviceManager.sendCommand and the UI all use the same socket and
     * speaker map.
     */
    private static Discovery sInstance;

    /**
     * Keyed by the speaker's reported id. A LinkedHashMap keeps first-answer order, so getDevices
     * lists speakers in the order they first replied.
     */
    private final Map<String, DeviceManager> mDevices = new LinkedHashMap<>();
    /**
     * One background thread keeps sends off the main thread, where Android forbids network I/O,
     * and sends datagrams in the order send was called.
     */
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();
    /**
     * Null while stopped. Its identity also marks the current run, and onAnswer checks against it.
     */
    private DatagramSocket mSocket;
    private SocketAddress mProbeAddress;
    private Handler mHandler;
    private DiscoveryListener mListener;

    /**
     * Lazily created under the class lock, so concurrent first calls still get one instance.
     */
    public static synchronized Discovery instance() {
        if (sInstance == null) {
            sInstance = new Discovery();
        }
        return sInstance;
    }

    /**
     * Opens the socket unless it is open, makes the listener the one that is told, and probes.
     */
    public void startDiscovery(Context context, DiscoveryListener listener) {
        // The listener is replaced even if opening the socket fails below, and even when a socket
        // is already open.
        mListener = listener;

        // Only the first start after construction or stopDiscovery opens a socket and starts a
        // receiver; later starts just probe again.
        if (mSocket == null) {
            try {
                mSocket = new DatagramSocket();
            } catch (IOException e) {
                Log.e(TAG, "Discovery socket not opened", e);
                // Without a socket there is no probe, and mSocket stays null, so the next
                // startDiscovery tries again.
                return;
            }
            mProbeAddress = new InetSocketAddress(context.getString(R.string.speaker_host),
                    context.getResources().getInteger(R.integer.speaker_port));
            // Answers are processed on the main thread, so mDevices and the listener are only
            // touched there.
            mHandler = new Handler(Looper.getMainLooper());
            receive(mSocket);
        }

        // Sent on every start, so resuming a screen refreshes speaker state.
        probe();
    }

    /**
     * Closes the socket and forgets the speakers and the listener.
     */
    public void stopDiscovery() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
        // Forgets every speaker, so the next run rebuilds the map from fresh answers with new
        // DeviceManager objects.
        mDevices.clear();
        mListener = null;
    }

    /**
     * Sent to the configured host and port as {"cmd":"discover"}. While stopped, send drops it.
     */
    public void probe() {
        try {
            send(new JSONObject().put("cmd", "discover"), mProbeAddress);
        } catch (JSONException e) {
            Log.e(TAG, "Probe not built", e);
        }
    }

    /**
     * Returns a copy, so callers can iterate it while answers change the map.
     */
    public List<DeviceManager> getDevices() {
        return new ArrayList<>(mDevices.values());
    }

    public void send(JSONObject message, final SocketAddress address) {
        // Takes the socket now, so a later stopDiscovery cannot swap it out from under the queued
        // task. A send queued before the close fails with an IOException and is only logged.
        final DatagramSocket socket = mSocket;
        if (socket == null) {
            return;
        }

        // Serialized on the caller's thread before queuing, so later edits to message do not
        // affect what is sent.
        final byte[] data = message.toString().getBytes(StandardCharsets.UTF_8);
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.send(new DatagramPacket(data, data.length, address));
                } catch (IOException e) {
                    Log.w(TAG, "Not sent to " + address, e);
                }
            }
        });
    }

    private void receive(final DatagramSocket socket) {
        final Handler handler = mHandler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One buffer is reused for every packet. This is safe because each packet is
                // turned into a String before the next receive overwrites the buffer. Datagrams
                // longer than 8192 bytes are truncated.
                byte[] buffer = new byte[8192];
                // receive blocks. Closing the socket in stopDiscovery makes it throw, and the
                // return below ends the thread.
                while (!socket.isClosed()) {
                    final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        // closed by stopDiscovery
                        return;
                    }

                    // Decodes only the packet's own length, not the whole buffer.
                    final String answer = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                    final SocketAddress sender = packet.getSocketAddress();
                    // Also passes the socket so the main thread can tell which run this answer
                    // belongs to.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onAnswer(socket, answer, sender);
                        }
                    });
                }
            }
        }, TAG).start();
    }

    private void onAnswer(DatagramSocket socket, String answer, SocketAddress sender) {
        // An answer that arrives after stopDiscovery belongs to a closed run.
        if (socket != mSocket) {
            return;
        }

        try {
            JSONObject state = new JSONObject(answer);
            // An answer without "id" or with invalid JSON is logged and dropped, and the listener
            // is not told.
            String id = state.getString("id");

            // An existing manager is reused, so references held by screens stay valid and see the
            // new state.
            DeviceManager device = mDevices.get(id);
            if (device == null) {
                device = new DeviceManager(id);
                mDevices.put(id, device);
            }
            // Also records the sender's address, which later commands to this speaker use.
            device.update(state, sender);
        } catch (JSONException e) {
            Log.w(TAG, "Unreadable answer: " + answer, e);
            return;
        }

        // Told once per accepted answer, even if the state did not change.
        if (mListener != null) {
            mListener.onDevicesChanged();
        }
    }
}

/*
 * Wraps one speaker's last reported JSON state and turns user actions into commands. Discovery
 * calls update with each answer, replacing the state and the reply address. Getters read fields
 * from that state with defaults for missing keys. Commands are built as small JSON objects and
 * sent through the shared Discovery socket to the last address, and the speaker's reply comes back
 * through Discovery to update.
 */
package com.valnovia.citationcontrol.helper;

import android.os.Bundle;
import android.util.Log;

import com.valnovia.citationcontrol.discovery.Discovery;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.SocketAddress;

/**
 * One speaker: the state it last reported and the commands it takes. Each command goes to the
 * address the speaker answered from, and the speaker answers it with its new state.
 */
public class DeviceManager {

    private static final String TAG = DeviceManager.class.getSimpleName();

    private final String mId;
    /**
     * Empty until the first update, so every getter returns its default: "" for strings, false for
     * flags, 0 for numbers.
     */
    private JSONObject mState = new JSONObject();
    private SocketAddress mAddress;

    public DeviceManager(String id) {
        mId = id;
    }

    /**
     * Replaces the whole state, so any key missing from the new answer reads as its default
     * afterwards.
     */
    public void update(JSONObject state, SocketAddress address) {
        mState = state;
        mAddress = address;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mState.optString("name");
    }

    public DeviceModel getModel() {
        // The reported "model" must equal a DeviceModel constant name exactly, case included, for
        // example "cit_bar".
        return DeviceModel.valueOf(mState.optString("model"));
    }

    public boolean isConfigured() {
        return mState.optBoolean("configured");
    }

    /**
     * A set-up speaker that is not yet bound to the Xiaowei assistant.
     */
    public boolean needsXiaoweiBinding() {
        // True only when "configured" is true and "xiaoweiBound" is false or absent.
        return isConfigured() && !mState.optBoolean("xiaoweiBound");
    }

    public String getGroup() {
        return mState.optString("group");
    }

    /**
     * Holds only playing, title and artist; no volume values are put here.
     */
    public Bundle getLastPlayStatusBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("playing", mState.optBoolean("playing"));
        bundle.putString("title", mState.optString("title"));
        bundle.putString("artist", mState.optString("artist"));
        return bundle;
    }

    public int getCurrentVolume() {
        return mState.optInt("volume");
    }

    public int getMaxVolume() {
        return mState.optInt("maxVolume");
    }

    public int getMinVolume() {
        return mState.optInt("minVolume");
    }

    public int getVolumeStep() {
        // Defaults to 1 when the speaker omits it, unlike the other volume values, which default
        // to 0.
        return mState.optInt("volumeStep", 1);
    }

    public void setVolume(int volume) {
        sendCommand("volume", "value", volume);
    }

    public void setGroupName(String name) {
        sendCommand("group", "name", name);
    }

    public void setUp() {
        sendCommand("setup", null, null);
    }

    /**
     * For example, setVolume(12) sends {"cmd":"volume","id":<id>,"value":12}. setUp passes no key
     * and sends only cmd and id.
     */
    private void sendCommand(String command, String key, Object value) {
        try {
            JSONObject message = new JSONObject().put("cmd", command).put("id", mId);
            if (key != null) {
                message.put(key, value);
            }
            // Goes to the address of the speaker's latest answer. If discovery is stopped, send
            // drops it silently.
            Discovery.instance().send(message, mAddress);
        } catch (JSONException e) {
            Log.e(TAG, "Command not built: " + command, e);
        }
    }
}

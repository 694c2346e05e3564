/*
 * Base for playback views of one speaker. The host activity must implement Callbacks, which the
 * fragment picks up on attach and drops on detach. The host sets the speaker with setDevice, which
 * subclasses use to send commands.
 */
package com.valnovia.citationcontrol.ui.player;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valnovia.citationcontrol.helper.DeviceManager;

/**
 * A view of one speaker's playback. The host activity supplies the play status as Callbacks.
 */
public abstract class AbstractPlayViewFragment extends Fragment {

    public interface Callbacks {
        /**
         * The play status of the speaker shown, with its volumes, or null.
         */
        Bundle onPlayViewCreated();

        void browsePlayqueue();
    }

    /**
     * Null outside attach and detach, so subclasses may only use it while attached, for example in
     * onCreateView.
     */
    protected Callbacks mCallbacks;
    /**
     * May be null if the host never called setDevice; subclasses check before sending.
     */
    protected DeviceManager mDevice;

    public void setDevice(DeviceManager device) {
        mDevice = device;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Callbacks fails here with a ClassCastException.
        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }
}

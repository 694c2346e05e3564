/*
 * Shows a prompt with a button that asks the system to turn Wi-Fi on and then tells the host
 * through WifiEnableListener.
 */
package com.valnovia.citationcontrol.ui.devicebrowsing;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valnovia.citationcontrol.R;

/**
 * Covers the page while Wi-Fi is off; its button turns Wi-Fi on.
 */
public class WifiFragment extends Fragment {

    public interface WifiEnableListener {
        void onWifiEnabled();
    }

    private WifiEnableListener mListener;

    public void setWifiEnableListener(WifiEnableListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prompt, container, false);
        ((TextView) view.findViewById(R.id.promptText)).setText(R.string.wifi_off);

        Button button = view.findViewById(R.id.promptButton);
        button.setText(R.string.wifi_turn_on);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiManager wifiManager = (WifiManager) requireContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // The request is asynchronous and its result is ignored, so the listener below is
                // told before Wi-Fi is actually up.
                wifiManager.setWifiEnabled(true);
                if (mListener != null) {
                    mListener.onWifiEnabled();
                }
            }
        });
        return view;
    }
}

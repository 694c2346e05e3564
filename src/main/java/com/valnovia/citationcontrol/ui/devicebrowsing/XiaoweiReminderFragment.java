/*
 * Shows the shared prompt layout with the Xiaowei reminder text; its button only reports to the
 * host, which removes the fragment.
 */
package com.valnovia.citationcontrol.ui.devicebrowsing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valnovia.citationcontrol.R;

/**
 * Reminds that a new speaker is not bound to Xiaowei yet; its button dismisses the reminder.
 */
public class XiaoweiReminderFragment extends Fragment {

    public interface XiaoweiReminderListener {
        void onXiaoweiReminderAccepted();
    }

    private XiaoweiReminderListener mListener;

    public void setXiaoweiReminderListener(XiaoweiReminderListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same prompt layout as WifiFragment, with different text and button label.
        View view = inflater.inflate(R.layout.fragment_prompt, container, false);
        ((TextView) view.findViewById(R.id.promptText)).setText(R.string.xiaowei_reminder);

        Button button = view.findViewById(R.id.promptButton);
        button.setText(R.string.got_it);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the button does nothing.
                if (mListener != null) {
                    mListener.onXiaoweiReminderAccepted();
                }
            }
        });
        return view;
    }
}

/*
 * Shows the host's play status and a volume bar for one speaker, sending each user move of the bar
 * as a volume command. A hide button reports to the host.
 */
package com.valnovia.citationcontrol.ui.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnovia.citationcontrol.R;

/**
 * A small play widget over the speaker list: what the speaker plays, and its volume, which is sent
 * to the speaker as the bar moves.
 */
public class PlayViewWidgetCitFragment extends AbstractPlayViewFragment {

    public interface OnHidePlayWidgetListener {
        void onHidePlayWidget();
    }

    private OnHidePlayWidgetListener mHideListener;

    public void setOnHidePlayWidgetListener(OnHidePlayWidgetListener listener) {
        mHideListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_widget, container, false);

        // The host supplies the bundle. When it returns null, the texts and the volume bar are
        // left as the layout sets them.
        Bundle status = mCallbacks.onPlayViewCreated();
        if (status != null) {
            ((TextView) view.findViewById(R.id.playTitle)).setText(status.getString("title"));
            ((TextView) view.findViewById(R.id.playArtist)).setText(status.getString("artist"));
            ((TextView) view.findViewById(R.id.playState)).setText(status.getBoolean("playing") ? R.string.playing : R.string.stopped);

            // The bar counts steps from the minimum volume.
            final int minVolume = status.getInt("minVolume");
            final int step = status.getInt("volumeStep");
            SeekBar volumeBar = view.findViewById(R.id.volumeBar);
            // For example, with min 0, max 30 and step 2, the bar runs from 0 to 15, and a current
            // volume of 10 shows as progress 5.
            volumeBar.setMax((status.getInt("maxVolume") - minVolume) / step);
            volumeBar.setProgress((status.getInt("currentVolume") - minVolume) / step);
            volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && mDevice != null) {
                        // Progress is turned back into a volume; progress 7 in the example above
                        // sends 14. Only user moves send, so setting progress in code sends
                        // nothing.
                        mDevice.setVolume(minVolume + progress * step);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        view.findViewById(R.id.hideButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the hide button does nothing.
                if (mHideListener != null) {
                    mHideListener.onHidePlayWidget();
                }
            }
        });
        return view;
    }
}

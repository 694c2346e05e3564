/*
 * Lists the configured speakers known to Discovery, followed by one "add new" row. On resume it
 * shows the speakers already known, then registers itself as the discovery listener and probes.
 * Each later answer triggers onDevicesChanged, which rebuilds the list and reports each speaker id
 * seen configured for the first time. Clicks go to the host through OnDeviceInteractionListener:
 * the play button for a speaker, or the add row.
 */
package com.valnovia.citationcontrol.ui.devicebrowsing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.valnovia.citationcontrol.R;
import com.valnovia.citationcontrol.discovery.Discovery;
import com.valnovia.citationcontrol.helper.DeviceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the set-up speakers that discovery finds, each with a play button, and one add row at the
 * end. Discovery starts when the fragment resumes.
 */
public class DeviceOverviewFragment extends ListFragment implements Discovery.DiscoveryListener {

    public interface OnDeviceInteractionListener {
        void onPlayWidgetClicked(DeviceManager deviceManager);

        void onNewDeviceAdded(boolean needsXiaoweiBinding);

        void onAddButtonClicked(int deviceIndex);
    }

    private OnDeviceInteractionListener mListener;
    /**
     * Rebuilt from Discovery on every change and kept in adapter order; the add row comes after
     * the last entry.
     */
    private final List<DeviceManager> mDevices = new ArrayList<>();
    // Ids of the set-up speakers already shown
    private final Set<String> mKnownIds = new HashSet<>();
    private final DeviceAdapter mAdapter = new DeviceAdapter();

    public void setOnDeviceSelectedListener(OnDeviceInteractionListener listener) {
        mListener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows what discovery already knows, then probes again.
        onDevicesChanged();
        // Makes this fragment the listener again, replacing whichever one registered before.
        Discovery.instance().startDiscovery(requireContext(), this);
    }

    /**
     * Probes for the speakers again after the given delay in milliseconds.
     */
    public void refreshDeviceList(int delay) {
        // Posted on the list view, so it needs the view to exist, and it does not run if the view
        // is detached before the delay ends.
        getListView().postDelayed(new Runnable() {
            @Override
            public void run() {
                Discovery.instance().probe();
            }
        }, delay);
    }

    @Override
    public void onDevicesChanged() {
        mDevices.clear();
        for (DeviceManager device : Discovery.instance().getDevices()) {
            // Unconfigured speakers are left out and not recorded, so a speaker that becomes
            // configured later counts as new at that point.
            if (device.isConfigured()) {
                mDevices.add(device);
                // Set.add returns false for a known id, so only the first sighting calls back. On
                // the first resume, every configured speaker already known counts as new.
                if (mKnownIds.add(device.getId()) && mListener != null) {
                    mListener.onNewDeviceAdded(device.needsXiaoweiBinding());
                }
            }
        }
        // Called on the main thread by Discovery, so the adapter is updated on the UI thread.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The add row follows the speakers, so its position is the number of speakers.
        if (position == mDevices.size() && mListener != null) {
            mListener.onAddButtonClicked(position);
        }
    }

    private class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra row for "add new", so the count is 1 even with no speakers.
            return mDevices.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The add row has no item and returns null.
            return position < mDevices.size() ? mDevices.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows may have been either kind, so every branch below sets the image, the
            // text and the play button's visibility.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.row_device, parent, false);
            ImageView image = row.findViewById(R.id.deviceImage);
            TextView name = row.findViewById(R.id.deviceName);
            View playButton = row.findViewById(R.id.playButton);

            if (position == mDevices.size()) {
                image.setImageResource(R.drawable.cit_big_add);
                name.setText(R.string.add_new);
                playButton.setVisibility(View.GONE);
            } else {
                final DeviceManager device = mDevices.get(position);
                // The image comes from the model's enum constant, so the reported model must be a
                // known constant name.
                image.setImageResource(device.getModel().getImageResource());
                name.setText(device.getName());
                playButton.setVisibility(View.VISIBLE);
                // Re-attached on every bind, so a recycled row never plays the speaker it showed
                // before.
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onPlayWidgetClicked(device);
                        }
                    }
                });
            }
            return row;
        }
    }
}

package com.valnovia.citationcontrol.ui.setup;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.valnovia.citationcontrol.R;
import com.valnovia.citationcontrol.discovery.Discovery;
import com.valnovia.citationcontrol.helper.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the speakers on the network that are not set up yet, once the location permission is
 * granted. A tapped speaker is set up; when it answers set up, the activity finishes with
 * RESULT_OK and DEVICE_SET=true.
 */
public class RequestServicesActivity extends FragmentActivity implements Discovery.DiscoveryListener {

    private static final int REQUEST_LOCATION = 1;

    private final List<DeviceManager> mDevices = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mText;
    private DeviceManager mSetUpDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_services);

        mText = findViewById(R.id.servicesText);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.servicesList);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSetUpDevice = mDevices.get(position);
                mSetUpDevice.setUp();
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startDiscovery();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDiscovery();
            } else {
                mText.setText(R.string.location_permission_needed);
            }
        }
    }

    private void startDiscovery() {
        mText.setText(R.string.choose_speaker);
        Discovery.instance().startDiscovery(this, this);
    }

    @Override
    public void onDevicesChanged() {
        if (mSetUpDevice != null && mSetUpDevice.isConfigured()) {
            Intent data = new Intent();
            data.putExtra("DEVICE_SET", true);
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        mDevices.clear();
        mAdapter.clear();
        for (DeviceManager device : Discovery.instance().getDevices()) {
            if (!device.isConfigured()) {
                mDevices.add(device);
                mAdapter.add(device.getName());
            }
        }
    }
}

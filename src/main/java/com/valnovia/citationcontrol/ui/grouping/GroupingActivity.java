/*
 * Builds a speaker grouping screen from Discovery's configured speakers. Those with an empty group
 * go in the top list and those in a group go in the bottom list, and the existing group names are
 * passed to GroupingListAdapter. Ticks come back through clickItem, and Save sends the adapter's
 * group name to every ticked speaker before closing.
 */
package com.valnovia.citationcontrol.ui.grouping;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovia.citationcontrol.R;
import com.valnovia.citationcontrol.discovery.Discovery;
import com.valnovia.citationcontrol.helper.DeviceManager;
import com.valnovia.citationcontrol.ui.DeviceUiData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Makes a group of speakers: the speakers in no group are listed above the separator, those
 * already in a group below it. Save sends the group name to each ticked speaker.
 */
public class GroupingActivity extends FragmentActivity implements GroupingListAdapter.ListItemClickListener {

    public enum GroupModeEnum {
        GROUP_CREATE
    }

    private final List<DeviceUiData> mTopDevices = new ArrayList<>();
    private final List<DeviceUiData> mBottomDevices = new ArrayList<>();
    private GroupingListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouping);

        // Collects each existing group name once, and the adapter receives them.
        HashSet<String> names = new HashSet<>();
        for (DeviceManager device : Discovery.instance().getDevices()) {
            if (!device.isConfigured()) {
                continue;
            }
            // getGroup returns "" when the speaker reports no group, which places it in the top
            // list.
            if (device.getGroup().isEmpty()) {
                mTopDevices.add(new DeviceUiData(device));
            } else {
                mBottomDevices.add(new DeviceUiData(device));
                names.add(device.getGroup());
            }
        }

        GroupModeEnum mode = (GroupModeEnum) getIntent().getSerializableExtra("GROUP_METHOD");
        // The initial group name is empty, and the mode comes from the GROUP_METHOD extra, which
        // is null if it is missing.
        mAdapter = new GroupingListAdapter(this, this, names, "", mode);
        mAdapter.setDevices(mTopDevices, mBottomDevices);

        RecyclerView list = findViewById(R.id.groupingList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);

        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each ticked speaker gets its own command. The lists here are not refreshed; the
                // new groups show on the next discovery answer.
                String groupName = mAdapter.getGroupName();
                for (DeviceUiData device : allDevices()) {
                    if (device.isSelected()) {
                        device.getDevice().setGroupName(groupName);
                    }
                }
                finish();
            }
        });

        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Top entries come first, then bottom ones, so an index counts through the top list before the
     * bottom list.
     */
    private List<DeviceUiData> allDevices() {
        List<DeviceUiData> devices = new ArrayList<>(mTopDevices);
        devices.addAll(mBottomDevices);
        return devices;
    }

    @Override
    public void clickItem(int clickedItemIndex, boolean checked) {
        // For example, with 2 top and 3 bottom speakers, index 3 ticks the second bottom speaker.
        allDevices().get(clickedItemIndex).setSelected(checked);
        mAdapter.notifyDataSetChanged();
    }
}

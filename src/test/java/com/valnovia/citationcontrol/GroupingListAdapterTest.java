package com.valnovia.citationcontrol;

import static com.valnovia.citationcontrol.TestSupport.app;
import static org.junit.Assert.assertEquals;

import com.valnovia.citationcontrol.helper.DeviceManager;
import com.valnovia.citationcontrol.ui.DeviceUiData;
import com.valnovia.citationcontrol.ui.grouping.GroupingActivity;
import com.valnovia.citationcontrol.ui.grouping.GroupingListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupingListAdapterTest {

    private static List<DeviceUiData> devices(int count) {
        List<DeviceUiData> devices = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            devices.add(new DeviceUiData(new DeviceManager("speaker-" + i)));
        }
        return devices;
    }

    @Test
    public void defaultNameSkipsTakenNames() {
        HashSet<String> names = new HashSet<>(Arrays.asList("Group 1", "Group 2", "Group 4"));
        GroupingListAdapter adapter = new GroupingListAdapter(app(), null, names, "", GroupingActivity.GroupModeEnum.GROUP_CREATE);
        assertEquals("Group 3", adapter.getGroupName());
    }

    @Test
    public void rowsWithAndWithoutBottomList() {
        GroupingListAdapter adapter = new GroupingListAdapter(app(), null, new HashSet<>(), "", GroupingActivity.GroupModeEnum.GROUP_CREATE);

        // name row and three speakers; no separator without a bottom list
        adapter.setDevices(devices(3), new ArrayList<>());
        assertEquals(4, adapter.getItemCount());
        assertEquals(3, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(3));

        // then the separator and two more speakers
        adapter.setBottomDevices(devices(2));
        assertEquals(7, adapter.getItemCount());
        assertEquals(2, adapter.getItemViewType(4));
        assertEquals(1, adapter.getItemViewType(5));
    }
}

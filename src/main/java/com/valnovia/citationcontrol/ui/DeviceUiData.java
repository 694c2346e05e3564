/*
 * Pairs a discovered speaker with a tick state for the grouping list; names and models are read
 * live from the DeviceManager.
 */
package com.valnovia.citationcontrol.ui;

import com.valnovia.citationcontrol.helper.DeviceManager;
import com.valnovia.citationcontrol.helper.DeviceModel;

/**
 * One speaker of the grouping list, and whether it is ticked.
 */
public class DeviceUiData {

    private final DeviceManager mDevice;
    /**
     * Starts unticked. GroupingActivity changes it from list clicks and reads it on save.
     */
    private boolean mSelected = false;

    public DeviceUiData(DeviceManager device) {
        mDevice = device;
    }

    public DeviceManager getDevice() {
        return mDevice;
    }

    /**
     * Reads the current state on each call, so a newer answer from the speaker shows up here.
     */
    public String getRealName() {
        return mDevice.getName();
    }

    public DeviceModel getModel() {
        return mDevice.getModel();
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}

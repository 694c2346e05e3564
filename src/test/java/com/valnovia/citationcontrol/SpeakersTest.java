package com.valnovia.citationcontrol;

import static com.valnovia.citationcontrol.TestSupport.acceptLicence;
import static com.valnovia.citationcontrol.TestSupport.app;
import static com.valnovia.citationcontrol.TestSupport.idle;
import static com.valnovia.citationcontrol.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovia.citationcontrol.discovery.Discovery;
import com.valnovia.citationcontrol.ui.devicebrowsing.DeviceOverviewActivity;
import com.valnovia.citationcontrol.ui.devicebrowsing.XiaoweiReminderFragment;
import com.valnovia.citationcontrol.ui.grouping.GroupingActivity;
import com.valnovia.citationcontrol.ui.player.PlayViewWidgetCitFragment;
import com.valnovia.citationcontrol.ui.setup.RequestServicesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.SpeakerStandIn;

/** The speaker jobs, against the stand-in speakers on speaker_port. */
@RunWith(RobolectricTestRunner.class)
public class SpeakersTest {

    private SpeakerStandIn mSpeakers;
    private ActivityController<DeviceOverviewActivity> mOverview;
    private ListView mList;

    @Before
    public void startSpeakers() throws Exception {
        acceptLicence();
        mSpeakers = new SpeakerStandIn(app().getResources().getInteger(R.integer.speaker_port), "Living:cit_500");
        new Thread(mSpeakers).start();
    }

    @After
    public void stopSpeakers() {
        Discovery.instance().stopDiscovery();
        mSpeakers.close();
    }

    private void startOverview(int rows) throws InterruptedException {
        mOverview = Robolectric.buildActivity(DeviceOverviewActivity.class).setup();
        mList = mOverview.get().findViewById(android.R.id.list);
        idleUntil(() -> mList.getAdapter().getCount() == rows);
    }

    private View row(int position) {
        return mList.getAdapter().getView(position, null, mList);
    }

    /** The row at that position, laid out as the next frame would. */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Fragment overlay() {
        return mOverview.get().getSupportFragmentManager().findFragmentById(R.id.container_whole_page);
    }

    @Test
    public void listRefreshAndPlayWidget() throws Exception {
        mSpeakers.add("Kitchen:cit_one");
        startOverview(3);
        assertEquals("Living", ((TextView) row(0).findViewById(R.id.deviceName)).getText().toString());

        // A speaker that appears later shows after a pull.
        mSpeakers.add("Bedroom:cit_bar");
        mOverview.get().onRefresh();
        idleUntil(() -> mList.getAdapter().getCount() == 4);

        row(0).findViewById(R.id.playButton).performClick();
        idle();
        assertTrue(overlay() instanceof PlayViewWidgetCitFragment);
        SeekBar volume = overlay().getView().findViewById(R.id.volumeBar);
        assertEquals(30, volume.getMax());
        assertEquals(10, volume.getProgress());
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 17, true);
        idleUntil(() -> mSpeakers.speaker("Living").volume == 17);

        overlay().getView().findViewById(R.id.hideButton).performClick();
        idle();
        assertNull(overlay());

        // Back closes the app, and closing it stops discovery.
        mOverview.get().onBackPressed();
        assertTrue(mOverview.get().isFinishing());
        mOverview.pause().stop().destroy();
        assertTrue(Discovery.instance().getDevices().isEmpty());
    }

    @Test
    public void addSpeakerThenXiaoweiPrompt() throws Exception {
        mSpeakers.add("Attic:cit_bar:new");
        startOverview(2);

        mList.performItemClick(row(1), 1, 1);
        ShadowActivity.IntentForResult request = shadowOf(mOverview.get()).getNextStartedActivityForResult();
        assertEquals(RequestServicesActivity.class.getName(), request.intent.getComponent().getClassName());
        mOverview.pause();

        RequestServicesActivity setup = Robolectric.buildActivity(RequestServicesActivity.class, request.intent).setup().get();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        assertEquals(location[0], shadowOf(setup).getLastRequestedPermission().requestedPermissions[0]);
        setup.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(setup.getString(R.string.location_permission_needed),
                ((TextView) setup.findViewById(R.id.servicesText)).getText().toString());

        setup.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_GRANTED});
        ListView services = setup.findViewById(R.id.servicesList);
        idleUntil(() -> services.getAdapter().getCount() == 1);
        assertEquals("Attic", services.getAdapter().getItem(0));
        services.performItemClick(null, 0, 0);
        idleUntil(setup::isFinishing);
        Intent result = shadowOf(setup).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertTrue(result.getBooleanExtra("DEVICE_SET", false));

        shadowOf(mOverview.get()).receiveResult(request.intent, Activity.RESULT_OK, result);
        mOverview.resume();
        idleUntil(() -> mList.getAdapter().getCount() == 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(setup.getString(R.string.xiaowei_available),
                ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());

        // "Later" leaves a reminder, whose button removes it.
        dialog.findViewById(R.id.negativeButton).performClick();
        idle();
        assertTrue(overlay() instanceof XiaoweiReminderFragment);
        // A speaker's play widget opens over the reminder, which stays when the widget hides.
        row(0).findViewById(R.id.playButton).performClick();
        idle();
        assertTrue(overlay() instanceof PlayViewWidgetCitFragment);
        overlay().getView().findViewById(R.id.hideButton).performClick();
        idle();
        assertTrue(overlay() instanceof XiaoweiReminderFragment);
        overlay().getView().findViewById(R.id.promptButton).performClick();
        idle();
        assertNull(overlay());
    }

    @Test
    public void newGroupOfSpeakers() throws Exception {
        mSpeakers.add("Kitchen:cit_one").group = "Group 1";
        startOverview(3);

        mList.performItemClick(row(2), 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Intent intent = shadowOf(mOverview.get()).getNextStartedActivity();
        assertEquals(GroupingActivity.class.getName(), intent.getComponent().getClassName());

        GroupingActivity grouping = Robolectric.buildActivity(GroupingActivity.class, intent).setup().get();
        RecyclerView list = grouping.findViewById(R.id.groupingList);
        EditText name = row(list, 0).findViewById(R.id.groupNameText);
        assertEquals("Group 2", name.getText().toString());

        // Living is above the separator (row 2), Kitchen below it.
        row(list, 1).performClick();
        row(list, 3).performClick();
        grouping.findViewById(R.id.saveButton).performClick();
        assertTrue(grouping.isFinishing());
        idleUntil(() -> "Group 2".equals(mSpeakers.speaker("Living").group)
                && "Group 2".equals(mSpeakers.speaker("Kitchen").group));
    }
}

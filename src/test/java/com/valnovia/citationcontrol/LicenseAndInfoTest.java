package com.valnovia.citationcontrol;

import static com.valnovia.citationcontrol.TestSupport.acceptLicence;
import static com.valnovia.citationcontrol.TestSupport.app;
import static com.valnovia.citationcontrol.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valnovia.citationcontrol.discovery.Discovery;
import com.valnovia.citationcontrol.ui.about.AboutActivity;
import com.valnovia.citationcontrol.ui.about.AboutMode;
import com.valnovia.citationcontrol.ui.devicebrowsing.DeviceOverviewActivity;
import com.valnovia.citationcontrol.ui.info.InfoActivity;
import com.valnovia.citationcontrol.ui.license.LicenseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenseAndInfoTest {

    @After
    public void stopDiscovery() {
        Discovery.instance().stopDiscovery();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartAsksForLicenceAndDeclineClosesApp() {
        DeviceOverviewActivity overview = Robolectric.buildActivity(DeviceOverviewActivity.class).setup().get();

        ShadowActivity.IntentForResult request = shadowOf(overview).getNextStartedActivityForResult();
        assertEquals(LicenseActivity.class.getName(), request.intent.getComponent().getClassName());

        LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class, request.intent).setup().get();
        licence.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(licence).getResultCode());

        shadowOf(overview).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(overview.isFinishing());
    }

    @Test
    public void proceedNeedsBothBoxesAndStoresBoth() {
        // Only the licence was accepted before: the privacy box starts empty.
        app().setLicenseAgreementAccepted(true);
        LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        View proceed = licence.findViewById(R.id.getStartedOn);
        assertEquals(View.GONE, proceed.getVisibility());

        // Each text opens its detail page, and its back button closes it.
        licence.findViewById(R.id.privacyStatementTextView).performClick();
        idle();
        View page = licence.findViewById(R.id.container_whole_page);
        assertEquals("Privacy statement", text(page, R.id.licenseDetailTitle));
        page.findViewById(R.id.backButton).performClick();
        idle();
        assertNull(licence.getSupportFragmentManager().findFragmentById(R.id.container_whole_page));

        licence.findViewById(R.id.privacyStatementCheckbox).performClick();
        assertEquals(View.VISIBLE, proceed.getVisibility());
        licence.findViewById(R.id.licenseAgreementCheckbox).performClick();
        assertEquals(View.GONE, proceed.getVisibility());
        licence.findViewById(R.id.licenseAgreementCheckbox).performClick();
        proceed.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(licence).getResultCode());
        assertTrue(app().isLicenseAgreementAccepted());
        assertTrue(app().isPrivacyStatementAccepted());
    }

    @Test
    public void infoPagesDialogAndReminders() {
        acceptLicence();
        ActivityController<DeviceOverviewActivity> overview = Robolectric.buildActivity(DeviceOverviewActivity.class).setup();
        assertTrue(overview.get().findViewById(R.id.infoButton).getBackground() != null);
        overview.get().findViewById(R.id.infoButton).performClick();
        Intent infoIntent = shadowOf(overview.get()).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), infoIntent.getComponent().getClassName());
        overview.pause().resume();
        assertNull(overview.get().findViewById(R.id.infoButton).getBackground());

        ActivityController<InfoActivity> controller = Robolectric.buildActivity(InfoActivity.class, infoIntent).setup();
        InfoActivity info = controller.get();
        assertEquals("v 1.0.0", text(info.getWindow().getDecorView(), R.id.versionText));

        // A page's back button removes the page, its close button closes the info screen.
        info.findViewById(R.id.openSource).performClick();
        idle();
        View page = info.findViewById(R.id.container_whole_page);
        assertEquals("Open source", text(page, R.id.tileText));
        page.findViewById(R.id.backButton).performClick();
        idle();
        assertNull(info.getSupportFragmentManager().findFragmentById(R.id.container_whole_page));
        info.findViewById(R.id.licenseAgreement).performClick();
        idle();
        assertEquals("Licence agreement", text(page, R.id.tileText));
        page.findViewById(R.id.closeButton).performClick();
        assertTrue(info.isFinishing());

        controller = Robolectric.buildActivity(InfoActivity.class, infoIntent).setup();
        info = controller.get();
        info.findViewById(R.id.createGroups).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, info.findViewById(R.id.createGroupsReminder).getVisibility());

        info.findViewById(R.id.xiaoweiAssistant).performClick();
        Intent about = shadowOf(info).getNextStartedActivity();
        assertEquals(AboutMode.XIAOWEI_ALL, about.getSerializableExtra("ABOUT_MODE"));
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(info.getString(R.string.xiaowei_all), text(aboutActivity.getWindow().getDecorView(), R.id.aboutText));
        controller.pause().resume();
        assertEquals(View.GONE, info.findViewById(R.id.xiaoweiAssistantReminder).getVisibility());
    }

    @Test
    public void elevenQuickTapsOnVersionToggleTestMode() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        View versionBox = info.findViewById(R.id.versionBox);

        for (int i = 0; i < 10; i++) {
            versionBox.performClick();
        }
        assertFalse(app().isTestMode());
        versionBox.performClick();
        assertTrue(app().isTestMode());
        assertEquals("Test mode", ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 11; i++) {
            versionBox.performClick();
        }
        assertFalse(app().isTestMode());
        assertEquals("Product mode", ShadowToast.getTextOfLatestToast());
    }
}

package com.valnovia.citationcontrol;

import static com.valnovia.citationcontrol.TestSupport.acceptLicence;
import static com.valnovia.citationcontrol.TestSupport.app;
import static com.valnovia.citationcontrol.TestSupport.idle;
import static com.valnovia.citationcontrol.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.valnovia.citationcontrol.discovery.Discovery;
import com.valnovia.citationcontrol.ui.devicebrowsing.DeviceOverviewActivity;
import com.valnovia.citationcontrol.ui.devicebrowsing.WifiFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndWifiTest {

    private static final String NEWER = "{\"app\":{\"android\":{\"versionCode\":2,\"baiduUrl\":\"http://127.0.0.1/app\"}}}";
    private static final String SAME = "{\"app\":{\"android\":{\"versionCode\":1,\"baiduUrl\":\"http://127.0.0.1/app\"}}}";

    private HttpServer mFeed;
    private volatile String mBody;
    private final AtomicInteger mRequests = new AtomicInteger();

    @After
    public void stop() {
        Discovery.instance().stopDiscovery();
        if (mFeed != null) {
            mFeed.stop(0);
        }
    }

    /** Serves mBody at update_link, this machine's address in config.xml. */
    private void serveFeed() throws Exception {
        URI link = URI.create(app().getUpdateLink());
        mFeed = HttpServer.create(new InetSocketAddress("127.0.0.1", link.getPort()), 0);
        mFeed.createContext(link.getPath(), exchange -> {
            mRequests.incrementAndGet();
            byte[] body = mBody.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mFeed.start();
    }

    @Test
    public void wifiOffIsCoveredUntilTurnedOn() {
        acceptLicence();
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        DeviceOverviewActivity overview = Robolectric.buildActivity(DeviceOverviewActivity.class).setup().get();
        assertTrue(overview.getSupportFragmentManager().findFragmentById(R.id.container_whole_page) instanceof WifiFragment);

        overview.findViewById(R.id.promptButton).performClick();
        idle();
        assertTrue(wifi.isWifiEnabled());
        assertNull(overview.getSupportFragmentManager().findFragmentById(R.id.container_whole_page));
    }

    @Test
    public void updateCheck() throws Exception {
        acceptLicence();
        // The feed is unreachable: no dialog, and the check runs again on the next resume.
        ActivityController<DeviceOverviewActivity> overview = Robolectric.buildActivity(DeviceOverviewActivity.class).setup();
        Thread.sleep(500);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(app().getUpdateChecked());

        // The same version: checked, no dialog.
        mBody = SAME;
        serveFeed();
        overview.pause().resume();
        idleUntil(() -> app().getUpdateChecked());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, mRequests.get());

        // A newer version: a dialog that only its button leaves, which opens the URL.
        mBody = NEWER;
        app().setUpdateChecked(false);
        overview.pause().resume();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.negativeButton).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.positiveButton).performClick();
        Intent browser = shadowOf(overview.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/app"), browser.getData());
    }
}

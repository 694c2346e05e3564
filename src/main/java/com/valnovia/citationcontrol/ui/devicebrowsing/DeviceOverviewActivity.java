/*
 * This activity runs the device overview screen. It links the device list to swipe-to-refresh and
 * gives each child fragment this activity as its listener. It also handles the callbacks from the
 * list, the play widget, the Wi-Fi prompt and the reminder. The add-device result and the list's
 * new-device callback each set one flag, and the binding dialog opens only when both are set;
 * showing it clears both. On each resume, the license and privacy screens come first. With Wi-Fi
 * on, a remote JSON is then checked for a newer version until a valid answer marks the app as
 * update-checked.
 */
package com.valnovia.citationcontrol.ui.devicebrowsing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnovia.citationcontrol.R;
import com.valnovia.citationcontrol.StreamControlApp;
import com.valnovia.citationcontrol.discovery.Discovery;
import com.valnovia.citationcontrol.helper.DeviceManager;
import com.valnovia.citationcontrol.ui.CitDialog;
import com.valnovia.citationcontrol.ui.CitDialogVertical;
import com.valnovia.citationcontrol.ui.about.AboutActivity;
import com.valnovia.citationcontrol.ui.about.AboutMode;
import com.valnovia.citationcontrol.ui.grouping.GroupingActivity;
import com.valnovia.citationcontrol.ui.info.InfoActivity;
import com.valnovia.citationcontrol.ui.license.LicenseActivity;
import com.valnovia.citationcontrol.ui.player.AbstractPlayViewFragment;
import com.valnovia.citationcontrol.ui.player.PlayViewWidgetCitFragment;
import com.valnovia.citationcontrol.ui.setup.RequestServicesActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the device list with swipe-to-refresh. The shared container_whole_page overlay shows one
 * of the play widget, the Wi-Fi prompt or the Xiaowei reminder. The prompt and the reminder are
 * added only when the container is empty; the play widget whenever it holds no play widget.
 */
public class DeviceOverviewActivity extends FragmentActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        AbstractPlayViewFragment.Callbacks,
        DeviceOverviewFragment.OnDeviceInteractionListener,
        PlayViewWidgetCitFragment.OnHidePlayWidgetListener,
        WifiFragment.WifiEnableListener,
        XiaoweiReminderFragment.XiaoweiReminderListener {

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult; the info
     * screen is started with the literal 3, which onActivityResult does not handle.
     */
    private static final int REQUEST_ACCEPT_LICENSE     = 1;
    private static final int REQUEST_SERVICES           = 2;
    /**
     * Device and status bundle behind the visible play widget: set in onPlayWidgetClicked, read by
     * onPlayViewCreated and cleared in onHidePlayWidget.
     */
    private DeviceManager    _currentDeviceManager;
    private Bundle           _playStatusBundle;
    /**
     * Set only when the services activity returns DEVICE_SET true; together with
     * _newNotBoundedDevice it gates the binding dialog, and both are reset when that dialog is
     * scheduled.
     */
    private boolean          _deviceSetUpDone           = false;
    private boolean          _newNotBoundedDevice       = false;
    private WifiManager      _wifiManager;
    private ImageButton      _infoButton;
    /**
     * Installed version code, or -1 when the package lookup fails; checkUpdate compares the remote
     * versionCode against it.
     */
    private int              _appVersionCode;

    /**
     * Created lazily on first use and then reused, so a second request while it is still showing
     * changes nothing.
     */
    CitDialog _xiaoweiDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        setTheme(R.style.Theme_SUE);

        setContentView(R.layout.activity_device_overview);

        final DeviceOverviewFragment fragment = (DeviceOverviewFragment)getSupportFragmentManager().findFragmentById(R.id.deviceoverview_fragment);

        final SwipeRefreshLayout swipeRefreshLayout = this.findViewById(R.id.swipeRefreshLayout);

        fragment.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean scrollEnabled;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only when the list is at its very top, meaning the
                // first item is visible and its top edge is not above the list. For example,
                // firstVisibleItem 0 with a child top of -12 disables it, and a top of 0 enables
                // it; an empty list counts as top 0, so refresh stays available.
                int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();

                boolean enable = firstVisibleItem == 0 && topRowVerticalPosition >= 0;
                // scrollEnabled remembers the last applied state so setEnabled runs only on a
                // change; it starts false, so the first scroll callback at the top enables the
                // layout.
                if ((swipeRefreshLayout != null) && (scrollEnabled != enable)) {
                    swipeRefreshLayout.setEnabled(enable);
                    scrollEnabled = enable;
                }
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.cit_blue);
        swipeRefreshLayout.setOnRefreshListener(this);

        _infoButton = this.findViewById(R.id.infoButton);
        _infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
                // The app-level flag set next makes onResume drop the info button's gradient on
                // every later resume.
                startActivityForResult(intent, 3);
                ((StreamControlApp)getApplication()).setInfoActivityOpened(true);
            }
        });

        // Kept for onResume, which asks on every resume whether Wi-Fi is enabled.
        _wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        _appVersionCode = getVersionCode();
    }

    @Override
    public void onAttachFragment(final Fragment fragment) {
        // Runs as each child fragment attaches, including fragments the fragment manager
        // re-creates, so listeners are wired even for fragments this class never instantiates.
        if (fragment instanceof DeviceOverviewFragment) {
            ((DeviceOverviewFragment) fragment).setOnDeviceSelectedListener(this);
        } else if (fragment instanceof PlayViewWidgetCitFragment) {
            ((PlayViewWidgetCitFragment) fragment).setOnHidePlayWidgetListener(this);
        } else if (fragment instanceof WifiFragment) {
            ((WifiFragment) fragment).setWifiEnableListener(this);
        } else if (fragment instanceof XiaoweiReminderFragment) {
            ((XiaoweiReminderFragment) fragment).setXiaoweiReminderListener(this);
        }
    }

    @Override
    public void onPlayWidgetClicked(DeviceManager deviceManager) {
        // container_whole_page may hold the Wi-Fi prompt or the Xiaowei reminder; the widget is
        // then added over it.
        Fragment overlay = getSupportFragmentManager().findFragmentById(R.id.container_whole_page);
        PlayViewWidgetCitFragment playviewWidgetCitFragment = overlay instanceof PlayViewWidgetCitFragment ? (PlayViewWidgetCitFragment) overlay : null;

        // Stored before the widget is added, because onPlayViewCreated hands this bundle, plus
        // volume values, to the widget.
        _currentDeviceManager = deviceManager;
        _playStatusBundle = deviceManager.getLastPlayStatusBundle();

        // If a widget is already showing, only the stored device and bundle are swapped and no
        // second fragment is added.
        if (playviewWidgetCitFragment == null) {
            playviewWidgetCitFragment = new PlayViewWidgetCitFragment();
            playviewWidgetCitFragment.setDevice(_currentDeviceManager);
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                    .add(R.id.container_whole_page, playviewWidgetCitFragment)
                    .commit();
        }
    }

    @Override
    public void onHidePlayWidget() {
        // Whatever fragment occupies the overlay container is cast and removed; the stored device
        // is cleared only when something was there.
        PlayViewWidgetCitFragment playviewWidgetCitFragment = (PlayViewWidgetCitFragment)getSupportFragmentManager().findFragmentById(R.id.container_whole_page);

        if (playviewWidgetCitFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                    .remove(playviewWidgetCitFragment)
                    .commit();

            // Afterwards onPlayViewCreated returns null until another widget is opened.
            _currentDeviceManager = null;
            _playStatusBundle = null;
        }
    }

    @Override
    public void onNewDeviceAdded(boolean needsXiaoweiBinding) {
        // Show Xiaowei bind popup only for a newly added device that needs binding
        if (needsXiaoweiBinding) {
            // This flag and _deviceSetUpDone are set by separate callbacks in either order. Both
            // call showXiaoweiBindDialog, so the dialog appears on whichever arrives second.
            _newNotBoundedDevice = true;
        }

        // Also called when no binding is needed; the guard in showXiaoweiBindDialog then returns
        // unless an earlier call already set the flag.
        showXiaoweiBindDialog();
    }

    @Override
    public void onAddButtonClicked(int deviceIndex) {
        // An index below 2 starts device setup directly; from 2 upward a dialog lets the user
        // choose between a new device and a new group.
        if (deviceIndex < 2) {
            startActivityForResult(new Intent(getApplicationContext(), RequestServicesActivity.class), REQUEST_SERVICES);
            // Clearing here drops any pending binding request, so the dialog only follows a device
            // reported after this setup starts.
            _newNotBoundedDevice = false;
        } else {
            CitDialogVertical addFabDialog = new CitDialogVertical(this);
            addFabDialog.setMessage(R.string.add_new);
            addFabDialog.setNeutralButtonResource(R.string.add_new_device);
            addFabDialog.setNeutralButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), RequestServicesActivity.class);

                    startActivityForResult(intent, REQUEST_SERVICES);
                    _newNotBoundedDevice = false;
                    addFabDialog.dismiss();
                }
            });
            addFabDialog.setPositiveButtonResource(R.string.add_new_group);
            addFabDialog.setPositiveButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), GroupingActivity.class);

                    // Group creation starts without a request code, so it never reaches
                    // onActivityResult or sets _deviceSetUpDone.
                    intent.putExtra("GROUP_METHOD", GroupingActivity.GroupModeEnum.GROUP_CREATE);
                    startActivity(intent);
                    addFabDialog.dismiss();
                }
            });
            addFabDialog.show();
        }
    }

    private void showXiaoweiBindDialog() {
        // Both conditions must hold, so a single callback alone never opens the dialog.
        if (!_newNotBoundedDevice || !_deviceSetUpDone) {
            return;
        }

        // Both flags are cleared before the UI work is queued, so a repeated callback cannot
        // schedule the dialog again until both are set anew.
        _deviceSetUpDone     = false;
        _newNotBoundedDevice = false;

        // runOnUiThread runs the block immediately when already on the main thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_xiaoweiDialog == null) {
                    _xiaoweiDialog = new CitDialog(DeviceOverviewActivity.this);
                }

                // An already visible dialog is left alone rather than reconfigured.
                if (!_xiaoweiDialog.isShowing()) {
                    _xiaoweiDialog.setMode(CitDialog.Mode.MESSAGE);
                    _xiaoweiDialog.setMessage(R.string.xiaowei_available);
                    _xiaoweiDialog.setSubMessage(R.string.xiaowei_available_submessage);
                    _xiaoweiDialog.setPositiveButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                            intent.putExtra("ABOUT_MODE", AboutMode.XIAOWEI_UNBINDED);
                            startActivity(intent);
                            _xiaoweiDialog.dismiss();
                        }
                    });
                    _xiaoweiDialog.setPositiveButtonResource(R.string.set_up_now);
                    _xiaoweiDialog.setNegativeButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            _xiaoweiDialog.dismiss();

                            // "Do it later" adds the reminder only when the overlay container is
                            // empty; if the play widget or Wi-Fi prompt is showing, no reminder
                            // appears.
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_whole_page);
                            if (fragment == null) {
                                fragment = new XiaoweiReminderFragment();
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                                        .add(R.id.container_whole_page, fragment).commit();
                            }
                        }
                    });
                    _xiaoweiDialog.setNegativeButtonResource(R.string.do_it_later);
                    _xiaoweiDialog.show();
                }
            }
        });

    }

    @Override
    public void onXiaoweiReminderAccepted() {
        // Removes whatever fragment fills the container, not only the reminder.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_whole_page);
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .remove(fragment)
                    .commit();
        }
    }

    @Override
    public void onWifiEnabled() {
        // The update check runs here only when the container was already empty; when a fragment is
        // removed, the next resume performs it instead.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_whole_page);
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commit();
        } else if (!((StreamControlApp)getApplication()).getUpdateChecked()) {
            checkUpdate();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Checked on every resume, so coming back from the license screen with both accepted moves
        // on to the Wi-Fi check.
        if (!((StreamControlApp)getApplication()).isLicenseAgreementAccepted() || !((StreamControlApp)getApplication()).isPrivacyStatementAccepted()) {
            startActivityForResult(new Intent(getApplicationContext(), LicenseActivity.class), REQUEST_ACCEPT_LICENSE);
        } else {
            // Because this repeats on every resume while Wi-Fi is off, an existing fragment,
            // including an earlier Wi-Fi prompt, is replaced by a new prompt and the replacement
            // is recorded on the back stack.
            if (!_wifiManager.isWifiEnabled()) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_whole_page);
                if (fragment == null) {
                    fragment = new WifiFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.container_whole_page, fragment).commit();
                } else {
                    fragment = new WifiFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.container_whole_page, fragment).addToBackStack(null).commit();
                }
            } else if (!((StreamControlApp)getApplication()).getUpdateChecked()) {
                checkUpdate();
            }
        }

        // The info button keeps its gradient until the info screen has been opened once, as
        // recorded on the application object.
        if (((StreamControlApp)getApplication()).wasInfoActivityOpened()) {
            // Hide button background gradient after info activity was opened
            _infoButton.setBackgroundResource(0);
        } else {
            // Set button background gradient if not opened yet
            _infoButton.setBackgroundResource(R.drawable.cit_circle_gradient_blue);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the license screen closes this activity; any other result falls through, and
        // the next onResume checks acceptance again.
        if (requestCode == REQUEST_ACCEPT_LICENSE) {
            if (resultCode == RESULT_CANCELED) {
                // The user decline the license
                finish();
            }
        } else if (requestCode == REQUEST_SERVICES && data != null && data.getBooleanExtra("DEVICE_SET", false)) {
            // A null intent or a missing or false DEVICE_SET extra leaves the flag unchanged.
            _deviceSetUpDone = true;

            showXiaoweiBindDialog();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Finishing directly skips the default handling, so back-stack entries added in onResume
        // are not popped first.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Stop device discovery
        Discovery.instance().stopDiscovery();
        
        // Discovery is stopped before the superclass tears the activity down.
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        final SwipeRefreshLayout swipeRefreshLayout = this.findViewById(R.id.swipeRefreshLayout);

        final DeviceOverviewFragment fragment = (DeviceOverviewFragment)getSupportFragmentManager().findFragmentById(R.id.deviceoverview_fragment);

        // The list is asked to refresh, while the spinner is managed separately below.
        fragment.refreshDeviceList(0);
        /* Just spinner for visual feedback - 2sec */
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public Bundle onPlayViewCreated() {
        // With no widget device stored this returns null; otherwise the device's current volume,
        // range and step are written into the stored bundle at the moment the view is created.
        if (_playStatusBundle != null) {
            _playStatusBundle.putInt("currentVolume", _currentDeviceManager.getCurrentVolume());
            _playStatusBundle.putInt("maxVolume", _currentDeviceManager.getMaxVolume());
            _playStatusBundle.putInt("minVolume", _currentDeviceManager.getMinVolume());
            _playStatusBundle.putInt("volumeStep", _currentDeviceManager.getVolumeStep());
        }

        return _playStatusBundle;
    }

    @Override
    public void browsePlayqueue() {
        // Not using this method in PlayviewWidget
    }

    private int getVersionCode() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }

        // On API 28 and later the long version code is cast to int, keeping its low 32 bits; older
        // releases read the int field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) packageInfo.getLongVersionCode() : packageInfo.versionCode;
    }

    private void checkUpdate() {
        // The fetched text arrives in process; the URL comes from the application object.
        new JsonFetcher(new JsonFetcher.Consumer() {
            @Override
            public void process(String json) {
                int baiduVersionCode = 0;
                String baiduUrl = "";

                // A null or empty response skips everything, leaving the update flag unset so a
                // later resume retries.
                if ((json != null) && !json.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);

                        // Only the nested path app.android is read; missing keys keep the defaults
                        // 0 and "", and a JSONException keeps whatever was read before it.
                        if (jsonObject.has("app")) {
                            jsonObject = jsonObject.getJSONObject("app");
                            if (jsonObject.has("android")) {
                                jsonObject = jsonObject.getJSONObject("android");

                                if (jsonObject.has("versionCode")) {
                                    baiduVersionCode = jsonObject.getInt("versionCode");
                                }

                                if (jsonObject.has("baiduUrl")) {
                                    baiduUrl = jsonObject.getString("baiduUrl");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The app is marked as checked whenever the response has a positive code and a
                    // URL, even if no update is offered, so the check stops repeating.
                    if ((baiduVersionCode > 0) && !baiduUrl.isEmpty()) {
                        ((StreamControlApp) getApplication()).setUpdateChecked(true);
                    }

                    // An update is offered only for a strictly higher code. For example, remote 42
                    // against installed 41 shows the notice, 41 against 41 does not, and an
                    // installed value of -1 lets any positive code through.
                    if ((baiduVersionCode > _appVersionCode) && !baiduUrl.isEmpty()) {
                        CitDialog noticeDialog = new CitDialog(DeviceOverviewActivity.this);

                        noticeDialog.setMode(CitDialog.Mode.MESSAGE);
                        noticeDialog.setMessage(R.string.updater_text);
                        noticeDialog.setPositiveButtonResource(R.string.ok);

                        final String baiduAppUrl = baiduUrl;
                        noticeDialog.setPositiveButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The URL is opened with ACTION_VIEW; this listener does not
                                // dismiss the dialog.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(baiduAppUrl));
                                startActivity(browserIntent);
                            }
                        });

                        // Outside test mode the notice cannot be cancelled and has only the OK
                        // button; test mode adds a Cancel button and allows cancelling.
                        boolean isTestMode = ((StreamControlApp)getApplication()).isTestMode();
                        if (isTestMode){
                            noticeDialog.setNegativeButtonResource(R.string.cancel);
                            noticeDialog.setNegativeButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    noticeDialog.dismiss();
                                }
                            });
                        }
                        noticeDialog.setCancelable(isTestMode);
                        noticeDialog.show();
                    }
                }
            }
        }, ((StreamControlApp) getApplication()).getUpdateLink());
    }
}

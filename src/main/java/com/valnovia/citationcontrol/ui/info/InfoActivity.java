/*
 * Runs an information screen. It shows the app version, opens an About screen for assistant setup,
 * overlays an InfoFragment with open source, license or privacy text, and shows a notice dialog on
 * creating groups. A test-mode toggle is hidden behind rapid taps on the version box. The
 * create-groups and assistant-setup entries carry reminder badges whose visibility comes from
 * flags on StreamControlApp: click handlers set the flags and onResume reads them. At most one
 * fragment is added into container_whole_page, and it calls onClosePressed either to finish the
 * activity or to remove itself.
 */
package com.valnovia.citationcontrol.ui.info;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valnovia.citationcontrol.R;
import com.valnovia.citationcontrol.StreamControlApp;
import com.valnovia.citationcontrol.ui.CitDialog;
import com.valnovia.citationcontrol.ui.about.AboutActivity;
import com.valnovia.citationcontrol.ui.about.AboutMode;

import java.util.Calendar;
import java.util.Date;

/**
 * Must implement InfoFragmentCloseListener, because InfoFragment.onAttach throws for a host that
 * does not.
 */
public class InfoActivity extends FragmentActivity implements InfoFragment.InfoFragmentCloseListener {

    private static final String TAG = InfoActivity.class.getSimpleName();

    private View mCreateGroupsReminderView;
    private View mXiaoweiAssistantReminderView;

    /*
     * Test mode toggles after more than TEST_MODE_CLICK_COUNTER clicks on Version box with time
     * difference below MAX_DELAY_CLICKS milliseconds between clicks.
     */
    private final static int TEST_MODE_CLICK_COUNTER = 10;
    /**
     * With the counter rules in the version box handler, the toggle happens on the eleventh tap,
     * each within this many milliseconds of the one before.
     */
    private final static int MAX_DELAY_CLICKS = 1000;
    private int mVersionClickCounter = 0;
    /**
     * Time of the previous tap on the version box; null until the first tap starts a sequence.
     */
    private Date mLastVersionClickTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        final TextView versionText = findViewById(R.id.versionText);

        // show version of current application (e.g. 2.0.0)
        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            String versionName = pInfo.versionName;
            // A missing or empty version name leaves the text view as the layout defines it.
            if (versionName != null && !versionName.isEmpty()) {

                // hide suffix starting with '-'
                int devIndex = versionName.indexOf('-');
                // devIndex > 0 keeps a name that starts with '-' whole; e.g. "2.0.0-dev" becomes
                // "2.0.0" and is shown as "v 2.0.0".
                if (devIndex > 0) {
                    versionName = versionName.substring(0, devIndex);
                }

                versionText.setText("v " + versionName);
                versionText.setVisibility(View.VISIBLE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.v(TAG, "App version not found.");
            versionText.setVisibility(View.GONE);
        }

        // close button - close activity
        ImageButton closeButton = this.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // and close activity
                finish();
            }
        });

        // start new activity with Xiaowei Assistant installation
        RelativeLayout xiaoweiAssistant = findViewById(R.id.xiaoweiAssistant);
        xiaoweiAssistant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens AboutActivity in XIAOWEI_ALL mode; the flag is set right after, so when
                // this screen resumes, onResume hides the reminder.
                Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                intent.putExtra("ABOUT_MODE", AboutMode.XIAOWEI_ALL);
                startActivity(intent);

                // remember that already opened
                ((StreamControlApp) getApplication()).setXiaoweiSetupOpened(true);
            }
        });
        // Read only in onResume, which runs after onCreate.
        mXiaoweiAssistantReminderView = findViewById(R.id.xiaoweiAssistantReminder);

        // open new fragment with details about open source
        RelativeLayout openSource = findViewById(R.id.openSource);
        openSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = getSupportFragmentManager().
                        findFragmentById(R.id.container_whole_page);

                // Adds a fragment only when the container is empty, so repeated taps cannot stack
                // overlays; the mode in the arguments picks which text InfoFragment shows.
                if (fragment == null) {
                    Bundle args = new Bundle();
                    args.putSerializable(InfoFragment.EXTRAS_INFO_MODE, InfoFragment.InfoModeEnum.OPEN_SOURCE);
                    fragment = new InfoFragment();
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction().
                            add(R.id.container_whole_page, fragment).commit();
                }
            }
        });

        // open new fragment with details about license agreement
        RelativeLayout license = findViewById(R.id.licenseAgreement);
        license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = getSupportFragmentManager().
                        findFragmentById(R.id.container_whole_page);

                // Same single-fragment rule as the open source entry, with the license mode.
                if (fragment == null) {
                    Bundle args = new Bundle();
                    args.putSerializable(InfoFragment.EXTRAS_INFO_MODE, InfoFragment.InfoModeEnum.LICENSE_AGREEMENT);
                    fragment = new InfoFragment();
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction().
                            add(R.id.container_whole_page, fragment).commit();
                }
            }
        });

        // open new fragment with details about privacy statement
        RelativeLayout privacy = findViewById(R.id.privacyStatement);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = getSupportFragmentManager().
                        findFragmentById(R.id.container_whole_page);

                // Same single-fragment rule, with the privacy mode.
                if (fragment == null) {
                    Bundle args = new Bundle();
                    args.putSerializable(InfoFragment.EXTRAS_INFO_MODE, InfoFragment.InfoModeEnum.PRIVACY_STATEMENT);
                    fragment = new InfoFragment();
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction().
                            add(R.id.container_whole_page, fragment).commit();
                }
            }
        });

        // dialog for "How to create groups"
        RelativeLayout createGroups = findViewById(R.id.createGroups);
        createGroups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog's only button just dismisses it.
                final CitDialog dialog = new CitDialog(InfoActivity.this);
                dialog.setMode(CitDialog.Mode.NOTICE);
                dialog.setMessage(R.string.how_group_title);
                dialog.setSubMessage(R.string.how_group_subtitle);
                dialog.setImageResource(R.drawable.cit_big_add);
                dialog.setPositiveButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButtonResource(R.string.got_it);
                dialog.show();

                // Hidden at once because a dialog does not pause the activity, so onResume would
                // not refresh this badge.
                mCreateGroupsReminderView.setVisibility(View.GONE);

                // remember that already opened
                ((StreamControlApp) getApplication()).setCreateGroupsOpened(true);
            }
        });
        // Assigned after the click handler that uses it, which works because clicks arrive only
        // after onCreate returns.
        mCreateGroupsReminderView = findViewById(R.id.createGroupsReminder);

        // hidden developer feature - test mode toggles when user quickly clicks repeatedly on Versions box
        RelativeLayout versionBox = findViewById(R.id.versionBox);
        versionBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trace: tap 1 sets the time and counter 1; taps 2 to 10, each under
                // MAX_DELAY_CLICKS after the previous one, raise the counter to 10; tap 11 flips
                // test mode. Each gap is measured from the previous tap, not the first.
                if (mLastVersionClickTime != null) {
                    Date currentTime = Calendar.getInstance().getTime();
                    long differenceBetweenClicks = currentTime.getTime() - mLastVersionClickTime.getTime();

                    if (differenceBetweenClicks < MAX_DELAY_CLICKS) {
                        // increase counter
                        if (mVersionClickCounter < TEST_MODE_CLICK_COUNTER) {
                            mVersionClickCounter++;
                        } else {
                            // reach the needed amount of clicks
                            boolean isTestMode = ((StreamControlApp) getApplication()).isTestMode();
                            // setTestMode reports whether the change was accepted; if it is
                            // refused the counter stays at 10, so the next quick tap tries again.
                            boolean canBeSet = ((StreamControlApp) getApplication()).setTestMode(!isTestMode);

                            if (canBeSet) {
                                // show info about mode change
                                int text;
                                // isTestMode still holds the old mode, so the toast names the mode
                                // just switched to.
                                if (isTestMode) {
                                    text = R.string.product_mode;
                                } else {
                                    text = R.string.test_mode;
                                }

                                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();

                                // Restarting at 1 means another ten quick taps are needed to
                                // switch back.
                                mVersionClickCounter = 1;
                            }
                        }
                        // Every quick tap, counted or not, moves the reference time forward.
                        mLastVersionClickTime = currentTime;
                    } else {
                        // delay between two click is too big - restart detection
                        mLastVersionClickTime = Calendar.getInstance().getTime();
                        mVersionClickCounter = 1;
                    }
                } else {
                    // this is first click for this counter - start time for click
                    mLastVersionClickTime = Calendar.getInstance().getTime();
                    mVersionClickCounter = 1;
                }
            }
        });
    }

    /**
     * Runs on each return to the screen, so a flag set by a click handler, e.g. before opening
     * AboutActivity, hides its badge; both states are set explicitly so the badges always match
     * the flags.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // hide reminder boxes if they were already opened
        if (((StreamControlApp) getApplication()).wasCreateGroupsOpened()) {
            mCreateGroupsReminderView.setVisibility(View.GONE);
        } else {
            mCreateGroupsReminderView.setVisibility(View.VISIBLE);
        }

        if (((StreamControlApp) getApplication()).wasXiaoweiSetupOpened()) {
            mXiaoweiAssistantReminderView.setVisibility(View.GONE);
        } else {
            mXiaoweiAssistantReminderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listener for close/back button pressed in InfoFragment.
     *
     * @param activityClose Signal if the whole activity is closing or if fragment has to be removed
     */
    @Override
    public void onClosePressed(boolean activityClose) {

        // true comes from the fragment's close button and ends the whole screen; false comes from
        // its back button and removes only the overlay.
        if (activityClose) {
            finish();
        } else {
            // get current fragment which should be displayed
            Fragment fragment = getSupportFragmentManager().
                    findFragmentById(R.id.container_whole_page);

            // Nothing to remove when the container is empty.
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
    }
}

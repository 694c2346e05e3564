/*
 * Shows the first-run license screen where the user must tick both the license agreement and the
 * privacy statement before the enabled proceed button appears. The two checkbox fields start from
 * the application's stored answers and are flipped by their image buttons, and every flip re-runs
 * updateProceedButton. Tapping either clickable text adds a LicenseDetailFragment over the whole
 * page on the back stack. The fragment reports its own back button through LicenceDetailListener,
 * and the stored answers are written back only when the proceed button is pressed.
 */
package com.valnovia.citationcontrol.ui.license;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valnovia.citationcontrol.R;
import com.valnovia.citationcontrol.StreamControlApp;

/**
 * Implements the detail fragment's listener so the fragment's own back button can pop it off this
 * activity's back stack.
 */
public class LicenseActivity extends FragmentActivity implements LicenseDetailFragment.LicenceDetailListener {

    /**
     * Two separate buttons stand for the proceed state, and exactly one of them is shown at a time
     * instead of toggling enabled on a single button.
     */
    private Button mProceedEnabledButton;
    private Button mProceedDisabledButton;
    /**
     * Working copies of the two answers, changed by the checkboxes and persisted only from the
     * proceed button's click handler.
     */
    private boolean mLicenseAgreementAccepted;
    private boolean mPrivacyStatementAccepted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);

        // clickable license agreement text
        final TextView licenseAgreementTextView = findViewById(R.id.licenseAgreementTextView);
        // The resource string is parsed as HTML so its markup is shown as styled text rather than
        // raw tags.
        licenseAgreementTextView.setText(Html.fromHtml(getString(R.string.license_agreement)));
        licenseAgreementTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A page is only added while the whole-page container is empty, so a second tap
                // while a detail page is open does not stack another one.
                if (getSupportFragmentManager().findFragmentById(R.id.container_whole_page) == null) {
                    final Bundle args = new Bundle();
                    args.putSerializable(LicenseDetailFragment.EXTRAS_LICENSE_MODE, LicenseDetailFragment.LicenseModeEnum.LICENSE_AGREEMENT);

                    LicenseDetailFragment fragment = new LicenseDetailFragment();
                    fragment.setArguments(args);
                    // Adding to the back stack lets onBackPressed and onBackButtonPressed remove
                    // the page with popBackStack instead of finishing the activity.
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.container_whole_page, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        final TextView privacyStatementTextView = findViewById(R.id.privacyStatementTextView);
        privacyStatementTextView.setText(Html.fromHtml(getString(R.string.privacy_statement)));
        privacyStatementTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getSupportFragmentManager().findFragmentById(R.id.container_whole_page) == null) {
                    final Bundle args = new Bundle();
                    // Same flow as the license text, differing only in the mode passed to the
                    // fragment.
                    args.putSerializable(LicenseDetailFragment.EXTRAS_LICENSE_MODE, LicenseDetailFragment.LicenseModeEnum.PRIVACY_STATEMENT);

                    LicenseDetailFragment fragment = new LicenseDetailFragment();
                    fragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.container_whole_page, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        // The checkbox image must match the stored answer before any click, since the click
        // handler only inverts the current field value.
        mLicenseAgreementAccepted = ((StreamControlApp) getApplication()).isLicenseAgreementAccepted();
        final ImageButton licenseAgreementCheckbox = findViewById(R.id.licenseAgreementCheckbox);
        if (mLicenseAgreementAccepted) {
            licenseAgreementCheckbox.setImageResource(R.drawable.cit_checkbox_checked);
        } else {
            licenseAgreementCheckbox.setImageResource(R.drawable.cit_checkbox_empty);
        }
        licenseAgreementCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLicenseAgreementAccepted = !mLicenseAgreementAccepted; // turn on/off
                if (mLicenseAgreementAccepted) {
                    licenseAgreementCheckbox.setImageResource(R.drawable.cit_checkbox_checked);
                } else {
                    licenseAgreementCheckbox.setImageResource(R.drawable.cit_checkbox_empty);
                }
                // After a flip the proceed buttons are recomputed, for example license now true
                // and privacy still false keeps the disabled button visible.
                updateProceedButton();
            }
        });

        mPrivacyStatementAccepted = ((StreamControlApp) getApplication()).isPrivacyStatementAccepted();
        final ImageButton privacyStatementCheckbox = findViewById(R.id.privacyStatementCheckbox);
        if (mPrivacyStatementAccepted) {
            privacyStatementCheckbox.setImageResource(R.drawable.cit_checkbox_checked);
        } else {
            privacyStatementCheckbox.setImageResource(R.drawable.cit_checkbox_empty);
        }
        privacyStatementCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPrivacyStatementAccepted = !mPrivacyStatementAccepted; // turn on/off
                if (mPrivacyStatementAccepted) {
                    privacyStatementCheckbox.setImageResource(R.drawable.cit_checkbox_checked);
                } else {
                    privacyStatementCheckbox.setImageResource(R.drawable.cit_checkbox_empty);
                }
                updateProceedButton();
            }
        });

        mProceedEnabledButton = findViewById(R.id.getStartedOn);
        mProceedEnabledButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The non-short-circuit & makes both setters run even when the first returns
                // false, and RESULT_OK is set only when both return true.
                if (((StreamControlApp) getApplication()).setPrivacyStatementAccepted(mPrivacyStatementAccepted) &
                        ((StreamControlApp) getApplication()).setLicenseAgreementAccepted(mLicenseAgreementAccepted)) {
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });

        // Both button fields are assigned here before onResume calls updateProceedButton, which
        // dereferences them.
        mProceedDisabledButton = findViewById(R.id.getStartedOff);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateProceedButton();
    }

    /**
     * Shows the enabled button only when both answers are true; any other combination shows the
     * disabled one.
     */
    private void updateProceedButton() {
        if (mLicenseAgreementAccepted && mPrivacyStatementAccepted) {
            mProceedEnabledButton.setVisibility(View.VISIBLE);
            mProceedDisabledButton.setVisibility(View.GONE);
        } else {
            mProceedEnabledButton.setVisibility(View.GONE);
            mProceedDisabledButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // With no detail page open, back leaves the screen as cancelled without saving the toggled
        // answers; otherwise it only closes the open page.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Wiring the listener at attach time covers every LicenseDetailFragment this activity's
        // fragment manager attaches, not only ones created by the click handlers.
        if (fragment instanceof LicenseDetailFragment) {
            ((LicenseDetailFragment) fragment).setListener(this);
        }
    }

    @Override
    public void onBackButtonPressed() {
        // Guards against popping when no detail page is on the back stack.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }
}

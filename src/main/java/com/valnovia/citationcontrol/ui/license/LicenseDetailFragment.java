/*
 * Shows a full-page, scrollable view of either the license agreement or the privacy statement,
 * chosen by a LicenseModeEnum passed in the arguments bundle under EXTRAS_LICENSE_MODE. The mode
 * is read in onCreate, before onCreateView uses it to pick the title and body strings. Its back
 * button is forwarded to a listener that the host activity sets through setListener.
 */
package com.valnovia.citationcontrol.ui.license;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valnovia.citationcontrol.R;

public class LicenseDetailFragment extends Fragment {
    public static final String EXTRAS_LICENSE_MODE = "LICENSE_MODE";
    /**
     * Defaults to the license agreement when the fragment is created without arguments.
     */
    private LicenseModeEnum mMode = LicenseModeEnum.LICENSE_AGREEMENT;
    /**
     * Set by the host activity when the fragment attaches, and may be null, so callers check it
     * before use.
     */
    private LicenceDetailListener mListener;

    public enum LicenseModeEnum {
        LICENSE_AGREEMENT,
        PRIVACY_STATEMENT;
    }

    public LicenseDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The mode was stored with putSerializable, so get returns the enum value that is cast
            // back here.
            mMode = (LicenseModeEnum) getArguments().get(EXTRAS_LICENSE_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_license_detail, container, false);

        final ImageButton backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the back button does nothing, because closing the page is
                // left to the host.
                if (mListener != null) {
                    mListener.onBackButtonPressed();
                }
            }
        });

        final TextView titleView = view.findViewById(R.id.licenseDetailTitle);
        final TextView textView = view.findViewById(R.id.licenseDetailBody);
        // The movement method lets the body TextView scroll its own long text in response to
        // touch.
        textView.setMovementMethod(new ScrollingMovementMethod());

        // Only LICENSE_AGREEMENT selects the agreement strings; every other mode value takes the
        // privacy statement branch.
        if (mMode == LicenseModeEnum.LICENSE_AGREEMENT) {
            titleView.setText(R.string.license_agreement_title);
            textView.setText(R.string.license_agreement_text);
        } else {
            titleView.setText(R.string.privacy_statement_title);
            textView.setText(R.string.privacy_statement_text);
        }
        return view;
    }

    public void setListener(LicenceDetailListener listener) {
        mListener = listener;
    }

    /**
     * The host implements this to decide how the page is closed, here by popping the fragment back
     * stack.
     */
    public interface LicenceDetailListener {
        void onBackButtonPressed();
    }
}

/*
 * Shows one of three texts in a single shared layout: open source, license agreement or privacy
 * statement, chosen by the InfoModeEnum passed under EXTRAS_INFO_MODE. Its close button asks the
 * host to finish, and its back button asks the host to remove just this fragment. Both go through
 * InfoFragmentCloseListener, which the host must implement and which is held from onAttach until
 * onDetach.
 */
package com.valnovia.citationcontrol.ui.info;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valnovia.citationcontrol.R;

public class InfoFragment extends Fragment {

    // Name of fragment mode
    public static final String EXTRAS_INFO_MODE = "INFO_MODE";

    // Currently displayed content
    private InfoModeEnum mMode = InfoModeEnum.OPEN_SOURCE;

    // Activity which will be notified about activity and fragment closing
    private InfoFragmentCloseListener mListener;

    /**
     * Interface to react on Back and Close button event
     */
    public interface InfoFragmentCloseListener {

        /**
         * Close activity or only the fragment.
         */
        void onClosePressed(boolean activityClose);
    }

    /**
     * Options which describe content of this fragment.
     */
    public enum InfoModeEnum {
        OPEN_SOURCE,
        LICENSE_AGREEMENT,
        PRIVACY_STATEMENT,
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read fragment mode from arguments
        if (getArguments() != null) {

            // Without arguments the mode stays OPEN_SOURCE; arguments lacking the key give null,
            // which onCreateView handles in its final else branch, like the privacy case.
            mMode = (InfoModeEnum) getArguments().get(EXTRAS_INFO_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Every mode uses this layout; only the texts, link handling and the mail line differ.
        View view = inflater.inflate(R.layout.fragment_open_source, container, false);
        // close button - close activity
        ImageButton closeButton = view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                close(true);
            }
        });

        // back button - close only fragment
        ImageButton backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                close(false);
            }
        });

        TextView title = view.findViewById(R.id.tileText);
        TextView text = view.findViewById(R.id.openSourceText);
        TextView mail = view.findViewById(R.id.openSourceMail);

        // set texts for the selected mode
        if (mMode == InfoModeEnum.OPEN_SOURCE) {
            title.setText(R.string.open_source_title);
            text.setText(R.string.open_source_text);
            // Web addresses in the open source text become tappable, and the mail line gets e-mail
            // links.
            Linkify.addLinks(text, Linkify.WEB_URLS);

            mail.setText(R.string.open_source_mail);
            Linkify.addLinks(mail, Linkify.EMAIL_ADDRESSES);
        } else if (mMode == InfoModeEnum.LICENSE_AGREEMENT) {
            title.setText(R.string.license_agreement_title);
            text.setText(R.string.license_agreement_text);
            // Long texts scroll inside the TextView; the mail line is hidden for these modes.
            text.setMovementMethod(new ScrollingMovementMethod());

            mail.setVisibility(View.GONE);
        } else {
            title.setText(R.string.privacy_statement_title);
            text.setText(R.string.privacy_statement_text);
            text.setMovementMethod(new ScrollingMovementMethod());

            mail.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Does nothing once detached, since onDetach clears the listener.
     */
    private void close(boolean activityClose) {
        if (mListener != null) {
            mListener.onClosePressed(activityClose);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so a host that cannot handle close events is caught before any
        // button is pressed.
        if (context instanceof InfoFragmentCloseListener) {
            mListener = (InfoFragmentCloseListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement InfoFragmentCloseListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}

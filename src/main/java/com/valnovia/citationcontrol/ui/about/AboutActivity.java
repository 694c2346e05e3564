/*
 * Shows one page of Xiaowei text picked by the AboutMode passed in the ABOUT_MODE extra, and
 * closes when its button is pressed.
 */
package com.valnovia.citationcontrol.ui.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valnovia.citationcontrol.R;

/**
 * A page of text on the Xiaowei assistant for the AboutMode in the extra ABOUT_MODE.
 */
public class AboutActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        AboutMode mode = (AboutMode) getIntent().getSerializableExtra("ABOUT_MODE");
        TextView text = findViewById(R.id.aboutText);
        // Only XIAOWEI_UNBINDED picks the binding text. Any other mode, including a missing extra
        // that reads as null, shows xiaowei_all.
        text.setText(mode == AboutMode.XIAOWEI_UNBINDED ? R.string.xiaowei_unbinded : R.string.xiaowei_all);

        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

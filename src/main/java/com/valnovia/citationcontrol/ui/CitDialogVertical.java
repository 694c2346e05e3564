/*
 * Reuses CitDialog's layout but stacks its buttons and exposes the neutral button, which is shown
 * once its text is set.
 */
package com.valnovia.citationcontrol.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.valnovia.citationcontrol.R;

/**
 * A CitDialog whose buttons are stacked, with a neutral button above the positive one.
 */
public class CitDialogVertical extends CitDialog {

    public CitDialogVertical(Context context) {
        // The parent constructor has already set the content view, so dialogButtons exists when it
        // is rotated below.
        super(context);
        ((LinearLayout) findViewById(R.id.dialogButtons)).setOrientation(LinearLayout.VERTICAL);
    }

    public void setNeutralButtonResource(int resId) {
        showButton(R.id.neutralButton, resId);
    }

    public void setNeutralButtonListener(View.OnClickListener listener) {
        findViewById(R.id.neutralButton).setOnClickListener(listener);
    }
}

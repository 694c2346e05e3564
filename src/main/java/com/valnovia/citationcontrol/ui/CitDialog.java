/*
 * A title-less dialog built from the dialog_cit layout. Callers set a mode, texts and button
 * labels before showing it. Setting a button's label is what makes that button visible; listeners
 * are attached separately.
 */
package com.valnovia.citationcontrol.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnovia.citationcontrol.R;

/**
 * The app's dialog: a message, an optional sub message, an image in NOTICE mode, and up to three
 * buttons. A button shows once its text is set.
 */
public class CitDialog extends Dialog {

    public enum Mode {
        MESSAGE,
        NOTICE
    }

    public CitDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cit);
    }

    public void setMode(Mode mode) {
        // Only toggles the image. MESSAGE hides it with GONE, so it takes no space.
        findViewById(R.id.dialogImage).setVisibility(mode == Mode.NOTICE ? View.VISIBLE : View.GONE);
    }

    public void setMessage(int resId) {
        ((TextView) findViewById(R.id.dialogMessage)).setText(resId);
    }

    /**
     * Once set, the sub message stays visible; nothing here hides it again.
     */
    public void setSubMessage(int resId) {
        TextView subMessage = findViewById(R.id.dialogSubMessage);
        subMessage.setText(resId);
        subMessage.setVisibility(View.VISIBLE);
    }

    public void setImageResource(int resId) {
        ((ImageView) findViewById(R.id.dialogImage)).setImageResource(resId);
    }

    public void setPositiveButtonResource(int resId) {
        showButton(R.id.positiveButton, resId);
    }

    /**
     * Only attaches the listener; the button stays hidden until setPositiveButtonResource is
     * called.
     */
    public void setPositiveButtonListener(View.OnClickListener listener) {
        findViewById(R.id.positiveButton).setOnClickListener(listener);
    }

    public void setNegativeButtonResource(int resId) {
        showButton(R.id.negativeButton, resId);
    }

    public void setNegativeButtonListener(View.OnClickListener listener) {
        findViewById(R.id.negativeButton).setOnClickListener(listener);
    }

    /**
     * Protected so subclasses can show extra buttons from the same layout, as CitDialogVertical
     * does.
     */
    protected void showButton(int buttonId, int resId) {
        Button button = findViewById(buttonId);
        button.setText(resId);
        button.setVisibility(View.VISIBLE);
    }
}

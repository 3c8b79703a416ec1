/*
 * Builds the app's titleless message dialog from one layout. The Builder collects the message, tip
 * image, and button texts and listeners. create() fills the layout's views, reveals the tip and
 * negative button only when they are set, and wires each button to call its listener and then
 * dismiss. The Builder keeps the last dialog it created so hide() can close it, so hide() needs
 * create() to have run first.
 */
package com.tordetix.android.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetix.android.R;

/**
 * The app's message dialog: an optional tip image, a message and a button that closes it. A
 * negative button shows only when one is set; each button runs its listener, if any, and closes
 * the dialog.
 */
public class CheeseDialog extends Dialog {

    public CheeseDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context mContext;
        private String mMessage;
        /**
         * 0 means no tip image; create() then leaves the tip view as the layout has it.
         */
        private int mTipResource;
        private String mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        private String mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        /**
         * The last dialog create() built; a second create() replaces it, so hide() closes only the
         * newest.
         */
        private CheeseDialog mDialog;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setTipResource(int resId) {
            mTipResource = resId;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public CheeseDialog create() {
            final CheeseDialog dialog = new CheeseDialog(mContext);
            // Must come before setContentView, because a window feature can only be requested
            // before content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_cheese);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(mMessage);
            if (mTipResource != 0) {
                ImageView tip = (ImageView) dialog.findViewById(R.id.dialog_tip);
                tip.setImageResource(mTipResource);
                tip.setVisibility(View.VISIBLE);
            }
            // Stays hidden unless a negative text is set; a listener alone shows nothing.
            if (mNegativeText != null) {
                dialog.findViewById(R.id.dialog_negative).setVisibility(View.VISIBLE);
                setButton(dialog, R.id.dialog_negative, mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            }
            // The positive button is always wired; with no text set it keeps the layout's label.
            setButton(dialog, R.id.dialog_ok, mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            mDialog = dialog;
            return dialog;
        }

        /**
         * Closes the dialog this builder created.
         */
        public void hide() {
            mDialog.dismiss();
        }

        private static void setButton(final CheeseDialog dialog, int id, String text,
                                      final DialogInterface.OnClickListener listener, final int which) {
            Button button = (Button) dialog.findViewById(id);
            if (text != null) {
                button.setText(text);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE; the
                    // dialog is dismissed whether or not a listener is set.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
        }
    }
}

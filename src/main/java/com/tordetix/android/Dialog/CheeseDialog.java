package com.tordetix.android.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tordetix.android.R;

/**
 * The app's message dialog: a message and a button that closes it.
 */
public class CheeseDialog extends Dialog {

    public CheeseDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context mContext;
        private String mMessage;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public CheeseDialog create() {
            final CheeseDialog dialog = new CheeseDialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_cheese);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(mMessage);
            dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}

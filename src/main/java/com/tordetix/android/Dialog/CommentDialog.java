package com.tordetix.android.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A sheet of buttons at the bottom of the screen, one under the other in the order they were
 * added. Each button runs its own listener; the listener closes the sheet with hide(), and a tap
 * outside or back closes it too.
 */
public class CommentDialog extends Dialog {
    private LinearLayout mButtons;

    public CommentDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mButtons = new LinearLayout(context);
        mButtons.setOrientation(LinearLayout.VERTICAL);
        mButtons.setBackgroundColor(Color.WHITE);
        setContentView(mButtons);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public void addButton(String text, View.OnClickListener listener) {
        addButton(text, listener, Color.BLACK);
    }

    public void addButton(String text, View.OnClickListener listener, int textColor) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(textColor);
        button.setOnClickListener(listener);
        mButtons.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the sheet over the screen that holds the anchor.
     */
    public void show(View anchor) {
        show();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Closes the sheet for good.
     */
    @Override
    public void hide() {
        dismiss();
    }
}

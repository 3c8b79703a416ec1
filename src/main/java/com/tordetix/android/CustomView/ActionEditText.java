package com.tordetix.android.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * A multi-line EditText whose keyboard still shows the action key ("go" unless the layout names
 * another action) instead of a new-line key, so the editor-action listener can send the text.
 */
public class ActionEditText extends EditText {

    public ActionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if ((getImeOptions() & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_UNSPECIFIED) {
            setImeOptions(getImeOptions() | EditorInfo.IME_ACTION_GO);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // A multi-line editor asks the keyboard for no action key; this takes that back.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return connection;
    }
}

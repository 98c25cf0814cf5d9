/*
 * A dialog that collects one line of text under a title and hint, with negative and positive
 * buttons, and an outside touch does not close it. initView inflates the layout, looks up the
 * views and attaches the button handlers, so setTitle and setHint work only after it has run. The
 * positive button passes the dialog's tag and the trimmed input to the confirm listener, then
 * clears the field and leaves the dialog open. The negative button closes the dialog, and losing
 * window focus closes it too.
 */
package com.velmevia.yxtms.weight;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velmevia.yxtms.R;
import com.quavitec.bzframeworkcomponent.dialog.BaseDialog;

@SuppressWarnings("ALL")
public class NicknameInputDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Gets the tag and trimmed text on a positive click; while it is null the positive button does
     * nothing.
     */
    private NicknameInputCallback confirmListener;
    private NicknameInputCallback cancelListener;
    private TextView titleView;
    private EditText inputView;
    private TextView negativeButton;
    private TextView positiveButton;
    private EditConfirmListener clickListener;

    public NicknameInputDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_edit_text);
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.txt_title);
        inputView = (EditText) findViewById(R.id.et_input);
        negativeButton = (TextView) findViewById(R.id.btn_negative);
        positiveButton = (TextView) findViewById(R.id.btn_positive);
        bindClickListeners();
    }

    public NicknameInputDialog setConfirmListener(NicknameInputCallback confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public void bindClickListeners() {
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    // The cancel path uses the same callback type, so it also reports the current
                    // text.
                    cancelListener.onConfirm(v, getTag(), getInputText());
                }
                // Closes whether or not a cancel callback is set.
                dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm(v, getTag(), getInputText());
                    // The field is cleared only after the listener has read the text; the dialog
                    // stays showing for the caller to close.
                    inputView.setText("");
                }
            }
        });
    }

    public NicknameInputDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public NicknameInputDialog setHint(String hint) {
        inputView.setHint(hint);
        return this;
    }

    public String getInputText() {
        if (inputView != null) {
            // The text is trimmed, so input of only spaces comes back empty; before the views are
            // bound the result is also empty.
            return inputView.getText().toString().trim();
        }
        return "";
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Any loss of window focus, such as another window coming to the front, closes the dialog.
        if (!hasFocus) {
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Passes the text in the tag slot and getCode() as the position, and the dialog closes
        // here only when isBackDismissible() is true.
        if (clickListener != null) {
            clickListener.onConfirm(view, getInputText(), getCode());
        }
        if (isBackDismissible()) {
            super.dismiss();
        }
    }

    public interface EditConfirmListener {
        public void onConfirm(View v, Object tag, int position);
    }
}

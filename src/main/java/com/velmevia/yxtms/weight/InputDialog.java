/*
 * A dialog with a title, one text field and two buttons. Each button passes its view, the dialog
 * tag and the trimmed text to its NicknameInputCallback and then dismisses the dialog. Losing
 * window focus also dismisses it.
 */
package com.velmevia.yxtms.weight;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velmevia.yxtms.R;
import com.quavitec.bzframeworkcomponent.dialog.BaseDialog;

public class InputDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView;
    private EditText inputView;
    private TextView negativeButton;
    private TextView positiveButton;

    private NicknameInputCallback negativeListener;
    private NicknameInputCallback positiveListener;
    /**
     * Receives clicks routed through onClick, together with the input text and a code.
     */
    private OnDialogClickListener dialogClickListener;

    public InputDialog(Context context) {
        super(context, R.style.DialogScalePopupStyle);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_big_edit_text);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.txt_title);
        inputView = (EditText) findViewById(R.id.et_input);
        negativeButton = (TextView) findViewById(R.id.btn_negative);
        positiveButton = (TextView) findViewById(R.id.btn_positive);
        setButtonListeners();
    }

    public InputDialog setPositiveListener(NicknameInputCallback listener) {
        this.positiveListener = listener;
        return this;
    }

    public void setButtonListeners() {
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A negative listener, if present, is called first; the dialog is dismissed either
                // way.
                if (negativeListener != null)
                    negativeListener.onConfirm(view, getTag(), getInputText());
                dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is cleared only when a positive listener received the text; the dialog
                // closes either way.
                if (positiveListener != null) {
                    positiveListener.onConfirm(view, getTag(), getInputText());
                    inputView.setText("");
                }
                dismiss();
            }
        });
    }

    /**
     * These setters write to views found in initViews, so initView must have run first.
     */
    public InputDialog setTitleText(String message) {
        titleView.setText(message);
        return this;
    }

    public InputDialog setInputHint(String hint) {
        inputView.setHint(hint);
        return this;
    }

    public InputDialog setInputText(String nickname) {
        inputView.setText(nickname);
        return this;
    }

    /**
     * Falls back to an empty string before the field exists.
     */
    public String getInputText() {
        if (inputView != null)
            return inputView.getText().toString().trim();
        else
            return "";
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Reports the trimmed text with getCode, then dismisses only when isBackDismissible
        // returns true.
        if (dialogClickListener != null)
            dialogClickListener.onDialogClick(v, getInputText(), getCode());
        if (isBackDismissible())
            super.dismiss();
    }

    public interface OnDialogClickListener {
        void onDialogClick(View view, Object data, int code);
    }
}

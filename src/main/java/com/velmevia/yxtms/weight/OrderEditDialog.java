/*
 * A dialog with a count field and a weight field under a title, with negative and positive
 * buttons; an outside touch does not close it. initView binds the views and their click handlers,
 * so setTitle, setCount and setWeight must follow it. Each button passes the dialog's tag and both
 * trimmed values to a listener of the same type, then dismisses. When a confirm listener is
 * present, the positive path also empties both fields, so a reused dialog opens blank unless it is
 * filled again. Losing window focus closes it as well.
 */
package com.velmevia.yxtms.weight;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velmevia.yxtms.R;
import com.quavitec.bzframeworkcomponent.dialog.BaseDialog;

@SuppressWarnings("ALL")
public class OrderEditDialog extends BaseDialog {
    private OrderEditListener confirmListener;
    private OrderEditListener cancelListener;
    private TextView titleView;
    private EditText countInput;
    private EditText weightInput;
    private TextView negativeButton;
    private TextView positiveButton;

    public OrderEditDialog(Context context) {
        super(context, R.style.DialogScalePopupStyle);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_order_edit_text);
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.txt_title);
        countInput = (EditText) findViewById(R.id.et_input_count);
        weightInput = (EditText) findViewById(R.id.et_input_weight);
        negativeButton = (TextView) findViewById(R.id.btn_negative);
        positiveButton = (TextView) findViewById(R.id.btn_positive);
        bindClickListeners();
    }

    /**
     * Returns this so it chains with setTitle, setCount and setWeight.
     */
    public OrderEditDialog setConfirmListener(OrderEditListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    private void bindClickListeners() {
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onConfirm(v, getTag(), getCountText(), getWeightText());
                }
                dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    // Both values are read before the fields are cleared, so the listener sees
                    // what was entered.
                    confirmListener.onConfirm(v, getTag(), getCountText(), getWeightText());
                    weightInput.setText("");
                    countInput.setText("");
                }
                // The positive button always closes this dialog, with or without a listener.
                dismiss();
            }
        });
    }

    public OrderEditDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * Fills the count field in advance; a later positive click with a listener clears it again.
     */
    public OrderEditDialog setCount(String count) {
        countInput.setText(count);
        return this;
    }

    public OrderEditDialog setWeight(String weight) {
        weightInput.setText(weight);
        return this;
    }

    /**
     * Returns the trimmed text, or empty text while the views are not yet bound; getWeightText
     * works the same way.
     */
    public String getCountText() {
        if (countInput != null) {
            return countInput.getText().toString().trim();
        }
        return "";
    }

    public String getWeightText() {
        if (weightInput != null) {
            return weightInput.getText().toString().trim();
        }
        return "";
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            dismiss();
        }
    }

    public interface OrderEditListener {
        void onConfirm(View v, Object tag, String count, String weight);
    }
}

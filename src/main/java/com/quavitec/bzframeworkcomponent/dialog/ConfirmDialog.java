/*
 * Shows a confirm prompt with a title, a message and positive and negative buttons, and reports
 * which button was pressed. Setters only store text, colours and flags. show then applies them: it
 * hides an empty title or message, collapses to one button when requested, and recolours the
 * widgets whose colour was set. Both buttons route to onClick, which notifies the listener with
 * the dialog's tag and code and then dismisses the dialog when back-dismissal is enabled.
 */
package com.quavitec.bzframeworkcomponent.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavitec.bzframeworkcomponent.R;
import com.quavitec.bzframeworkcomponent.imageview.BZImageView;
import com.quavitec.bzframeworkpublic.EmptyUtils;

/**
 * Confirm dialog that has two buttons and at most one text paragraph.
 * The title and message will be hidden automatically when set empty.
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleView;
    private BZImageView imageView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private ViewGroup contentLayout;
    private View divider;

    private OnButtonClickListener buttonClickListener;
    private boolean singleButton;

    // Colorful widget
    private int titleColor=-1;
    /**
     * A colour of -1 counts as unset and leaves the layout's colour in place; since -1 is also
     * opaque white as an ARGB int, passing white has the same effect.
     */
    private int messageColor=-1;
    private int positiveColor=-1;
    private int negativeColor=-1;

    /**
     * Delegates to setTagChained, which calls BaseDialog's setTag directly, so this override does
     * not recurse.
     */
    @Override
    public BaseDialog setTag(Object tag) {
        return setTagChained(tag);
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public ConfirmDialog(Context context) {
        this(context, R.style.DialogScalePopupStyle);
    }

    @Override
    protected void initView() {
        // Runs from the BaseDialog constructor, before this class's field initializers; the colour
        // fields' -1 initializers run afterwards, which does not matter because initView does not
        // touch them.
        setContentView(R.layout.lay_alert_dialog);
        titleView = (TextView) findViewById(R.id.tv_title);
        imageView = (BZImageView) findViewById(R.id.iv_img);
        messageView = (TextView) findViewById(R.id.tv_message);
        positiveButton = (Button) findViewById(R.id.btn_positive);
        negativeButton = (Button) findViewById(R.id.btn_negative);
        divider = findViewById(R.id.v_divide);
        contentLayout = (ViewGroup) findViewById(R.id.lin_content);
        setCancelable(true);
        // The back key cancels the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);
        bindClickListener(this, positiveButton, negativeButton);
    }

    /**
     * Set the title text.
     */
    public ConfirmDialog setTitleText(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * 设置消息内容
     */
    public ConfirmDialog setMessageText(String message) {
        messageView.setText(message);
        return this;
    }

    /**
     * Set the negative button text.
     */
    public ConfirmDialog setNegativeText(String text) {
        // When EmptyUtils reports the text as empty, the button keeps its current label.
        if (!EmptyUtils.hasEmptyValue(text)) {
            negativeButton.setText(text);
        }
        return this;
    }

    /**
     * Set the positive button text.
     */
    public ConfirmDialog setPositiveText(String text) {
        if (!EmptyUtils.hasEmptyValue(text)) {
            positiveButton.setText(text);
        }
        return this;
    }

    /**
     * Change this dialog to single button style.
     */
    public ConfirmDialog setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
        return this;
    }

    @Override
    public void show() {
        // Visibility is decided from the current text at each show, so setting empty text and
        // showing again hides the view.
        messageView.setVisibility(TextUtils.isEmpty(messageView.getText()) ? View.GONE : View.VISIBLE);
        titleView.setVisibility(TextUtils.isEmpty(titleView.getText()) ? View.GONE : View.VISIBLE);

        // Only true has an effect here: the positive button takes the bottom-corner background,
        // and the divider and negative button are hidden.
        if (singleButton) {
            positiveButton.setBackgroundResource(R.drawable.bg_selector_bottom_corner);
            divider.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        }
        // Colorful widget
        if (titleColor != -1) {
            titleView.setTextColor(titleColor);
        }
        if (messageColor != -1) {
            messageView.setTextColor(messageColor);
        }
        if (positiveColor != -1) {
            positiveButton.setTextColor(positiveColor);
        }
        if (negativeColor != -1) {
            negativeButton.setTextColor(negativeColor);
        }

        super.show();
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismissal and receives the clicked view, which is how it tells
        // the two buttons apart.
        if (buttonClickListener != null) {
            buttonClickListener.onButtonClick(v, getTag(), getCode());
        }
        if (isBackDismissible()) {
            super.dismiss();
        }
    }

    /**
     * 链式调用
     */
    public ConfirmDialog setTagChained(Object tag) {
        super.setTag(tag);
        return this;
    }

    public ConfirmDialog setButtonClickListener(OnButtonClickListener listener) {
        buttonClickListener = listener;
        return this;
    }

    public interface OnButtonClickListener {
        void onButtonClick(View view, Object tag, int position);
    }

    public ConfirmDialog setPositiveColor(int positiveColor) {
        this.positiveColor = positiveColor;
        return this;
    }

    public ConfirmDialog setNegativeColor(int negativeColor) {
        this.negativeColor = negativeColor;
        return this;
    }
}

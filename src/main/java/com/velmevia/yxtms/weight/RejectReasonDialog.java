/*
 * A dialog for picking one reason from a list shown as tags in a TagFlowLayout, with negative and
 * positive buttons. setReasons builds an adapter that inflates one TextView per reason and records
 * the tapped reason in selectedReason. While no reason is selected, the positive button shows a
 * toast and stops; otherwise it passes the dialog's tag and the reason to the confirm listener.
 * Each button closes the dialog only when isBackDismissible() is true. The back key can cancel it,
 * but an outside touch cannot.
 */
package com.velmevia.yxtms.weight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velmevia.yxtms.R;
import com.quavitec.bzframeworkcomponent.dialog.BaseDialog;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkpublic.ToastUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class RejectReasonDialog extends BaseDialog {
    private RejectListener cancelListener;
    private RejectListener confirmListener;
    private TextView titleView;
    private TagFlowLayout reasonFlow;
    private TextView negativeButton;
    private TextView positiveButton;
    /**
     * The last tapped reason; it stays null until a tag is tapped, and setReasons does not reset
     * it.
     */
    private String selectedReason;

    public RejectReasonDialog(Context context) {
        super(context, R.style.DialogScalePopupStyle);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_order_reject);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.txt_title);
        reasonFlow = findViewById(R.id.flow_reason);
        negativeButton = (TextView) findViewById(R.id.btn_negative);
        positiveButton = (TextView) findViewById(R.id.btn_positive);
        bindClickListeners();
    }

    /**
     * The click handler keeps this list and indexes it by the tapped position, so the list must
     * not change while the dialog shows.
     */
    public RejectReasonDialog setReasons(final List<String> reasons) {
        TagAdapter adapter = new TagAdapter<String>(reasons) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Inflated against the flow layout without attaching it, so the item's layout
                // parameters apply and the flow layout does the attaching.
                TextView rejectView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_reject_reason, reasonFlow,
                        false);
                rejectView.setText(s);
                return rejectView;
            }
        };
        reasonFlow.setAdapter(adapter);
        reasonFlow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                selectedReason = reasons.get(position);
                // Returning true consumes the tap.
                return true;
            }
        });
        return this;
    }

    public RejectReasonDialog setConfirmListener(RejectListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    private void bindClickListeners() {
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedReason may still be null here; the cancel path does not check it.
                if (cancelListener != null) {
                    cancelListener.onConfirm(v, getTag(), selectedReason);
                }
                if (isBackDismissible()) {
                    dismiss();
                }
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    // The check runs only when a confirm listener is set; without one, the button
                    // neither warns nor closes.
                    if (EmptyUtils.hasEmptyValue(selectedReason)) {
                        ToastUtils.showShortToast("请选择原因");
                        return;
                    }
                    confirmListener.onConfirm(v, getTag(), selectedReason);
                    // The dialog stays open after confirming unless isBackDismissible() is true.
                    if (isBackDismissible()) {
                        dismiss();
                    }
                }
            }
        });
    }

    public RejectReasonDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public interface RejectListener {
        void onConfirm(View v, Object tag, String reason);
    }
}

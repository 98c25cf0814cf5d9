/*
 * A cash-collection dialog that shows freight and goods amounts taken from a data map and takes an
 * entered amount and a remark. It keeps a running total of the freight plus the entered amount.
 * bindData decides which sections show and installs a text watcher that rejects invalid input by
 * restoring the last valid text. Button clicks pass the entered amount, the remark and whether the
 * goods section was shown to a listener. The positive button clears the inputs but leaves the
 * dialog open, and losing window focus dismisses it.
 */
package com.velmevia.yxtms.weight;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velmevia.yxtms.R;
import com.velmevia.yxtms.util.NumberValidator;
import com.quavitec.bzframeworkcomponent.dialog.BaseDialog;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.utils.ObjectConverter;

import java.math.BigDecimal;
import java.util.Map;

public class CashReceiptsDialog extends BaseDialog {
    private TextView titleView;
    private TextView distributionFeeView;
    private TextView receivableView;
    private TextView totalMoneyView;
    private EditText moneyInput;
    private EditText remarkInput;
    private TextView negativeButton;
    private TextView positiveButton;
    private OnCashReceiptsListener negativeListener;
    private OnCashReceiptsListener positiveListener;
    private TextWatcher moneyWatcher;

    private View freightView; //运费
    private View goodsView; //货款
    private View goodsInputView; //货款输入框

    /**
     * Passed to listeners so they know whether the entered amount applies to goods money.
     */
    private boolean goodsMoneyShown = false; //标记货款是否显示出来了

    public CashReceiptsDialog(Context context) {
        super(context, R.style.DialogScalePopupStyle);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_cash_receipts);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.txt_title);
        distributionFeeView = (TextView) findViewById(R.id.tv_distribution_fee);
        receivableView = (TextView) findViewById(R.id.tv_trade_receivable);
        freightView = findViewById(R.id.layout_freight_money);
        goodsView = findViewById(R.id.layout_goods_money);
        goodsInputView = findViewById(R.id.layout_goods_money_input);
        totalMoneyView = (TextView) findViewById(R.id.tv_money_all);
        moneyInput = (EditText) findViewById(R.id.et_input_money);
        remarkInput = (EditText) findViewById(R.id.et_input_remark);
        negativeButton = (TextView) findViewById(R.id.btn_negative);
        positiveButton = (TextView) findViewById(R.id.btn_positive);
        setButtonListeners();
    }

    /**
     * 绑定数据，根据字段决定显示的费用信息
     * @param data 字段下标为 is_freight_money-是否需要显示运费;freight_money-运费;goods_money-货款;is_goods_money-是否需要显示货款
     */
    public CashReceiptsDialog bindData(Map<String, Object> data) {
        // Each value is cast to String, so these keys must hold strings or null.
        String is_freight_money   = (String) data.get("is_freight_money");
        String is_goods_money     = (String) data.get("is_goods_money");
        String freight_money      = (String) data.get("freight_money");
        String goods_money        = (String) data.get("goods_money");

        // Starts from the freight, which is the base that the entered amount is added to.
        double totalMoney = ObjectConverter.toDouble(freight_money);

        // Only the exact string "0" hides a section, and any other value, null included, shows it;
        // a hidden freight counts as zero in the total.
        if("0".equals(is_freight_money)){
            freightView.setVisibility(View.GONE);
            totalMoney = 0;
        } else {
            freightView.setVisibility(View.VISIBLE);
            distributionFeeView.setText(freight_money);
        }

        if("0".equals(is_goods_money)){
            goodsMoneyShown = false;
            goodsView.setVisibility(View.GONE);
            goodsInputView.setVisibility(View.GONE);
        } else {
            goodsMoneyShown = true;
            goodsView.setVisibility(View.VISIBLE);
            goodsInputView.setVisibility(View.VISIBLE);
            receivableView.setText(goods_money);
        }

        // 清空已输入的金额
        moneyInput.setText("");
        // Clearing the input above can trigger the watcher from an earlier bindData, so the total
        // is written after it to show the new base.
        totalMoneyView.setText(String.format("%.2f", totalMoney));
        addMoneyWatcher(totalMoney);

        return this;
    }

    private void addMoneyWatcher(final double minMoney) {
        // A dialog bound again keeps only the watcher for its latest freight.
        if (moneyWatcher != null) moneyInput.removeTextChangedListener(moneyWatcher);
        moneyInput.addTextChangedListener(moneyWatcher = new TextWatcher() {
            private String lastValidInput;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit and records the current text only if it is empty or a
                // valid number, so lastValidInput is always the text to fall back on.
                String input = s.toString();
                if (EmptyUtils.hasEmptyValue(input) || NumberValidator.isValidNumber(input))
                    lastValidInput = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                // Text that does not parse, such as an empty field, counts as zero.
                double money = 0d;
                try {
                    money = Double.parseDouble(input);
                } catch (Exception ignored) {
                }
                // 运费 + 输入的费用
                double totalMoney = minMoney + money;
                // Rounded half-up to two decimals; with freight 10 and input 2.5, the total shows
                // 12.50.
                totalMoney = new BigDecimal(totalMoney).
                        setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                if (EmptyUtils.hasEmptyValue(input) || NumberValidator.isValidNumber(input))
                    totalMoneyView.setText(String.format("%.2f", totalMoney));
                else {
                    // 输入不合法时恢复为上一次的合法输入
                    int cursorOffset = input.length() - lastValidInput.length();
                    // cursorOffset is how many characters the rejected edit added. Setting the
                    // text again re-enters this watcher with valid text, which only refreshes the
                    // total.
                    moneyInput.setText(lastValidInput);
                    double validMoney = 0d;
                    try {
                        validMoney = Double.parseDouble(lastValidInput);
                    } catch (Exception ignored) {
                    }
                    totalMoney = minMoney + validMoney;
                    totalMoney = new BigDecimal(totalMoney).
                            setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    totalMoneyView.setText(String.format("%.2f", totalMoney));
                    // Example: the valid "12.5" becomes the invalid "12.5x", giving an offset of
                    // 1, so the cursor goes to position 4, the end of the restored text.
                    moneyInput.setSelection(input.length() - cursorOffset);
                }
            }
        });
    }

    public CashReceiptsDialog setPositiveListener(OnCashReceiptsListener listener) {
        this.positiveListener = listener;
        return this;
    }

    private void setButtonListeners() {
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The negative click reports the same values, then always dismisses.
                if (negativeListener != null)
                    negativeListener.onCashReceiptsClick(view, getTag(), getMoneyText(), getRemarkText(), goodsMoneyShown);
                dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The inputs are cleared only when a listener took the values, and the dialog
                // stays open after a positive click.
                if (positiveListener != null) {
                    positiveListener.onCashReceiptsClick(view, getTag(), getMoneyText(), getRemarkText(), goodsMoneyShown);
                    moneyInput.setText("");
                    remarkInput.setText("");
                }
            }
        });
    }

    public String getMoneyText() {
        // Returns an empty string before initViews has found the input.
        if (moneyInput != null)
            return moneyInput.getText().toString().trim();
        else
            return "";
    }

    public String getRemarkText() {
        if (remarkInput != null)
            return remarkInput.getText().toString().trim();
        else
            return "";
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Any loss of window focus dismisses the dialog.
        if (!hasFocus) {
            dismiss();
        }
    }

    public interface OnCashReceiptsListener {
        void onCashReceiptsClick(View view, Object tag, String money, String remark, boolean goodsMoneyShow);
    }
}

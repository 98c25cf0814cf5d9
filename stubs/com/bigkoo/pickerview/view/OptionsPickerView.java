// Stand-in for the options-picker library's picker: a bottom dialog with a wheel of the items'
// texts, cancel and confirm; confirm reports the chosen index.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * A single NumberPicker column stands in for the library's linked wheels, so only the first index
 * means anything: confirm always passes 0 for the second and third columns.
 */
public class OptionsPickerView {

    private final OptionsPickerBuilder options;
    private final Dialog dialog;
    private final NumberPicker wheel;

    public OptionsPickerView(OptionsPickerBuilder options) {
        this.options = options;
        dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(options.backgroundColor);
        LinearLayout bar = new LinearLayout(options.context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = button("取消", options.cancelColor);
        Button confirm = button("确定", options.confirmColor);
        View space = new View(options.context);
        bar.addView(cancel);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm);
        root.addView(bar);
        wheel = new NumberPicker(options.context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        root.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (options.textSizeSp * options.lineSpacing * 5 * options.context.getResources().getDisplayMetrics().scaledDensity)));
        dialog.setContentView(root);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OptionsPickerView.this.options.listener.onOptionsSelect(wheel.getValue(), 0, 0, v);
            }
        });
    }

    private Button button(String text, int color) {
        Button button = new Button(options.context);
        button.setText(text);
        button.setTextColor(color);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    /** The rows: each item's picker text. */
    public void setPicker(List<? extends IPickerViewData> items) {
        String[] texts = new String[Math.max(1, items.size())];
        texts[0] = "";
        for (int i = 0; i < items.size(); i++) texts[i] = items.get(i).getPickerViewText();
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(Math.min(options.selectedIndex, texts.length - 1));
    }

    /** Shows the picker at the bottom of the screen. */
    public void show() {
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only the outside colour's alpha is used, as the window's dim amount (0x66 gives 102/255,
        // 0.4); its hue is dropped, while the library paints that colour itself.
        window.setDimAmount(((options.outsideColor >>> 24) & 0xFF) / 255f);
        dialog.show();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}

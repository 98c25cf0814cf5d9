// Stand-in for the options-picker library's builder: collects the picker's look and its listener,
// and builds the picker.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {

    public final Context context;
    public final OnOptionsSelectListener listener;
    public int textSizeSp = 18;
    public int selectedIndex;
    public int backgroundColor = Color.WHITE;
    public int cancelColor = Color.GRAY;
    public int confirmColor = Color.BLUE;
    public float lineSpacing = 1.6F;
    public int outsideColor = 0x66000000;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Text size of the rows, in sp. */
    public OptionsPickerBuilder setContentTextSize(int textSizeSp) {
        this.textSizeSp = textSizeSp;
        return this;
    }

    /** The row selected when the picker opens. */
    public OptionsPickerBuilder setSelectOptions(int index) {
        this.selectedIndex = index;
        return this;
    }

    /** Background colour of the picker. */
    public OptionsPickerBuilder setBgColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    /** Colour of the cancel button. */
    public OptionsPickerBuilder setCancelColor(int color) {
        this.cancelColor = color;
        return this;
    }

    /** Colour of the confirm button. */
    public OptionsPickerBuilder setSubmitColor(int color) {
        this.confirmColor = color;
        return this;
    }

    /** Line spacing between rows, a multiple of the text height. */
    public OptionsPickerBuilder setLineSpacingMultiplier(float multiplier) {
        this.lineSpacing = multiplier;
        return this;
    }

    /** Colour of the dimmed screen around the picker. */
    public OptionsPickerBuilder setOutSideColor(int color) {
        this.outsideColor = color;
        return this;
    }

    public OptionsPickerView build() {
        return new OptionsPickerView(this);
    }
}

// Stand-in for the options-picker library's builder (its short names kept): collects the picker's
// look and its listener, and builds the picker.
package com.b.a.b;

import android.content.Context;
import android.graphics.Color;

import com.b.a.d.d;
import com.b.a.f.b_2;

public class a_2 {

    public final Context context;
    public final d listener;
    public int textSizeSp = 18;
    public int selectedIndex;
    public int backgroundColor = Color.WHITE;
    public int cancelColor = Color.GRAY;
    public int confirmColor = Color.BLUE;
    public float lineSpacing = 1.6F;
    public int outsideColor = 0x66000000;

    public a_2(Context context, d listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Text size of the rows, in sp. */
    public a_2 e(int textSizeSp) {
        this.textSizeSp = textSizeSp;
        return this;
    }

    /** The row selected when the picker opens. */
    public a_2 f(int index) {
        this.selectedIndex = index;
        return this;
    }

    /** Background colour of the picker; -1 keeps white. */
    public a_2 d(int color) {
        if (color != -1) this.backgroundColor = color;
        return this;
    }

    /** Colour of the cancel button. */
    public a_2 b(int color) {
        this.cancelColor = color;
        return this;
    }

    /** Colour of the confirm button. */
    public a_2 a(int color) {
        this.confirmColor = color;
        return this;
    }

    /** Line spacing between rows, a multiple of the text height. */
    public a_2 a(float multiplier) {
        this.lineSpacing = multiplier;
        return this;
    }

    /** Colour of the dimmed screen around the picker. */
    public a_2 c(int color) {
        this.outsideColor = color;
        return this;
    }

    public b_2 a() {
        return new b_2(this);
    }
}

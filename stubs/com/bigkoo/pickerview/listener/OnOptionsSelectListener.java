// Stand-in for the options-picker library's selection listener: the indexes chosen in the picker's
// columns and the view that confirmed them.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}

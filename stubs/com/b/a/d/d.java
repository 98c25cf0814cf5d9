// Stand-in for the options-picker library's selection listener (its short names kept): the
// indexes chosen in the picker's columns and the view that confirmed them.
package com.b.a.d;

import android.view.View;

public interface d {
    void a(int options1, int options2, int options3, View v);
}

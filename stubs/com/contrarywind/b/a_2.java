// Stand-in for the options-picker library's item interface (its short names kept): the text a row
// shows.
package com.contrarywind.b;

public interface a_2 {
    String getPickerViewText();
}

// Stand-in for the options-picker library's item interface: the text a row shows.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}

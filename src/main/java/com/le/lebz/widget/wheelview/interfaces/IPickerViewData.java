/*
 * Supplies the text a picker wheel displays for one data item.
 */
package com.le.lebz.widget.wheelview.interfaces;

public interface IPickerViewData {

    String getPickerViewText();
}

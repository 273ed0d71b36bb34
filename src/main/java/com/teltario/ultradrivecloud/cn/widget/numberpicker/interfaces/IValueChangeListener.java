/*
 * Receives the old and new index, with the NumberPickerView subclass, not the base NumberPicker,
 * as the source.
 */
package com.teltario.ultradrivecloud.cn.widget.numberpicker.interfaces;

import com.teltario.ultradrivecloud.cn.widget.numberpicker.view.NumberPickerView;

/**
 * Told each time the user moves a NumberPickerView to another index.
 */
public interface IValueChangeListener {
    void onValueChange(NumberPickerView picker, int oldVal, int newVal);
}

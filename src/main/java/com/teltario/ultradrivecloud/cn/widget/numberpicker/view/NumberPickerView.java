/*
 * Adapts NumberPicker's change callback to IValueChangeListener. Listeners receive this view as
 * the picker; everything else is the platform NumberPicker's behaviour.
 */
package com.teltario.ultradrivecloud.cn.widget.numberpicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.teltario.ultradrivecloud.cn.widget.numberpicker.interfaces.IValueChangeListener;

/**
 * Wheel of displayed values whose value is the index of the shown item; setValue does not call
 * the listener, only the user's scrolling does.
 */
public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(IValueChangeListener listener) {
        // A null listener clears the callback. The cast gives the lambda its target type, which
        // routes the call to NumberPicker's own setter instead of this overload.
        setOnValueChangedListener(listener == null ? null
                : (OnValueChangeListener) (picker, oldVal, newVal) -> listener.onValueChange(this, oldVal, newVal));
    }
}

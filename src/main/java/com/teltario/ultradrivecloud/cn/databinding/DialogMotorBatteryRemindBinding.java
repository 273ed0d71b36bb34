/*
 * Declares the bindable shape of the R.layout.dialog_motor_battery_remind layout: public
 * references to its root RelativeLayout and seven TextViews, the @Bindable CustomDialogVariable it
 * displays, and static methods that inflate the layout or wrap a view already inflated from it. A
 * subclass implements setDialog and performs the view updates, while getDialog returns whatever
 * was last stored in mDialog.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.ultradrivecloud.cn.R;

@SuppressWarnings("unchecked")
public abstract class DialogMotorBatteryRemindBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.RelativeLayout root;
    @NonNull
    public final android.widget.TextView tvBattery;
    @NonNull
    public final android.widget.TextView tvBatteryRemind;
    @NonNull
    public final android.widget.TextView tvCar;
    @NonNull
    public final android.widget.TextView tvCarRemind;
    @NonNull
    public final android.widget.TextView tvMotor;
    @NonNull
    public final android.widget.TextView tvMotorRemind;
    @NonNull
    public final android.widget.TextView tvTitle;
    /**
     * This holds the last value passed to setDialog and is null until one is set.
     */
    @Bindable
    protected com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable mDialog;

    /**
     * _localFieldCount is the number of observable fields the subclass watches. The view
     * references are final and fixed for the binding's lifetime.
     */
    protected DialogMotorBatteryRemindBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.RelativeLayout root
        , android.widget.TextView tvBattery
        , android.widget.TextView tvBatteryRemind
        , android.widget.TextView tvCar
        , android.widget.TextView tvCarRemind
        , android.widget.TextView tvMotor
        , android.widget.TextView tvMotorRemind
        , android.widget.TextView tvTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.root = root;
        this.tvBattery = tvBattery;
        this.tvBatteryRemind = tvBatteryRemind;
        this.tvCar = tvCar;
        this.tvCarRemind = tvCarRemind;
        this.tvMotor = tvMotor;
        this.tvMotorRemind = tvMotorRemind;
        this.tvTitle = tvTitle;
    }

    /**
     * Implementations store the dialog, mark it dirty and request a rebind.
     */
    public abstract void setDialog(@Nullable com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable Dialog);
    @Nullable
    public com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable getDialog() {
        return mDialog;
    }

    @NonNull
    public static DialogMotorBatteryRemindBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default DataBindingComponent. With attachToRoot false, the caller adds
        // the returned root to a parent itself.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static DialogMotorBatteryRemindBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates the layout and returns the binding created for it with the given component.
        return ViewDataBinding.<DialogMotorBatteryRemindBinding>inflateInternal(inflater, R.layout.dialog_motor_battery_remind, root, attachToRoot, component);
    }
    @NonNull
    public static DialogMotorBatteryRemindBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static DialogMotorBatteryRemindBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates without a parent, so the root's layout parameters are not resolved against one.
        return ViewDataBinding.<DialogMotorBatteryRemindBinding>inflateInternal(inflater, R.layout.dialog_motor_battery_remind, null, false, component);
    }
    @NonNull
    public static DialogMotorBatteryRemindBinding bind(@NonNull View view) {
        // Wraps a view already inflated from this layout instead of inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static DialogMotorBatteryRemindBinding bind(@NonNull View view, @Nullable Object component) {
        return (DialogMotorBatteryRemindBinding)bind(component, view, R.layout.dialog_motor_battery_remind);
    }
}

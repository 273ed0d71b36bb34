/*
 * Declares the bindable shape of the R.layout.dialog_remind layout: the root RelativeLayout, an
 * ImageView, and the @Bindable CustomDialogVariable it shows, plus static methods that inflate the
 * layout or wrap a view already inflated from it. The subclass that implements setDialog holds the
 * binding logic.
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
public abstract class DialogRemindBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.ImageView ivRemind;
    @NonNull
    public final android.widget.RelativeLayout root;
    /**
     * This is the last dialog given to setDialog; getDialog returns it, and it is null before one
     * is set.
     */
    @Bindable
    protected com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable mDialog;

    /**
     * _localFieldCount is the number of observable fields the subclass watches.
     */
    protected DialogRemindBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView ivRemind
        , android.widget.RelativeLayout root
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivRemind = ivRemind;
        this.root = root;
    }

    public abstract void setDialog(@Nullable com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable Dialog);
    @Nullable
    public com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable getDialog() {
        return mDialog;
    }

    @NonNull
    public static DialogRemindBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static DialogRemindBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<DialogRemindBinding>inflateInternal(inflater, R.layout.dialog_remind, root, attachToRoot, component);
    }
    @NonNull
    public static DialogRemindBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static DialogRemindBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates without a parent, so the root's layout parameters are not resolved against one.
        return ViewDataBinding.<DialogRemindBinding>inflateInternal(inflater, R.layout.dialog_remind, null, false, component);
    }
    @NonNull
    public static DialogRemindBinding bind(@NonNull View view) {
        // Wraps a view already inflated from this layout instead of inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static DialogRemindBinding bind(@NonNull View view, @Nullable Object component) {
        return (DialogRemindBinding)bind(component, view, R.layout.dialog_remind);
    }
}

/*
 * Connects the forgotten-password layout to one click listener. The constructor fills a 10-slot
 * array from the inflated views, hands the nine typed views to the parent, and forces a first
 * bind. setViewClick raises bit 0 of mDirtyFlags and invalidateAll sets bit 1; executeBindings
 * takes the flags under the lock and attaches the listener to the four click targets.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvemex.mvp.BR;
import com.teltario.ultradrivecloud.cn.R;

/**
 * Sends the clicks of tv_get_otp, iv_pw, iv_pw_confirm and btn_next to viewClick.
 */
@SuppressWarnings("unchecked")
public class ActivityForgetPasswordBindingImpl extends ActivityForgetPasswordBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    /**
     * Root ScrollView from slot 0, kept only so its tag can be cleared.
     */
    @NonNull
    private final android.widget.ScrollView mboundView0;

    // bit 0: viewClick, bit 1: invalidate all
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Views with an id and no expression follow the bound ones (1-4) and the root (0).
        sViewsWithIds.put(R.id.et_email, 5);
        sViewsWithIds.put(R.id.et_code, 6);
        sViewsWithIds.put(R.id.et_pw, 7);
        sViewsWithIds.put(R.id.et_pw_confirm, 8);
        sViewsWithIds.put(R.id.tv_error, 9);
    }

    public ActivityForgetPasswordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: the root, four click targets (1-4) and five id-only views (5-9), which is 1 +
        // 4 + 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityForgetPasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the parent parameter order, so btnNext takes slot 4 while tvGetOtp, last in
        // that list, takes slot 1.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[4]
            , (android.widget.EditText) bindings[6]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[7]
            , (android.widget.EditText) bindings[8]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the locating tags on the bound views and the root. setRootTag then marks the root
        // with this binding.
        this.btnNext.setTag(null);
        this.ivPw.setTag(null);
        this.ivPwConfirm.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.tvGetOtp.setTag(null);
        setRootTag(root);
        // The first pass then runs even with no listener set, and writes null listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 alone passes the 0x3 test, so plain assignment is enough for a full
                // rebind.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewClick is handled; other ids return false. A value of the wrong type fails
        // the cast.
        if (BR.viewClick == variableId) {
            setViewClick((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewClick(@Nullable android.view.View.OnClickListener ViewClick) {
        // The listener is stored before the locked flag update, so a pass that sees bit 0 also
        // reads this listener.
        this.mViewClick = ViewClick;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells property callbacks registered on this binding that viewClick changed.
        notifyPropertyChanged(BR.viewClick);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is read, so no field change ever asks for a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing in one locked step lets a later setter raise its bit again for
            // its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener viewClick = mViewClick;

        // Example: setViewClick alone gives 0x1 and construction gives 0x2; either one attaches
        // the same listener to all four views.
        if ((dirtyFlags & 0x3L) != 0) {
            this.btnNext.setOnClickListener(viewClick);
            this.ivPw.setOnClickListener(viewClick);
            this.ivPwConfirm.setOnClickListener(viewClick);
            this.tvGetOtp.setOnClickListener(viewClick);
        }
    }
}

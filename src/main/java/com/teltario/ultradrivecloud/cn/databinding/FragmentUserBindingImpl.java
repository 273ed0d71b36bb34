/*
 * Concrete binding for fragment_user: it maps 11 slots, keeps viewClick applied to four views, and
 * tracks pending work in a two-bit dirty word guarded by this object's monitor. setViewClick sets
 * bit 0 and invalidateAll sets bit 1, and each requests a rebind. executeBindings clears the word
 * and, if either bit was set, sets the current listener on ivSetting, ivUser, tvLogout and tvName.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvemex.mvp.BR;
import com.teltario.ultradrivecloud.cn.R;

/**
 * Sets viewClick on the four clickable views (slots 1 to 4); the six views with ids only take
 * slots 5 to 10.
 */
public class FragmentUserBindingImpl extends FragmentUserBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the six views without a listener need id lookups; slots 1 to 4 are filled from the
        // binding tags of the four listener views.
        sViewsWithIds.put(R.id.iv_ble_update_red, 5);
        sViewsWithIds.put(R.id.iv_vip, 6);
        sViewsWithIds.put(R.id.tv_car_value, 7);
        sViewsWithIds.put(R.id.tv_model_type, 8);
        sViewsWithIds.put(R.id.tv_sn_value, 9);
        sViewsWithIds.put(R.id.tv_user_info, 10);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    // bit 0: viewClick, bit 1: invalidate all
    private long mDirtyFlags = -1L;

    public FragmentUserBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots: the root in 0, the listener views in 1 to 4, and the id-only views in 5 to 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentUserBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order: ivBleUpdateRed takes
        // bindings[5], ivSetting bindings[1], ivUser bindings[2], and so on.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            );
        // Runs after super has assigned the fields, and clears the tags mapBindings read to place
        // these views.
        this.ivSetting.setTag(null);
        this.ivUser.setTag(null);
        // Slot 0 is the root LinearLayout, kept only in this class.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvLogout.setTag(null);
        this.tvName.setTag(null);
        // Stores this binding on root under a keyed tag, so a later bind on the same view finds
        // it.
        setRootTag(root);
        // Sets bit 1, so the first pass installs the listener state on the four views even while
        // it is null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the -1L initial value with bit 1 alone, which the 0x3 mask in
                // executeBindings still matches.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True until executeBindings clears the word, including right after construction.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewClick is handled, and other ids return false with nothing changed. A value
        // that is not an OnClickListener throws ClassCastException, while null clears the four
        // listeners on the next pass.
        if (BR.viewClick == variableId) {
            setViewClick((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewClick(@Nullable android.view.View.OnClickListener ViewClick) {
        this.mViewClick = ViewClick;
        synchronized(this) {
            // OR keeps a pending bit 1; for example, a word of 0x2 becomes 0x3.
            mDirtyFlags |= 0x1L;
        }
        // Lets observers of the @Bindable property see the change.
        notifyPropertyChanged(BR.viewClick);
        // Schedules executeBindings instead of setting the listeners now.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so the method always returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot and clear happen together under the lock, so a racing setViewClick
            // either lands in this pass or sets a bit for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so all four views receive the same listener.
        android.view.View.OnClickListener viewClick = mViewClick;

        // For example, after construction the word is 0x2, and a setViewClick before the first
        // pass makes it 0x3; either way the mask matches once, and the four views get the latest
        // listener.
        if ((dirtyFlags & 0x3L) != 0) {
            this.ivSetting.setOnClickListener(viewClick);
            this.ivUser.setOnClickListener(viewClick);
            this.tvLogout.setOnClickListener(viewClick);
            this.tvName.setOnClickListener(viewClick);
        }
    }
}

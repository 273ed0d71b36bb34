/*
 * Maps the request form's views into the base class and keeps viewClick on the two clickable
 * views. Construction runs mapBindings over nine slots, casts the results into place, clears the
 * binding tags and marks everything dirty. After that, setViewClick and invalidateAll only set
 * bits in mDirtyFlags and schedule a pass, and executeBindings applies whatever is pending.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvemex.mvp.BR;
import com.teltario.ultradrivecloud.cn.R;

/**
 * Sends the clicks of tv_country and btn_send_requst to viewClick.
 */
@SuppressWarnings("unchecked")
public class ActivityVipRequestBindingImpl extends ActivityVipRequestBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    @NonNull
    private final android.widget.ScrollView mboundView0;

    // bit 0: viewClick, bit 1: invalidate all
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Views with an id and no expression follow the bound ones (1-2) and the root (0).
        sViewsWithIds.put(R.id.cet_first_name, 3);
        sViewsWithIds.put(R.id.cet_last_name, 4);
        sViewsWithIds.put(R.id.cet_address, 5);
        sViewsWithIds.put(R.id.cet_company, 6);
        sViewsWithIds.put(R.id.cet_phone_number, 7);
        sViewsWithIds.put(R.id.tv_error, 8);
    }

    public ActivityVipRequestBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityVipRequestBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor takes fields in alphabetical order, not slot order, so the slots
        // cross: cetAddress is slot 5 and cetFirstName slot 3.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[6]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[7]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[8]
            );
        // Only the root and the views bound by expression carry binding tags to clear.
        this.btnSendRequst.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.tvCountry.setTag(null);
        setRootTag(root);
        // Resets the flags from -1 to 0x2, so the first pass sets both listeners even if viewClick
        // is never set, leaving them null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Any other id returns false, so a caller setting variables generically can tell this
        // layout lacks that variable.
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
            mDirtyFlags |= 0x1L;
        }
        // Observers hear of the new value now, while the views still hold the old listener until
        // the scheduled pass.
        notifyPropertyChanged(BR.viewClick);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The switch is empty because no observable field is read, so no field change requests a
        // rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener viewClick = mViewClick;

        // Any listener change or full invalidate reapplies the current mViewClick, including null.
        if ((dirtyFlags & 0x3L) != 0) {
            this.btnSendRequst.setOnClickListener(viewClick);
            this.tvCountry.setOnClickListener(viewClick);
        }
    }
}

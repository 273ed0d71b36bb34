/*
 * Concrete binding for the take-photo sheet. The constructor lets mapBindings collect the root and
 * the four id'd views into a five-slot array, then passes the slots to the parent in its parameter
 * order. The layout has no variables or observables. The dirty flag is therefore only set and
 * cleared, and executeBindings has nothing to write into the views.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.ultradrivecloud.cn.R;

/**
 * The take-photo sheet binds no expressions: the root takes slot 0 and the four views with ids
 * take slots 1 to 4.
 */
public class LayoutTakePhotoBindingImpl extends LayoutTakePhotoBinding  {

    /**
     * Null because the layout includes no other layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slot 0 is the root. The slots here
        // must match the casts in the private constructor, or the wrong view lands in a field.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.v_bg, 1);
        sViewsWithIds.put(R.id.ll_take, 2);
        sViewsWithIds.put(R.id.ll_choose, 3);
        sViewsWithIds.put(R.id.txt_cancel, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    // bit 0: invalidate all
    private long mDirtyFlags = -1L;

    public LayoutTakePhotoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 5 is the root plus the four id'd views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private LayoutTakePhotoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields because nothing observable is bound. The parent's order is llChoose,
        // llTake, txtCancel, vBg, which is slots 3, 2, 4, 1.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root view's tag. setRootTag then records this binding on root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets bit 0 and requests a rebind, so the first pass runs even though it binds nothing.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is bit 0, the invalidate-all bit named on mDirtyFlags.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from invalidateAll until executeBindings resets the flags to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields exist, so every change is ignored and reported as not handled.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and cleared under the same lock invalidateAll uses, so a flag set
            // during a pass is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
}

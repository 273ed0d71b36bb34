/*
 * Concrete main-screen binding. The constructor maps the six views of activity_main into slots,
 * passes them to the parent and requests a first full bind. Setting viewClick marks bit 0,
 * notifies observers and asks for a rebind. executeBindings then clears the flags under lock and
 * gives the current listener to each tab. tabChangeListener is only stored and never starts a
 * pass.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.ultradrivecloud.cn.R;

/**
 * Hands viewClick to the four tabs; tabChangeListener is stored but reaches no view in activity_main.
 */
@SuppressWarnings("unchecked")
public class ActivityMainBindingImpl extends ActivityMainBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    // bit 0: viewClick, bit 1: invalidate all
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // contentVP takes part in no expression, so it is found by id and lands in the last slot,
        // 5.
        sViewsWithIds.put(R.id.contentVP, 5);
    }

    public ActivityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: 0 llytMain as root, 1 to 4 tabHome, tabInformation, tabSetting and tabUser by
        // binding tag, and 5 contentVP by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.teltario.ultradrivecloud.cn.widget.NoScrollViewPager) bindings[5]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.RadioButton) bindings[1]
            , (android.widget.RadioButton) bindings[2]
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.RadioButton) bindings[4]
            );
        // Clears the tags mapBindings used to find these views; contentVP was found by id and has
        // none to clear.
        this.llytMain.setTag(null);
        this.tabHome.setTag(null);
        this.tabInformation.setTag(null);
        this.tabSetting.setTag(null);
        this.tabUser.setTag(null);
        setRootTag(root);
        // Sets the full-bind bit so the tabs receive a listener, possibly null, on the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, since the full-bind bit already covers a pending
                // viewClick change.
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
        // Both ids come from com.calvemex.mvp.BR; an unknown id returns false, and a value of the
        // wrong type fails the cast.
        if (com.calvemex.mvp.BR.viewClick == variableId) {
            setViewClick((android.view.View.OnClickListener) variable);
        }
        else if (com.calvemex.mvp.BR.tabChangeListener == variableId) {
            setTabChangeListener((android.widget.RadioGroup.OnCheckedChangeListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewClick(@Nullable android.view.View.OnClickListener ViewClick) {
        this.mViewClick = ViewClick;
        synchronized(this) {
            // Guarded by the lock executeBindings holds while it reads and resets the flags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.calvemex.mvp.BR.viewClick);
        super.requestRebind();
    }
    /**
     * Sets no dirty bit and requests no rebind, because executeBindings never reads
     * mTabChangeListener.
     */
    public void setTabChangeListener(@Nullable android.widget.RadioGroup.OnCheckedChangeListener TabChangeListener) {
        this.mTabChangeListener = TabChangeListener;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Reset together with the read, so a viewClick set during the assignments below
            // triggers another pass.
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener viewClick = mViewClick;

        // Runs for either bit; the pager and the root get no listener.
        if ((dirtyFlags & 0x3L) != 0) {
            this.tabHome.setOnClickListener(viewClick);
            this.tabInformation.setOnClickListener(viewClick);
            this.tabSetting.setOnClickListener(viewClick);
            this.tabUser.setOnClickListener(viewClick);
        }
    }
}

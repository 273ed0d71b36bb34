/*
 * Concrete settings binding. The constructor maps sixteen views into slots, passes them to the
 * parent, records itself on the root and requests a first full bind. setViewClick stores the
 * listener, marks bit 0, notifies observers and asks for a rebind. executeBindings then takes and
 * clears the flags under the object's lock and puts the listener on every clickable view. The
 * version text, the two red-dot images and the switch are located only and are never touched by a
 * rebind.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvemex.mvp.BR;
import com.teltario.ultradrivecloud.cn.R;

/**
 * Sets viewClick on the eleven clickable views (slots 1 to 11); the four views with ids only take
 * slots 12 to 15.
 */
public class ActivitySettingBindingImpl extends ActivitySettingBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No layouts are included, so only the table of id-found views is needed.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_version, 12);
        sViewsWithIds.put(R.id.iv_red, 13);
        sViewsWithIds.put(R.id.iv_oad_red, 14);
        sViewsWithIds.put(R.id.switch_bluetooth_data, 15);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    // bit 0: viewClick, bit 1: invalidate all
    private long mDirtyFlags = -1L;

    public ActivitySettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills 16 slots: 0 the root LinearLayout, 1 to 11 from binding tags, 12 to 15
        // from the id table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private ActivitySettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Tag slots: 1 tvSetting, 2 tvUnregist, 3 tvUnitMetric, 4 tvUnitImperial, 5 rlytPrivacy, 6
        // rlytFeedback, 7 rlytVersion, 8 rlytLanguage, 9 rlytAppearance, 10 rlytOad, 11
        // rlytExportLog; the 0 means no observable field is watched.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[7]
            , (androidx.appcompat.widget.SwitchCompat) bindings[15]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[12]
            );
        // Clears the tags mapBindings read; the four id-found views never carried one and are left
        // out.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rlytAppearance.setTag(null);
        this.rlytExportLog.setTag(null);
        this.rlytFeedback.setTag(null);
        this.rlytLanguage.setTag(null);
        this.rlytOad.setTag(null);
        this.rlytPrivacy.setTag(null);
        this.rlytVersion.setTag(null);
        this.tvSetting.setTag(null);
        this.tvUnitImperial.setTag(null);
        this.tvUnitMetric.setTag(null);
        this.tvUnregist.setTag(null);
        // Stores this binding on the root so a later bind on the same root returns this instance.
        setRootTag(root);
        // Sets the full-bind bit so all eleven views get a listener, possibly null, on the first
        // pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags, since the full-bind bit alone makes the next pass apply
                // everything.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings, and after each setViewClick
            // until the next one.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An unknown id returns false, telling the caller this layout has no such variable; a
        // value of the wrong type fails the cast.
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
            // Guarded by the lock executeBindings holds while it reads and resets the flags, so
            // the bit is never lost.
            mDirtyFlags |= 0x1L;
        }
        // Observers of the binding hear of the change first; then executeBindings is scheduled.
        notifyPropertyChanged(BR.viewClick);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No cases because the parent was told of zero observable fields, so no field change ever
        // reaches a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset in one locked step; a setter running during the assignments below
            // marks a fresh bit and gets another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener viewClick = mViewClick;

        // 0x3 matches a viewClick change (0x1) or a full invalidate (0x2); with viewClick null,
        // every view's click listener is cleared.
        if ((dirtyFlags & 0x3L) != 0) {
            this.rlytAppearance.setOnClickListener(viewClick);
            this.rlytExportLog.setOnClickListener(viewClick);
            this.rlytFeedback.setOnClickListener(viewClick);
            this.rlytLanguage.setOnClickListener(viewClick);
            this.rlytOad.setOnClickListener(viewClick);
            this.rlytPrivacy.setOnClickListener(viewClick);
            this.rlytVersion.setOnClickListener(viewClick);
            this.tvSetting.setOnClickListener(viewClick);
            this.tvUnitImperial.setOnClickListener(viewClick);
            this.tvUnitMetric.setOnClickListener(viewClick);
            this.tvUnregist.setOnClickListener(viewClick);
        }
    }
}

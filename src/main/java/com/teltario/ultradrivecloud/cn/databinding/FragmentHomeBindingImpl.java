/*
 * Wires the dashboard fragment's layout: mapBindings collects 43 views, the private constructor
 * casts them into the base class's fields, and viewClick drives the only expressions. setViewClick
 * and invalidateAll set bits in mDirtyFlags and schedule a pass. executeBindings takes and clears
 * those bits under the lock and, when either bit is set, hands the current listener to the seven
 * clickable views. setTabChangeListener only records its value.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.ultradrivecloud.cn.R;

/**
 * Hands viewClick to the seven clickable views of the dashboard; every other id'd view is only
 * looked up. tabChangeListener is stored but reaches no view in fragment_home.
 */
@SuppressWarnings("unchecked")
public class FragmentHomeBindingImpl extends FragmentHomeBinding  {

    /**
     * Null because fragment_home includes no other binding layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    // bit 0: viewClick, bit 1: invalidate all
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        // Views with ids but no expressions take the slots after the bound views 0 to 7.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.gauge_view, 8);
        sViewsWithIds.put(R.id.iv_battery_status, 9);
        sViewsWithIds.put(R.id.iv_down, 10);
        sViewsWithIds.put(R.id.iv_footer, 11);
        sViewsWithIds.put(R.id.iv_icon2, 12);
        sViewsWithIds.put(R.id.iv_interlock, 13);
        sViewsWithIds.put(R.id.iv_power, 14);
        sViewsWithIds.put(R.id.iv_vehicle_status, 15);
        sViewsWithIds.put(R.id.iv_vol, 16);
        sViewsWithIds.put(R.id.llyt_battery, 17);
        sViewsWithIds.put(R.id.llyt_current, 18);
        sViewsWithIds.put(R.id.llyt_dev_change, 19);
        sViewsWithIds.put(R.id.llyt_empty_state, 20);
        sViewsWithIds.put(R.id.llyt_speed, 21);
        sViewsWithIds.put(R.id.llyt_vehicle, 22);
        sViewsWithIds.put(R.id.llyt_votage, 23);
        sViewsWithIds.put(R.id.rlyt_speed, 24);
        sViewsWithIds.put(R.id.tv_current, 25);
        sViewsWithIds.put(R.id.tv_dangwei, 26);
        sViewsWithIds.put(R.id.tv_interlock, 27);
        sViewsWithIds.put(R.id.tv_mechnical_power, 28);
        sViewsWithIds.put(R.id.tv_mechnical_power_unit, 29);
        sViewsWithIds.put(R.id.tv_model, 30);
        sViewsWithIds.put(R.id.tv_power, 31);
        sViewsWithIds.put(R.id.tv_power_after, 32);
        sViewsWithIds.put(R.id.tv_power_after_unit, 33);
        sViewsWithIds.put(R.id.tv_speed, 34);
        sViewsWithIds.put(R.id.tv_speed_unit, 35);
        sViewsWithIds.put(R.id.tv_throttle_position, 36);
        sViewsWithIds.put(R.id.tv_total, 37);
        sViewsWithIds.put(R.id.tv_total_unit, 38);
        sViewsWithIds.put(R.id.tv_trip, 39);
        sViewsWithIds.put(R.id.tv_trip_unit, 40);
        sViewsWithIds.put(R.id.tv_vehicle_status, 41);
        sViewsWithIds.put(R.id.tv_voltage, 42);
    }

    public FragmentHomeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 43 slots: the root at 0, the seven views with click expressions at 1 to 7, and
        // the 35 id-only views at 8 to 42.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 43, sIncludes, sViewsWithIds));
    }
    private FragmentHomeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order, so the seven
        // click-bound views in slots 1 to 7 are scattered among the id-only ones. Adding a view
        // means editing the casts, the slot table and the count together.
        super(bindingComponent, root, 0
            , (com.teltario.ultradrivecloud.cn.ui.GaugeView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.RelativeLayout) bindings[24]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[39]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[41]
            , (android.widget.TextView) bindings[42]
            );
        // The root and the seven click-bound views carried binding tags for mapBindings; clearing
        // them leaves the tags free for other use.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.ivIcon.setTag(null);
        this.tvDevName.setTag(null);
        this.ivUnbind.setTag(null);
        this.ivShare.setTag(null);
        this.tvBind.setTag(null);
        this.tvShareCode.setTag(null);
        this.tvVehicleMore.setTag(null);
        // Storing the binding on the root lets a later bind on the same view return this instance.
        setRootTag(root);
        // Marks everything dirty so the first pass sets the seven listeners, to null if viewClick
        // is never set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites instead of ORing, because 0x2 alone already forces the listener pass.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first pass, and again after any setViewClick;
            // tabChangeListener never sets a bit.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (com.calvemex.mvp.BR.viewClick == variableId) {
            setViewClick((android.view.View.OnClickListener) variable);
        }
        else if (com.calvemex.mvp.BR.tabChangeListener == variableId) {
            setTabChangeListener((android.widget.RadioGroup.OnCheckedChangeListener) variable);
        }
        else {
            // Unknown ids leave every field as it was and report false.
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewClick(@Nullable android.view.View.OnClickListener ViewClick) {
        this.mViewClick = ViewClick;
        synchronized(this) {
            // Example: with flags at 0 this sets 0x1, hasPendingBindings becomes true, and the
            // next pass sets all seven listeners and returns the flags to 0.
            mDirtyFlags |= 0x1L;
        }
        // Observers registered for viewClick hear of the change now, before the scheduled pass
        // reaches the views.
        notifyPropertyChanged(com.calvemex.mvp.BR.viewClick);
        super.requestRebind();
    }
    /**
     * Stores the listener without setting a dirty bit or scheduling a pass, so calling it alone
     * never triggers executeBindings.
     */
    public void setTabChangeListener(@Nullable android.widget.RadioGroup.OnCheckedChangeListener TabChangeListener) {
        this.mTabChangeListener = TabChangeListener;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is read, so a change to any field never requests a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Snapshotting and zeroing the flags under the lock lets a setter that runs during
            // this pass set a new bit and get its own pass.
            mDirtyFlags = 0;
        }
        // Read once, so all seven views receive the same listener even if the field changes
        // mid-pass.
        android.view.View.OnClickListener viewClick = mViewClick;

        // Either bit leads to the same seven calls, so a full invalidate has no separate path.
        if ((dirtyFlags & 0x3L) != 0) {
            // Every clickable view of the page reports to the same listener, which tells them
            // apart by id.
            this.ivIcon.setOnClickListener(viewClick);
            this.tvDevName.setOnClickListener(viewClick);
            this.ivUnbind.setOnClickListener(viewClick);
            this.ivShare.setOnClickListener(viewClick);
            this.tvBind.setOnClickListener(viewClick);
            this.tvShareCode.setOnClickListener(viewClick);
            this.tvVehicleMore.setOnClickListener(viewClick);
        }
    }
}

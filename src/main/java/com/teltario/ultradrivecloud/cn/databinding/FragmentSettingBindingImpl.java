/*
 * Concrete binding for fragment_setting: it fills the 59 view fields and keeps viewClick applied
 * to 33 of them. sViewsWithIds maps each id to a slot in the array that mapBindings returns. The
 * private constructor passes slots 1 to 59 to the superclass and keeps slot 0 as the root. A
 * two-bit dirty word, guarded by this object's monitor, records a new listener (bit 0) or a full
 * invalidation (bit 1). setViewClick and invalidateAll set these bits and request a rebind;
 * executeBindings clears the word and, if either bit was set, sets the listener on every clickable
 * view.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.ultradrivecloud.cn.R;

/**
 * Sets viewClick as the click listener of every view SettingFragment.onClick handles. Every other
 * view is only looked up by id.
 */
@SuppressWarnings("unchecked")
public class FragmentSettingBindingImpl extends FragmentSettingBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    // bit 0: viewClick, bit 1: invalidate all
    private long mDirtyFlags = -1L;

    static {
        // No included layouts, so there is no included-binding table.
        sIncludes = null;
        // Keys are R.id values and values are slots in the bindings array; slots run from 1 in
        // alphabetical id order, leaving 0 for the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btn_request, 1);
        sViewsWithIds.put(R.id.et_charge, 2);
        sViewsWithIds.put(R.id.et_discharge, 3);
        sViewsWithIds.put(R.id.et_forward, 4);
        sViewsWithIds.put(R.id.et_max_speed, 5);
        sViewsWithIds.put(R.id.et_rear_axle, 6);
        sViewsWithIds.put(R.id.et_reward, 7);
        sViewsWithIds.put(R.id.et_tire_diameter, 8);
        sViewsWithIds.put(R.id.et_torque, 9);
        sViewsWithIds.put(R.id.layout_advanced_settings, 10);
        sViewsWithIds.put(R.id.layout_general_settings, 11);
        sViewsWithIds.put(R.id.llyt_calibrate_options, 12);
        sViewsWithIds.put(R.id.llyt_forward, 13);
        sViewsWithIds.put(R.id.llyt_reward, 14);
        sViewsWithIds.put(R.id.sv_setting, 15);
        sViewsWithIds.put(R.id.tv_calibrate_off, 16);
        sViewsWithIds.put(R.id.tv_calibrate_on, 17);
        sViewsWithIds.put(R.id.tv_charge_error, 18);
        sViewsWithIds.put(R.id.tv_discharge_error, 19);
        sViewsWithIds.put(R.id.tv_driver_eco, 20);
        sViewsWithIds.put(R.id.tv_driver_normal, 21);
        sViewsWithIds.put(R.id.tv_driver_remind, 22);
        sViewsWithIds.put(R.id.tv_driver_sport, 23);
        sViewsWithIds.put(R.id.tv_em_break_no, 24);
        sViewsWithIds.put(R.id.tv_em_break_remind, 25);
        sViewsWithIds.put(R.id.tv_em_break_yes, 26);
        sViewsWithIds.put(R.id.tv_forward_error, 27);
        sViewsWithIds.put(R.id.tv_forward_remind, 28);
        sViewsWithIds.put(R.id.tv_forward_set, 29);
        sViewsWithIds.put(R.id.tv_forward_unit, 30);
        sViewsWithIds.put(R.id.tv_hill_descent_remind, 31);
        sViewsWithIds.put(R.id.tv_hill_off, 32);
        sViewsWithIds.put(R.id.tv_hill_on, 33);
        sViewsWithIds.put(R.id.tv_max_speed_error, 34);
        sViewsWithIds.put(R.id.tv_max_speed_unit, 35);
        sViewsWithIds.put(R.id.tv_motor_anticlockwise, 36);
        sViewsWithIds.put(R.id.tv_motor_clockwise, 37);
        sViewsWithIds.put(R.id.tv_motor_rotation_remind, 38);
        sViewsWithIds.put(R.id.tv_one_pedal_off, 39);
        sViewsWithIds.put(R.id.tv_one_pedal_on, 40);
        sViewsWithIds.put(R.id.tv_one_pedal_remind, 41);
        sViewsWithIds.put(R.id.tv_reapply, 42);
        sViewsWithIds.put(R.id.tv_rear_error, 43);
        sViewsWithIds.put(R.id.tv_regen_high, 44);
        sViewsWithIds.put(R.id.tv_regen_low, 45);
        sViewsWithIds.put(R.id.tv_regen_medium, 46);
        sViewsWithIds.put(R.id.tv_regeneration_remind, 47);
        sViewsWithIds.put(R.id.tv_reward_error, 48);
        sViewsWithIds.put(R.id.tv_reward_remind, 49);
        sViewsWithIds.put(R.id.tv_reward_set, 50);
        sViewsWithIds.put(R.id.tv_reward_unit, 51);
        sViewsWithIds.put(R.id.tv_save, 52);
        sViewsWithIds.put(R.id.tv_throttle, 53);
        sViewsWithIds.put(R.id.tv_throttle_switch, 54);
        sViewsWithIds.put(R.id.tv_throttle_voltage, 55);
        sViewsWithIds.put(R.id.tv_tire_error, 56);
        sViewsWithIds.put(R.id.tv_torque_error, 57);
        sViewsWithIds.put(R.id.tv_torque_remind, 58);
        // The highest slot is 59, so the array needs 60 entries.
        sViewsWithIds.put(R.id.tv_vehicle_type, 59);
    }

    public FragmentSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Walks the view tree once, then hands the filled array to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 60, sIncludes, sViewsWithIds));
    }
    private FragmentSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view's type in the inflated layout; a mismatch throws
        // ClassCastException during construction.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[6]
            , (android.widget.EditText) bindings[7]
            , (android.widget.EditText) bindings[8]
            , (android.widget.EditText) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.ScrollView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[39]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[41]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[45]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[47]
            , (android.widget.TextView) bindings[48]
            , (android.widget.TextView) bindings[49]
            , (android.widget.TextView) bindings[50]
            , (android.widget.TextView) bindings[51]
            , (android.widget.TextView) bindings[52]
            , (android.widget.TextView) bindings[53]
            , (android.widget.TextView) bindings[54]
            , (android.widget.TextView) bindings[55]
            , (android.widget.TextView) bindings[56]
            , (android.widget.TextView) bindings[57]
            , (android.widget.TextView) bindings[58]
            , (android.widget.TextView) bindings[59]
            );
        // Slot 0 is the root LinearLayout, kept only in this class; setTag(null) clears the tag
        // mapBindings used to find it.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on root under a keyed tag, separate from the plain tag cleared just
        // above.
        setRootTag(root);
        // Forces a first pass that sets the listener on all 33 views, even while viewClick is
        // still null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the -1L initial value with bit 1 alone, which executeBindings' 0x3 mask
                // still matches.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including bit 1 from construction; the result stays true until
            // executeBindings clears the word.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewClick is handled, and other ids return false with state untouched. A value
        // that is not an OnClickListener throws ClassCastException; null is accepted and clears
        // the listeners on the next pass.
        if (com.calvemex.mvp.BR.viewClick == variableId) {
            setViewClick((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewClick(@Nullable android.view.View.OnClickListener ViewClick) {
        // The field is written outside the lock; only the dirty bit below is set under it.
        this.mViewClick = ViewClick;
        synchronized(this) {
            // OR keeps bit 1 if an invalidation is still pending; for example, right after
            // construction the word is 0x2, and this makes it 0x3.
            mDirtyFlags |= 0x1L;
        }
        // Lets observers of the @Bindable property see the change.
        notifyPropertyChanged(com.calvemex.mvp.BR.viewClick);
        // Schedules executeBindings instead of applying the listener to the views now.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count is 0), so there is never a
        // change that needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot and clear happen together under the lock, so a setViewClick racing with
            // this pass either lands in the snapshot or sets a fresh bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so all 33 views receive the same listener even if the field changes during
        // the pass.
        android.view.View.OnClickListener viewClick = mViewClick;

        // The 0x3 mask covers bit 0 (new listener) and bit 1 (invalidate all). For example, 0x1 &
        // 0x3 = 1, so the views are updated; a word of 0 skips the block.
        if ((dirtyFlags & 0x3L) != 0) {
            // The EditTexts, the error texts, the layouts, the ScrollView, tvMaxSpeedUnit and the
            // three throttle views get no listener here.
            this.btnRequest.setOnClickListener(viewClick);
            this.tvCalibrateOff.setOnClickListener(viewClick);
            this.tvCalibrateOn.setOnClickListener(viewClick);
            this.tvDriverEco.setOnClickListener(viewClick);
            this.tvDriverNormal.setOnClickListener(viewClick);
            this.tvDriverRemind.setOnClickListener(viewClick);
            this.tvDriverSport.setOnClickListener(viewClick);
            this.tvEmBreakNo.setOnClickListener(viewClick);
            this.tvEmBreakRemind.setOnClickListener(viewClick);
            this.tvEmBreakYes.setOnClickListener(viewClick);
            this.tvForwardRemind.setOnClickListener(viewClick);
            this.tvForwardSet.setOnClickListener(viewClick);
            this.tvForwardUnit.setOnClickListener(viewClick);
            this.tvHillDescentRemind.setOnClickListener(viewClick);
            this.tvHillOff.setOnClickListener(viewClick);
            this.tvHillOn.setOnClickListener(viewClick);
            this.tvMotorAnticlockwise.setOnClickListener(viewClick);
            this.tvMotorClockwise.setOnClickListener(viewClick);
            this.tvMotorRotationRemind.setOnClickListener(viewClick);
            this.tvOnePedalOff.setOnClickListener(viewClick);
            this.tvOnePedalOn.setOnClickListener(viewClick);
            this.tvOnePedalRemind.setOnClickListener(viewClick);
            this.tvReapply.setOnClickListener(viewClick);
            this.tvRegenHigh.setOnClickListener(viewClick);
            this.tvRegenLow.setOnClickListener(viewClick);
            this.tvRegenMedium.setOnClickListener(viewClick);
            this.tvRegenerationRemind.setOnClickListener(viewClick);
            this.tvRewardRemind.setOnClickListener(viewClick);
            this.tvRewardSet.setOnClickListener(viewClick);
            this.tvRewardUnit.setOnClickListener(viewClick);
            this.tvSave.setOnClickListener(viewClick);
            this.tvTorqueRemind.setOnClickListener(viewClick);
            this.tvVehicleType.setOnClickListener(viewClick);
        }
    }
}

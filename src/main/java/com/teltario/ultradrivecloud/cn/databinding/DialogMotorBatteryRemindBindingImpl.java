/*
 * Fills three reminder TextViews of the motor/battery dialog from dialog.message, message2 and
 * message3. setDialog, or a change in one of those observable fields, sets a bit in mDirtyFlags
 * and requests a rebind. executeBindings then takes the bits, re-reads and re-registers only the
 * affected fields, and writes their text. The constructor maps the layout into eight slots, passes
 * them to the superclass and invalidates everything, so the first pass runs in full.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvemex.mvp.BR;
import com.teltario.ultradrivecloud.cn.R;

@SuppressWarnings("unchecked")
public class DialogMotorBatteryRemindBindingImpl extends DialogMotorBatteryRemindBinding  {

    /**
     * There are no included sub-layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * tvTitle, tvMotor, tvBattery and tvCar have ids but no bound expression, so they take slots
     * 4-7 and never receive bound values.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    // bits 0-2: message fields of the dialog, bit 3: dialog variable, bit 4: invalidate all
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_title, 4);
        sViewsWithIds.put(R.id.tv_motor, 5);
        sViewsWithIds.put(R.id.tv_battery, 6);
        sViewsWithIds.put(R.id.tv_car, 7);
    }

    public DialogMotorBatteryRemindBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots are mapped: root in 0, tvMotorRemind, tvBatteryRemind and tvCarRemind in
        // 1-3, and the id-only views in 4-7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private DialogMotorBatteryRemindBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The binding watches 3 fields, one per localFieldId 0-2. The views are passed in the
        // superclass's parameter order, not slot order.
        super(bindingComponent, root, 3
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            );
        // Mapping has already read the tags, so they are cleared from the bound views.
        this.root.setTag(null);
        this.tvBatteryRemind.setTag(null);
        this.tvCarRemind.setTag(null);
        this.tvMotorRemind.setTag(null);
        setRootTag(root);
        // The binding starts fully dirty, so the first pass writes all three texts even without a
        // dialog.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is in every mask below (0x19, 0x1a, 0x1c), so all three messages are
                // re-read.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the initial -1, means a rebind is pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // An unknown variable id returns false and changes nothing.
        boolean variableSet = true;
        // 1 is the variable id of "dialog"
        if (BR.dialog == variableId) {
            setDialog((com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setDialog(@Nullable com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable Dialog) {
        this.mDialog = Dialog;
        synchronized(this) {
            // 0x8 is also in every mask, so a new dialog re-reads all three fields and moves their
            // listeners.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.dialog);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot n sets bit 1<<n: message sets 0x1, message2 sets 0x2 and message3 sets 0x4.
        switch (localFieldId) {
            case 0 :
                return onChangeDialogMessage((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeDialogMessage2((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeDialogMessage3((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDialogMessage(androidx.databinding.ObservableField<java.lang.String> DialogMessage, int fieldId) {
        // Only a whole-value change (BR._all) marks the bit; any other property id returns false
        // and requests no rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDialogMessage2(androidx.databinding.ObservableField<java.lang.String> DialogMessage2, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDialogMessage3(androidx.databinding.ObservableField<java.lang.String> DialogMessage3, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are taken and cleared under the lock, so a change that arrives during the
            // pass sets fresh bits for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dialogMessage2Get = null;
        java.lang.String dialogMessageGet = null;
        androidx.databinding.ObservableField<java.lang.String> dialogMessage = null;
        com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable dialog = mDialog;
        java.lang.String dialogMessage3Get = null;
        androidx.databinding.ObservableField<java.lang.String> dialogMessage2 = null;
        androidx.databinding.ObservableField<java.lang.String> dialogMessage3 = null;

        // 0x1f covers bits 0-4; with none set, nothing is read.
        if ((dirtyFlags & 0x1fL) != 0) {

                // 0x19 is the message bit 0x1 plus the dialog bit 0x8 plus the invalidate bit
                // 0x10. If only message2 changes, the bits are 0x2, which matches 0x1a alone, so
                // tvMotorRemind and tvCarRemind are left alone.
                if ((dirtyFlags & 0x19L) != 0) {
                        if (dialog != null) {
                            // read dialog.message
                            dialogMessage = dialog.message;
                        }
                        // This runs even when the field is null, so slot 0's listener follows the
                        // current dialog's field or is dropped.
                        updateRegistration(0, dialogMessage);

                        if (dialogMessage  != null) {
                            // read dialog.message.get()
                            dialogMessageGet = dialogMessage.get();
                        }
                }
                if ((dirtyFlags & 0x1aL) != 0) {
                        if (dialog != null) {
                            // read dialog.message2
                            dialogMessage2 = dialog.message2;
                        }
                        updateRegistration(1, dialogMessage2);

                        if (dialogMessage2  != null) {
                            // read dialog.message2.get()
                            dialogMessage2Get = dialogMessage2.get();
                        }
                }
                if ((dirtyFlags & 0x1cL) != 0) {
                        if (dialog != null) {
                            // read dialog.message3
                            dialogMessage3 = dialog.message3;
                        }
                        updateRegistration(2, dialogMessage3);

                        if (dialogMessage3  != null) {
                            // read dialog.message3.get()
                            dialogMessage3Get = dialogMessage3.get();
                        }
                }
        }
        // message2 goes to tvBatteryRemind, message3 to tvCarRemind and message to tvMotorRemind.
        // A null dialog or field clears that text.
        if ((dirtyFlags & 0x1aL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvBatteryRemind, dialogMessage2Get);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvCarRemind, dialogMessage3Get);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvMotorRemind, dialogMessageGet);
        }
    }
}

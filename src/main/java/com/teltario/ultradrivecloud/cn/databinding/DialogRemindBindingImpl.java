/*
 * Shows dialog.message in the reminder dialog's single bound TextView. setDialog, or a change to
 * that observable field, sets a dirty bit and requests a rebind. executeBindings takes and clears
 * the bits, keeps a listener on the field in slot 0 and writes its text. The ImageView only has an
 * id and is never bound.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvemex.mvp.BR;
import com.teltario.ultradrivecloud.cn.R;

@SuppressWarnings("unchecked")
public class DialogRemindBindingImpl extends DialogRemindBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    /**
     * Slot 1 is the TextView that displays dialog.message.
     */
    @NonNull
    private final android.widget.TextView mboundView1;

    // bit 0: dialog.message, bit 1: dialog variable, bit 2: invalidate all
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // iv_remind has an id but no bound expression, so it takes slot 2.
        sViewsWithIds.put(R.id.iv_remind, 2);
    }

    public DialogRemindBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots are mapped: root in 0, the message TextView in 1 and the ImageView in 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private DialogRemindBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The binding watches one field, message, in localFieldId 0.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[2]
            , (android.widget.RelativeLayout) bindings[0]
            );
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the invalidate bit, and mask 0x7 in executeBindings includes it.
                mDirtyFlags = 0x4L;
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
            // setDialog sets 0x2, and 0x2 & 0x7 is nonzero, so the next pass re-reads message from
            // the new dialog.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.dialog);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDialogMessage((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDialogMessage(androidx.databinding.ObservableField<java.lang.String> DialogMessage, int fieldId) {
        // Only a whole-value change (BR._all) marks bit 0x1; any other property id returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are taken and cleared under the lock, so a change during the pass triggers
            // another one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dialogMessageGet = null;
        androidx.databinding.ObservableField<java.lang.String> dialogMessage = null;
        com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable dialog = mDialog;

        // Mask 0x7 covers the message, dialog and invalidate bits, so any of them causes the field
        // to be re-read.
        if ((dirtyFlags & 0x7L) != 0) {

                if (dialog != null) {
                    // read dialog.message
                    dialogMessage = dialog.message;
                }
                // This runs even when the field is null, so the listener follows the current
                // dialog or is dropped.
                updateRegistration(0, dialogMessage);

                if (dialogMessage  != null) {
                    // read dialog.message.get()
                    dialogMessageGet = dialogMessage.get();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // A null dialog or field leaves dialogMessageGet null, which clears the text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, dialogMessageGet);
        }
    }
}

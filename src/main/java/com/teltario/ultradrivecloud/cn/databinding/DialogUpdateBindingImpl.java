/*
 * Binds the update dialog layout to a CustomDialogVariable, writing its title, message, cancel
 * text, cancel listener, confirm text and confirm listener into four views. It also uses
 * isOneButton to show or hide the cancel view. Every change is recorded as a bit in mDirtyFlags
 * under this object's lock: setDialog and the field callbacks set bits and request a rebind.
 * executeBindings later takes and clears all bits in one step and re-reads only the fields whose
 * bits are set. Bit 0x80 (dialog replaced) and bit 0x100 (invalidate all) sit in every mask, so
 * either one refreshes every view.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.calvemex.mvp.BR;
import com.teltario.ultradrivecloud.cn.R;

public class DialogUpdateBindingImpl extends DialogUpdateBinding {

    /**
     * Null because this layout has no included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Gives slots 5 and 6 to the root RelativeLayout and the bottom LinearLayout, which have
        // ids but no expressions; mapBindings fills slots 0 to 4 from the views that carry binding
        // expressions.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.root, 5);
        sViewsWithIds.put(R.id.bottom_ll, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Cancel view: it receives cancelText, cancelClick and a visibility derived from isOneButton.
     */
    @NonNull
    private final android.widget.TextView mboundView3;
    /**
     * Confirm button: it receives confirmText and confirmClick.
     */
    @NonNull
    private final android.widget.Button mboundView4;

    public DialogUpdateBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the size of the bindings array, slots 0 to 6, that mapBindings fills from the view
        // tree.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private DialogUpdateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // This 7 is the local field count, which must match the seven observable fields registered
        // as ids 0 to 6 in executeBindings and dispatched in onFieldChange.
        super(bindingComponent, root, 7
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The tags only served to locate the views during mapping, so they are cleared once the
        // views are captured.
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.Button) bindings[4];
        this.mboundView4.setTag(null);
        this.titleTv.setTag(null);
        this.tvMsg.setTag(null);
        // Stores this binding on the root view so that it can be found again from that view later.
        setRootTag(root);
        // Makes the first pass read every field even when no dialog is set; with dialog null, the
        // texts and listeners are set to null and the cancel view becomes VISIBLE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x100 alone already passes every mask check in
                // executeBindings.
                mDirtyFlags = 0x100L;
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
        // Only BR.dialog is accepted; any other id returns false and changes nothing, which tells
        // the caller this layout does not declare that variable.
        boolean variableSet = true;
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
            // Because 0x80 is in every mask, replacing the dialog re-reads all seven fields and
            // moves each registration from the old dialog's observables to the new one's.
            mDirtyFlags |= 0x80L;
        }
        // Tells listeners of this binding that its dialog property changed, then schedules the
        // view update.
        notifyPropertyChanged(BR.dialog);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings; each case sets
        // only that field's bit, so the next pass refreshes only the views that depend on it.
        switch (localFieldId) {
            case 0 :
                return onChangeDialogMessage((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeDialogConfirmText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeDialogCancelClick((androidx.databinding.ObservableField<android.view.View.OnClickListener>) object, fieldId);
            case 3 :
                return onChangeDialogCancelText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeDialogConfirmClick((androidx.databinding.ObservableField<android.view.View.OnClickListener>) object, fieldId);
            case 5 :
                return onChangeDialogTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeDialogIsOneButton((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        // An unknown id reports no change, so the base class does not request a rebind.
        return false;
    }
    private boolean onChangeDialogMessage(androidx.databinding.ObservableField<java.lang.String> DialogMessage, int fieldId) {
        // These observables notify with BR._all when their value is set, so any new value sets the
        // bit; other field ids are ignored and return false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDialogConfirmText(androidx.databinding.ObservableField<java.lang.String> DialogConfirmText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDialogCancelClick(androidx.databinding.ObservableField<android.view.View.OnClickListener> DialogCancelClick, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDialogCancelText(androidx.databinding.ObservableField<java.lang.String> DialogCancelText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDialogConfirmClick(androidx.databinding.ObservableField<android.view.View.OnClickListener> DialogConfirmClick, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDialogTitle(androidx.databinding.ObservableField<java.lang.String> DialogTitle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDialogIsOneButton(androidx.databinding.ObservableBoolean DialogIsOneButton, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared together under the lock, so a change that arrives
            // while the views are being written sets fresh bits for another pass instead of being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each local starts as null, false or 0, so a null dialog or a null observable clears the
        // matching view instead of leaving the old value in it.
        java.lang.String dialogTitleGet = null;
        java.lang.String dialogConfirmTextGet = null;
        android.view.View.OnClickListener dialogCancelClickGet = null;
        int dialogIsOneButtonDialogIsOneButtonGetDialogIsOneButtonGetBooleanGetViewGONEViewVISIBLE = 0;
        com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable dialog = mDialog;
        boolean androidxDatabindingViewDataBindingSafeUnboxDialogIsOneButtonGet = false;
        java.lang.String dialogMessageGet = null;
        android.view.View.OnClickListener dialogConfirmClickGet = null;
        androidx.databinding.ObservableField<java.lang.String> dialogConfirmText = null;
        androidx.databinding.ObservableField<java.lang.String> dialogTitle = null;
        androidx.databinding.ObservableBoolean dialogIsOneButton = null;
        java.lang.String dialogCancelTextGet = null;
        androidx.databinding.ObservableField<java.lang.String> dialogCancelText = null;
        androidx.databinding.ObservableField<java.lang.String> dialogMessage = null;
        androidx.databinding.ObservableField<android.view.View.OnClickListener> dialogConfirmClick = null;
        androidx.databinding.ObservableField<android.view.View.OnClickListener> dialogCancelClick = null;

        // 0x1ff covers bits 0 to 8: the seven field bits, the dialog bit and the invalidate bit.
        if ((dirtyFlags & 0x1ffL) != 0) {


            // 0x181 is the message bit 0x1 plus dialog 0x80 plus invalidate 0x100; each block
            // below follows this pattern with its own field bit.
            if (((dirtyFlags & 0x181L) != 0)) {
                    if (dialog != null) {
                        // read Dialog.message
                        dialogMessage = dialog.message;
                    }
                    // Runs even when dialogMessage is null, so a registration left from a previous
                    // dialog is dropped rather than kept alive.
                    updateRegistration(0, dialogMessage);


                    if (dialogMessage != null) {
                        // read Dialog.message.get()
                        dialogMessageGet = dialogMessage.get();
                    }
            }
            if (((dirtyFlags & 0x182L) != 0)) {
                    if (dialog != null) {
                        // read Dialog.confirmText
                        dialogConfirmText = dialog.confirmText;
                    }
                    updateRegistration(1, dialogConfirmText);


                    if (dialogConfirmText != null) {
                        // read Dialog.confirmText.get()
                        dialogConfirmTextGet = dialogConfirmText.get();
                    }
            }
            if (((dirtyFlags & 0x184L) != 0)) {

                    if (dialog != null) {
                        // read Dialog.cancelClick
                        dialogCancelClick = dialog.cancelClick;
                    }
                    updateRegistration(2, dialogCancelClick);


                    if (dialogCancelClick != null) {
                        // read Dialog.cancelClick.get()
                        dialogCancelClickGet = dialogCancelClick.get();
                    }
            }
            if (((dirtyFlags & 0x188L) != 0)) {
                    if (dialog != null) {
                        // read Dialog.cancelText
                        dialogCancelText = dialog.cancelText;
                    }
                    updateRegistration(3, dialogCancelText);


                    if (dialogCancelText != null) {
                        // read Dialog.cancelText.get()
                        dialogCancelTextGet = dialogCancelText.get();
                    }
            }
            if (((dirtyFlags & 0x190L) != 0)) {
                    if (dialog != null) {
                        // read Dialog.confirmClick
                        dialogConfirmClick = dialog.confirmClick;
                    }
                    updateRegistration(4, dialogConfirmClick);


                    if (dialogConfirmClick != null) {
                        // read Dialog.confirmClick.get()
                        dialogConfirmClickGet = dialogConfirmClick.get();
                    }
            }
            if (((dirtyFlags & 0x1a0L) != 0)) {
                    if (dialog != null) {
                        // read Dialog.title
                        dialogTitle = dialog.title;
                    }
                    updateRegistration(5, dialogTitle);


                    if (dialogTitle != null) {
                        // read Dialog.title.get()
                        dialogTitleGet = dialogTitle.get();
                    }
            }
            if (((dirtyFlags & 0x1c0L) != 0)) {

                    if (dialog != null) {
                        // read Dialog.isOneButton
                        dialogIsOneButton = dialog.isOneButton;
                    }
                    // Re-registering slot 6 means a later set on isOneButton reaches
                    // onChangeDialogIsOneButton and sets 0x40.
                    updateRegistration(6, dialogIsOneButton);


                    // If the dialog or its isOneButton is null, the boolean stays false and the
                    // cancel view ends up VISIBLE.
                    if (dialogIsOneButton != null) {
                        // read Dialog.isOneButton.get()
                        androidxDatabindingViewDataBindingSafeUnboxDialogIsOneButtonGet = dialogIsOneButton.get();
                    }
                // 0x400 or 0x200 records which branch was taken; these bits are set only on the
                // local copy and nothing later in this method reads them.
                if((dirtyFlags & 0x1c0L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxDialogIsOneButtonGet) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }


                    // read DialogIsOneButton.get()?(View.GONE):(View.VISIBLE)
                    dialogIsOneButtonDialogIsOneButtonGetDialogIsOneButtonGetBooleanGetViewGONEViewVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxDialogIsOneButtonGet) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
        }
        // Each write uses the same mask as its read, so a view changes only when its field, the
        // dialog or invalidate-all is dirty; for example, a change to cancelText alone (0x8)
        // passes 0x188 and updates just mboundView3's text.
        if ((dirtyFlags & 0x184L) != 0) {

            this.mboundView3.setOnClickListener(dialogCancelClickGet);
        }
        if ((dirtyFlags & 0x188L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, dialogCancelTextGet);
        }
        // isOneButton true gives View.GONE, which hides the cancel view and leaves only the
        // confirm button; false gives View.VISIBLE.
        if ((dirtyFlags & 0x1c0L) != 0) {

            this.mboundView3.setVisibility(dialogIsOneButtonDialogIsOneButtonGetDialogIsOneButtonGetBooleanGetViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x190L) != 0) {

            // A null listener, from a missing dialog or an empty confirmClick, replaces any
            // listener set on an earlier pass.
            this.mboundView4.setOnClickListener(dialogConfirmClickGet);
        }
        if ((dirtyFlags & 0x182L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, dialogConfirmTextGet);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleTv, dialogTitleGet);
        }
        // The message goes to tvMsg only under mask 0x181, so a title change alone (0x20) leaves
        // it untouched.
        if ((dirtyFlags & 0x181L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvMsg, dialogMessageGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): dialog.message
        flag 1 (0x2L): dialog.confirmText
        flag 2 (0x4L): dialog.cancelClick
        flag 3 (0x8L): dialog.cancelText
        flag 4 (0x10L): dialog.confirmClick
        flag 5 (0x20L): dialog.title
        flag 6 (0x40L): dialog.isOneButton
        flag 7 (0x80L): dialog
        flag 8 (0x100L): invalidate all
        flag 9 (0x200L): dialog.isOneButton.get() is false (View.VISIBLE)
        flag 10 (0x400L): dialog.isOneButton.get() is true (View.GONE)
    flag mapping end*/
}

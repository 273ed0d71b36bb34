/*
 * Binds a CustomDialogVariable's seven observable fields to a dialog layout: confirm text and
 * click listener on one TextView, cancel text, click listener and visibility on a second, message
 * text on a third, and title text plus the visibilities of titleTv and titleIv. Calling setDialog,
 * or changing any watched field, sets bits in mDirtyFlags and requests a rebind. executeBindings
 * later takes those bits, re-reads only the affected fields, re-registers listeners on them and
 * writes the values to the views. The constructor ends by invalidating everything, so the first
 * pass fills every view even with no dialog set.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvemex.mvp.BR;
import com.teltario.ultradrivecloud.cn.R;

/**
 * The superclass receives, in its constructor's parameter order, the six views it exposes by
 * field; this class adds the three expression-bound TextViews and the dirty-bit logic.
 */
@SuppressWarnings("unchecked")
public class DialogCustomBindingImpl extends DialogCustomBinding  {

    /**
     * There are no included sub-layouts, so mapBindings has nothing to nest.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views that have an id but no bound expression are mapped to binding slots 6-8. Slots 0-5
     * hold the root and the views that carry bound expressions.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    /**
     * Slot 1 shows dialog.confirmText and carries dialog.confirmClick; the superclass has no
     * public field for it.
     */
    @NonNull
    private final android.widget.TextView mboundView1;
    /**
     * Slot 2 is fed by cancelText, cancelClick and isOneButton, which hides it when true.
     */
    @NonNull
    private final android.widget.TextView mboundView2;
    /**
     * Slot 5 shows dialog.message.
     */
    @NonNull
    private final android.widget.TextView mboundView5;

    // bits 0-6: observable fields of the dialog, bit 7: dialog variable, bit 8: invalidate all
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.bottom_ll, 6);
        sViewsWithIds.put(R.id.line, 7);
        sViewsWithIds.put(R.id.title_barrier, 8);
    }

    public DialogCustomBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots, numbered 0-8, are mapped: the root, five expression-bound views and the
        // three id-only views listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private DialogCustomBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 7 is the number of observable fields this binding can watch, one for each
        // localFieldId 0-6 used by updateRegistration and onFieldChange. The views are passed in
        // the superclass's parameter order, not in slot order.
        super(bindingComponent, root, 7
            , (android.widget.LinearLayout) bindings[6]
            , (android.view.View) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.Barrier) bindings[8]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView1 = (android.widget.TextView) bindings[1];
        // Mapping has already read the tags, so they are cleared from this view and from each
        // bound view below.
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.root.setTag(null);
        this.titleIv.setTag(null);
        this.titleTv.setTag(null);
        // Storing this binding on the root lets DataBindingUtil find it from that view later.
        setRootTag(root);
        // The binding starts fully dirty, so the first executeBindings writes every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs. The single bit 0x100 is enough because every mask
                // tested in executeBindings includes it, so all seven fields are re-read.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the initial -1, means work is pending. There are no child
            // bindings to consult.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // An unknown variable id returns false and leaves the binding untouched.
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
            // Bit 0x80 is part of every field mask, 0x181 through 0x1c0. A new dialog, or null,
            // therefore makes the next pass re-read and re-register all seven fields.
            mDirtyFlags |= 0x80L;
        }
        // Observers of this binding are told the dialog property changed, and then the rebind that
        // applies the dirty bits is scheduled.
        notifyPropertyChanged(BR.dialog);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings, and slot n sets
        // bit 1<<n. For example, slot 3 (message) sets 0x8.
        switch (localFieldId) {
            case 0 :
                return onChangeDialogConfirmText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeDialogConfirmClick((androidx.databinding.ObservableField<android.view.View.OnClickListener>) object, fieldId);
            case 2 :
                return onChangeDialogIsOneButton((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeDialogMessage((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeDialogCancelClick((androidx.databinding.ObservableField<android.view.View.OnClickListener>) object, fieldId);
            case 5 :
                return onChangeDialogCancelText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeDialogTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDialogConfirmText(androidx.databinding.ObservableField<java.lang.String> DialogConfirmText, int fieldId) {
        // Only a whole-value change (BR._all, the id a plain ObservableField.set reports) marks
        // the bit. Any other property id returns false, so no rebind is requested.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * This follows the same rule as above, with bit 0x2 selecting the confirm listener.
     */
    private boolean onChangeDialogConfirmClick(androidx.databinding.ObservableField<android.view.View.OnClickListener> DialogConfirmClick, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 drives only the cancel view's visibility.
     */
    private boolean onChangeDialogIsOneButton(androidx.databinding.ObservableBoolean DialogIsOneButton, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDialogMessage(androidx.databinding.ObservableField<java.lang.String> DialogMessage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDialogCancelClick(androidx.databinding.ObservableField<android.view.View.OnClickListener> DialogCancelClick, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDialogCancelText(androidx.databinding.ObservableField<java.lang.String> DialogCancelText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 drives the title text and the visibilities of both titleTv and titleIv.
     */
    private boolean onChangeDialogTitle(androidx.databinding.ObservableField<java.lang.String> DialogTitle, int fieldId) {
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
        // The bits are taken and cleared under the lock. A field change arriving mid-pass sets
        // fresh bits and gets its own rebind instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dialogConfirmTextGet = null;
        java.lang.String dialogMessageGet = null;
        android.view.View.OnClickListener dialogConfirmClickGet = null;
        int dialogIsOneButtonViewGONEViewVISIBLE = 0;
        int dialogTitleViewVISIBLEViewGONE = 0;
        int dialogTitleIsEmptyViewGONEViewVISIBLE = 0;
        androidx.databinding.ObservableField<java.lang.String> dialogConfirmText = null;
        android.view.View.OnClickListener dialogCancelClickGet = null;
        boolean isOneButton = false;
        androidx.databinding.ObservableField<android.view.View.OnClickListener> dialogConfirmClick = null;
        androidx.databinding.ObservableField<java.lang.String> dialogCancelText = null;
        com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable dialog = mDialog;
        java.lang.String dialogCancelTextGet = null;
        androidx.databinding.ObservableField<android.view.View.OnClickListener> dialogCancelClick = null;
        androidx.databinding.ObservableBoolean dialogIsOneButton = null;
        androidx.databinding.ObservableField<java.lang.String> dialogMessage = null;
        java.lang.String dialogTitleGet = null;
        boolean dialogTitleIsEmpty = false;
        androidx.databinding.ObservableField<java.lang.String> dialogTitle = null;

        // 0x1ff covers bits 0-8; with none of them set, nothing is read here.
        if ((dirtyFlags & 0x1ffL) != 0) {

                // Each block combines its own field bit with the dialog bit 0x80 and the
                // invalidate bit 0x100. For example, 0x181 re-reads confirmText when bit 0x1
                // (field changed), 0x80 (new dialog) or 0x100 (invalidateAll) is set.
                if ((dirtyFlags & 0x181L) != 0) {
                        if (dialog != null) {
                            // read dialog.confirmText
                            dialogConfirmText = dialog.confirmText;
                        }
                        // This runs even when the field is null, so slot 0's listener follows the
                        // current dialog's field, or is dropped when there is none.
                        updateRegistration(0, dialogConfirmText);

                        // A null dialog or field leaves the text null, which blanks mboundView1.
                        if (dialogConfirmText  != null) {
                            // read dialog.confirmText.get()
                            dialogConfirmTextGet = dialogConfirmText.get();
                        }
                }
                if ((dirtyFlags & 0x182L) != 0) {
                        if (dialog != null) {
                            // read dialog.confirmClick
                            dialogConfirmClick = dialog.confirmClick;
                        }
                        updateRegistration(1, dialogConfirmClick);

                        if (dialogConfirmClick  != null) {
                            // read dialog.confirmClick.get()
                            dialogConfirmClickGet = dialogConfirmClick.get();
                        }
                }
                if ((dirtyFlags & 0x184L) != 0) {
                        if (dialog != null) {
                            // read dialog.isOneButton
                            dialogIsOneButton = dialog.isOneButton;
                        }
                        updateRegistration(2, dialogIsOneButton);

                        // Without a dialog or field, isOneButton stays false and the cancel view
                        // is VISIBLE. A true value hides it with GONE.
                        if (dialogIsOneButton  != null) {
                            // read dialog.isOneButton.get()
                            isOneButton = dialogIsOneButton.get();
                        }
                    if((dirtyFlags & 0x184L) != 0) {
                        if(isOneButton) {
                                dirtyFlags |= 0x4000L;
                        }
                        else {
                                dirtyFlags |= 0x2000L;
                        }
                    }

                    // read dialog.isOneButton ? View.GONE : View.VISIBLE
                    dialogIsOneButtonViewGONEViewVISIBLE = ((isOneButton) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                }
                if ((dirtyFlags & 0x188L) != 0) {
                        if (dialog != null) {
                            // read dialog.message
                            dialogMessage = dialog.message;
                        }
                        updateRegistration(3, dialogMessage);

                        if (dialogMessage  != null) {
                            // read dialog.message.get()
                            dialogMessageGet = dialogMessage.get();
                        }
                }
                if ((dirtyFlags & 0x190L) != 0) {
                        if (dialog != null) {
                            // read dialog.cancelClick
                            dialogCancelClick = dialog.cancelClick;
                        }
                        updateRegistration(4, dialogCancelClick);

                        if (dialogCancelClick  != null) {
                            // read dialog.cancelClick.get()
                            dialogCancelClickGet = dialogCancelClick.get();
                        }
                }
                if ((dirtyFlags & 0x1a0L) != 0) {
                        if (dialog != null) {
                            // read dialog.cancelText
                            dialogCancelText = dialog.cancelText;
                        }
                        updateRegistration(5, dialogCancelText);

                        if (dialogCancelText  != null) {
                            // read dialog.cancelText.get()
                            dialogCancelTextGet = dialogCancelText.get();
                        }
                }
                if ((dirtyFlags & 0x1c0L) != 0) {
                        if (dialog != null) {
                            // read dialog.title
                            dialogTitle = dialog.title;
                        }
                        updateRegistration(6, dialogTitle);

                        if (dialogTitle  != null) {
                            // read dialog.title.get()
                            dialogTitleGet = dialogTitle.get();
                        }
                        // A null title leaves dialogTitleIsEmpty false, so titleTv stays VISIBLE
                        // and titleIv GONE. Only a zero-length title shows the icon and hides the
                        // text.
                        if (dialogTitleGet != null) {
                            // read dialog.title.get().isEmpty()
                            dialogTitleIsEmpty = dialogTitleGet.isEmpty();
                        }
                    if((dirtyFlags & 0x1c0L) != 0) {
                        if(dialogTitleIsEmpty) {
                                dirtyFlags |= 0x1400L;
                        }
                        else {
                                dirtyFlags |= 0xa00L;
                        }
                    }

                    // read dialog.title.get().isEmpty() ? View.GONE : View.VISIBLE
                    dialogTitleViewVISIBLEViewGONE = ((dialogTitleIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    // read dialog.title.get().isEmpty() ? View.VISIBLE : View.GONE
                    dialogTitleIsEmptyViewGONEViewVISIBLE = ((dialogTitleIsEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
        }
        // In the apply phase, each view property is written only when one of its bits is set, so
        // unchanged properties are not touched.
        if ((dirtyFlags & 0x181L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, dialogConfirmTextGet);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            this.mboundView1.setOnClickListener(dialogConfirmClickGet);
        }
        // mboundView2 receives three bindings under separate masks. A visibility change therefore
        // does not reset its text or listener.
        if ((dirtyFlags & 0x184L) != 0) {
            this.mboundView2.setVisibility(dialogIsOneButtonViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            this.mboundView2.setOnClickListener(dialogCancelClickGet);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, dialogCancelTextGet);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, dialogMessageGet);
        }
        // titleIv and titleTv get opposite visibilities from the same isEmpty test.
        if ((dirtyFlags & 0x1c0L) != 0) {
            this.titleIv.setVisibility(dialogTitleIsEmptyViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleTv, dialogTitleGet);
            this.titleTv.setVisibility(dialogTitleViewVISIBLEViewGONE);
        }
    }
}

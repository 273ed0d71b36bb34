/*
 * Concrete binding that keeps the public tvMsg text equal to the dialog model's message.
 * mDirtyFlags holds three bits (message changed, dialog replaced, full refresh), set under the
 * instance lock by invalidateAll, setDialog and the message field's listener, each followed by a
 * rebind request. executeBindings takes and clears those bits, re-registers the listener on the
 * current dialog.message field and writes its value, or null, into tvMsg.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvemex.mvp.BR;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable;

public class DialogRemindUserBindingImpl extends DialogRemindUserBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only iv_remind needs an entry; tvMsg and the root are placed by their binding tags at slots
    // 1 and 0.
    sViewsWithIds.put(R.id.iv_remind, 2);
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  public DialogRemindUserBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Three slots: the root at 0, tvMsg at 1 and iv_remind at 2.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private DialogRemindUserBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The 1 is the local observable count: only dialog.message, watched as local id 0.
    super(bindingComponent, root, 1
        , (android.widget.ImageView) bindings[2]
        , (android.widget.RelativeLayout) bindings[0]
        , (android.widget.TextView) bindings[1]
        );
    this.root.setTag(null);
    // tvMsg comes from the base class's field, so its binding tag is cleared through that
    // reference.
    this.tvMsg.setTag(null);
    setRootTag(root);
    // Forces a first bind so tvMsg shows the current message, or null when there is no dialog.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Overwrites pending bits with the lone full-refresh bit 0x4; executeBindings' 0x7 mask
        // covers it.
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any set bit, including the all-ones value the field starts with, counts as pending.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Unknown variable ids return false and leave the model unchanged.
    if (BR.dialog == variableId) {
      setDialog((com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setDialog(@Nullable CustomDialogVariable Dialog) {
    // A null dialog is allowed and leads to tvMsg being set to null on the next bind.
    this.mDialog = Dialog;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    // Notifies observers of this binding's dialog property before the rebind runs.
    notifyPropertyChanged(BR.dialog);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Local id 0 is dialog.message as registered in executeBindings.
        return onChangeDialogMessage((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeDialogMessage(androidx.databinding.ObservableField<java.lang.String> DialogMessage, int fieldId) {
    // Only a BR._all notification marks bit 0x1; any other field id returns false.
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
      // Reading and zeroing under one lock keeps any change made mid-bind for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable dialog = mDialog;
    java.lang.String dialogMessageGet = null;
    androidx.databinding.ObservableField<java.lang.String> dialogMessage = null;

    // Any of the three bits (0x1, 0x2 or 0x4) triggers a full re-read of the message.
    if ((dirtyFlags & 0x7L) != 0) {



                if (dialog != null) {
                    // read dialog.message
                    dialogMessage = dialog.message;
                }
                // Moves local field 0's listener onto the current message field, or removes it
                // when that is null, so an old dialog stops triggering rebinds.
                updateRegistration(0, dialogMessage);


                if (dialogMessage != null) {
                    // read dialog.message.get()
                    dialogMessageGet = dialogMessage.get();
                }
    }
    // batch finished
    if ((dirtyFlags & 0x7L) != 0) {

        // Writes the message, or null when the dialog, its field or the value is missing.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvMsg, dialogMessageGet);
    }
  }
  /* flag mapping
      flag 0 (0x1L): dialog.message
      flag 1 (0x2L): dialog
      flag 2 (0x4L): null
    flag mapping end*/
}

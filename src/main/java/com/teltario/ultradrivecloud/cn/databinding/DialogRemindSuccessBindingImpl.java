/*
 * Concrete binding that shows the dialog model's message text in the layout's unnamed TextView and
 * keeps it current. Three dirty bits in mDirtyFlags record what changed: the message field, the
 * dialog object, or a full refresh. setDialog, invalidateAll and the observable listener set bits
 * under the instance lock and request a rebind. executeBindings later takes and clears the bits,
 * re-reads dialog.message, moves its listener onto the current ObservableField and pushes the
 * text.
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

public class DialogRemindSuccessBindingImpl extends DialogRemindSuccessBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Views with an entry here are put into the bindings array at that slot, so iv_remind lands at
    // index 2. Views without an entry are placed by their binding tag, which puts the text view at
    // 1 and the root at 0.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.iv_remind, 2);
  }
  // views
  @NonNull
  private final android.widget.TextView mboundView1;
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  public DialogRemindSuccessBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Three slots, matching the highest index used (2) plus one.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private DialogRemindSuccessBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // One local observable field, id 0, which tracks dialog.message through updateRegistration.
    super(bindingComponent, root, 1
        , (android.widget.ImageView) bindings[2]
        , (android.widget.RelativeLayout) bindings[0]
        );
    this.mboundView1 = (android.widget.TextView) bindings[1];
    // Clears the binding tag that mapBindings used to find this view, so the view's tag is free
    // for other uses.
    this.mboundView1.setTag(null);
    this.root.setTag(null);
    setRootTag(root);
    // Sets the full-refresh bit so the first executeBindings fills in the message text.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns instead of OR-ing: any bits already pending are replaced by the single
        // full-refresh bit 0x4, which executeBindings' 0x7 mask still accepts.
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Reads the flags under the same lock that setters and listeners use to write them.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only the dialog variable is known here; any other id returns false and leaves the model
    // unchanged.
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
    // Null is accepted; the next rebind then finds no message field and sets the text to null.
    this.mDialog = Dialog;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    // Lets anything observing this binding's dialog property hear about the new model.
    notifyPropertyChanged(BR.dialog);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Local id 0 is the message ObservableField registered in executeBindings.
        return onChangeDialogMessage((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeDialogMessage(androidx.databinding.ObservableField<java.lang.String> DialogMessage, int fieldId) {
    // Only whole-object notifications (BR._all) mark the message bit; other field ids return false
    // and schedule nothing.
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
      // Taking and clearing the bits under the lock means a change that arrives during binding
      // sets fresh bits and gets its own pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String dialogMessageGet = null;
    com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable dialog = mDialog;
    androidx.databinding.ObservableField<java.lang.String> dialogMessage = null;

    // 0x7 covers all three bits, so a message change, a new dialog or a full refresh each re-read
    // the text.
    if ((dirtyFlags & 0x7L) != 0) {



                if (dialog != null) {
                    // read dialog.message
                    dialogMessage = dialog.message;
                }
                // Moves local field 0's listener to the current message field, or drops it when
                // that field is null, so a replaced dialog's old field stops triggering rebinds.
                updateRegistration(0, dialogMessage);


                if (dialogMessage != null) {
                    // read dialog.message.get()
                    dialogMessageGet = dialogMessage.get();
                }
    }
    // batch finished
    if ((dirtyFlags & 0x7L) != 0) {

        // A null dialog, message field or message value all end up here as null text.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, dialogMessageGet);
    }
  }
  /* flag mapping
      flag 0 (0x1L): dialog.message
      flag 1 (0x2L): dialog
      flag 2 (0x4L): null
    flag mapping end*/
}

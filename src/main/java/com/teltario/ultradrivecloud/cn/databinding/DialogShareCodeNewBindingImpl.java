/*
 * Concrete binding that drives the three text views of the share-code dialog from six observable
 * fields on the dialog model: message, confirm text and click, cancel text and click, and a
 * one-button switch. Each observable has a local id 0 to 5 and a dirty bit 1 shifted by that id.
 * Bit 0x40 marks a new dialog object and 0x80 a full refresh. Setters and field listeners set bits
 * under the lock and request a rebind. executeBindings then re-reads only the fields whose mask
 * matches, re-registers their listeners and updates only the views those fields feed.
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

public class DialogShareCodeNewBindingImpl extends DialogShareCodeNewBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots 4 to 6 go to the views that need no binding; the three text views and the root take
    // slots 1 to 3 and 0 from their binding tags.
    sViewsWithIds.put(R.id.bottom_ll, 4);
    sViewsWithIds.put(R.id.line, 5);
    sViewsWithIds.put(R.id.title_tv, 6);
  }
  // views
  @NonNull
  private final android.widget.TextView mboundView1;
  @NonNull
  private final android.widget.TextView mboundView2;
  @NonNull
  private final android.widget.TextView mboundView3;
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  public DialogShareCodeNewBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Seven slots for indices 0 to 6.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private DialogShareCodeNewBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Six local observable fields, ids 0 to 5, matching the cases in onFieldChange.
    super(bindingComponent, root, 6
        , (android.widget.LinearLayout) bindings[4]
        , (android.view.View) bindings[5]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.ImageView) bindings[6]
        );
    this.mboundView1 = (android.widget.TextView) bindings[1];
    // Clearing each binding tag after lookup leaves the view tags free for other uses.
    this.mboundView1.setTag(null);
    this.mboundView2 = (android.widget.TextView) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (android.widget.TextView) bindings[3];
    this.mboundView3.setTag(null);
    this.root.setTag(null);
    setRootTag(root);
    // Sets the full-refresh bit so the first pass fills every text, listener and visibility.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x80 alone replaces any pending bits; every group mask in executeBindings includes 0x80,
        // so all six values are re-read.
        mDirtyFlags = 0x80L;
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
    // Only the dialog variable is handled; other ids return false and change nothing.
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
    this.mDialog = Dialog;
    synchronized(this) {
      // 0x40 is part of every group mask, so a new dialog, or null, makes all six fields be
      // re-read and re-registered.
      mDirtyFlags |= 0x40L;
    }
    notifyPropertyChanged(BR.dialog);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local id n maps to dirty bit 1 shifted left by n. For example, a change to confirmText
    // arrives as id 1 and sets 0x2.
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
        return onChangeDialogIsOneButton((androidx.databinding.ObservableBoolean) object, fieldId);
    }
    return false;
  }
  private boolean onChangeDialogMessage(androidx.databinding.ObservableField<java.lang.String> DialogMessage, int fieldId) {
    // Each handler follows the same rule: only a BR._all notification sets its bit and returns
    // true; other field ids return false.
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
  /**
   * isOneButton is an ObservableBoolean, unlike the five ObservableField members, but is tracked
   * the same way at local id 5.
   */
  private boolean onChangeDialogIsOneButton(androidx.databinding.ObservableBoolean DialogIsOneButton, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Snapshot and clear under the lock so a change made while binding sets new bits and gets
      // its own pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    android.view.View.OnClickListener dialogConfirmClickGet = null;
    // Starts at 0, which is View.VISIBLE; it is only used when the 0xe0 mask matched, where it is
    // always recomputed.
    int dialogIsOneButtonViewGONE = 0;
    java.lang.String dialogMessageGet = null;
    android.view.View.OnClickListener dialogCancelClickGet = null;
    java.lang.String dialogCancelTextGet = null;
    com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable dialog = mDialog;
    androidx.databinding.ObservableField<java.lang.String> dialogMessage = null;
    androidx.databinding.ObservableField<android.view.View.OnClickListener> dialogConfirmClick = null;
    boolean dialogIsOneButtonGet = false;
    androidx.databinding.ObservableField<android.view.View.OnClickListener> dialogCancelClick = null;
    androidx.databinding.ObservableBoolean dialogIsOneButton = null;
    androidx.databinding.ObservableField<java.lang.String> dialogCancelText = null;
    java.lang.String dialogConfirmTextGet = null;
    androidx.databinding.ObservableField<java.lang.String> dialogConfirmText = null;

    // 0xff covers all eight tracked bits; if none is set, nothing below runs.
    if ((dirtyFlags & 0xffL) != 0) {


            // Each group mask is its own field's bit plus 0x40 and 0x80. Example: a message change
            // sets 0x1, and 0x1 & 0xc1 is nonzero, so this block runs; a confirmText change sets
            // 0x2, and 0x2 & 0xc1 is 0, so the message is neither re-read nor re-set.
            if ((dirtyFlags & 0xc1L) != 0) {

                if (dialog != null) {
                    // read dialog.message
                    dialogMessage = dialog.message;
                }
                // Points local field 0's listener at the current message field, or drops it when
                // that field is null, so a replaced dialog's fields stop triggering rebinds.
                updateRegistration(0, dialogMessage);


                if (dialogMessage != null) {
                    // read dialog.message.get()
                    dialogMessageGet = dialogMessage.get();
                }
            }
            // Same pattern for confirmText: bit 0x2 with local id 1.
            if ((dirtyFlags & 0xc2L) != 0) {

                if (dialog != null) {
                    // read dialog.confirmText
                    dialogConfirmText = dialog.confirmText;
                }
                updateRegistration(1, dialogConfirmText);


                if (dialogConfirmText != null) {
                    // read dialog.confirmText.get()
                    dialogConfirmTextGet = dialogConfirmText.get();
                }
            }
            // cancelClick uses bit 0x4 and local id 2.
            if ((dirtyFlags & 0xc4L) != 0) {

                if (dialog != null) {
                    // read dialog.cancelClick
                    dialogCancelClick = dialog.cancelClick;
                }
                updateRegistration(2, dialogCancelClick);


                if (dialogCancelClick != null) {
                    // read dialog.cancelClick.get()
                    dialogCancelClickGet = dialogCancelClick.get();
                }
            }
            // cancelText uses bit 0x8 and local id 3.
            if ((dirtyFlags & 0xc8L) != 0) {

                if (dialog != null) {
                    // read dialog.cancelText
                    dialogCancelText = dialog.cancelText;
                }
                updateRegistration(3, dialogCancelText);


                if (dialogCancelText != null) {
                    // read dialog.cancelText.get()
                    dialogCancelTextGet = dialogCancelText.get();
                }
            }
            // confirmClick uses bit 0x10 and local id 4.
            if ((dirtyFlags & 0xd0L) != 0) {

                if (dialog != null) {
                    // read dialog.confirmClick
                    dialogConfirmClick = dialog.confirmClick;
                }
                updateRegistration(4, dialogConfirmClick);


                if (dialogConfirmClick != null) {
                    // read dialog.confirmClick.get()
                    dialogConfirmClickGet = dialogConfirmClick.get();
                }
            }
            // isOneButton uses bit 0x20 and local id 5, and also feeds the cancel view's
            // visibility.
            if ((dirtyFlags & 0xe0L) != 0) {

                if (dialog != null) {
                    // read dialog.isOneButton
                    dialogIsOneButton = dialog.isOneButton;
                }
                updateRegistration(5, dialogIsOneButton);


                // With no dialog or no isOneButton field, the value stays false, so the cancel
                // view is made visible.
                if (dialogIsOneButton != null) {
                    // read dialog.isOneButton.get()
                    dialogIsOneButtonGet = dialogIsOneButton.get();
                }
            if((dirtyFlags & 0xe0L) != 0) {
                if(dialogIsOneButtonGet) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }


                // read dialog.isOneButton.get() ? View.GONE : View.VISIBLE
                dialogIsOneButtonViewGONE = ((dialogIsOneButtonGet) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
    }
    // batch finished
    if ((dirtyFlags & 0xd0L) != 0) {

        // The confirm listener goes on mboundView1; a missing listener field passes null.
        this.mboundView1.setOnClickListener(dialogConfirmClickGet);
    }
    if ((dirtyFlags & 0xc2L) != 0) {

        // mboundView1 also shows the confirm text, so it carries both the confirm label and the
        // confirm click.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, dialogConfirmTextGet);
    }
    if ((dirtyFlags & 0xc4L) != 0) {

        // mboundView2 is the cancel view: it gets the cancel listener, text and visibility.
        this.mboundView2.setOnClickListener(dialogCancelClickGet);
    }
    if ((dirtyFlags & 0xc8L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, dialogCancelTextGet);
    }
    if ((dirtyFlags & 0xe0L) != 0) {

        // GONE when isOneButton is true, which leaves only the confirm view showing; VISIBLE
        // otherwise.
        this.mboundView2.setVisibility(dialogIsOneButtonViewGONE);
    }
    if ((dirtyFlags & 0xc1L) != 0) {

        // mboundView3 shows the message; null values clear the text.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, dialogMessageGet);
    }
  }
  /* flag mapping
      flag 0 (0x1L): dialog.message
      flag 1 (0x2L): dialog.confirmText
      flag 2 (0x4L): dialog.cancelClick
      flag 3 (0x8L): dialog.cancelText
      flag 4 (0x10L): dialog.confirmClick
      flag 5 (0x20L): dialog.isOneButton
      flag 6 (0x40L): dialog
      flag 7 (0x80L): null
      flag 8 (0x100L): dialog.isOneButton.get() ? View.GONE : View.VISIBLE
      flag 9 (0x200L): dialog.isOneButton.get() ? View.GONE : View.VISIBLE
    flag mapping end*/
}

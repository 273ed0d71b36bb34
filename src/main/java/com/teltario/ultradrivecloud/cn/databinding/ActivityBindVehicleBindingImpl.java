/*
 * Concrete binding for the bind-vehicle layout: maps tagged and id'd views into slots, tracks what
 * changed in a bit set guarded by the binding's monitor, and applies the listener on each binding
 * pass. Setters mark bits and request a rebind; executeBindings takes and clears the bits
 * atomically, then acts when either bit is set.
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

/**
 * Concrete binding. viewClick is set as the click listener of ivBack, so each
 * id the screen's onClick handles reaches it.
 */
public class ActivityBindVehicleBindingImpl extends ActivityBindVehicleBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps each id-only view's resource id to its slot in the bindings array.
    sViewsWithIds = new SparseIntArray();
    // These views take part in no expression and are found by id only.
    sViewsWithIds.put(R.id.rv_owner_vehicles, 2);
    sViewsWithIds.put(R.id.rv_visitor_vehicles, 3);
  }

  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityBindVehicleBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 4 is the slot count: 0 is the root, then the views tagged binding_N, then the id-only
    // views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ActivityBindVehicleBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (androidx.recyclerview.widget.RecyclerView) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[3]
        );
    // Clearing the binding tags once mapped leaves only the root tag set by setRootTag, through
    // which the binding can be found again from its root.
    this.ivBack.setTag(null);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets bit 1 only, which still satisfies the 0x3 test in executeBindings, so the listener
        // is reapplied on the next pass even if viewClick never changed.
        mDirtyFlags = 0x2L;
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
    if (BR.viewClick == variableId) {
      // Any other id returns false, telling the caller this layout has no such variable.
      setViewClick((android.view.View.OnClickListener) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewClick(@Nullable android.view.View.OnClickListener ViewClick) {
    this.mViewClick = ViewClick;
    synchronized(this) {
      // Example: flags 0 become 0x1; executeBindings then sees 0x1 & 0x3 nonzero and sets the
      // listener, null included.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewClick);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are read.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Bits are read and cleared under the monitor, so a setter running meanwhile marks its bit
      // for the next pass rather than losing it.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    android.view.View.OnClickListener viewClick = mViewClick;

    if ((dirtyFlags & 0x3L) != 0) {

      this.ivBack.setOnClickListener(viewClick);
    }
  }
  /* flag mapping
      flag 0 (0x1L): viewClick
      flag 1 (0x2L): null
    flag mapping end*/
}

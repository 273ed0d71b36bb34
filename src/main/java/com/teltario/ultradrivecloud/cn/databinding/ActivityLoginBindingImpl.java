/*
 * Concrete login binding. The constructor finds the views of the inflated tree by slot, passes
 * them to the parent and asks for a first full bind. Setting viewClick marks dirty bit 0, notifies
 * observers and requests a rebind. executeBindings later takes and clears the dirty bits under
 * this object's lock, then puts the current listener on the six clickable views. loginState takes
 * no part in rebinding, and mDirtyFlags is the only state the setters share with that pass.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvemex.mvp.BR;
import com.teltario.ultradrivecloud.cn.R;

/**
 * Sends the clicks of iv_pw, btn_login, tv_create, tv_forget_password, tv_agree1 and tv_agree2 to
 * viewClick. loginState is held for the screen; no expression of the layout reads it.
 */
@SuppressWarnings("unchecked")
public class ActivityLoginBindingImpl extends ActivityLoginBinding  {

    /**
     * Null because the layout includes no other layouts.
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
        // Maps view ids to slot numbers for views found by id rather than by a binding tag.
        sViewsWithIds = new android.util.SparseIntArray();
        // Views with an id and no expression follow the six bound ones (1-6) and the root (0).
        sViewsWithIds.put(R.id.cet_account, 7);
        sViewsWithIds.put(R.id.cet_pw, 8);
        sViewsWithIds.put(R.id.tv_error, 9);
        sViewsWithIds.put(R.id.cb_privacy, 10);
    }

    public ActivityLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's tree into 11 slots: 0 the root LinearLayout, 1 to 6 ivPw,
        // btnLogin, tvCreate, tvForgetPassword, tvAgree1 and tvAgree2 by binding tag, and 7 to 10
        // from the id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivityLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's order, not slot order: btnLogin is slot 2
        // while ivPw is slot 1. The 0 means no observable field is watched, which is why
        // onFieldChange has no cases.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.CheckBox) bindings[10]
            , (android.widget.EditText) bindings[7]
            , (android.widget.EditText) bindings[8]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[4]
            );
        // Clears the tags mapBindings read to find these views; the id-only views in slots 7 to 10
        // never carried one and are left alone.
        this.btnLogin.setTag(null);
        this.ivPw.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvAgree1.setTag(null);
        this.tvAgree2.setTag(null);
        this.tvCreate.setTag(null);
        this.tvForgetPassword.setTag(null);
        // Records this binding on the root so a later bind on the same root returns it rather than
        // building a second one.
        setRootTag(root);
        // Swaps the all-ones start value for the invalidate-all bit, so the first executeBindings
        // sets every listener even while viewClick is still null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR: bit 1 alone makes executeBindings apply
                // everything, so a pending viewClick bit adds nothing.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings, and again after every
            // setViewClick until the next pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false, telling the caller this layout has no such variable; a value
        // of the wrong type throws ClassCastException at the cast.
        if (BR.loginState == variableId) {
            setLoginState((com.teltario.ultradrivecloud.cn.vm.LoginStateVariable) variable);
        }
        else if (BR.viewClick == variableId) {
            setViewClick((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setLoginState(@Nullable com.teltario.ultradrivecloud.cn.vm.LoginStateVariable LoginState) {
        // Sets no dirty bit and sends no notification, since no view reads loginState and so
        // nothing needs rebinding.
        this.mLoginState = LoginState;
    }

    public void setViewClick(@Nullable android.view.View.OnClickListener ViewClick) {
        this.mViewClick = ViewClick;
        synchronized(this) {
            // Taken under the same lock executeBindings uses to read and reset the flags, so a bit
            // set here is never lost.
            mDirtyFlags |= 0x1L;
        }
        // Lets observers of this binding hear of the change, then schedules executeBindings.
        notifyPropertyChanged(BR.viewClick);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset happen together, so a setter that runs during the assignments
            // below sets a fresh bit and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener viewClick = mViewClick;

        // 0x3 covers a new viewClick (0x1) and a full invalidate (0x2); when viewClick is null,
        // each view's click listener is cleared.
        if ((dirtyFlags & 0x3L) != 0) {
            this.btnLogin.setOnClickListener(viewClick);
            this.ivPw.setOnClickListener(viewClick);
            this.tvAgree1.setOnClickListener(viewClick);
            this.tvAgree2.setOnClickListener(viewClick);
            this.tvCreate.setOnClickListener(viewClick);
            this.tvForgetPassword.setOnClickListener(viewClick);
        }
    }
}

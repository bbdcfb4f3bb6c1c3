/*
 * Fills the confirm_dialog layout's text view with a message string and gives its button a click
 * listener. Each setter stores its value, sets a dirty bit and asks for a rebind. executeBindings
 * later takes and clears those bits under the object's lock and writes only the changed values to
 * the views. The constructor invalidates everything, so the first pass writes both values, null if
 * they were never set. The static inflate and bind factories build instances.
 */
package com.renbetro.client.customer.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.renbetro.client.customer.BR;

/**
 * Binding for the confirm_dialog layout: a text showing msg, and a button whose click listener is
 * confirm.
 */
public class ConfirmDialogBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Null tables tell mapBindings that there are no included layouts and no views to map by
        // id alone.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.TextView mboundView1;
    private final android.widget.Button mboundView2;
    // variables
    private android.view.View.OnClickListener mConfirm;
    private java.lang.String mMsg;
    /**
     * Starts with all bits set, so hasPendingBindings is true even before the constructor's
     * invalidateAll narrows it to 0x4.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ConfirmDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 3 is the number of bound views: the root at index 0, the TextView at 1 and the Button at
        // 2.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Schedules the first full pass, after the views are stored and the root is tagged.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is the full-rebind bit; both masks in executeBindings include it.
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

    /**
     * BR.Confirm and BR.msg are the ids passed to notifyPropertyChanged for confirm and msg. Any
     * other id returns false and changes nothing.
     */
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.Confirm == variableId) {
            setConfirm((android.view.View.OnClickListener) variable);
        }
        else if (BR.msg == variableId) {
            setMsg((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMsg(java.lang.String Msg) {
        this.mMsg = Msg;
        synchronized(this) {
            // Bit 0x1 marks msg; executeBindings tests it through the 0x5 mask.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding about the change, then requestRebind schedules
        // executeBindings.
        notifyPropertyChanged(BR.msg);
        super.requestRebind();
    }
    public java.lang.String getMsg() {
        return mMsg;
    }
    public void setConfirm(android.view.View.OnClickListener Confirm) {
        this.mConfirm = Confirm;
        synchronized(this) {
            // Bit 0x2 marks confirm; executeBindings tests it through the 0x6 mask. Calling setMsg
            // and then setConfirm leaves 0x3, which matches both masks.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.Confirm);
        super.requestRebind();
    }
    public android.view.View.OnClickListener getConfirm() {
        return mConfirm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No variable is observed for field changes, so none is ever reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the bits under the lock means a setter that runs during this
            // pass sets its bit again for the next pass rather than having it wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String msg = mMsg;
        android.view.View.OnClickListener confirm = mConfirm;

        // For example, after only setConfirm the flags are 0x2, and 0x2 & 0x5 is 0, so the text is
        // left alone.
        if ((dirtyFlags & 0x5L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, msg);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.mboundView2.setOnClickListener(confirm);
        }
    }
    public static ConfirmDialogBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ConfirmDialogBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil, which may attach the view to root when attachToRoot is
        // true.
        return (ConfirmDialogBinding)android.databinding.DataBindingUtil.<ViewDataBinding>inflate(inflater, com.renbetro.client.customer.R.layout.confirm_dialog, root, attachToRoot, bindingComponent);
    }
    public static ConfirmDialogBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ConfirmDialogBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, then bind checks the root tag before building the binding.
        return bind(inflater.inflate(com.renbetro.client.customer.R.layout.confirm_dialog, null, false), bindingComponent);
    }
    public static ConfirmDialogBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ConfirmDialogBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a root view tagged as the confirm_dialog layout is accepted.
        if (!"layout/confirm_dialog_0".equals(view.getTag())) {
            // Shows the tag actually found, which helps when the wrong layout reaches this
            // binding.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ConfirmDialogBinding(bindingComponent, view);
    }
}

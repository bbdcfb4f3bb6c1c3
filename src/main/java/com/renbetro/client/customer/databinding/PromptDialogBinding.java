/*
 * Binds the prompt_dialog layout, a LinearLayout holding an EditText and a Button, to two
 * variables: a msg string that is shown and edited in the text field, and a click listener for the
 * button. Setters record each change as a bit in mDirtyFlags and request a rebind. executeBindings
 * later takes and clears those bits under the lock and pushes only the affected values into the
 * views. Text the user types flows back through an inverse listener into setMsg, so msg stays in
 * step with the field.
 */
package com.renbetro.client.customer.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.renbetro.client.customer.BR;

public class PromptDialogBinding extends android.databinding.ViewDataBinding {

    /**
     * Both are null because the layout has no included layouts and no views looked up by id alone;
     * they are only passed through to mapBindings.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.EditText mboundView1;
    private final android.widget.Button mboundView2;
    // variables
    private android.view.View.OnClickListener mConfirm;
    private java.lang.String mMsg;
    // writes the edited text back into msg
    private android.databinding.InverseBindingListener mboundView1androidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
                java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView1);
                setMsg(callbackArg_0);
            }
    };
    /**
     * Bits are 0x1 for msg changed, 0x2 for confirm changed and 0x4 for a full rebind. It starts
     * with every bit set; the constructor's invalidateAll then narrows it to 0x4, which every
     * check in executeBindings accepts.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PromptDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Collects the three views of the layout into bindings[0] to bindings[2]; each view's tag
        // is reset to null once it has been taken.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.EditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Schedules the first full pass, which installs the text watcher and pushes the current
        // msg and listener into the views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than OR-ed, because 0x4 alone passes all three checks in
                // executeBindings, so any older bits add nothing.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit set, including the one from invalidateAll, means executeBindings still has
            // work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * BR.Confirm and BR.msg are the ids passed to notifyPropertyChanged for confirm and msg. Any
     * other id returns false and changes nothing. A value of the wrong type throws ClassCastException.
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

    /**
     * Stores the value, marks bit 0x1 under the lock and asks for a rebind; the view itself is
     * only updated later, in executeBindings. For example, after setMsg("a") the next pass sees
     * flags 0x1: 0x1 & 0x5 is nonzero, so the text is set, while 0x1 & 0x6 is zero, so the button
     * is left alone.
     */
    public void setMsg(java.lang.String Msg) {
        this.mMsg = Msg;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.msg);
        super.requestRebind();
    }
    public java.lang.String getMsg() {
        return mMsg;
    }
    /**
     * Follows the same path as setMsg with bit 0x2; a null listener is accepted and passed to
     * setOnClickListener on the next pass.
     */
    public void setConfirm(android.view.View.OnClickListener Confirm) {
        this.mConfirm = Confirm;
        synchronized(this) {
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
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags in one locked step. A setter that runs during this pass
            // therefore marks a fresh bit and gets its own rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String msg = mMsg;
        android.view.View.OnClickListener confirm = mConfirm;

        // 0x5 is msg changed (0x1) or a full rebind (0x4).
        if ((dirtyFlags & 0x5L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, msg);
        }
        // Only a full rebind installs the watcher; ordinary msg changes leave the existing one in
        // place.
        if ((dirtyFlags & 0x4L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView1, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView1androidTextAttrChanged);
        }
        // 0x6 is confirm changed (0x2) or a full rebind (0x4).
        if ((dirtyFlags & 0x6L) != 0) {
            this.mboundView2.setOnClickListener(confirm);
        }
    }
    /**
     * The overloads that take a parent inflate through DataBindingUtil with that parent. Those
     * without one inflate with no parent and attachment off, then go through bind.
     */
    public static PromptDialogBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PromptDialogBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (PromptDialogBinding)android.databinding.DataBindingUtil.<ViewDataBinding>inflate(inflater, com.renbetro.client.customer.R.layout.prompt_dialog, root, attachToRoot, bindingComponent);
    }
    public static PromptDialogBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PromptDialogBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.renbetro.client.customer.R.layout.prompt_dialog, null, false), bindingComponent);
    }
    public static PromptDialogBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PromptDialogBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not the one this layout gives its root, so only a view
        // inflated from prompt_dialog can be bound; the exception message shows the tag that was
        // found.
        if (!"layout/prompt_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PromptDialogBinding(bindingComponent, view);
    }
}

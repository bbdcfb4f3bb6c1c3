/*
 * Binds the Alipay payment layout to an AliPayUIDataInfo model and a click listener. Two EditTexts
 * show the model's price and customer code, and the button takes the listener. Each setter stores
 * its variable, sets its bit in mDirtyFlags and requests a rebind. executeBindings later takes and
 * clears the flags under the lock and updates only the views whose bits are set, while typing in
 * either field runs an inverse listener that writes the text back into the model. Changes made
 * inside the model after it is set are not observed, so the screen refreshes only when the model
 * is set again.
 */
package com.renbetro.client.customer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renbetro.client.customer.BR;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.uimode.AliPayUIDataInfo;

public class ActivityAlipayBinding extends ViewDataBinding  {

    /**
     * Both stay null: the layout has no included layouts and no views found only by id, so every
     * view comes from a tagged slot filled by mapBindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Slot 1 of the mapped views, bound two ways to the model's price.
     */
    public final EditText editText;
    private final LinearLayout mboundView0;
    private final EditText mboundView2;
    public final Button submitPay;
    // variables
    private AliPayUIDataInfo mAliPayUIDataInfo;
    private View.OnClickListener mOnClickListener;
    // Inverse Binding Event Handlers

    private InverseBindingListener editTextandroidTextA = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of aliPayUIDataInfo.price
            //         is aliPayUIDataInfo.setPrice((String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(editText);
            // localize variables for thread safety
            // aliPayUIDataInfo
            AliPayUIDataInfo aliPayUIDataInfo = mAliPayUIDataInfo;
            // aliPayUIDataInfo != null
            boolean aliPayUIDataInfoObje = false;

            aliPayUIDataInfoObje = (aliPayUIDataInfo) != (null);
            if (aliPayUIDataInfoObje) {


                aliPayUIDataInfo.setPrice(((String) (callbackArg_0)));
            }
        }
    };
    /**
     * Same as the listener above, for the second EditText and the model's customer code.
     */
    private InverseBindingListener mboundView2androidTe = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of aliPayUIDataInfo.customerCode
            //         is aliPayUIDataInfo.setCustomerCode((String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView2);
            // localize variables for thread safety
            // aliPayUIDataInfo
            AliPayUIDataInfo aliPayUIDataInfo = mAliPayUIDataInfo;
            // aliPayUIDataInfo != null
            boolean aliPayUIDataInfoObje = false;

            aliPayUIDataInfoObje = (aliPayUIDataInfo) != (null);
            if (aliPayUIDataInfoObje) {


                aliPayUIDataInfo.setCustomerCode(((String) (callbackArg_0)));
            }
        }
    };
    // 0x1: aliPayUIDataInfo, 0x2: onClickListener, 0x4: invalidate all
    private long mDirtyFlags = -1;

    /**
     * mapBindings fills 4 slots: 0 the root LinearLayout, 1 and 2 the EditTexts, 3 the button.
     * Each binding tag is cleared after lookup, then invalidateAll forces a first complete bind.
     */
    public ActivityAlipayBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 means no observable fields are tracked, which matches onFieldChange always
        // returning false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.editText = (EditText) bindings[1];
        this.editText.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (EditText) bindings[2];
        this.mboundView2.setTag(null);
        this.submitPay = (Button) bindings[3];
        this.submitPay.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 4 replaces any earlier bits, including the initial -1; 4 alone passes all
            // three tests in executeBindings, since 4&0x5, 4&0x4 and 4&0x6 are all non-zero.
            mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit is set, that is, while a setter or invalidateAll has run since
            // the last executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
        case BR.AliPayUIDataInfo :
            setAliPayUIDataInfo((AliPayUIDataInfo) variable);
            break;
        case BR.OnClickListener :
            setOnClickListener((View.OnClickListener) variable);
            break;
        // Unknown ids return false so the caller knows this layout has no such variable.
        default:
            variableSet = false;
            break;
        }
        return variableSet;
    }

    /**
     * Sets bit 0x1, which makes the next pass reread both text values from whatever model is
     * current at that time.
     */
    public void setAliPayUIDataInfo(AliPayUIDataInfo aliPayUIDataInfo) {
        this.mAliPayUIDataInfo = aliPayUIDataInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.AliPayUIDataInfo);
        super.requestRebind();
    }
    public AliPayUIDataInfo getAliPayUIDataInfo() {
        return mAliPayUIDataInfo;
    }
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.OnClickListener);
        super.requestRebind();
    }
    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no registered observable fields, property changes inside the model never mark this
        // binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags together under the lock means a setter that runs
            // during this pass sets its bit for the next pass instead of having it wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // aliPayUIDataInfo
        AliPayUIDataInfo aliPayUIDataInfo = mAliPayUIDataInfo;
        // aliPayUIDataInfo.price
        String aliPayUIDataInfoPrice = null;
        // aliPayUIDataInfo.customerCode
        String aliPayUIDataInfoCustomerCode = null;
        // aliPayUIDataInfo != null
        boolean aliPayUIDataInfoObje = false;
        // onClickListener
        View.OnClickListener onClickListener = mOnClickListener;

        aliPayUIDataInfoObje = (aliPayUIDataInfo) != (null);
        // 0x5 covers a model change or a full rebind; with no model both strings stay null, and
        // the EditTexts are given null text.
        if ((dirtyFlags & 0x5L) != 0) {

                if (aliPayUIDataInfoObje) {
                    // read aliPayUIDataInfo.price
                    aliPayUIDataInfoPrice = aliPayUIDataInfo.getPrice();
                    // read aliPayUIDataInfo.customerCode
                    aliPayUIDataInfoCustomerCode = aliPayUIDataInfo.getCustomerCode();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {

            TextViewBindingAdapter.setText(this.editText, aliPayUIDataInfoPrice);
            TextViewBindingAdapter.setText(this.mboundView2, aliPayUIDataInfoCustomerCode);
        }
        // Watchers are attached only on a full rebind (bit 0x4), so they are installed once after
        // construction, not on every model change.
        if ((dirtyFlags & 0x4L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.editText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, editTextandroidTextA);
            TextViewBindingAdapter.setTextWatcher(this.mboundView2, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mboundView2androidTe);
        }
        // For example, after only setOnClickListener, dirtyFlags is 0x2; 0x2&0x5 and 0x2&0x4 are
        // zero, so text and watchers are left alone, and 0x2&0x6 is non-zero, so only the button's
        // listener is replaced.
        if ((dirtyFlags & 0x6L) != 0) {

            this.submitPay.setOnClickListener(onClickListener);
        }
    }
    /**
     * Inflates the view and the required bindings.
     */
    public static ActivityAlipayBinding inflate(final android.view.LayoutInflater inflater,
             final android.view.ViewGroup root, final boolean attachToRoot) {
        // Uses the default DataBindingComponent; the four-argument form inflates activity_alipay
        // through DataBindingUtil and attaches to root when attachToRoot is true.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates the view and the required bindings.
     */
    public static ActivityAlipayBinding inflate(final android.view.LayoutInflater inflater,
             final android.view.ViewGroup root, final boolean attachToRoot, final DataBindingComponent bindingComponent) {
        return (ActivityAlipayBinding)DataBindingUtil.inflate(inflater, R.layout.activity_alipay, root, attachToRoot, bindingComponent);
    }

    /**
     * Inflates the view and the required bindings.
     */
    public static ActivityAlipayBinding inflate(final android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates the view and the required bindings.
     */
    public static ActivityAlipayBinding inflate(final android.view.LayoutInflater inflater, final DataBindingComponent bindingComponent) {
        // Inflates without a parent, then binds the resulting view through bind, so the same tag
        // check applies.
        return bind(inflater.inflate(R.layout.activity_alipay, null, false), bindingComponent);
    }

    /**
     * Binds the given root view and the required bindings.
     */
    public static ActivityAlipayBinding bind(final android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Binds the given root view and the required bindings.
     */
    public static ActivityAlipayBinding bind(final android.view.View view, final DataBindingComponent bindingComponent) {
        // The root must carry the tag the layout was built with; any other view, or one whose tag
        // has been cleared, fails here with a RuntimeException naming the tag found.
        if (!"layout/activity_alipay_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityAlipayBinding(bindingComponent, view);
    }

}

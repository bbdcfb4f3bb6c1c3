// Stand-in for the data binding runtime's ViewDataBinding (android.databinding), which no
// registry serves: the base class of the hand-written bindings in ...customer.databinding.
package android.databinding;

import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.renbetro.client.customer.R;

public abstract class ViewDataBinding {
    private static final String LAYOUT_TAG_PREFIX = "layout/";
    private static final String BINDING_TAG_PREFIX = "binding_";

    private final View mRoot;
    private boolean mRebinding;
    private boolean mRebindAgain;
    private boolean mRebindPosted;

    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mRebindPosted = false;
            }
            rebind();
        }
    };

    /** Layouts with included bindings are not used by this app: the type only. */
    public static class IncludedLayouts {
    }

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    /**
     * Finds the views a binding works on by their tags: the layout's root is tagged
     * "layout/<name>_0" and each bound view "binding_N", which puts it at index N.
     * The app's bindings pass no includes and no views by id.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapTaggedViews(root, bindings);
        return bindings;
    }

    private static void mapTaggedViews(View view, Object[] bindings) {
        Object tag = view.getTag();
        if (tag instanceof String) {
            String s = (String) tag;
            int index = -1;
            if (s.startsWith(LAYOUT_TAG_PREFIX)) {
                index = Integer.parseInt(s.substring(s.lastIndexOf('_') + 1));
            } else if (s.startsWith(BINDING_TAG_PREFIX)) {
                index = Integer.parseInt(s.substring(BINDING_TAG_PREFIX.length()));
            }
            if (index >= 0 && index < bindings.length && bindings[index] == null) {
                bindings[index] = view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapTaggedViews(group.getChildAt(i), bindings);
            }
        }
    }

    /** Keeps the binding on its root view. */
    protected void setRootTag(View view) {
        view.setTag(R.id.dataBinding, this);
    }

    /**
     * Applies the pending changes: at once on the main thread, otherwise posted to it. A request
     * made while the bindings run (a text watcher writing back) is applied right after them.
     */
    protected void requestRebind() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            rebind();
            return;
        }
        synchronized (this) {
            if (mRebindPosted) {
                return;
            }
            mRebindPosted = true;
        }
        mRoot.post(mRebindRunnable);
    }

    private void rebind() {
        if (mRebinding) {
            mRebindAgain = true;
            return;
        }
        mRebinding = true;
        try {
            do {
                mRebindAgain = false;
                if (hasPendingBindings()) {
                    executeBindings();
                }
            } while (mRebindAgain);
        } finally {
            mRebinding = false;
        }
    }

    /**
     * Nothing in the app listens to a binding's own properties, so there is no one to tell.
     */
    public void notifyPropertyChanged(int fieldId) {
    }
}

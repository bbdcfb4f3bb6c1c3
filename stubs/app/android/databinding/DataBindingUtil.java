// Stand-in for the data binding runtime's DataBindingUtil (android.databinding), which no
// registry serves. It inflates a layout and builds its binding class from a fixed map of the
// app's binding layouts, in place of the mapper the binding compiler would generate.
package android.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbetro.client.customer.R;
import com.renbetro.client.customer.databinding.ActivityAlipayBinding;
import com.renbetro.client.customer.databinding.ConfirmDialogBinding;
import com.renbetro.client.customer.databinding.PromptDialogBinding;

public class DataBindingUtil {

    private DataBindingUtil() {
    }

    /** The app sets no default component. */
    public static DataBindingComponent getDefaultComponent() {
        return null;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                        ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, getDefaultComponent());
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                        ViewGroup parent, boolean attachToParent,
                                                        DataBindingComponent bindingComponent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (parent != null && attachToParent) {
            // inflate returned the parent; the layout's root was added last
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return bind(view, layoutId, bindingComponent);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content.getChildAt(content.getChildCount() - 1);
        return bind(root, layoutId, getDefaultComponent());
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(View root, int layoutId,
                                                      DataBindingComponent bindingComponent) {
        ViewDataBinding binding;
        if (layoutId == R.layout.activity_alipay) {
            binding = ActivityAlipayBinding.bind(root, bindingComponent);
        } else if (layoutId == R.layout.prompt_dialog) {
            binding = PromptDialogBinding.bind(root, bindingComponent);
        } else if (layoutId == R.layout.confirm_dialog) {
            binding = ConfirmDialogBinding.bind(root, bindingComponent);
        } else {
            throw new IllegalArgumentException("no binding for layout " + layoutId);
        }
        return (T) binding;
    }
}

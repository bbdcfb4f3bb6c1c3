// Stand-in for the data binding runtime's TextViewBindingAdapter (android.databinding.adapters),
// which no registry serves: the text setter and the two-way text watcher the bindings use.
package android.databinding.adapters;

import android.databinding.InverseBindingListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

public class TextViewBindingAdapter {

    /** The app's bindings pass null for these three; they are kept as types only. */
    public interface BeforeTextChanged {
    }

    public interface OnTextChanged {
    }

    public interface AfterTextChanged {
    }

    private static final Map<TextView, TextWatcher> sWatchers = new WeakHashMap<TextView, TextWatcher>();

    public static String getTextString(TextView view) {
        return view.getText().toString();
    }

    /**
     * Leaves the view alone when its text is already the same, so a two-way binding writing back
     * what was typed keeps the cursor and does not loop.
     */
    public static void setText(TextView view, CharSequence text) {
        String newText = text == null ? "" : text.toString();
        if (TextUtils.equals(newText, view.getText().toString())) {
            return;
        }
        view.setText(text);
    }

    /** Tells the listener of every edit, replacing the watcher set on the view before. */
    public static void setTextWatcher(TextView view, BeforeTextChanged before, OnTextChanged on,
                                      AfterTextChanged after, final InverseBindingListener textAttrChanged) {
        TextWatcher oldWatcher = sWatchers.remove(view);
        if (oldWatcher != null) {
            view.removeTextChangedListener(oldWatcher);
        }
        if (textAttrChanged == null) {
            return;
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textAttrChanged.onChange();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        sWatchers.put(view, watcher);
        view.addTextChangedListener(watcher);
    }
}

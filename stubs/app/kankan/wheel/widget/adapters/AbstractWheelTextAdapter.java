// Stand-in for the wheel widget's AbstractWheelTextAdapter (kankan.wheel.widget.adapters), which
// no registry serves: it builds one item view per index from a layout holding a TextView.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    /** Layout of one item. */
    protected int itemResourceId;
    /** Id of the TextView in the item layout, or 0 when the layout is itself the TextView. */
    protected int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** The view of item index, reusing cachedView when given; null for an index out of range. */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = cachedView != null ? cachedView : inflater.inflate(itemResourceId, parent, false);
        TextView textView = (TextView) (itemTextResourceId == 0 ? view : view.findViewById(itemTextResourceId));
        CharSequence text = getItemText(index);
        textView.setText(text == null ? "" : text);
        return view;
    }
}

// Stand-in for the wheel widget's WheelView (kankan.wheel.widget), which no registry serves. It
// is a plain scrolling column of the adapter's item views: tapping an item makes it the current
// one, which is highlighted and kept in view, and the changing listeners are told.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Every adapter item is built at once into a vertical LinearLayout inside a ScrollView. The
 * current item changes only by a tap or setCurrentItem, never by scrolling. The kankan wheel
 * instead draws its items itself and picks the current one by where a drag or fling stops.
 */
public class WheelView extends ScrollView {
    private static final int CURRENT_ITEM_COLOR = 0xFFBBDEFB;
    private static final int DEF_VISIBLE_ITEMS = 5;

    private final LinearLayout mItemsLayout;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private AbstractWheelTextAdapter mViewAdapter;
    private int mVisibleItems = DEF_VISIBLE_ITEMS;
    private int mCurrentItem = 0;
    private boolean mScrollToCurrent;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mItemsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** How many items tall the wheel is when its height is not fixed by the layout. */
    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        mItemsLayout.removeAllViews();
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            View item = viewAdapter.getItem(i, null, mItemsLayout);
            final int index = i;
            item.setClickable(true);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            mItemsLayout.addView(item);
        }
        if (mCurrentItem >= count) {
            mCurrentItem = Math.max(0, count - 1);
        }
        showCurrentItem();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Makes index (kept within the items) the current item and tells the changing listeners. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // An index out of range is clamped here, so -3 becomes 0, whereas the kankan wheel ignores
        // it unless it is cyclic.
        index = Math.max(0, Math.min(index, count - 1));
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        showCurrentItem();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    private void showCurrentItem() {
        for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
            View item = mItemsLayout.getChildAt(i);
            item.setSelected(i == mCurrentItem);
            item.setBackgroundColor(i == mCurrentItem ? CURRENT_ITEM_COLOR : Color.TRANSPARENT);
        }
        mScrollToCurrent = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && mItemsLayout.getChildCount() > 0 && mVisibleItems > 0) {
            int itemHeight = mItemsLayout.getChildAt(0).getMeasuredHeight();
            int height = itemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(getMeasuredWidth(), Math.min(getMeasuredHeight(), height));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mScrollToCurrent && mCurrentItem < mItemsLayout.getChildCount()) {
            mScrollToCurrent = false;
            View item = mItemsLayout.getChildAt(mCurrentItem);
            scrollTo(0, Math.max(0, item.getTop() - (getHeight() - item.getHeight()) / 2));
        }
    }
}

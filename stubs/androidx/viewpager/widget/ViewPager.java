/*
 * Shows one adapter page at a time, keeps its two neighbours built, and turns the page on a
 * horizontal swipe.
 */
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * STAND-IN for androidx.viewpager's ViewPager (not served by any registry): shows one page of its
 * adapter at a time, keeps the pages next to it, and turns the page on a horizontal swipe (without
 * animation). Only the members the app calls.
 */
public class ViewPager extends FrameLayout {
    /**
     * androidx also declares onPageScrolled and sends a settling state 2, but this stub has no
     * onPageScrolled and only ever reports states 0 and 1.
     */
    public interface OnPageChangeListener {
        void onPageSelected(int position);

        /** 0 idle, 1 dragging. */
        void onPageScrollStateChanged(int state);
    }

    private static class Item {
        Object object;
        int position;
    }

    private final List<Item> items = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private PagerAdapter adapter;
    private int current;
    private float downX;
    private boolean dragging;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        // A null adapter throws NullPointerException here, whereas androidx accepts null.
        adapter.pager = this;
        populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * The page jumps instantly, whereas androidx scrolls smoothly to it once laid out.
     */
    public void setCurrentItem(int item) {
        int last = adapter == null ? item : adapter.getCount() - 1;
        item = Math.max(0, Math.min(item, last));
        boolean changed = item != current;
        current = item;
        populate();
        if (changed) {
            for (OnPageChangeListener l : listeners) {
                l.onPageSelected(item);
            }
        }
    }

    void dataSetChanged() {
        for (Iterator<Item> it = items.iterator(); it.hasNext(); ) {
            Item item = it.next();
            int position = adapter.getItemPosition(item.object);
            if (position == PagerAdapter.POSITION_NONE) {
                adapter.destroyItem(this, item.position, item.object);
                it.remove();
            } else if (position >= 0) {
                item.position = position;
            }
        }
        populate();
    }

    /** Keeps the pages of the current position and its two neighbours. */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        current = Math.max(0, Math.min(current, count - 1));
        adapter.startUpdate(this);
        for (Iterator<Item> it = items.iterator(); it.hasNext(); ) {
            Item item = it.next();
            if (Math.abs(item.position - current) > 1 || item.position >= count) {
                adapter.destroyItem(this, item.position, item.object);
                it.remove();
            }
        }
        for (int p = Math.max(0, current - 1); p <= current + 1 && p < count; p++) {
            if (find(p) == null) {
                Item item = new Item();
                item.position = p;
                item.object = adapter.instantiateItem(this, p);
                items.add(item);
            }
        }
        Item primary = find(current);
        if (primary != null) {
            adapter.setPrimaryItem(this, current, primary.object);
        }
        adapter.finishUpdate(this);
        requestLayout();
    }

    private Item find(int position) {
        for (Item item : items) {
            if (item.position == position) {
                return item;
            }
        }
        return null;
    }

    /** The current page fills the pager; the others lie beside it, out of sight. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = width;
            for (Item item : items) {
                if (adapter.isViewFromObject(child, item.object)) {
                    x = (item.position - current) * width;
                }
            }
            child.layout(x, 0, x + width, b - t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return drag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        drag(ev);
        return true;
    }

    /** A one-finger horizontal move past the touch slop is a swipe; a quarter width turns the page. */
    private boolean drag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getPointerCount() == 1 && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    scrollState(1);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float dx = ev.getX() - downX;
                    // The page turns on distance alone. androidx also weighs fling velocity.
                    if (Math.abs(dx) > getWidth() / 4f) {
                        setCurrentItem(current + (dx < 0 ? 1 : -1));
                    }
                    scrollState(0);
                    return true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    private void scrollState(int state) {
        for (OnPageChangeListener l : listeners) {
            l.onPageScrollStateChanged(state);
        }
    }
}

package androidx.viewpager.widget;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * STAND-IN for androidx.viewpager's PagerAdapter (not served by any registry): the pages a
 * ViewPager shows. Only the members the app calls or overrides.
 */
public abstract class PagerAdapter {
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    ViewPager pager;

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /** Adds the page's view to the container; returns the object that stands for the page. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public void startUpdate(View container) {
    }

    public void finishUpdate(View container) {
    }

    /** The page now shown. */
    public void setPrimaryItem(View container, int position, Object object) {
    }

    /** The object's new position, POSITION_UNCHANGED, or POSITION_NONE to rebuild its page. */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public void notifyDataSetChanged() {
        if (pager != null) {
            pager.dataSetChanged();
        }
    }
}

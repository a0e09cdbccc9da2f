/*
 * Stand-in for the support library's PagerAdapter, which no registry here serves: the pages that
 * ViewPager shows, with the members that the app calls.
 */
package android.support.v4.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    private final DataSetObservable mObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract boolean isViewFromObject(View pView, Object pObject);

    /**
     * Abstract here, while the library's version has a default that throws.
     */
    public abstract Object instantiateItem(ViewGroup pContainer, int pPosition);

    public abstract void destroyItem(ViewGroup pContainer, int pPosition, Object pObject);

    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }

    void registerDataSetObserver(DataSetObserver pObserver) {
        mObservable.registerObserver(pObserver);
    }
}

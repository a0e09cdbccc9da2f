/*
 * Stand-in for the support library's ViewPager, which no registry here serves: it shows the
 * adapter's pages side by side in a horizontal scroll and builds them again when the adapter's
 * data changes.
 */
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends HorizontalScrollView {

    private final LinearLayout mPages;
    private final List<Object> mItems = new ArrayList<>();
    private PagerAdapter mAdapter;

    public ViewPager(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        mPages = new LinearLayout(pContext);
        addView(mPages);
    }

    public void setAdapter(PagerAdapter pAdapter) {
        mAdapter = pAdapter;
        pAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                populate();
            }
        });
        populate();
    }

    private void populate() {
        for (int i = 0; i < mItems.size(); i++) {
            mAdapter.destroyItem(mPages, i, mItems.get(i));
        }
        mItems.clear();
        // Makes every page at once, while the library's ViewPager keeps only the pages near the
        // current one.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mItems.add(mAdapter.instantiateItem(mPages, i));
        }
    }
}

/*
 * Stand-in for the support library's LinearLayoutManager, which no registry here serves: it
 * counts and moves the rows of the RecyclerView that it is set on.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {

    RecyclerView mRecyclerView;

    public LinearLayoutManager(Context pContext) {
    }

    public int getItemCount() {
        // Throws before setLayoutManager, while the library gives 0 then.
        return mRecyclerView.getCount();
    }

    public int getChildCount() {
        return mRecyclerView.getChildCount();
    }

    /**
     * Puts the row at pPosition pOffset pixels below the list's top; a position outside the list
     * leaves the list where it is.
     */
    public void scrollToPositionWithOffset(int pPosition, int pOffset) {
        if (pPosition >= 0 && pPosition < getItemCount()) {
            mRecyclerView.setSelectionFromTop(pPosition, pOffset);
        }
    }
}

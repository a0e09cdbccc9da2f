/*
 * Stand-in for the support library's SwipeRefreshLayout, which no registry here serves: a
 * pull-down drag on its content, while that content is scrolled to its top, calls onRefresh
 * until setRefreshing(false) ends the refresh.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private float mDownY;

    public SwipeRefreshLayout(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    public void setOnRefreshListener(OnRefreshListener pListener) {
        mListener = pListener;
    }

    /**
     * Only stores the flag; the library's version also shows or hides its spinner.
     */
    public void setRefreshing(boolean pRefreshing) {
        mRefreshing = pRefreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent pEvent) {
        if (pEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = pEvent.getY();
        }
        return pEvent.getActionMasked() == MotionEvent.ACTION_MOVE && isPull(pEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        if (pEvent.getActionMasked() == MotionEvent.ACTION_UP && isPull(pEvent) && !mRefreshing && mListener != null) {
            mRefreshing = true;
            mListener.onRefresh();
        }
        return true;
    }

    private boolean isPull(MotionEvent pEvent) {
        // Any drag past touch slop counts here; the library needs a longer drag before refreshing.
        return pEvent.getY() - mDownY > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && !getChildAt(0).canScrollVertically(-1);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}

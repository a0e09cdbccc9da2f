/*
 * Stand-in for the support library's RecyclerView, which no registry here serves: a vertical
 * list that makes each row with the adapter's onCreateViewHolder for the item's view type, reuses
 * a scrolled-off row of the same type, and binds rows with onBindViewHolder.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class RecyclerView extends ListView {

    public RecyclerView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    public void setAdapter(Adapter<?> pAdapter) {
        // A null adapter throws here, while the library's RecyclerView accepts null and clears the
        // list.
        setAdapter(pAdapter.mListAdapter);
    }

    public void setLayoutManager(LinearLayoutManager pLayoutManager) {
        pLayoutManager.mRecyclerView = this;
    }

    /**
     * Every row is measured anyway, so the hint changes nothing here.
     */
    public void setHasFixedSize(boolean pHasFixedSize) {
    }

    /**
     * A position outside the list leaves the list where it is.
     */
    public void scrollToPosition(int pPosition) {
        if (pPosition >= 0 && pPosition < getCount()) {
            setSelection(pPosition);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        final BaseAdapter mListAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return getItemCount();
            }

            @Override
            public Object getItem(int pPosition) {
                return null;
            }

            @Override
            public long getItemId(int pPosition) {
                return pPosition;
            }

            @Override
            @SuppressWarnings("unchecked")
            public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
                int viewType = Adapter.this.getItemViewType(pPosition);
                ViewHolder holder = pConvertView == null ? null : (ViewHolder) pConvertView.getTag();
                if (holder == null || holder.mItemViewType != viewType) {
                    holder = onCreateViewHolder(pParent, viewType);
                    holder.mItemViewType = viewType;
                    holder.itemView.setTag(holder);
                }
                onBindViewHolder((VH) holder, pPosition);
                return holder.itemView;
            }
        };

        public abstract VH onCreateViewHolder(ViewGroup pParent, int pViewType);

        public abstract void onBindViewHolder(VH pHolder, int pPosition);

        public abstract int getItemCount();

        public int getItemViewType(int pPosition) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            mListAdapter.notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int mItemViewType;

        public ViewHolder(View pItemView) {
            // A null view is kept here, while the library throws IllegalArgumentException.
            itemView = pItemView;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }
    }
}

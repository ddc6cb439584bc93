// Stand-in for the FlexibleAdapter library's (eu.davidea.flexibleadapter) FlexibleAdapter, on the
// Android support library's RecyclerView, as this app calls it; written from the app's callers
// (activity/sync/SyncPairsActivity.java and the item classes in adapter/).
package eu.davidea.flexibleadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RecyclerView adapter over IFlexible items. The view type of a row is its item's layout; holders
 * are created and bound by the items themselves.
 */
public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives a tap on an item's view with the item's position.
     */
    public interface OnItemClickListener {
        boolean onItemClick(View view, int position);
    }

    /**
     * Receives a long press on an item's view with the item's position.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    private List<T> mItems;
    public OnItemClickListener mItemClickListener;
    public OnItemLongClickListener mItemLongClickListener;

    /**
     * The adapter keeps its own copy of the list; updateDataSet replaces it.
     */
    public FlexibleAdapter(List<T> items) {
        mItems = new ArrayList<>(items);
    }

    /**
     * Registers the listener for every listener interface it implements.
     */
    public FlexibleAdapter<T> addListener(Object listener) {
        if (listener instanceof OnItemClickListener) {
            mItemClickListener = (OnItemClickListener) listener;
        }
        if (listener instanceof OnItemLongClickListener) {
            mItemLongClickListener = (OnItemLongClickListener) listener;
        }
        return this;
    }

    /**
     * Replaces all items with a copy of the list and redraws.
     */
    public void updateDataSet(List<T> items) {
        mItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLayoutRes();
    }

    /**
     * Inflates the layout given as view type and lets the first item with that layout create the
     * holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        for (T item : mItems) {
            if (item.getLayoutRes() == viewType) {
                return item.createViewHolder(view, this);
            }
        }
        throw new IllegalStateException("No item with layout " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        getItem(position).bindViewHolder(this, holder, position, payloads);
    }
}

// Stand-in for the FlexibleAdapter library's (eu.davidea.flexibleadapter) IFlexible, on the
// Android support library's RecyclerView, as this app calls it; written from the app's callers
// (adapter/PictureListAdapterItem.java, adapter/SyncSettingListAdapterItem.java,
// activity/sync/SyncPairsActivity.java).
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

/**
 * An item of a FlexibleAdapter. The item names its layout, creates the view holder for a view
 * inflated from it and binds itself to a holder.
 */
public interface IFlexible<VH extends RecyclerView.ViewHolder> {

    /**
     * The layout of the item's view. Items with the same layout share view holders.
     */
    int getLayoutRes();

    VH createViewHolder(View view, FlexibleAdapter adapter);

    void bindViewHolder(FlexibleAdapter adapter, VH holder, int position, List payloads);
}

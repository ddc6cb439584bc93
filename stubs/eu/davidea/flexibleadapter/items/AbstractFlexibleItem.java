// Stand-in for the FlexibleAdapter library's (eu.davidea.flexibleadapter) AbstractFlexibleItem, on
// the Android support library's RecyclerView, as this app calls it; written from the app's callers
// (adapter/PictureListAdapterItem.java, adapter/SyncSettingListAdapterItem.java).
package eu.davidea.flexibleadapter.items;

import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Base of the app's items. Subclasses define equals and hashCode, which identify an item in the
 * adapter's list.
 */
public abstract class AbstractFlexibleItem<VH extends FlexibleViewHolder> implements IFlexible<VH> {

    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();
}

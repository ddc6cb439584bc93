/*
 * A FlexibleAdapter item that shows one SyncPair as a row with its name, a protocol icon and a
 * subtitle. The id is the SyncPair's id as a string, and equals and hashCode compare only that id.
 * Because of this, two items wrapping sync pairs with the same id are treated as the same entry
 * even if other fields differ.
 */
package de.dorlatix.picturenotes.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.SyncPair;
import de.dorlatix.picturenotes.helper.StringHelper;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class SyncSettingListAdapterItem extends AbstractFlexibleItem<SyncSettingListAdapterItem.LIViewHolder> {

    private String id;
    private Context mContext;
    private SyncPair syncPair;

    public SyncSettingListAdapterItem(Context context, SyncPair item){
        this.id = String.valueOf(item.getId());
        this.syncPair = item;
        mContext = context;
    }

    /**
     * Equality depends only on the id string taken from the SyncPair in the constructor.
     */
    @Override
    public boolean equals(Object inputObject) {
        if (inputObject instanceof SyncSettingListAdapterItem) {
            SyncSettingListAdapterItem inItem = (SyncSettingListAdapterItem) inputObject;
            return this.id.equals(inItem.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.sync_pair_item;
    }

    @Override
    public SyncSettingListAdapterItem.LIViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new SyncSettingListAdapterItem.LIViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SyncSettingListAdapterItem.LIViewHolder holder, int position, List payloads) {
        holder.mTitle.setText(syncPair.getName());
        // Type 1 is FTP, 2 is CIFS and 3 is WebDAV, and each sets its own icon. Any other type
        // keeps the "???" label and sets no icon.
        String protoType = "???";
        switch (syncPair.getType()) {
            case 1: {
                protoType = "FTP";
                holder.mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_sync_ftp));
                break;
            }
            case 2: {
                protoType = "CIFS";
                holder.mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_sync_cifs));
                break;
            }
            case 3: {
                protoType = "WebDAV";
                holder.mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_sync_cloud));
                break;
            }

        }
        // The subtitle is filled with the protocol, then the category name or "root" when the
        // category id is null or -1 (the root as CategoryChooser returns it), then host and remote
        // path joined and passed to StringHelper.truncate with 16.
        holder.mSubtitle.setText(mContext.getString(R.string.sync_setting_item_subtext, protoType, syncPair.getCategoryId() != null && syncPair.getCategoryId() != -1L ? syncPair.getCategory().getName() : "root", StringHelper.truncate(syncPair.getHost() + syncPair.getRemotePath(), 16)));
    }
    /**
     * Holds the title, subtitle and icon views of the sync_pair_item layout.
     */
    public class LIViewHolder extends FlexibleViewHolder {
        public TextView mTitle;
        public TextView mSubtitle;
        public ImageView mImageView;

        public LIViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mTitle = view.findViewById(R.id.ssi_title);
            mSubtitle = view.findViewById(R.id.ssi_subtitle);
            mImageView = view.findViewById(R.id.sync_item_icon);
        }
    }
}

package de.dorlatix.picturenotes.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.dorlatix.picturenotes.DaoMaster;
import de.dorlatix.picturenotes.DaoSession;
import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;
import de.dorlatix.picturenotes.object.PictureDetailProperty;

import java.util.List;

/**
 * Adapter for a picture's detail properties. It shows one row per PictureDetailProperty, with an
 * icon chosen by the property's type.
 */
public class PictureDetailPropertiesAdapter extends RecyclerView.Adapter<PictureDetailPropertiesAdapter.ViewHolder> {

    private Context mContext = null;



    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mCategoryName;
        public TextView mCategoryValue;
        public ImageView mIcon;
        public RelativeLayout mRelLayoutButtonSide;
        public ImageButton mImageButton;
        public ViewHolder(View v) {
            super(v);
            mCategoryName = v.findViewById(R.id.category_name);
            mCategoryValue = v.findViewById(R.id.category_value);
            mIcon = v.findViewById(R.id.ppi_icon);


        }
    }

    private List<PictureDetailProperty> mDataset;

    // Provide a suitable constructor (depends on the kind of dataset)
    public PictureDetailPropertiesAdapter(List<PictureDetailProperty> myDataset, Context context) {
        // The list is stored as given, so changes to it appear only after the matching notify
        // call.
        mDataset = myDataset;
        mContext = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public PictureDetailPropertiesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                        int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.picture_property_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final PictureDetailProperty pictureListItem = mDataset.get(position);
        // ic_extra_info is the icon for any type that the switch below does not match.
        int iconId=R.drawable.ic_extra_info;

        // Rows of type -1 show no text or icon.
        if (pictureListItem.getType()==-1){
            holder.mCategoryName.setText("");
            holder.mCategoryValue.setText("");
            holder.mIcon.setImageDrawable(null);

        } else {
            holder.mCategoryName.setText(pictureListItem.getName());
            holder.mCategoryValue.setText(pictureListItem.getValue());
            // Types 3, 4, 5, 6 and 8 each have their own icon. Every other type, such as 1, 2 or
            // 7, gets ic_extra_info.
            switch (pictureListItem.getType()) {
                case 3:
                   iconId = R.drawable.ic_tag;
                    break;
                case 4://Media
                    iconId = R.drawable.ic_perm_media_black_24dp;
                    break;
                case 5:
                    iconId = R.drawable.ic_description;
                    break;
                case 6://extern
                    iconId = R.drawable.ic_folder_open_black_24dp;
                    break;
                case 8://Date
                    iconId = R.drawable.ic_date_range_black_24dp;
                    break;
                default:
                    iconId = R.drawable.ic_extra_info;
                    break;
            }
            Drawable d = mContext.getResources().getDrawable(iconId);
            holder.mIcon.setImageDrawable(d);

        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Each call builds a new DatabaseHelper and DAO session. It returns null when the adapter was
     * created with a null context.
     */
    public DaoSession getDaoSession() {
        if (mContext == null) {
            return null;
        } else {
            DatabaseHelper helper = new DatabaseHelper(mContext);
            SQLiteDatabase db = helper.getDb();
            return new DaoMaster(db).newSession();
        }
    }
}

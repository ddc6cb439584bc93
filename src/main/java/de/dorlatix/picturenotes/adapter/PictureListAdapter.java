/*
 * A RecyclerView adapter that shows picture, category and "level back" rows from a list of
 * PictureListItem, choosing each row's text and image by the item's type. The constructor fixes
 * the parent mode before any ViewHolder exists, and each ViewHolder reads that mode when it is
 * built to decide whether its row gets a context menu. Picture thumbnails come from getThumbnail,
 * which looks up a MediaStore image id by file path, and only when a ContentResolver has been
 * given. Taps are routed separately through RecyclerTouchListener, which calls a ClickListener
 * with the tapped row's adapter position.
 */
package de.dorlatix.picturenotes.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.Tag;
import de.dorlatix.picturenotes.object.PictureListItem;

import java.util.List;

public class PictureListAdapter extends RecyclerView.Adapter<PictureListAdapter.ViewHolder> {


    /**
     * Modes passed as the constructor's parent argument; any value other than
     * PARENT_CATEGORY_CHOOSER is stored as PARENT_STANDARD.
     */
    public static final int PARENT_STANDARD = 1;
    public static final int PARENT_CATEGORY_CHOOSER = 2;

    private Context mContext = null;
    private MenuInflater mMenuInflater = null;
    /**
     * Stays null when the constructor gets null and setContentResolver is never called;
     * onBindViewHolder then skips thumbnail loading.
     */
    private ContentResolver cr;

    /**
     * Set from the constructor's isPremium flag and read in onCreateContextMenu to decide whether
     * the "Upload" entry is added.
     */
    private boolean mLoggedIn = false;
     /**
      * Holds -1 only until the constructor runs; ViewHolder reads it, so it must be set before
      * onCreateViewHolder is first called.
      */
     private int mParent = -1;

    /**
     * Position written by setPos and returned by getPos.
     */
    private int selPos;

    // Provide a suitable constructor (depends on the kind of dataset)
    public PictureListAdapter(List<PictureListItem> myDataset,  ContentResolver contentResolver, Context context, MenuInflater menuInflater, boolean isPremium, int parent) {
        mDataset = myDataset;
        mContext = context;
        mMenuInflater = menuInflater;
        mLoggedIn = isPremium;
        // A null resolver leaves cr unset here, so it can still be supplied later through
        // setContentResolver.
        if (contentResolver != null) {
            cr = contentResolver;
        }
        // For example, a parent of 2 gives PARENT_CATEGORY_CHOOSER, while 1, 0 or -1 all give
        // PARENT_STANDARD.
        if (parent== PARENT_CATEGORY_CHOOSER) {
            mParent = PARENT_CATEGORY_CHOOSER;
        } else {
            mParent = PARENT_STANDARD;
        }
    }
    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.picture_list_item_list, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        PictureListItem pictureListItem = mDataset.get(position);
        // Type 1 is a picture, 2 a category and 3 the row that goes up one level; other types
        // change nothing in the holder.
        switch (pictureListItem.getType()) {
            case 1: //picture

                Picture p = pictureListItem.getPicture();

                // A picture with a null name is titled "Unnamed".
                if (p.getName() != null) holder.mPicTitle.setText(p.getName());
                else holder.mPicTitle.setText("Unnamed");

                // Tag names are joined with ", " and no separator after the last one. For example,
                // tags "sea" and "sun" give "sea, sun", and an empty tag list gives "-".
                List <Tag> tags = p.getTagList();
                String tagString="";
                for (int i=0;i<tags.size();i++){
                    String end;
                    if (i==(tags.size()-1)){
                        end="";
                    } else {
                        end=", ";
                    }
                    tagString+= tags.get(i).getName() + end;
                }
                if (tagString.equals("")){ tagString="-";}
                holder.mSubText.setText(mContext.getString(R.string.picture_list_tags, tagString));
                // The typeface is reset to normal because category rows set italic on the same
                // recycled views.
                holder.mSubText.setTypeface(null, Typeface.NORMAL);

                // Thumbnails load only when a ContentResolver is present. Any exception is logged
                // and the row shows no image.
                holder.mImageView.setImageDrawable(null);
                // The image is cleared first, so a row with no resolver, no thumbnail or a failed
                // lookup shows nothing rather than an earlier row's picture.
                if (cr != null) {
                   
                    try { holder.mImageView.setImageBitmap(getThumbnail(cr, p.getPath()));
                    } catch (Exception ex)
                    {Log.e("PLA", "Exception ImageView: " + ex.toString());}
                }
                break;
            case 2://Category
                Category c = pictureListItem.getCategory();
                holder.mPicTitle.setText(c.getName());
                holder.mSubText.setText(mContext.getString(R.string.category));
                // Italic marks category rows; picture rows reset it to normal when the view is
                // reused.
                holder.mSubText.setTypeface(holder.mSubText.getTypeface(), Typeface.ITALIC );
                Drawable d = mContext.getResources().getDrawable(R.drawable.ic_picture_folder);
                holder.mImageView.setImageDrawable(d);

                break;
            // The "level back" row has an empty subtext and an up-arrow icon.
            case 3: //previous level
                holder.mPicTitle.setText(mContext.getString(R.string.level_back));
                holder.mSubText.setText("");
                Drawable d3 = mContext.getResources().getDrawable(R.drawable.ic_up_arrow);
                holder.mImageView.setImageDrawable(d3);
                break;
            default:
                break;
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        public TextView mPicTitle;
        public TextView mSubText;
        public ImageView mImageView;
        public ViewHolder(View v) {
            super(v);
            mPicTitle = v.findViewById(R.id.rv_tv1);
            mSubText = v.findViewById(R.id.rv_date);
            mImageView = v.findViewById(R.id.imageView);

            // Only standard lists register the context menu, so rows shown in the category chooser
            // open no menu on long press.
            if (mParent == PARENT_STANDARD) {
                v.setOnCreateContextMenuListener(this);
            }

        }

        @Override
        public void onCreateContextMenu (ContextMenu menu,
                                         View v,
                                         ContextMenu.ContextMenuInfo menuInfo) {
             // Item ids are 0 for remove, 1 for upload (added only when mLoggedIn is true) and 2
             // for change category. Each item's order is set to the row's adapter position, so the
             // menu selection handler can read back which row was pressed.
             menu.setHeaderTitle(mContext.getString(R.string.picture_list_item_context_title));
            menu.add(Menu.NONE, 0,getAdapterPosition(), mContext.getString(R.string.list_extra_remove));

            if (mLoggedIn){
                menu.add(Menu.NONE, 1, getAdapterPosition(),"Upload");
            }
            menu.add(Menu.NONE, 2, getAdapterPosition(),mContext.getString(R.string.change_category));

        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
    private List<PictureListItem> mDataset;

    /**
     * Replaces the resolver that onBindViewHolder uses for thumbnails.
     */
    public void setContentResolver(ContentResolver contentResolver){
        cr = contentResolver;
    }


    /**
     * Queries external images for a row whose DATA column equals path and takes the _ID of the
     * first match. The cursor is closed before the MICRO_KIND thumbnail for that id is fetched.
     * Returns null when the query gives no cursor or no row.
     */
    public static Bitmap getThumbnail(ContentResolver cr, String path) {

        Cursor ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=?",  new String[] {path}, null);
        if (ca != null && ca.moveToFirst()) {
            int id = ca.getInt(ca.getColumnIndex(MediaStore.MediaColumns._ID));
            ca.close();
            return MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null );
        }
        // This branch closes a cursor that came back empty.
        if (ca != null) {
            ca.close();
        }
        return null;
    }

    /**
     * Item touch listener that turns single taps on RecyclerView children into
     * ClickListener.onClick calls with the child's adapter position.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private PictureListAdapter.ClickListener clicklistener;

        public RecyclerTouchListener(Context context, final RecyclerView recycleView, final PictureListAdapter.ClickListener clicklistener) {

            this.clicklistener = clicklistener;
            // onSingleTapUp returns true, so gestureDetector.onTouchEvent reports true for the
            // event that completes a tap.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recycleView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clicklistener != null) {
                        // long presses are not handled
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // A click fires only when a child lies under the touch, a listener exists and the
            // detector recognised a tap. Returning false lets the RecyclerView and its children
            // keep handling every event, including scrolling.
            if (child != null && clicklistener != null && gestureDetector.onTouchEvent(e)) {
                clicklistener.onClick(child, rv.getChildAdapterPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /**
     * Receives the tapped child view and its adapter position, which is computed from the child at
     * the time of the tap.
     */
    public interface ClickListener {
        void onClick(View view, int position);
    }
    private void setPos(int pos){
        selPos = pos;
    }
    public int getPos (){
        return selPos;
    }
}

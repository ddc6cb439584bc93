/*
 * A FlexibleAdapter item that wraps one PictureListItem and draws it either as a list row or as a
 * grid tile. The constructor derives a string id from the item's type and database id; equals and
 * hashCode use only that id, so the adapter can match items across list updates. bindViewHolder
 * picks its rendering by type: 1 is a picture, 2 a category, 4 a gallery album and 5 a gallery
 * object. Glide loads the images at a size of the width from DeviceHelper divided by spanCount. In
 * grid mode, disablePictureInfo hides the text parts.
 */
package de.dorlatix.picturenotes.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.Tag;
import de.dorlatix.picturenotes.helper.DateHelper;
import de.dorlatix.picturenotes.helper.DeviceHelper;
import de.dorlatix.picturenotes.helper.MediaStuff;
import de.dorlatix.picturenotes.manager.CategoryManagement;
import de.dorlatix.picturenotes.object.GalleryObject;
import de.dorlatix.picturenotes.object.PictureListItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class PictureListAdapterItem extends AbstractFlexibleItem<PictureListAdapterItem.LIViewHolder>{

    /**
     * GRID selects the tile layout; any other value selects the list row layout.
     */
    public enum ItemType {LIST, GRID };
    private String id;
    private ItemType selectedType;
    private Context context;
    private ContentResolver contentResolver;
    public PictureListItem pictureListItem;
    /**
     * Number of grid columns; it divides the width from DeviceHelper to give the Glide target
     * size.
     */
    private int spanCount;
    private DeviceHelper deviceHelper;
    /**
     * Only takes effect together with ItemType.GRID, where it hides the picture text and, for
     * categories and albums, the subtext.
     */
    private boolean disablePictureInfo;

    public PictureListAdapterItem(Context context, PictureListItem pictureListItem, ContentResolver contentResolver, ItemType selectedType, boolean disablePictureInfo, int spanCount){
        this.context = context;
        this.pictureListItem = pictureListItem;
        this.contentResolver = contentResolver;
        this.selectedType = selectedType;
        this.disablePictureInfo = disablePictureInfo;
        deviceHelper = new DeviceHelper(context);
        // A spanCount of -1 becomes 1. For example, if getWidth returns 1080, a spanCount of 3
        // gives images of 360, while -1 gives 1080.
        this.spanCount = spanCount == -1 ? 1 : spanCount;

            // The id drives equals and hashCode. Pictures get "P" plus the picture id and
            // categories get "C" plus the category id, so a picture and a category with the same
            // numeric id stay distinct. Other types get a random UUID, so no two of them match.
            if (pictureListItem.getType() ==  1) {
                id = "P" + pictureListItem.getPicture().getId();
            } else if (pictureListItem.getType()==2) {
                id = "C" + pictureListItem.getCategory().getId();
            } else {
                id = UUID.randomUUID().toString();
            }
    }

    /**
     * Two items are equal exactly when their ids match, regardless of the wrapped item's other
     * fields.
     */
    @Override
    public boolean equals(Object inputObject) {
        if (inputObject instanceof PictureListAdapterItem) {
            PictureListAdapterItem inItem = (PictureListAdapterItem) inputObject;
            return this.id.equals(inItem.id);
        }
        return false;
    }

    /**
     * Hashes the same id that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int getLayoutRes() {
        if (selectedType == ItemType.GRID) {
            return R.layout.picture_list_item_tile;
        } else {
            return R.layout.picture_list_item_list;
        }
    }

    @Override
    public PictureListAdapterItem.LIViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new LIViewHolder(view, adapter);
    }


    @Override
    public void bindViewHolder(FlexibleAdapter adapter, LIViewHolder holder, int position, List payloads) {
        // Each case sets the visibility of every view it uses, because the holder may have been
        // bound to a different type before.
        switch (pictureListItem.getType()) {
            case 1: {
                Picture picture = pictureListItem.getPicture();
                // The category overlay icon is hidden for pictures; only categories that have a
                // cover picture show it.
                holder.mImageViewCategoryIcon.setVisibility(View.GONE);
                // Grid tiles with info disabled show only the image. Otherwise the three text
                // views are made visible again, since a reused holder may have been hidden.
                if (disablePictureInfo && selectedType == ItemType.GRID) {
                    holder.mPictureInfoLayout.setVisibility(View.GONE);
                    holder.mTitle.setVisibility(View.GONE);
                    holder.mSubText.setVisibility(View.GONE);
                } else {
                    holder.mPictureInfoLayout.setVisibility(View.VISIBLE);
                    holder.mTitle.setVisibility(View.VISIBLE);
                    holder.mSubText.setVisibility(View.VISIBLE);

                    holder.mTitle.setText(picture.getName());
                    holder.mSubText.setTypeface(null, Typeface.NORMAL);
                    // Pictures with tags show the joined tag names. Pictures without tags show a
                    // date from DateHelper instead.
                    if (picture.getTagList().size() > 0) {
                        List<Tag> tags = picture.getTagList();
                        String tagString = "";
                        for (int i = 0; i < tags.size(); i++) {
                            String end;
                            if (i == (tags.size() - 1)) {
                                end = "";
                            } else {
                                end = ", ";
                            }
                            tagString += tags.get(i).getName() + end;
                        }
                        // The tag list is non-empty here, so "-" appears only when the tag names
                        // themselves join to an empty string.
                        if (tagString.equals("")) {
                            tagString = "-";
                        }
                        holder.mSubText.setText(context.getString(R.string.picture_list_tags, tagString));
                    } else {
                        // The EXIF original date is used when present; otherwise the date the
                        // picture was added is used.
                        DateHelper dateHelper = new DateHelper(context);
                        holder.mSubText.setText(dateHelper.calculateDate(picture.getExifDateTimeOriginal() != null ? picture.getExifDateTimeOriginal() : picture.getAdded()));
                    }
                }

                            // Glide first shows a thumbnail at half the requested size,
                            // center-crops the image and caches the transformed result on disk.
                            // override with one value sets both width and height to width divided
                            // by spanCount, and the image cross-fades in.
                            Glide.with(context)
                            .load(new File(picture.getPath()))
                            .thumbnail(0.5f)
                            .apply(RequestOptions
                                    .centerCropTransform())
                                    .apply(new RequestOptions()
                                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    )
                                    .apply(new RequestOptions()
                                            .override(deviceHelper.getWidth()/spanCount))
                                    .transition(DrawableTransitionOptions.withCrossFade()
                            )
                            .into(holder.mImageView);



                break;
            }
            // A category tile uses the category's latest picture as its image and shows the
            // overlay icon. A category without pictures falls back to a large folder drawable.
            case 2: {
                Category c = pictureListItem.getCategory();

                holder.mPictureInfoLayout.setVisibility(View.VISIBLE);
                holder.mTitle.setVisibility(View.VISIBLE);
                // The title stays visible even in info-less grid mode, so the category can still
                // be identified; only the subtext is hidden.
                holder.mSubText.setVisibility((disablePictureInfo && selectedType == ItemType.GRID) ? View.GONE : View.VISIBLE);

                holder.mTitle.setText(c.getName());
                holder.mSubText.setText(context.getString(R.string.category));
                holder.mSubText.setTypeface(holder.mSubText.getTypeface(), Typeface.ITALIC );
                //Glide icon

                CategoryManagement cm = new CategoryManagement(context);
                // The latest picture is looked up through CategoryManagement each time the row is
                // bound.
                Picture latestPicture = cm.getLatestPicture(c);
                if (latestPicture != null) {
                    Glide.with(context)
                            .load(new File(latestPicture.getPath()))
                            .thumbnail(0.5f)
                            .apply(RequestOptions.centerCropTransform())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

                            )
                            .apply(new RequestOptions()
                                    .override(deviceHelper.getWidth()/spanCount)
                            )
                            .into(holder.mImageView);

                    holder.mImageViewCategoryIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.mImageViewCategoryIcon.setVisibility(View.GONE);
                    // Clearing the Glide request for this view first keeps a load still pending
                    // from an earlier binding from replacing the folder drawable.
                    Glide.with(context).clear(holder.mImageView);
                    holder.mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_picture_folder_big));
                }
                    break;
            }
            // A gallery album shows its album name, the category subtext and the large folder
            // drawable, with no cover image.
            case 4: {
                String folderName = pictureListItem.getGalleryAlbumName();

                holder.mPictureInfoLayout.setVisibility(View.VISIBLE);
                holder.mTitle.setVisibility(View.VISIBLE);
                holder.mSubText.setVisibility((disablePictureInfo && selectedType == ItemType.GRID) ? View.GONE : View.VISIBLE);

                holder.mTitle.setText(folderName);
                holder.mSubText.setText(context.getString(R.string.category));
                holder.mSubText.setTypeface(holder.mSubText.getTypeface(), Typeface.ITALIC );

                holder.mImageViewCategoryIcon.setVisibility(View.GONE);
                Glide.with(context).clear(holder.mImageView);
                holder.mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_picture_folder_big));
                break;
            }
            // A gallery object tile shows only its image, loaded from the object's path with the
            // same Glide options as pictures.
            case 5:
                GalleryObject go = pictureListItem.getGalleryObject();
                holder.mImageViewCategoryIcon.setVisibility(View.GONE);
                holder.mPictureInfoLayout.setVisibility(View.GONE);
                holder.mTitle.setVisibility(View.GONE);
                holder.mSubText.setVisibility(View.GONE);
                Glide.with(context)
                        .load(new File(go.getPath()))
                        .thumbnail(0.5f)
                        .apply(RequestOptions
                        .centerCropTransform())
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        )
                        .apply(new RequestOptions()
                                .override(deviceHelper.getWidth()/spanCount)
                        )
                        .transition(DrawableTransitionOptions.withCrossFade()
                        )
                        .into(holder.mImageView);


                break;
            default:
                break;

        }
    }

    /**
     * Looks up views by ids that the list and tile layouts share.
     */
    public class LIViewHolder extends FlexibleViewHolder {
        public TextView mTitle;
        public TextView mSubText;
        public ImageView mImageView;
        public ImageView mImageViewCategoryIcon;
        public View mPictureInfoLayout;

        public LIViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mTitle = view.findViewById(R.id.rv_tv1);
            mSubText = view.findViewById(R.id.rv_date);
            mImageView = view.findViewById(R.id.imageView);
            mImageViewCategoryIcon = view.findViewById(R.id.imageView_category_icon);
            mPictureInfoLayout = view.findViewById(R.id.layout_picture_info);
        }
    }

    /**
     * Stores a resolver in this item; bindViewHolder loads images through Glide from file paths
     * and does not read this field.
     */
    public void setContentResolver(ContentResolver contentResolver){
        this.contentResolver = contentResolver;
    }

    /**
     * Does the same MediaStore lookup by path as PictureListAdapter.getThumbnail, then passes the
     * MICRO_KIND thumbnail and the rotation to MediaStuff.rotateBitmap. Returns null when no image
     * row matches the path.
     */
    public static Bitmap getThumbnail(ContentResolver cr, String path, int rotation) {

        Cursor ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=?",  new String[] {path}, null);
        if (ca != null && ca.moveToFirst()) {
            int id = ca.getInt(ca.getColumnIndex(MediaStore.MediaColumns._ID));
            ca.close();
            Bitmap b = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            b = MediaStuff.rotateBitmap(b, rotation);
            return b;
        }
        if (ca != null) {
            ca.close();
        }
        return null;
    }
}

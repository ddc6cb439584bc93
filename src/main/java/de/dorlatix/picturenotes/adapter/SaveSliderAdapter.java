package de.dorlatix.picturenotes.adapter;

import de.dorlatix.picturenotes.Picture;

import java.util.ArrayList;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

public class SaveSliderAdapter extends SliderAdapter {

    private ArrayList<Picture> mPictureArrayList;

    public SaveSliderAdapter(ArrayList<Picture> pictureArrayList){
        setPictureArrayList(pictureArrayList);
    }
    @Override
    public int getItemCount() {
        return mPictureArrayList.size();
    }

    @Override
    public void onBindImageSlide(int position, ImageSlideViewHolder viewHolder) {

        // Positions beyond the current list size are skipped, so a slide bound after the list has
        // shrunk gets no image.
        if (position< mPictureArrayList.size()) {
            viewHolder.bindImageSlide("file://"+mPictureArrayList.get(position).getPath());
        }
    }

    public void setPictureArrayList(ArrayList<Picture> pictureArrayList){
        mPictureArrayList = pictureArrayList;
    }
}

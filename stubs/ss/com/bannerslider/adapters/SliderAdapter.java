// Stand-in for the banner slider library's (ss.com.bannerslider) SliderAdapter, as this app calls
// it; written from the app's callers (adapter/SaveSliderAdapter.java).
package ss.com.bannerslider.adapters;

import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

/**
 * Supplies the slides of a Slider: how many there are, and the image of each.
 */
public abstract class SliderAdapter {

    public abstract int getItemCount();

    /**
     * Puts the image of the slide at position into the holder.
     */
    public abstract void onBindImageSlide(int position, ImageSlideViewHolder viewHolder);
}

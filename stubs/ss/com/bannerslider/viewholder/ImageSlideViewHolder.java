// Stand-in for the banner slider library's (ss.com.bannerslider) ImageSlideViewHolder, as this app
// calls it; written from the app's callers (adapter/SaveSliderAdapter.java).
package ss.com.bannerslider.viewholder;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Holds the ImageView that shows one slide.
 */
public class ImageSlideViewHolder {

    public final ImageView imageView;

    public ImageSlideViewHolder(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Shows the image at a file URL ("file:///path/to/image.jpg"). An image that cannot be read
     * leaves the view empty.
     */
    public void bindImageSlide(String imageUrl) {
        String path = Uri.parse(imageUrl).getPath();
        imageView.setImageBitmap(path != null ? BitmapFactory.decodeFile(path) : null);
    }
}

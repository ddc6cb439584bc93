// Stand-in for the banner slider library's (ss.com.bannerslider) slider view, as this app uses it;
// written from the app's callers (activity/SavePictureActivity.java, adapter/SaveSliderAdapter.java).
package ss.com.bannerslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

/**
 * Shows one slide of its adapter at a time. A tap on the right half shows the next slide, a tap
 * on the left half the previous one; both wrap around.
 */
public class Slider extends FrameLayout {

    private final ImageSlideViewHolder mViewHolder;
    private SliderAdapter mAdapter;
    private int mPosition = 0;

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewHolder = new ImageSlideViewHolder(imageView);
    }

    /**
     * Shows the adapter's first slide.
     */
    public void setAdapter(SliderAdapter adapter) {
        mAdapter = adapter;
        showSlide(0);
    }

    public void showNextSlide() {
        showSlide(mPosition + 1);
    }

    public void showPreviousSlide() {
        showSlide(mPosition - 1);
    }

    private void showSlide(int position) {
        if (mAdapter == null || mAdapter.getItemCount() == 0) {
            mViewHolder.imageView.setImageDrawable(null);
            return;
        }
        int count = mAdapter.getItemCount();
        mPosition = ((position % count) + count) % count;
        mAdapter.onBindImageSlide(mPosition, mViewHolder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                if (event.getX() >= getWidth() / 2f) {
                    showNextSlide();
                } else {
                    showPreviousSlide();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

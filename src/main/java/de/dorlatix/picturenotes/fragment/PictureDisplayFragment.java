package de.dorlatix.picturenotes.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.R;

import java.io.File;
import java.util.List;

/**
 * One page of the picture pager. The fragment only knows its position and takes the picture at
 * that position from the listener's picture list, so the list stays owned by the activity.
 */
public class PictureDisplayFragment extends Fragment {

    private static final String ARG_POSITION = "position";

    private int mPosition;
    private OnFragmentInteractionListener mListener;

    public PictureDisplayFragment() {
        // Required empty public constructor
    }

    public static PictureDisplayFragment newInstance(int position) {
        PictureDisplayFragment fragment = new PictureDisplayFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPosition = getArguments().getInt(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture_display, container, false);
        ImageView imageView = view.findViewById(R.id.imageView_picture_display);

        Picture picture = mListener.getPictureList().get(mPosition);
        // Glide decodes in the background and turns the picture by its EXIF orientation.
        Glide.with(this)
                .load(new File(picture.getPath()))
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onImageClicked();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the activity that holds the pager.
     */
    public interface OnFragmentInteractionListener {
        void onImageClicked();

        ViewPager getViewPager();

        List<Picture> getPictureList();
    }
}

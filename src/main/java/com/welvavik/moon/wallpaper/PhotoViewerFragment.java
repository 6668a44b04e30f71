/*
 * Each page fragment keeps its asset path, title, caption and caption visibility in its arguments,
 * which outlive a recreation. The ImageLoader is handed in by newInstance and is lost when the
 * system rebuilds the fragment. onCreateView fills the views from the arguments, tags the photo
 * with its path and asks the loader for the image. setCaptionVisibility writes the new state back
 * to the arguments and, while the view exists, applies it to captionPanel, which onDestroyView
 * clears.
 */
package com.welvavik.moon.wallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a detail screen: the photo, its title and its caption. A long press on the photo
 * opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "caption_visible";

    private ImageLoader imageLoader;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionVisible, ImageLoader imageLoader) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);

        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // Not kept in the arguments, so it lasts only as long as this instance.
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);

        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        captionPanel.setVisibility(args.getBoolean(ARG_CAPTION_VISIBLE) ? View.VISIBLE : View.INVISIBLE);

        // A page the pager restores after a recreation comes without the screen's loader.
        if (imageLoader == null) {
            imageLoader = ImageLoader.create(getActivity());
        }
        String assetPath = args.getString(ARG_ASSET_PATH);
        ImageView photo = view.findViewById(R.id.photo);
        // The tag is what ThumbnailLoadTask compares against, so a late result for another path
        // never lands on this view.
        photo.setTag(assetPath);
        BitmapDrawable image = imageLoader.load(assetPath, new ThumbnailLoadTask(photo, assetPath));
        // A non-null result is shown at once; on null, the image is left to the ThumbnailLoadTask
        // passed along.
        if (image != null) {
            photo.setImageDrawable(image);
        }
        registerForContextMenu(photo);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that setCaptionVisibility, between onDestroyView and the next onCreateView,
        // only updates the arguments.
        captionPanel = null;
    }

    /**
     * Shows or hides the title and caption. Before the view exists the state is kept for it; the
     * arguments keep it for a page the pager restores.
     * @param fade Whether the change fades in or out.
     */
    public void setCaptionVisibility(boolean visible, boolean fade) {
        // Stored first, so a page created or restored later picks up the same state in
        // onCreateView.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        if (captionPanel != null) {
            // Invisible rather than gone, so AnimationStarter still runs the fade-out.
            captionPanel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if (fade) {
                captionPanel.post(new AnimationStarter(captionPanel, AnimationUtils.loadAnimation(getActivity(),
                        visible ? android.R.anim.fade_in : android.R.anim.fade_out)));
            }
        }
    }
}

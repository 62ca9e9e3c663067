/*
 * Supplies ViewPager pages for a list of gallery items, each showing a zoomable image or a video
 * thumbnail with a play button. instantiateItem inflates a page, loads the media path with Glide
 * and adds the view to the pager. It returns the view itself as the page key, which
 * isViewFromObject and destroyItem rely on. Image taps go to the caller's OnTapListener. The last
 * started video player is kept so that pauseVideo can pause it.
 */
package winter.whatsapp.statussaver.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import io.getstream.photoview.OnOutsidePhotoTapListener;
import io.getstream.photoview.OnPhotoTapListener;
import io.getstream.photoview.PhotoView;

import app.adfree.GalleryItem;

import java.util.List;

import winter.whatsapp.statussaver.R;
import winter.whatsapp.statussaver.videoplayer.MediaVideoPlayer;

public class StatusPagerAdapter extends PagerAdapter {

    /**
     * Read live by getCount and the click listeners, so changes need notifyDataSetChanged before
     * the pager uses them.
     */
    public List<GalleryItem> items;
    public Context context;
    public OnTapListener listener;
    /**
     * Player of the most recently started video; it stays set after its page is destroyed and is
     * replaced on the next play.
     */
    public MediaVideoPlayer currentPlayer;

    /**
     * Called for any tap on or outside an image; the listener may be null, and taps are then
     * ignored.
     */
    public interface OnTapListener {
        void onTap();
    }

    public StatusPagerAdapter(Context context, List<GalleryItem> items, OnTapListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // A page is built only for items of type 0; for any other type nothing is added to the
        // container and null is returned.
        if (items.get(position).getType() == 0) {
            // Inflated without a parent; the view is attached to the pager with addView below.
            View view = inflater.inflate(R.layout.status_item, null);
            PhotoView photoView = view.findViewById(R.id.image);
            ImageView play = view.findViewById(R.id.playImageView);
            MediaVideoPlayer videoPlayer = view.findViewById(R.id.videoplayer);
            videoPlayer.setMediaPlayerInterface(new MediaVideoPlayer.PlayerCallback() {
                @Override
                public void onPlayerClosed() { }
            });

            // The context is cast to Activity, so building the adapter with a non-Activity context
            // throws ClassCastException here.
            videoPlayer.setActivity((Activity)context);

            if (items.get(position).getMedia().isVideo()) {
                play.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.VISIBLE);

                Glide.with(context)
                        .load(items.get(position).getMedia().path)
                        .into(photoView);

                // A tap starts the video from the item's path, hides the thumbnail and button,
                // shows the player and records it as currentPlayer. The item is looked up again by
                // the captured position at tap time.
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoPlayer.playVideo(items.get(position).getMedia().path);
                        play.setVisibility(View.GONE);
                        photoView.setVisibility(View.GONE);
                        videoPlayer.setVisibility(View.VISIBLE);
                        currentPlayer = videoPlayer;
                    }
                });

            }
            else {
                videoPlayer.setVisibility(View.GONE);
                play.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);

                Glide.with(context)
                        .load(items.get(position).getMedia().path)
                        .into(photoView);

                // Both tap listeners forward to the same callback, so taps inside and outside the
                // image have the same effect.
                photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
                    @Override
                    public void onOutsidePhotoTap(ImageView imageView) {
                        if (listener != null) {
                            listener.onTap();
                        }
                    }
                });

                photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(ImageView view, float x, float y) {
                        if (listener != null) {
                            listener.onTap();
                        }
                    }
                });
            }

            ((ViewPager) container).addView(view);

            return view;
        }

        return null;
    }

    /**
     * Pauses only the last started player; does nothing if no video has been played.
     */
    public void pauseVideo() {
        if (currentPlayer != null) {
            currentPlayer.pausePlayback(false);
        }
    }

    /**
     * object is the View returned by instantiateItem, so it can be removed directly.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View)object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    // Always recreate pages when the data set changes
    @Override
    public int getItemPosition(Object object) {
        // The pager drops every page and rebuilds it after notifyDataSetChanged.
        return POSITION_NONE;
    }

}

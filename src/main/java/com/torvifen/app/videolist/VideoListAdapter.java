/*
 * Shows a list of video models as card rows and reports taps on them to two caller-supplied
 * listeners. Binding fills in the title, a readable length, a background color that depends on the
 * model's selected flag, and a thumbnail that Glide loads with center crop and rounded corners,
 * hiding a spinner when the load ends. A tap on a card calls either select or deselect, chosen by
 * the model's current flag. The adapter never changes that flag itself, so the caller must update
 * the model and notify the adapter before the color changes.
 */
package com.torvifen.app.videolist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.torvifen.app.R;
import com.torvifen.app.utils.ConvertUtils;
import com.torvifen.app.utils.MyFonts;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoListHolder> {

    /**
     * The constructor keeps the caller's list itself, not a copy, so getItemCount and every bind
     * read it live; any change to it needs a matching notify call on the adapter.
     */
    private List<VideoModel> videoModelList;
    private Context context;
    private OnClickListener clickListener;
    private OnSingleItemPlayClickListener playClickListener;
    /**
     * Built once and shared by every thumbnail request; the corner radius comes from a dimension
     * resource, and the margin is 0.
     */
    MultiTransformation multiTransformation;

    public VideoListAdapter(Context context, List<VideoModel> videoModelList, OnClickListener clickListener, OnSingleItemPlayClickListener playClickListener) {
        this.context = context;
        this.videoModelList = videoModelList;
        this.clickListener = clickListener;
        this.playClickListener = playClickListener;
        // CenterCrop runs first, so the corners are cut from the cropped bitmap that fills the
        // view rather than from the source image.
        multiTransformation = new MultiTransformation(new CenterCrop()
                , new RoundedCornersTransformation(context.getResources().getDimensionPixelSize(R.dimen.video_corner_radius),0));
    }

    @Override
    public VideoListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing the
        // parent still gives the row its layout params.
        return new VideoListHolder(LayoutInflater.from(context).inflate(R.layout.item_video_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final VideoListHolder holder, int position) {
        holder.title.setText(videoModelList.get(position).getTitle());
        holder.length.setText(ConvertUtils.readableTime(videoModelList.get(position).getLength()));
        // Both branches set a color because holders are recycled; otherwise a selected row's color
        // would carry over to another item.
        if (videoModelList.get(position).isSelected()) {
            holder.videoItem.setCardBackgroundColor(context.getResources().getColor(R.color.colorItemSelected));
        } else {
            holder.videoItem.setCardBackgroundColor(Color.WHITE);
        }
        Log.i("Video", "thumbnail " + videoModelList.get(position));

        // Each bind starts a new load into the same ImageView, which replaces any earlier request
        // for a recycled holder; the spinner and the plain background come back for it.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.thumbnail.setBackgroundColor(Color.TRANSPARENT);
        Glide.with(context)
                .load(videoModelList.get(position).getThumbnailUrl())
                .apply(RequestOptions.bitmapTransform(multiTransformation))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        // On a failed load, the placeholder color shows behind the empty image;
                        // returning false leaves the target to Glide's own handling.
                        holder.thumbnail.setBackgroundColor(context.getResources().getColor(R.color.colorImagePlaceholder));
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return videoModelList.size();
    }

    /**
     * All three values are read from the model at the tapped position.
     */
    public interface OnSingleItemPlayClickListener {
        void singleItemPlayClicked(String viewCountUrl, String videoId, int length);
    }

    /**
     * Both methods receive the holder's adapter position at the moment of the tap; the adapter
     * changes no state itself.
     */
    public interface OnClickListener {
        void onItemSelected(int position);

        void onItemSelectionRemoved(int position);
    }

    /**
     * Inner, not static, so it reads the adapter's list, context and listeners directly.
     */
    class VideoListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumbnail;
        private TextView title;
        private TextView length;
        private CardView videoItem;
        private ImageButton playVideo;
        private ProgressBar progressBar;

        VideoListHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.video_thumbnail);
            title = itemView.findViewById(R.id.video_title);
            length = itemView.findViewById(R.id.video_length);
            videoItem = itemView.findViewById(R.id.video_card_view);
            playVideo = itemView.findViewById(R.id.btn_play_video);
            progressBar = itemView.findViewById(R.id.progressBar);

            // The font is applied once when the holder is created, not on every bind.
            title.setTypeface(MyFonts.getCustomFont(context));
            length.setTypeface(MyFonts.getCustomFont(context));

            videoItem.setOnClickListener(this);
            playVideo.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() is NO_POSITION (-1) while a layout is pending after a change;
            // a tap on the card or its play button is then ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (v.getId() == R.id.video_card_view) {
                int pos = getAdapterPosition();
                // The current flag decides the callback: a tap on an already selected row calls
                // onItemSelectionRemoved, and a tap on any other row calls onItemSelected.
                if (videoModelList.size() > 0 && videoModelList.get(pos).isSelected()) {
                    if (clickListener != null)
                        clickListener.onItemSelectionRemoved(getAdapterPosition());
                } else {
                    if (clickListener != null)
                        clickListener.onItemSelected(getAdapterPosition());
                }
            } else if (v.getId() == R.id.btn_play_video){
                // The size check comes before any read from the list, and the listener may be
                // null, in which case the tap does nothing.
                if (videoModelList.size() > 0) {
                    if(playClickListener !=null){
                        playClickListener.singleItemPlayClicked(videoModelList.get(getAdapterPosition()).getViewCountURL(), videoModelList.get(getAdapterPosition()).getVideoId(), videoModelList.get(getAdapterPosition()).getLength());
                    }
                }
            }

        }
    }
}

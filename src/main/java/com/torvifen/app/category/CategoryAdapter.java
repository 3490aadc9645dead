/*
 * Binds CategoryModel items into grid cells that show a name, a video count and a rounded
 * thumbnail loaded with Glide, and opens VideoListActivity for a tapped category. The activity
 * passes lists in through setFiltredList, and the adapter keeps the given reference rather than a
 * copy, so it displays the activity's full or filtered list directly. Each CategoryHolder sizes
 * its cell from the screen width when created. onBindViewHolder resets per-row state before each
 * image load because holders are recycled.
 */
package com.torvifen.app.category;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.torvifen.app.utils.MyFonts;
import com.torvifen.app.utils.ScreenWidth;
import com.torvifen.app.videolist.VideoListActivity;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    /**
     * The launching activity, used for inflation, fonts, resources, Glide and starting
     * VideoListActivity.
     */
    Context context;
    List<CategoryModel> categoryModelList;
    /**
     * Built once and shared by every row: center-crop first, then round the corners with the
     * configured radius and a margin of 0.
     */
    MultiTransformation multiTransformation;
    String catLogo;

    public void setCatLogo(String catLogo){
        this.catLogo=catLogo;
    }

    public CategoryAdapter(Context context, List<CategoryModel> categoryModelList) {
        this.context = context;
        this.categoryModelList=categoryModelList;
        multiTransformation=new MultiTransformation(
                new CenterCrop(),
                new RoundedCornersTransformation(context.getResources().getDimensionPixelSize(R.dimen.video_corner_radius),0));
    }

    /**
     * Swaps in the given list and redraws all rows; later changes to that list appear only after
     * another notify.
     */
    public void setFiltredList(List<CategoryModel> filtredList){
        this.categoryModelList=filtredList;
        notifyDataSetChanged();
    }


    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.item_category,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(final CategoryHolder holder, int position) {
        holder.categoryName.setText(categoryModelList.get(position).getCategoryName());
        holder.itemCount.setText(String.valueOf(categoryModelList.get(position).getItemCount()));
        // Reset because a recycled holder may still show the previous row's spinner state or
        // failure placeholder color.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.thumbnail.setBackgroundColor(Color.TRANSPARENT);
        Glide.with(context).load(categoryModelList.get(position).getThumbnailUrl())
                .thumbnail()
                .apply(RequestOptions.bitmapTransform(multiTransformation))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.thumbnail.setBackgroundColor(context.getResources().getColor(R.color.colorImagePlaceholder));
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return categoryModelList.size();
    }

    class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private FrameLayout categoryItem;
        private ImageView thumbnail;
        private TextView categoryName,itemCount;
        private ProgressBar progressBar;

        CategoryHolder(View itemView){
            super(itemView);

            categoryItem=(FrameLayout) itemView.findViewById(R.id.frame_layout);
            thumbnail=(ImageView)itemView.findViewById(R.id.category_thumbnail);
            categoryName=(TextView)itemView.findViewById(R.id.category_name);
            itemCount=(TextView)itemView.findViewById(R.id.category_item_count);
            categoryName.setTypeface(MyFonts.getCustomFont(context));
            itemCount.setTypeface(MyFonts.getCustomFont(context));
            progressBar=(ProgressBar)itemView.findViewById(R.id.progressBar);
            int screenWidth= ScreenWidth.getScreenWidth(context);
            int itemWidth= context.getResources().getDimensionPixelSize(R.dimen.category_item_width);
            int numOfItems=screenWidth/itemWidth;
            int spacing= context.getResources().getDimensionPixelSize(R.dimen.category_spacing);
            // Width divides the screen minus numOfItems+1 gaps, and height is 4 gaps shorter; e.g.
            // a 1080 px screen, 300 px items and 12 px spacing give 3 columns, width (1080-48)/3 =
            // 344 and height 344-48 = 296.
            int width=(screenWidth-spacing*(numOfItems+1))/numOfItems;
            FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(width,width-4*spacing);
            categoryItem.setLayoutParams(layoutParams);
            categoryItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // While the row is being removed or awaits layout it has no position, and the tap is
            // ignored.
            if(getAdapterPosition()==RecyclerView.NO_POSITION) return;
            Intent intent=new Intent(context,VideoListActivity.class);
            // The category's thumbnail URL goes out as "catLogo", next to its URL and name.
            intent.putExtra("catLogo",categoryModelList.get(getAdapterPosition()).getThumbnailUrl());
            intent.putExtra("catUrl",categoryModelList.get(getAdapterPosition()).getCategoryUrl());
            intent.putExtra("catTitle",categoryModelList.get(getAdapterPosition()).getCategoryName());
            context.startActivity(intent);
        }
    }

}

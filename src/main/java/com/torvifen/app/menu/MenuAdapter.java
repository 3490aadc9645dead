/*
 * Feeds a RecyclerView of menu tiles from a list of MenuModel. Each row shows a title, an item
 * count and a Glide-loaded thumbnail over a colored ripple background picked by its position.
 * onCreateViewHolder inflates item_menu, and the ViewHolder finds its views and sets the custom
 * font once; onBindViewHolder then fills them for a position. A tap on a row's root layout reads
 * the model at the holder's current position and opens CategoryActivity with that entry's URL,
 * title and thumbnail as extras. Every holder shares the adapter's list and context, and
 * setMenuModelList swaps the list and redraws all rows.
 */
package com.torvifen.app.menu;

import android.content.Context;
import android.content.Intent;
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
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.torvifen.app.R;
import com.torvifen.app.category.CategoryActivity;
import com.torvifen.app.utils.MyFonts;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    /**
     * Read by position on each bind, count and click, so it must not be null once the adapter is
     * attached, because getItemCount calls size on it.
     */
    private List<MenuModel> menuModelList;
    /**
     * The same context inflates rows, loads thumbnails, supplies the font and starts
     * CategoryActivity.
     */
    private Context context;

    /**
     * itemWidth is accepted but never stored or used; the list is kept by reference, not copied.
     */
    MenuAdapter(List<MenuModel> menuList, Context context, int itemWidth){
        this.menuModelList = menuList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the row's layout params are built for it.
        return new ViewHolder(layoutInflater.inflate(R.layout.item_menu,parent, false));
    }

    public void setMenuModelList(List<MenuModel> menuModelList) {
        this.menuModelList = menuModelList;
        // Redraws every row, since the new list may differ from the old one in size and order.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The progress bar shows on each bind, as a recycled holder may have hidden it, and is
        // hidden on both success and failure so a broken thumbnail never leaves a spinner
        // running. Returning false lets Glide still set the image or error placeholder on the
        // target.
        holder.progressBar.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(menuModelList.get(position).getThumbnailUrl())
                .apply(new RequestOptions())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(holder.icon);

        // Only the background differs between cases. Positions 0 to 5 get blue, teal, red, yellow,
        // green and purple in turn, and any later position falls to blue, so position 6 looks the
        // same as position 0. Title and count are set the same way in every case.
        switch (position){
            case 0:
                holder.rootLayout.setBackgroundResource(R.drawable.ripple_blue);
                holder.title.setText(menuModelList.get(position).getMenuTitle());
                // The count is an int, so it goes through String.valueOf; an int passed straight
                // to setText would be taken as a string resource id.
                holder.itemCount.setText(String.valueOf(menuModelList.get(position).getItemCount()));
                break;
            case 1:
                holder.rootLayout.setBackgroundResource(R.drawable.ripple_teal);
                holder.title.setText(menuModelList.get(position).getMenuTitle());
                holder.itemCount.setText(String.valueOf(menuModelList.get(position).getItemCount()));
                break;
            case 2:
                holder.rootLayout.setBackgroundResource(R.drawable.ripple_red);
                holder.title.setText(menuModelList.get(position).getMenuTitle());
                holder.itemCount.setText(String.valueOf(menuModelList.get(position).getItemCount()));
                break;
            case 3:
                holder.rootLayout.setBackgroundResource(R.drawable.ripple_yellow);
                holder.title.setText(menuModelList.get(position).getMenuTitle());
                holder.itemCount.setText(String.valueOf(menuModelList.get(position).getItemCount()));
                break;
            case 4:
                holder.rootLayout.setBackgroundResource(R.drawable.ripple_green);
                holder.title.setText(menuModelList.get(position).getMenuTitle());
                holder.itemCount.setText(String.valueOf(menuModelList.get(position).getItemCount()));
                break;
            case 5:
                holder.rootLayout.setBackgroundResource(R.drawable.ripple_purple);
                holder.title.setText(menuModelList.get(position).getMenuTitle());
                holder.itemCount.setText(String.valueOf(menuModelList.get(position).getItemCount()));
                break;
            default:
                holder.rootLayout.setBackgroundResource(R.drawable.ripple_blue);
                holder.title.setText(menuModelList.get(position).getMenuTitle());
                holder.itemCount.setText(String.valueOf(menuModelList.get(position).getItemCount()));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return menuModelList.size();
    }

    /**
     * Holds one row's views. As an inner class it reads the adapter's list and context, and it is
     * its own click listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView icon;
        private TextView title, itemCount;
        private ProgressBar progressBar;
        FrameLayout rootLayout;

        ViewHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.menu_root_layout);
            itemCount = itemView.findViewById(R.id.menu_content_count);
            icon = itemView.findViewById(R.id.menu_icon);
            title = itemView.findViewById(R.id.menu_title);
            // Fonts are set once when the holder is made, not on each bind, because a recycled
            // holder keeps them.
            title.setTypeface(MyFonts.getCustomFont(context));
            itemCount.setTypeface(MyFonts.getCustomFont(context));

            progressBar = itemView.findViewById(R.id.progressBar);

            // Only the root layout takes clicks, so taps on the row go through it.
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            // A tap before the changed list is laid out again has no position, and is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Intent intent = new Intent(context, CategoryActivity.class);
            // The three keys menuUrl, menuTitle and menuLogo must match the ones the receiving
            // activity reads.
            intent.putExtra("menuUrl",menuModelList.get(getAdapterPosition()).getMenuURL());
            intent.putExtra("menuTitle", menuModelList.get(getAdapterPosition()).getMenuTitle());
            intent.putExtra("menuLogo", menuModelList.get(getAdapterPosition()).getThumbnailUrl());
            context.startActivity(intent);
        }
    }
}

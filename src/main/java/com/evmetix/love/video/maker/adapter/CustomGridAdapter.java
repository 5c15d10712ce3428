/*
 * Fills a grid with one cell per drawable resource id by inflating the grid_item layout and
 * setting the id as the cell's background. A recycled cell reuses the AppViewHolder stored in its
 * tag, so findViewById runs only when a cell is first inflated.
 */
package com.evmetix.love.video.maker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evmetix.love.video.maker.R;

public class CustomGridAdapter extends BaseAdapter {
    private Context context;
    private final int[] bg_images;

    LayoutInflater mInflater;


    public CustomGridAdapter(Context c, int bg_images[]) {
        context = c;
        this.bg_images = bg_images;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return bg_images.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object or distinct id is exposed, and every row reports id 0, so callers have to
        // index the resource array by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_item, null);
            holder = new AppViewHolder();
            holder.setImageView((ImageView) convertView.findViewById(R.id.grid_item_image));
            holder.setSelected_img((ImageView) convertView.findViewById(R.id.selected_img));
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }

        holder.getImageView().setBackgroundResource(bg_images[position]);
        // The selection marker is hidden on every bind, so a recycled cell never keeps a marker
        // that was shown for an earlier position.
        holder.getSelected_img().setVisibility(View.GONE);
        return convertView;
    }


    /**
     * Caches the two image views of one inflated cell and is attached to that cell as its tag.
     */
    public class AppViewHolder {
        private ImageView imageView, selected_img;

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public ImageView getSelected_img() {
            return selected_img;
        }

        public void setSelected_img(ImageView selected_img) {
            this.selected_img = selected_img;
        }
    }


}

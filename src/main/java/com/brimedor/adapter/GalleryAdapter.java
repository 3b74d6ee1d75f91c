/*
 * Displays a list of image URLs as thumbnails loaded through PicassoTrustAll, and opens
 * EventGalleryViewActivity for the tapped image. The URL list lives in a static field, so every
 * instance shares it and each new adapter's constructor replaces it.
 */
package com.brimedor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brimedor.EventGalleryViewActivity;
import com.brimedor.R;
import com.brimedor.utils.PicassoTrustAll;

import java.util.ArrayList;

/**
 * Adapter that displays gallery images
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.galleryView> {

    // variable declaration
    private Context context;
    /**
     * Because this field is static, any code reading GalleryAdapter.galleryArray sees the list
     * passed to the most recently constructed adapter.
     */
    public static ArrayList<String> galleryArray;

    @Override
    public galleryView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bottom_gallery, parent, false);
        return new galleryView(itemView);
    }

    public GalleryAdapter(Context c, ArrayList<String> images) {
        this.context = c;
        galleryArray = images;

    }


    @Override
    public void onBindViewHolder(galleryView holder, final int position) {

        // While the image loads, and if loading fails, the default drawable is shown.
        PicassoTrustAll.getInstance(context).load(galleryArray.get(position)).placeholder(R.drawable.item_default).error(R.drawable.item_default).into(holder.img);

        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, EventGalleryViewActivity.class);
                // The viewer receives both the tapped URL and its position, with the position sent
                // as a decimal string rather than an int extra.
                i.putExtra("img_url", galleryArray.get(position));
                i.putExtra("position", "" + position);
                context.startActivity(i);

            }
        });

    }


    /**
     * @return count of images list
     */
    @Override
    public int getItemCount() {
        return galleryArray.size();
    }

    /**
     * Holds the image view of a gallery item
     */
    class galleryView extends RecyclerView.ViewHolder {

        // Declaration of views
        ImageView img;

        public galleryView(View view) {
            super(view);
            img = view.findViewById(R.id.item_gallery_img);
        }
    }

}

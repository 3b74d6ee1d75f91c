/*
 * Full-screen viewer that steps through image URLs with previous and next buttons. It borrows
 * GalleryAdapter.galleryArray and starts at the "position" extra. If that position does not fit
 * the list, or the URL there differs from the "img_url" extra, it falls back to showing that
 * single URL. showImage redraws the picture, the arrows and the counter after each move.
 */
package com.brimedor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimedor.adapter.GalleryAdapter;
import com.brimedor.utils.PicassoTrustAll;

import java.util.ArrayList;

public class EventGalleryViewActivity extends BaseActivity {
    private ArrayList<String> images = new ArrayList<>();
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_gallery_view);
        String url = getIntent().getStringExtra("img_url");
        if (GalleryAdapter.galleryArray != null) {
            // The adapter's static list is assigned by reference, not copied.
            images = GalleryAdapter.galleryArray;
        }
        try {
            // The position arrives as a string. A missing or non-numeric value makes parseInt
            // throw, so the viewer starts at 0.
            position = Integer.parseInt(getIntent().getStringExtra("position"));
        } catch (Exception e) {
            position = 0;
        }
        // Example: position 5 with 3 images, or an img_url that differs from images[position],
        // leaves a one-item list holding img_url. If img_url is also null, the list is empty and
        // showImage does nothing.
        if (position < 0 || position >= images.size() || (url != null && !url.equals(images.get(position)))) {
            images = new ArrayList<>();
            if (url != null) {
                images.add(url);
            }
            position = 0;
        }
        findViewById(R.id.tv_prev).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        showImage();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_prev && position > 0) {
            position--;
            showImage();
        } else if (v.getId() == R.id.tv_next && position < images.size() - 1) {
            position++;
            showImage();
        }
    }

    private void showImage() {
        if (images.isEmpty()) {
            return;
        }
        // An empty URL skips loading and leaves the previous image in place, while the arrows and
        // counter still update.
        if (!images.get(position).isEmpty()) {
            PicassoTrustAll.getInstance(this).load(images.get(position)).placeholder(R.drawable.item_default)
                    .error(R.drawable.item_default).into((ImageView) findViewById(R.id.img_full));
        }
        // INVISIBLE keeps the arrow's space in the layout. At position 0 of 3, prev is hidden,
        // next is visible and the counter reads "1 / 3".
        findViewById(R.id.tv_prev).setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.tv_next).setVisibility(position < images.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_position)).setText((position + 1) + " / " + images.size());
    }
}

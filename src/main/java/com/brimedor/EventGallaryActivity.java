/*
 * Shows a list of strings passed in the launching intent under "gallery" in a two-column vertical
 * staggered grid inside a bottom sheet, drawn by GalleryAdapter. onCreate reads the extra and
 * keeps an empty list when it is absent. setBottomGallery then binds the RecyclerView found inside
 * the sheet view.
 */
package com.brimedor;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.brimedor.adapter.GalleryAdapter;

import java.util.ArrayList;

public class EventGallaryActivity extends Activity {

    private GalleryAdapter galleryAdapter;
    private BottomSheetBehavior bottom_gallery;
    private RecyclerView rcy_gallery;
    View bottomSheet;

    ArrayList<String> galleryArray;

    /**
     * Starts empty, so the adapter gets a list even when the extra is missing.
     */
    ArrayList<String> gallery = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_gallary);
        if (getIntent().getStringArrayListExtra("gallery") != null) {
            gallery = getIntent().getStringArrayListExtra("gallery");
        }
        setBottomGallery();
    }

    private void setBottomGallery() {
        bottomSheet = findViewById(R.id.linear_layout_bottom_sheet);
        // BottomSheetBehavior.from throws unless the layout gives this view a bottom sheet
        // behavior inside a CoordinatorLayout.
        bottom_gallery = BottomSheetBehavior.from(bottomSheet);
        rcy_gallery = (RecyclerView) bottomSheet.findViewById(R.id.bottom_recycler);
        rcy_gallery.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        galleryAdapter = new GalleryAdapter(EventGallaryActivity.this, gallery);
        rcy_gallery.setAdapter(galleryAdapter);
        galleryAdapter.notifyDataSetChanged();
    }
}

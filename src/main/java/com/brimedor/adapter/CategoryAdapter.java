/*
 * Shows event categories as round network images with titles, and only categories whose is_data
 * value is "true" can be opened. Each bind stores the row position as the image view's tag. A
 * click reads that tag back to find the item, sets the shared HomeFragment and ApiConstant static
 * fields, and starts EventActivity with the category id. Items are read from the caller's list by
 * position on every bind and click.
 */
package com.brimedor.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.brimedor.BaseActivity;
import com.brimedor.EventActivity;
import com.brimedor.R;
import com.brimedor.fragment.HomeFragment;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.CircularNetworkImageView;
import com.brimedor.utils.VolleySingleton;
import com.brimedor.vo.CategoryVo;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

    /**
     * Held by reference, so items are read from the caller's list on each bind and click; changes
     * made elsewhere need a notify call to show up.
     */
    private ArrayList<CategoryVo> categoryList;
    BaseActivity activity;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title;
        public CircularNetworkImageView iv_categoryImage;
        public MyViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_category_title);
            iv_categoryImage = (CircularNetworkImageView) view.findViewById(R.id.iv_category_img);
        }
    }

    public CategoryAdapter(ArrayList<CategoryVo> categoryList,BaseActivity activity) {
        this.categoryList = categoryList;
        this.activity=activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_recycler, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final CategoryVo categoryVo = categoryList.get(position);
        holder.tv_title.setText(categoryVo.getTitle());
        // The loader comes from the Volley singleton. get() with the listener shows item_default
        // while loading and app_logo on failure, and setImageUrl then lets the view track the same
        // URL.
        ImageLoader imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
        String img = categoryVo.getImg();
        imageLoader.get(img, ImageLoader.getImageListener(holder.iv_categoryImage, R.drawable.item_default, R.drawable.app_logo));
        holder.iv_categoryImage.setImageUrl(img, imageLoader);
        // The bind position is kept on the view so the click handler can find the item this
        // recycled view currently shows.
        holder.iv_categoryImage.setTag(position);
        // The flag is compared as a string and must not be null; any value other than "true", in
        // any letter case, takes the disabled branch.
        if (categoryVo.getIs_data().equalsIgnoreCase("true")) {
            holder.tv_title.setTextColor(activity.getResources().getColor(R.color.txt_black));
            holder.iv_categoryImage.setEnabled(true);
        }
        else
        {
            holder.tv_title.setTextColor(activity.getResources().getColor(R.color.divider_drawer));
            // The image is disabled and the title uses the lighter divider colour. The click
            // handler checks the flag again, so such a category never opens EventActivity.
            holder.iv_categoryImage.setEnabled(false);
        }
        holder.iv_categoryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    HomeFragment.isDismiss=true;
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The tag set in onBindViewHolder is an Integer, so toString and parseInt give
                // back the bound position.
                String clickedPosition = v.getTag().toString();
                CategoryVo item = categoryList.get(Integer.parseInt(clickedPosition));
                if (item.getIs_data().equalsIgnoreCase("true")) {
                    // The upper-cased title is stored in the shared static field before the
                    // activity starts.
                    ApiConstant.TITLE = item.getTitle().toUpperCase();
                    activity.startActivity(new Intent(activity, EventActivity.class).putExtra("categoryId", item.getId()));
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }


}

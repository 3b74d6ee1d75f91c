/*
 * Shows CategoryVo entries as rows with a title and an icon. Rows whose is_data is "true" get
 * white text and an enabled row; all others get the divider colour and a disabled row. Clicking a
 * row dismisses the popup if one was supplied and sets HomeFragment.isDismiss. For a category with
 * data, it then stores the upper-cased title in ApiConstant.TITLE and starts EventActivity with
 * the category id. The three constructors differ only in which extra field they set: the drawer
 * flag or the popup.
 */
package com.brimedor.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brimedor.BaseActivity;
import com.brimedor.EventActivity;
import com.brimedor.R;
import com.brimedor.fragment.HomeFragment;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.PicassoTrustAll;
import com.brimedor.vo.CategoryVo;

import java.util.ArrayList;

public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.MyViewHolder> {

    BaseActivity activity;
    /**
     * Only the three-argument boolean constructor sets this; the other constructors leave it
     * false.
     */
    boolean mSelectedFromDrawer;
    private ArrayList<CategoryVo> categoryList;
    /**
     * Only the PopupWindow constructor sets this; when it is null, clicks skip the dismissal step.
     */
    PopupWindow pwindo;

    public NavigationAdapter(ArrayList<CategoryVo> categoryList, BaseActivity bActivity, boolean mSelectedFromDrawer) {
        this.categoryList = categoryList;
        this.activity = bActivity;
        this.mSelectedFromDrawer = mSelectedFromDrawer;
    }

    public NavigationAdapter(ArrayList<CategoryVo> categoryList, BaseActivity activity) {
        this.categoryList = categoryList;
        this.activity = activity;
    }

    public NavigationAdapter(ArrayList<CategoryVo> categoryList, BaseActivity activity, PopupWindow pwindo) {
        this.categoryList = categoryList;
        this.activity = activity;
        this.pwindo = pwindo;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_recycler, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int i) {
        CategoryVo categoryVo = categoryList.get(i);
        holder.tv_title.setText(categoryVo.getTitle());
        Log.e("is_data", "" + categoryVo.getIs_data());
        // The comparison ignores case, so "TRUE" enables the row while "false" or "1" disables it.
        if (categoryVo.getIs_data().equalsIgnoreCase("true")) {
            holder.tv_title.setTextColor(activity.getResources().getColor(R.color.mdtp_white));
            // A disabled row does not deliver clicks, so only categories with data can navigate
            // from the row.
            holder.linear_row.setEnabled(true);
        } else {
            holder.tv_title.setTextColor(activity.getResources().getColor(R.color.divider_drawer));
            holder.linear_row.setEnabled(false);
        }
        PicassoTrustAll.getInstance(activity).load(categoryVo.getIcon()).placeholder(R.drawable.app_logo).into(holder.iv_categoryImage);

        // The click handler reads the index back from this tag instead of using the bound
        // parameter.
        holder.linear_row.setTag(i);
        holder.linear_row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String position = v.getTag().toString();
                // The popup is closed and the shared flag set before the is_data check, so this
                // happens on every delivered click.
                if(pwindo!=null){
                    pwindo.dismiss();
                    HomeFragment.isDismiss = true;
                }
                CategoryVo categoryVo = categoryList.get(Integer.parseInt(position));
                if (categoryVo.getIs_data().equalsIgnoreCase("true")) {
                    // The title is upper-cased before storing, e.g. "Music" becomes "MUSIC".
                    ApiConstant.TITLE = categoryVo.getTitle().toUpperCase();
                    activity.startActivity(new Intent(activity, EventActivity.class).putExtra("categoryId", categoryVo.getId()));
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return categoryList.size();
    }


    /**
     * The holder registers an empty click handler on the root view; row navigation is handled only
     * by the linear_row listener set in onBindViewHolder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tv_title;
        public ImageView iv_categoryImage;
        public LinearLayout linear_row;

        public MyViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            tv_title = (TextView) view.findViewById(R.id.nv_item_title);
            iv_categoryImage = (ImageView) view.findViewById(R.id.nv_item_img);
            linear_row = (LinearLayout) view.findViewById(R.id.linear_row);
        }

        @Override
        public void onClick(View v) {
        }

    }


}

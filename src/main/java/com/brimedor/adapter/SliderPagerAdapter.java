/*
 * Builds ViewPager pages from SliderVo items. Each page inflates item_home_image_pager, hides the
 * day label, shows the item's time in the date label and loads its image with banner_default as
 * placeholder and error image. instantiateItem adds the page to the container and returns the page
 * view itself as the key object. isViewFromObject matches views by identity against that object,
 * and destroyItem removes it.
 */
package com.brimedor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimedor.BaseActivity;
import com.brimedor.R;
import com.brimedor.utils.PicassoTrustAll;
import com.brimedor.vo.SliderVo;

import java.util.ArrayList;

public class SliderPagerAdapter extends PagerAdapter {

    BaseActivity activity;
    private ArrayList<SliderVo> mResources;
    private Context mContext;

    public SliderPagerAdapter(Context context, ArrayList<SliderVo> resources) {
        mContext = context;
        mResources = resources;
    }

    @Override
    public int getCount() {
        return mResources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the root of item_home_image_pager to be a RelativeLayout; any other
        // root type throws ClassCastException here and in destroyItem.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_home_image_pager, container, false);
        SliderVo item = mResources.get(position);
        ImageView img = (ImageView) view.findViewById(R.id.item_pager_img);
        TextView tv_pager_date = (TextView) view.findViewById(R.id.item_pager_date);
        TextView tv_pager_day = (TextView) view.findViewById(R.id.item_pager_day);
        tv_pager_day.setVisibility(View.GONE);
        // Setting even an empty listener makes the image clickable, so taps on it are consumed and
        // do nothing.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_pager_date.setText(item.getTime());
        PicassoTrustAll.getInstance(mContext).load(item.getItem_img())
                .placeholder(R.drawable.banner_default)
                .error(R.drawable.banner_default).into(img);
        // The page must be added to the container before it is returned, because the pager only
        // displays views that the adapter has attached.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

}

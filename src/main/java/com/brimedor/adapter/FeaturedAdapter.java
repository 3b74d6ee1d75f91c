/*
 * Shows featured events as clickable cards with a title, a short date range, a location and a
 * remote image, and opens the event detail screen when a card is tapped. Each row's date range is
 * reformatted from the record's start and end strings. The click handler copies the title and the
 * displayed date text into static ApiConstant fields and sets HomeFragment.isDismiss. It then
 * starts EventDetailActivity with the event id.
 */
package com.brimedor.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimedor.BaseActivity;
import com.brimedor.EventDetailActivity;
import com.brimedor.R;
import com.brimedor.fragment.HomeFragment;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.PicassoTrustAll;
import com.brimedor.vo.FeatureVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FeaturedAdapter extends RecyclerView.Adapter<FeaturedAdapter.MyViewHolder> {

    private ArrayList<FeatureVo> featurelist;
    BaseActivity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title, tv_date, tv_location;
        public LinearLayout container;
        public ImageView iv_eventImage;

        public MyViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.item_event_name);
            tv_date = (TextView) view.findViewById(R.id.item_date);
            tv_location = (TextView) view.findViewById(R.id.item_city);
            iv_eventImage = view.findViewById(R.id.event_image);
            container = view.findViewById(R.id.linear_container);
        }
    }

    public FeaturedAdapter(ArrayList<FeatureVo> featurelist, BaseActivity activity) {
        this.featurelist = featurelist;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feature_recycler, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final FeatureVo vo = featurelist.get(position);
        holder.tv_title.setText(vo.getTitle());

        try {
            String event_start_Date;
            String event_end_Date;
            SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd");
            // Only the first ten characters, read as yyyy-MM-dd, are parsed, so any time part is
            // ignored. Each date is then shown as an abbreviated month plus a two-digit day, and
            // the two dates are joined with " - ", giving text shaped like "MMM dd - MMM dd".
            Date d = spf.parse(vo.getEventdate().substring(0, 10));
            Date de = spf.parse(vo.getEventenddate().substring(0, 10));

            SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMM");
            SimpleDateFormat simpleDateformatend = new SimpleDateFormat("dd"); // the day of the month

            event_start_Date = simpleDateformat.format(d) + " " + simpleDateformatend.format(d);
            event_end_Date = simpleDateformat.format(de) + " " + simpleDateformatend.format(de);

            holder.tv_date.setText(event_start_Date + " - " + event_end_Date);
        } catch (ParseException e) {
            // On a parse failure only the stack trace is printed, and the date view keeps whatever
            // text it already had.
            e.printStackTrace();
        }
        holder.tv_location.setText(vo.getEventLocation());
        // The image loads asynchronously through the PicassoTrustAll instance, which shows the
        // default drawable while loading and again if loading fails.
        PicassoTrustAll.getInstance(activity).load(vo.getImg()).placeholder(R.drawable.item_default).error(R.drawable.item_default).into(holder.iv_eventImage);

        holder.container.setTag(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    HomeFragment.isDismiss = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                v.getTag().toString();
                FeatureVo vo = featurelist.get(position);
                ApiConstant.TITLE=vo.getTitle();
                // The date stored is the formatted text already shown in the row, not the raw
                // record value. Title and date travel through static fields, while the intent
                // carries only the event id as a string.
                ApiConstant.EVENTDATE=holder.tv_date.getText().toString();
                activity.startActivity(new Intent(activity, EventDetailActivity.class).putExtra("eventId",""+vo.getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return featurelist.size();
    }
}

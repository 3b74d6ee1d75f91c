/*
 * Lists upcoming events with title, date range, location and image, and opens EventDetailActivity
 * when a row is tapped. Binding turns the start and end timestamps into a "MMM dd - MMM dd" range.
 * A tap sets HomeFragment.isDismiss, copies the title and the displayed date text into
 * ApiConstant, and passes the event id as a string extra.
 */
package com.brimedor.adapter;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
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
import com.brimedor.vo.ComingVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ComingSoonAdapter extends RecyclerView.Adapter<ComingSoonAdapter.MyViewHolder> {
    /**
     * The caller's list, read by position; the adapter keeps no copy of it.
     */
    private ArrayList<ComingVo> cominglist;
    BaseActivity activity;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title ;
        public TextView tv_date;
        public TextView tv_location;
        public ImageView iv_eventImage;
        public LinearLayout container;
        public MyViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.item_event_name);
            tv_date = (TextView) view.findViewById(R.id.item_date);
            tv_location = (TextView) view.findViewById(R.id.item_city);
            iv_eventImage = (ImageView) view.findViewById(R.id.event_image);
            container = (LinearLayout) view.findViewById(R.id.linear_container);
        }
    }
    public ComingSoonAdapter(ArrayList<ComingVo> cominglist,BaseActivity activity) {
        this.cominglist = cominglist;
        this.activity=activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comingsoon_recycler, parent, false);
        return new MyViewHolder(itemView);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ComingVo comingVoj = cominglist.get(position);
        holder.tv_title.setText(comingVoj.getTitle());
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // Only the first ten characters, the yyyy-MM-dd part, are parsed, so each value must
            // be at least that long. Anything after them, such as a time, is ignored.
            Date date = format.parse(comingVoj.getEventdate().substring(0, 10));
            Date date1 = format.parse(comingVoj.getEventenddate().substring(0, 10));

            // The formatters use the device's default locale, so the month abbreviation follows
            // the device language. Each end becomes a short month name plus a two-digit day.
            SimpleDateFormat month_date = new SimpleDateFormat("MMM");
            String monthstart = month_date.format(date);
            month_date = new SimpleDateFormat("dd");
            String daystart = month_date.format(date);
            String fullstart =monthstart +" "+ daystart;

            month_date = new SimpleDateFormat("MMM");
            String monthend = month_date.format(date1);
            month_date = new SimpleDateFormat("dd");
            String dayend = month_date.format(date1);
            String fullfinal =monthend+" "+dayend;
            holder.tv_date.setText(fullstart+ " - "+fullfinal);
        }catch(ParseException e){
            e.printStackTrace();
        }
        holder.tv_location.setText(comingVoj.getEventLocation());

        // The image loads through PicassoTrustAll, with item_default used both as the placeholder
        // and on error.
        PicassoTrustAll.getInstance(activity).load(comingVoj.getImg()).placeholder(R.drawable.item_default).error(R.drawable.item_default).into(holder.iv_eventImage);

        holder.container.setTag(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    HomeFragment.isDismiss=true;
                }catch (Exception e){
                    e.printStackTrace();
                }

                String clickedPosition = v.getTag().toString();
                // The item is looked up by the position captured when this row was bound.
                ComingVo item = cominglist.get(position);
                ApiConstant.TITLE=item.getTitle();
                // The detail screen gets the already formatted range from the TextView, not the
                // raw timestamps.
                ApiConstant.EVENTDATE=holder.tv_date.getText().toString();
                // The id is concatenated into a String so the extra is always a string.
                activity.startActivity(new Intent(activity, EventDetailActivity.class).putExtra("eventId", ""+item.getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return cominglist.size();
    }
}

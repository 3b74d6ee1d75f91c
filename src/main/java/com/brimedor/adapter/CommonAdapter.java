/*
 * Lists tour events with title, date range, location and a 300x300 thumbnail, and opens
 * EventDetailActivity when a row's container is tapped. Binding formats the start and end
 * timestamps as "MMM dd - MMM dd", the same way ComingSoonAdapter does. A tap copies the title and
 * the shown date text into ApiConstant and passes the event id as a string extra. Unlike
 * ComingSoonAdapter, it does not touch HomeFragment.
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
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.PicassoTrustAll;
import com.brimedor.vo.ComingVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommonAdapter extends RecyclerView.Adapter<CommonAdapter.RecyclerViewHolders> {
    /**
     * The caller's list of events, read by position on each bind and click.
     */
    private ArrayList<ComingVo> tourList;
    BaseActivity activity;
    public CommonAdapter(BaseActivity activity, ArrayList<ComingVo> tourList){
        this.tourList = tourList;
        this.activity= activity;
    }
    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tour_recycler, null);
        return new RecyclerViewHolders(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolders holder, final int position) {
        final ComingVo comingVoj = tourList.get(position);
        holder.tv_title.setText(comingVoj.getTitle());
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            // The first ten characters of each timestamp are parsed as yyyy-MM-dd, so shorter
            // values cannot be handled. On a ParseException the date text is left as it was.
            Date date = format.parse(comingVoj.getEventdate().substring(0, 10));
            Date date1 = format.parse(comingVoj.getEventenddate().substring(0, 10));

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

        holder.container.setTag(position);
        holder.tv_location.setText(comingVoj.getEventLocation());

        // Picasso resizes the image to 300x300 before it is shown, and item_default covers loading
        // and failure.
        PicassoTrustAll.getInstance(activity)
                .load(comingVoj.getImg()).resize(300,300)
                .placeholder(R.drawable.item_default).error(R.drawable.item_default)
                .into(holder.iv_eventImage);


        // Clicks are handled on the inner container, not on the item view. The holder's own
        // listener on the item view does nothing.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String clickedPosition = v.getTag().toString();
                ComingVo item = tourList.get(position);
                ApiConstant.TITLE=item.getTitle();
                // The formatted range is taken from the TextView, so if parsing failed it is
                // whatever text the holder already held.
                ApiConstant.EVENTDATE=holder.tv_date.getText().toString();
                activity.startActivity(new Intent(activity, EventDetailActivity.class).putExtra("eventId", ""+item.getId()));
            }
        });

    }

    @Override
    public int getItemCount() {
        return this.tourList.size();
    }

    /**
     * Holds the row's views; it registers itself as the item view's click listener.
     */
    class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_title ;
        public TextView tv_date;
        public TextView tv_location;
        public ImageView iv_eventImage;
        public LinearLayout container;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            tv_title = (TextView) itemView.findViewById(R.id.item_event_name);
            tv_date = (TextView) itemView.findViewById(R.id.item_date);
            tv_location = (TextView) itemView.findViewById(R.id.item_city);
            iv_eventImage = (ImageView) itemView.findViewById(R.id.event_image);
            container = (LinearLayout) itemView.findViewById(R.id.linear_container);


        }

        /**
         * An empty body, so taps on the item view outside the container do nothing.
         */
        @Override
        public void onClick(View view) {
        }
    }
}

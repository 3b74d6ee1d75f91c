/*
 * Binds a list of MyEventVo ticket entries into RecyclerView rows inflated from item_my_ticket,
 * showing the title, date, ticket count, price, a payment status and, when present, an event
 * image. Tapping a row gets the row's index from the view tag. If that entry has a non-empty
 * ticket detail URL, it stores the event title in ApiConstant.TITLE and starts
 * TicketDetailActivity with the event id and that URL as string extras. The adapter keeps the
 * caller's list reference rather than a copy.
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
import android.widget.TextView;

import com.brimedor.BaseActivity;
import com.brimedor.R;
import com.brimedor.TicketDetailActivity;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.PicassoTrustAll;
import com.brimedor.vo.MyEventVo;

import java.util.ArrayList;

public class MyTicketAdapter extends RecyclerView.Adapter<MyTicketAdapter.MyViewHolder> {

    BaseActivity activity;
    private ArrayList<MyEventVo> myEventlist;


    /**
     * Because the list is stored by reference, later changes by the caller show up in getItemCount
     * and binding once the adapter is notified.
     */
    public MyTicketAdapter(ArrayList<MyEventVo> myEventlist, BaseActivity activity) {
        this.myEventlist = myEventlist;
        this.activity = activity;
    }

    @Override
    public MyTicketAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_ticket, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        MyEventVo myEventsVo = myEventlist.get(position);
        holder.text_event_name.setText(myEventsVo.getEvent_title());
        holder.ticket_purchase_date.setText(myEventsVo.getEvent_date());
        holder.no_of_ticket.setText("No. of Ticket : " + myEventsVo.getNoOfTicket());
        holder.ticket_amount.setText("Ticket Price : " + myEventsVo.getAmount() + "/-");

        // Status comes from two string checks: is_paid "0" with amount "0" gives "Free Ticket",
        // is_paid "0" with amount "250" gives "Pending", and any other is_paid value gives "Paid".
        // Both getters must return non-null strings.
        if (myEventsVo.getIs_paid().equalsIgnoreCase("0")) {
            if (myEventsVo.getAmount().equalsIgnoreCase("0")) {
                holder.tv_paid_status.setText("Payment : Free Ticket");
            } else {
                holder.tv_paid_status.setText("Payment : Pending");
            }
        } else {
            holder.tv_paid_status.setText("Payment : Paid");
        }

        // With an empty image URL no Picasso load is issued for this row.
        if (!myEventsVo.getEvent_image().isEmpty()) {
            PicassoTrustAll.getInstance(activity).load(myEventsVo.getEvent_image())
                    .placeholder(R.drawable.banner_default)
                    .error(R.drawable.banner_default).into(holder.img);
        }

        // The bound position is stored on the row so the click handler can read the index from the
        // view.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches open the same screen; the tag branch parses the stored index, and
                // the fallback uses the position captured at bind time.
                if(v.getTag()!=null){
                    int position = Integer.parseInt(v.getTag().toString());
                    MyEventVo myEventsVo = myEventlist.get(position);
                    if (!myEventsVo.getTicketDetail_url().isEmpty()) {
                        ApiConstant.TITLE = myEventsVo.getEvent_title();
                        // Prefixing with "" forces each extra to be put as a String, so a null
                        // value arrives as the text "null".
                        activity.startActivity(new Intent(activity, TicketDetailActivity.class)
                                .putExtra("eventId", "" + myEventsVo.getId())
                                .putExtra("ticketPdf", "" + myEventsVo.getTicketDetail_url()));
                    }
                }else {
                    MyEventVo myEventsVo = myEventlist.get(position);
                    if (!myEventsVo.getTicketDetail_url().isEmpty()) {
                        ApiConstant.TITLE = myEventsVo.getEvent_title();
                        activity.startActivity(new Intent(activity, TicketDetailActivity.class)
                                .putExtra("eventId", "" + myEventsVo.getId())
                                .putExtra("ticketPdf", "" + myEventsVo.getTicketDetail_url()));
                    }
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return myEventlist.size();
    }

    /**
     * These field initialisers run after super(view) has set itemView, so each findViewById looks
     * inside this row's layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView text_event_name = (TextView) itemView.findViewById(R.id.tv_item_title);
        TextView ticket_purchase_date = (TextView) itemView.findViewById(R.id.tv_event_date);
        TextView no_of_ticket = (TextView) itemView.findViewById(R.id.tv_no_of_ticket);
        ImageView img = (ImageView) itemView.findViewById(R.id.item_pager_img);
        TextView ticket_amount = (TextView) itemView.findViewById(R.id.tv_amount);
        TextView tv_paid_status = (TextView) itemView.findViewById(R.id.tv_paid_status);

        public MyViewHolder(View view) {
            super(view);

        }


    }


}

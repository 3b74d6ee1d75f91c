/*
 * Binds a list of event participant records to RecyclerView rows, one row per record. It fills the
 * name, email, event, ticket, date, amount and phone text views, and derives a payment status
 * label from each record. onCreateViewHolder inflates the row layout, and DraftViewHolder looks up
 * each text view once. onBindViewHolder then copies the record at the given position into those
 * views. The list is held by reference, so the row count and content follow whatever the caller's
 * list holds when the view refreshes.
 */
package com.brimedor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimedor.BaseActivity;
import com.brimedor.R;
import com.brimedor.utils.AppPreferences;
import com.brimedor.vo.EventParticipantsVo;

import java.util.List;

public class EventParticipantsAdapter extends RecyclerView.Adapter<EventParticipantsAdapter.DraftViewHolder> {
    List<EventParticipantsVo> list;
    BaseActivity activity;
    AppPreferences prefs;
    Context context;
    /**
     * The activity serves both as the BaseActivity and as the Context used to inflate rows, and
     * the preferences handle is obtained from it.
     */
    public EventParticipantsAdapter(List<EventParticipantsVo> arrayList, BaseActivity activity) {
        this.activity=activity;
        this.context=activity;
        this.list = arrayList;
        prefs = AppPreferences.getAppPreferences(activity);
    }
    @Override
    public EventParticipantsAdapter.DraftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_event_participant, parent, false);
        return new EventParticipantsAdapter.DraftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DraftViewHolder holder, int position) {
        EventParticipantsVo participant = list.get(position);
        holder.text_user_name.setText(participant.getName());
        // The row's tag carries its adapter position.
        holder.itemView.setTag(position);
        holder.txt_user_email.setText(participant.getEmail());
        holder.txt_event_name.setText(participant.getEvent_name());
        holder.txt_ticketname.setText(participant.getTicketName());
        holder.txt_no_ticket.setText(participant.getNumberTicket());
        holder.tv_user_startdate.setText(participant.getStartDate());
        holder.textView_enddate.setText(participant.getEndDate());
        holder.txt_amount.setText(participant.getAmount());
        holder.txt_user_phone.setText(participant.getPhone());
        // Status is chosen in this order. With no amount, the status code decides: "0" is Not Paid
        // and anything else is Paid. With an amount, a missing, empty or literal "null"
        // transaction id means Not Paid. Otherwise a positive parsed amount means Paid, and zero
        // or less means Free Ticket. For example, amount "0" with a transaction id parses to 0.0
        // and shows Free Ticket, while "12.5" shows Paid.
        try {
            if(participant.getAmount()==null) {
            if(participant.getStatus().equals("0"))
                holder.txt_user_status.setText("Not Paid");
            else
                holder.txt_user_status.setText("Paid");
        }else {
                if (participant.getTxnid() == null || participant.getTxnid().isEmpty() || participant.getTxnid().equals("null")) {

                    holder.txt_user_status.setText("Not Paid");
                } else {
                    if (participant.getAmount() == null || participant.getAmount().isEmpty() || participant.getAmount().equals("null")) {
                        holder.txt_user_status.setText("Paid");
                    } else {
                        // A non-numeric amount makes parseDouble throw, and control then goes to
                        // the catch below.
                        Double priceTick = Double.valueOf(Double.parseDouble(participant.getAmount()));
                        if (priceTick > 0) {
                            holder.txt_user_status.setText("Paid");
                        } else {
                            holder.txt_user_status.setText("Free Ticket");
                        }
                    }
                }

            }
        }catch (Exception e){
            // Any failure, such as a null status when the amount is null or an unparsable amount,
            // blanks the status label so a recycled row does not keep its old text.
            e.printStackTrace();
            holder.txt_user_status.setText("");
        }

    }


    @Override
        public int getItemCount() {
            return list.size();
        }
        public class DraftViewHolder extends RecyclerView.ViewHolder {
            TextView text_user_name;
            TextView txt_user_email;
            TextView tv_user_startdate;
            TextView textView_enddate;
            TextView txt_amount;
            TextView txt_user_phone;
            TextView txt_user_status;
            TextView txt_no_ticket;
            TextView txt_ticketname;
            TextView txt_event_name;

            /**
             * Looks up all ten text views once per inflated row, so binding does no further view
             * searches.
             */
            public DraftViewHolder(View itemView) {
                super(itemView);
                text_user_name = itemView.findViewById(R.id.txtview_name);
                txt_user_email = itemView.findViewById(R.id.txtview_email);
                tv_user_startdate = itemView.findViewById(R.id.txtview_startdate);
                txt_event_name = itemView.findViewById(R.id.txtview_Event_name);
                txt_ticketname = itemView.findViewById(R.id.txtview_ticket_name);
                txt_no_ticket = itemView.findViewById(R.id.txtview_ticket_number);
                textView_enddate=itemView.findViewById(R.id.txtview_endDate);
                txt_amount = itemView.findViewById(R.id.txtview_amount);
                txt_user_phone = itemView.findViewById(R.id.txtview_phone);
                txt_user_status = itemView.findViewById(R.id.txtview_status);

            }
        }
    }

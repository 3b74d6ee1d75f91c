/*
 * Lists the user's own events as cards with a title, banner image, approval status and date range,
 * and offers per-card actions: details, tickets, edit, participants and delete. Each clickable
 * view stores its adapter position as a tag, and the listeners read that tag back to find the
 * record in myEventlist. Details, tickets and edit require status "1"; otherwise a toast says the
 * event is not approved. Delete asks for confirmation and checks connectivity. EventDelete then
 * posts the request and, on a "true" status, removes the item and refreshes the adapter.
 */
package com.brimedor.adapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brimedor.BaseActivity;
import com.brimedor.BrimeDor;
import com.brimedor.CreateEventActivityOne;
import com.brimedor.EventDetailActivity;
import com.brimedor.EventTicketListActivity;
import com.brimedor.EventparticipantsListActivity;
import com.brimedor.R;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.PicassoTrustAll;
import com.brimedor.vo.MyEventVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyEventAdapter extends RecyclerView.Adapter<MyEventAdapter.MyViewHolder> {

    private ArrayList<MyEventVo> myEventlist;
    BaseActivity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * These field initializers run after super(view) in the constructor has set itemView, so
         * each field is bound to a view inside the inflated row.
         */
        TextView text_event_name = itemView.findViewById(R.id.item_event_name);
        TextView text_event_date = itemView.findViewById(R.id.item_date);
        TextView text_event_status = itemView.findViewById(R.id.item_status);
        ImageView img = itemView.findViewById(R.id.event_image);
        CardView container = (CardView) itemView.findViewById(R.id.card_container);
         TextView tv_show_ticket = (TextView) itemView.findViewById(R.id.item_show_ticket);
         TextView tv_edit_event = (TextView) itemView.findViewById(R.id.item_edit_event);
        TextView tv_participants = (TextView) itemView.findViewById(R.id.item_participants_event);
        ImageButton btn_delete = (ImageButton) itemView.findViewById(R.id.btn_delete);

        public MyViewHolder(View view) {
            super(view);
        }
    }

    public MyEventAdapter(ArrayList<MyEventVo> myEventlist, BaseActivity activity) {
        this.myEventlist = myEventlist;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_event, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final MyEventVo myEventVo = myEventlist.get(position);
        holder.container.setTag(position);
        holder.tv_show_ticket.setTag(position);
        holder.tv_edit_event.setTag(position);
        holder.btn_delete.setTag(position);

        holder.text_event_name.setText(myEventVo.getEvent_title());
        PicassoTrustAll.getInstance(activity).load(myEventVo.getEvent_image()).placeholder(R.drawable.banner_default).error(R.drawable.banner_default).into(holder.img);
        // A status of "0", in any case, marks the event Pending with an orange badge and hides the
        // participants link. Every other value shows Approved in green with the link visible,
        // while the action handlers below test for exactly "1".
        if (myEventVo.getEvent_status().equalsIgnoreCase("0")) {
            holder.text_event_status.setBackground(activity.getResources().getDrawable(R.drawable.btn_status_orange));
            holder.tv_participants.setVisibility(View.GONE);
            holder.text_event_status.setText("Pending");

        } else {
            holder.tv_participants.setVisibility(View.VISIBLE);
            holder.text_event_status.setBackground(activity.getResources().getDrawable(R.drawable.btn_status_green));
            holder.text_event_status.setText("Approved");
        }
        try {
            String event_start_Date;
            String event_end_Date;
            SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd");
            // Both dates must be non-null, non-empty and not the literal string "null"; otherwise
            // the date view is not set for this row.
            if(myEventVo.getEvent_date()!=null && !myEventVo.getEvent_date().isEmpty() && !myEventVo.getEvent_date().equals("null") && myEventVo.getEvent_end_date()!=null && !myEventVo.getEvent_end_date().equals("null") && !myEventVo.getEvent_end_date().isEmpty())
            {
            // Only the first ten characters are parsed as yyyy-MM-dd, and each date is shown as an
            // abbreviated month and a two-digit day, joined as "MMM dd - MMM dd".
            Date d = spf.parse(myEventVo.getEvent_date().substring(0, 10));
            Date de = spf.parse(myEventVo.getEvent_end_date().substring(0, 10));

            SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMM");
            SimpleDateFormat simpleDateformatend = new SimpleDateFormat("dd"); // the day of the month

            event_start_Date = simpleDateformat.format(d) + " " + simpleDateformatend.format(d);
            event_end_Date = simpleDateformat.format(de) + " " + simpleDateformatend.format(de);

            holder.text_event_date.setText(event_start_Date + " - " + event_end_Date);}

        } catch (Exception e) {
            // Any failure here, including a date string shorter than ten characters, is only
            // logged.
            e.printStackTrace();
        }

        holder.container.setTag(position);
        holder.tv_participants.setTag(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is found through the tag set during binding, not through the captured
                // position variable.
                int index = Integer.parseInt(v.getTag().toString());
                String event_stat = myEventlist.get(index).getEvent_status();
                if (event_stat.equalsIgnoreCase("1")) {
                    MyEventVo vo = myEventlist.get(index);
                    ApiConstant.TITLE = vo.getEvent_title();
                    activity.startActivity(new Intent(activity, EventDetailActivity.class).putExtra("eventId", "" + vo.getId()));
                } else {
                    Toast.makeText(activity, "Event is not approved from admin", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not cancelable, so only Yes or No closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle("Event Delete");
                builder.setMessage("Do you really want to delete the event ");
                builder.setCancelable(false);
                builder.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // The request is sent only when isOnline(true) returns true, and the
                            // dialog closes either way.
                            if( activity.isOnline(true))
                            {

                                // v is the delete button from the enclosing listener, so its tag
                                // gives the row's position at the moment the user confirms.
                                int index = Integer.parseInt(v.getTag().toString());
                                String eventId = myEventlist.get(index).getId();
                                EventDelete(index, eventId);

                            }
                            dialog.dismiss();
                        }
                    });

                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alert=builder.create();
                alert.show();
            }
        });

        holder.tv_show_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = Integer.parseInt(v.getTag().toString());
                String event_stat = myEventlist.get(index).getEvent_status();
                if (event_stat.equalsIgnoreCase("1")) {
                    MyEventVo vo = myEventlist.get(index);
                    String type = "Free";
                    // The ticket screen gets type "Paid" only when is_paid is "1"; any other value
                    // gives "Free".
                    if (vo.getIs_paid().equalsIgnoreCase("1")) {
                        type = "Paid";
                    }
                    ApiConstant.TITLE = vo.getEvent_title();
                    activity.startActivity(new Intent(activity, EventTicketListActivity.class).putExtra("eventId", "" + vo.getId()).putExtra("type", type));
                } else {
                    Toast.makeText(activity, "Event is not approved from admin", Toast.LENGTH_SHORT).show();
                }
            }
        });


        holder.tv_edit_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = Integer.parseInt(v.getTag().toString());
                MyEventVo vo = myEventlist.get(index);
                String event_stat = myEventlist.get(index).getEvent_status();
                if (event_stat.equalsIgnoreCase("1")) {
                    // Edit mode is signalled by event_type "edit". is_paid is passed as a string,
                    // and the id is passed under the key eventId.
                    activity.startActivity(new Intent(activity, CreateEventActivityOne.class).putExtra("event_type", "edit").putExtra("is_paid", "" + vo.getIs_paid()).putExtra("eventId", vo.getId()));
                } else {
                    Toast.makeText(activity, "Event is not approved from admin", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Unlike the other actions, this one does not check the status; during binding the link is
        // hidden for status "0" instead.
        holder.tv_participants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = Integer.parseInt(v.getTag().toString());
                MyEventVo vo = myEventlist.get(index);
                Intent intent=new Intent(activity,EventparticipantsListActivity.class);
                // This screen takes the id under the key "EVENT_ID", unlike the "eventId" key used
                // when starting the other screens.
                intent.putExtra("EVENT_ID",vo.getId());
                activity.startActivity(intent);
            }

        });

    }

    @Override
    public int getItemCount() {
        return myEventlist.size();
    }

    /**
     * Sends the delete request for one event and, on success, removes the entry at the given list
     * position. The progress dialog is shown first and is dismissed in both the success listener
     * and the error listener.
     */
    private void EventDelete(final int postion, final String eventId)
    {
        activity.showProgressDialog();
        try {
            // A form POST to the API index path; getParams below supplies the fields, and
            // ActionToCall selects the server action.
            StringRequest postRequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", "" + response);
                        activity.dismissProgressDialog();

                        try
                        {
                            JSONObject object = new JSONObject(response);
                            // A non-JSON response or a missing status field throws; the catch
                            // below handles it and the list stays unchanged.
                            String status = object.getString("status");
                            if (status.equalsIgnoreCase("true"))
                            {
                                // Removes the entry at the index captured at confirmation, then
                                // redraws all rows, which also resets the position tags set during
                                // binding.
                                myEventlist.remove(postion);
                                MyEventAdapter.this.notifyDataSetChanged();
                            }
                        }
                        catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.e("fail", "" + error);
                        activity.dismissProgressDialog();
                    }
                }

        ) {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<String, String>();
                    // The body carries only the action name and the event id, with the id
                    // converted to text.
                    params.put("ActionToCall", "deleteEvent");
                    params.put("event_id", "" + eventId);

                    Log.e("ReqDraft", "" + params);
                    return params;
                }
            };
            // Each attempt waits up to 30000 ms. retry rethrows the error, so Volley makes no
            // further attempt and calls the error listener after the first timeout or failure.
            postRequest.setRetryPolicy(new RetryPolicy() {

                @Override
                public int getCurrentTimeout() {
                    return 30000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 30000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });

            // The request goes onto the application's shared request queue under the tag
            // req_deleteEvent.
            BrimeDor.getInstance().addToRequestQueue(postRequest, "req_deleteEvent");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

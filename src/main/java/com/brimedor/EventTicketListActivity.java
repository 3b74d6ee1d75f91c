/*
 * Shows the tickets of one event to its manager and lets them add or edit a ticket. Each time the
 * screen resumes, getEeventTicketList posts a geteventtickets call through the shared Volley
 * queue; the response replaces listData and installs a fresh TicketListAdapter that reads from
 * that list. The type and eventId extras read in onCreate feed both the request parameters and the
 * Intents that open AddTicketInfoActivity: a blank ticket id comes from the floating button, and a
 * real one from a row's edit link. Rows show name and price, plus an Active or In-Active label for
 * users whose stored type is not customer.
 */
package com.brimedor;

import android.content.Intent;
import com.brimedor.utils.ApiConstant;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brimedor.adapter.MyTicketAdapter;
import com.brimedor.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventTicketListActivity extends BaseActivity {
    private RecyclerView rcye_myticket;

    /**
     * Rebuilt from scratch on every response and read by TicketListAdapter for both row count and
     * row data, so it must be assigned before that adapter is attached.
     */
    private ArrayList<TicketData> listData;
    private MyTicketAdapter adapter;
    /**
     * Ticket category passed in by the caller; "free" (any case) switches the request to the
     * is_paid filter, and it is forwarded unchanged to AddTicketInfoActivity.
     */
    private String type ="";
    /**
     * Event whose tickets are listed; sent to the add and edit screens as the "eId" extra.
     */
    private String eventId ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_ticket_list);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_add);
        fab.setOnClickListener(this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((TextView)findViewById(R.id.text_title)).setText("MY EVENT TICKETS");

        // Both extras are read from getExtras() without a null check, so the Intent that starts
        // this screen must carry a Bundle; type must also be present because getParams and the add
        // or edit Intents rely on it.
        type = getIntent().getExtras().getString("type");
        eventId = getIntent().getExtras().getString("eventId");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched here rather than in onCreate so that coming back from
        // AddTicketInfoActivity reloads it and shows added or edited tickets; isOnline(true) gates
        // the call.
        if(isOnline(true)){
            getEeventTicketList();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.fab_add:
                // An empty tID together with action "update" opens the ticket editor for a new
                // ticket; row edits send the same extras but with a real id.
                startActivity(new Intent(EventTicketListActivity.this, AddTicketInfoActivity.class)
                        .putExtra("type",type)
                        .putExtra("action","update")
                        .putExtra("eId",eventId)
                        .putExtra("tID",""));
                break;
        }
    }



    /**
     * Called after each successful parse; it sets a new LinearLayoutManager and a new adapter each
     * time instead of notifying an existing one, so the rows always reflect the latest listData.
     */
    private void addRecyclerView() {
        rcye_myticket = (RecyclerView) findViewById(R.id.recycler_my_ticket);
        rcye_myticket.setLayoutManager(new LinearLayoutManager(EventTicketListActivity.this));
        rcye_myticket.setAdapter(new TicketListAdapter());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return  true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Posts the geteventtickets action and shows the progress dialog, which both the success and
     * the error listener dismiss. A parse error is only printed, and an error response leaves the
     * last shown list as it was.
     */
    private void getEeventTicketList() {
        showProgressDialog();
        try {
            StringRequest myReq = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("res", "" + response);
                            dismissProgressDialog();
                            try {

                                // The list is replaced before parsing, so a response whose status
                                // is false still leads to the empty state further down instead of
                                // keeping old rows.
                                listData = new ArrayList<>();
                                JSONObject obj = new JSONObject(response);
                                // status is read as a JSON boolean; a missing key or a non-boolean
                                // value throws, and the catch below then skips the visibility
                                // update.
                                if(obj.getBoolean("status")){
                                    JSONArray jArray = obj.getJSONArray("info");
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject objnext = jArray.getJSONObject(i);
                                        TicketData data = new TicketData();
                                        data.setTicketID(objnext.getString("id"));
                                        data.setTicketName(objnext.getString("name"));
                                        data.setTicketPrice(objnext.getString("price"));
                                        // active is optional; a ticket without it keeps a null
                                        // status, which onBindViewHolder shows as In-Active.
                                        if(objnext.has("active")) {
                                            data.setTicketStatus(objnext.getString("active"));
                                        }
                                        listData.add(data);
                                    }
                                    // Only reached when status is true; otherwise no new adapter
                                    // is attached and the recycler is simply hidden below.
                                    addRecyclerView();
                                }

                                // Toggles between the recycler and the linear_no_data placeholder.
                                // For example, status true with an empty info array gives size 0,
                                // so the placeholder is shown.
                                if (listData.size() > 0) {
                                    findViewById(R.id.recycler_my_ticket).setVisibility(View.VISIBLE);
                                    findViewById(R.id.linear_no_data).setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.recycler_my_ticket).setVisibility(View.GONE);
                                    findViewById(R.id.linear_no_data).setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("fail", "" + error);
                            dismissProgressDialog();
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    AppPreferences.getAppPreferences(getApplicationContext());
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ActionToCall", "geteventtickets");
                    // The event id is read again from the Intent extras here, which gives the same
                    // value stored in eventId.
                    params.put("event", "" + getIntent().getExtras().getString("eventId"));
                    // Free tickets are filtered with is_paid=0; any other type sends type=1
                    // instead, so a request never carries both keys.
                    if(type.equalsIgnoreCase("free")){
                        params.put("is_paid", "0");
                    }else{
                        params.put("type", "1");
                    }
                    // Always marks the caller as event manager.
                    params.put("is_eventmanager", "1");
                    Log.e("ticket params :", "" + params);
                    return params;
                }
            };

            // The policy gives a 30000 ms timeout, and retry rethrows the error at once, so the
            // first timeout or failure goes straight to the error listener with no retry.
            myReq.setRetryPolicy(new RetryPolicy() {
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
            // The tag names the request in the application-wide queue owned by BrimeDor.
            BrimeDor.getInstance().addToRequestQueue(myReq, "req_geteventtickets");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds listData rows to item_event_ticket_list views; it reads the activity's listData field
     * directly, so replacing that field without attaching a new adapter would leave the counts out
     * of step.
     */
    class TicketListAdapter extends RecyclerView.Adapter<TicketListAdapter.TicketViewHolder>{

        @Override
        public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(EventTicketListActivity.this).inflate(R.layout.item_event_ticket_list, parent, false);
            return new TicketViewHolder(v);
        }

        @Override
        public void onBindViewHolder(TicketViewHolder holder, int position) {
            // The ticket is captured as final so the edit click handler opens the ticket that was
            // bound, even after the holder is recycled for another position.
            final TicketData obj = listData.get(position);
            holder.text_ticket_name.setText(obj.getTicketName());
            // The price is shown with a "/-" suffix, e.g. "250" becomes "250/-".
            holder.text_ticket_Price.setText(obj.getTicketPrice() + "/-");
            holder.txt_edit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(EventTicketListActivity.this, AddTicketInfoActivity.class)
                            .putExtra("type",type)
                            .putExtra("action","update")
                            .putExtra("eId",eventId)
                            .putExtra("tID",obj.getTicketID()));
                }
            });
            // The user type comes from AppPreferences under the key UERTYPE; for "customer" (any
            // case) the status row is hidden, and for any other value it is shown.
            if( AppPreferences.getAppPreferences(EventTicketListActivity.this).getStringValue("UERTYPE").equalsIgnoreCase("customer")){
                holder.linear_status.setVisibility(View.GONE);
            }else{
                holder.linear_status.setVisibility(View.VISIBLE);
                // Only "1" counts as Active; "0", any other text or a missing value all show
                // In-Active.
                if(obj.getTicketStatus()!=null) {
                    if(obj.getTicketStatus().equalsIgnoreCase("1")) {
                        holder.item_ticket_status.setText("Active");
                    }else{
                        holder.item_ticket_status.setText("In-Active");
                    }
                }else{
                    holder.item_ticket_status.setText("In-Active");
                }
            }
        }

        @Override
        public int getItemCount() {
            return listData.size();
        }

        class TicketViewHolder extends RecyclerView.ViewHolder {
            TextView text_ticket_name, txt_edit, text_ticket_Price, item_ticket_status;
            LinearLayout linear_status;
            public TicketViewHolder(View v) {
                super(v);
                text_ticket_name = (TextView) v.findViewById(R.id.item_ticket_title);
                txt_edit = (TextView) v.findViewById(R.id.item_ticket_edit);
                text_ticket_Price = (TextView) v.findViewById(R.id.item_ticket_price);
                item_ticket_status = (TextView) v.findViewById(R.id.item_ticket_status);
                linear_status = (LinearLayout) v.findViewById(R.id.linear_status);
            }
        }
    }

    /**
     * Holds the string fields parsed for one ticket; only id, name, price and status are filled by
     * getEeventTicketList.
     */
    class TicketData{
        String ticketID, ticketName, ticketDate, ticketPrice, ticketAvailable, ticketStatus;

        public String getTicketID() {
            return ticketID;
        }

        public void setTicketID(String ticketID) {
            this.ticketID = ticketID;
        }

        public String getTicketName() {
            return ticketName;
        }

        public void setTicketName(String ticketName) {
            this.ticketName = ticketName;
        }

        public String getTicketDate() {
            return ticketDate;
        }

        public void setTicketDate(String ticketDate) {
            this.ticketDate = ticketDate;
        }

        public String getTicketPrice() {
            return ticketPrice;
        }

        public void setTicketPrice(String ticketPrice) {
            this.ticketPrice = ticketPrice;
        }

        public String getTicketAvailable() {
            return ticketAvailable;
        }

        public void setTicketAvailable(String ticketAvailable) {
            this.ticketAvailable = ticketAvailable;
        }

        public String getTicketStatus() {
            return ticketStatus;
        }

        public void setTicketStatus(String ticketStatus) {
            this.ticketStatus = ticketStatus;
        }
    }
}

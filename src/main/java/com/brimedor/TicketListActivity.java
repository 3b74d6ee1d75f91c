/*
 * Shows the tickets for one event and lets the user open a booking screen for any of them.
 * onCreate sets up the toolbar and posts one request whose parameters come from the intent extras
 * "eventId" and "isPaid". The response handler turns each active JSON entry into a TicketData row
 * in listData, and only then attaches a TicketListAdapter that reads those rows by position. After
 * parsing, either the list or the "no data" layout is made visible. Each row's button opens
 * BookTicketActivity with that ticket's id and name and the same "isPaid" extra.
 */
package com.brimedor;

import android.content.Intent;
import com.brimedor.utils.ApiConstant;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brimedor.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketListActivity extends BaseActivity {
    Toolbar toolbar;
    RecyclerView recyclerview;
    /**
     * Filled only by the ticket-list response handler and read by position in the adapter and its
     * click listeners. Nothing in this class clears it, so rows are appended to whatever is
     * already there.
     */
    ArrayList<TicketData> listData = new ArrayList<>();
    TicketListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_list);
        addToolbar();

        // The request is sent on every onCreate, so a recreated activity fetches the ticket list
        // again.
        getEeventTicketList();
    }

    private void addToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_back));
        // Turning the built-in title off again leaves the toolbar showing only the custom
        // text_title view set on the next line.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.text_title)).setText("TICKETS");

    }

    /**
     * Called only after a response with a true status has been parsed. The new adapter reads
     * listData directly, so attaching it after the rows are added is enough to show them without a
     * notify call.
     */
    private void addRecyclerView() {

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));

        recyclerview.setAdapter(new TicketListAdapter());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    class TicketListAdapter extends RecyclerView.Adapter<TicketListAdapter.TicketViewHolder> {


        @Override
        public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.
                    from(TicketListActivity.this).
                    inflate(R.layout.activity_ticket_list_row, parent, false);
            TicketViewHolder viewHolder = new TicketViewHolder(view);
            return viewHolder;
        }

        /**
         * Fills one row from listData and decides button state and visibility from the ticket's
         * price and seat-count strings.
         */
        @Override
        public void onBindViewHolder(TicketViewHolder holder, final int position) {
            TicketData data = listData.get(position);
            holder.text_ticket_name.setText(data.getTicketName());
            // When the flag is false the detail view is set to GONE, so a recycled row never keeps
            // the previous ticket's HTML text.
            if (data.isShowAdditionalInfo()) {
                holder.text_ticket_detail.setVisibility(View.VISIBLE);
                holder.text_ticket_detail.setText(Html.fromHtml(data.getAdditionalInfo()));
            } else {
                holder.text_ticket_detail.setVisibility(View.GONE);
            }
            holder.text_ticket_date.setText("Validity date: " + data.getTicketDate());
            // Both "0.00" and "0.00 " with a trailing space count as free. For example, "0.00 "
            // shows "Price: Free", while "0" or "10.00" is shown as "Price: 0" or "Price: 10.00".
            if (data.getTicketPrice().equalsIgnoreCase("0.00 ") || data.getTicketPrice().equalsIgnoreCase("0.00")) {
                holder.text_ticket_Price.setText("Price: Free");
            } else {

                holder.text_ticket_Price.setText("Price: " + data.getTicketPrice());
            }
            // -1 means the number of available seats is unknown
            int ticketCount = -1;
            String ticketMaxCount = data.getTicketAvailable();
            // A null or empty seat string keeps -1. For example, "" stays -1, "0" becomes 0 and
            // "12" becomes 12.
            if (ticketMaxCount != null && ticketMaxCount.length() > 0) {
                ticketCount = Integer.parseInt(ticketMaxCount);
            }

            // Only an exact count of zero disables booking and swaps to the blurred background. An
            // unknown count (-1) still leaves the button enabled.
            if (ticketCount == 0) {
                holder.btn_book_now.setBackgroundResource(R.drawable.btn_round_blur);
                holder.btn_book_now.setEnabled(false);
            } else {
                holder.btn_book_now.setEnabled(true);
                holder.btn_book_now.setBackgroundResource(R.drawable.btn_round_orange);
            }

            // The availability text is hidden only for the unknown case. A count of 0 still shows
            // "Ticket Available: 0" next to the disabled button.
            if (ticketCount < 0) {
                holder.text_ticket_available.setVisibility(View.GONE);
            } else {
                holder.text_ticket_available.setVisibility(View.VISIBLE);

                holder.text_ticket_available.setText("Ticket Available: " + data.getTicketAvailable());
            }

            holder.btn_book_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent inte = new Intent(TicketListActivity.this, BookTicketActivity.class);
                    // position is the value captured when this row was bound, so the listener
                    // reads the ticket that was at that index in listData at bind time.
                    inte.putExtra("tID", listData.get(position).getTicketID());
                    inte.putExtra("tName", listData.get(position).getTicketName());
                    // Passes the caller's "isPaid" extra through to the booking screen, using "1"
                    // when the extra is absent.
                    inte.putExtra("isPaid", getIntent().getExtras().getString("isPaid", "1"));
                    startActivity(inte);
                }
            });
        }

        @Override
        public int getItemCount() {
            return listData.size();
        }

        class TicketViewHolder extends RecyclerView.ViewHolder {

            TextView text_ticket_name, text_ticket_date, text_ticket_Price, text_ticket_available,
                    text_ticket_detail;
            Button btn_book_now;

            public TicketViewHolder(View itemView) {
                super(itemView);
                text_ticket_name = (TextView) itemView.findViewById(R.id.text_ticket_name);
                text_ticket_date = (TextView) itemView.findViewById(R.id.text_ticket_date);
                text_ticket_Price = (TextView) itemView.findViewById(R.id.text_ticket_Price);
                text_ticket_available = (TextView) itemView.findViewById(R.id.text_ticket_available);
                text_ticket_detail = (TextView) itemView.findViewById(R.id.text_ticket_detail);
                btn_book_now = (Button) itemView.findViewById(R.id.btn_book_now);
            }
        }

    }

    /**
     * Plain holder for one active ticket entry. All values stay as the strings the server sent,
     * and the adapter interprets them at bind time.
     */
    class TicketData {

        String ticketID;
        String ticketName;
        String ticketDate;
        String ticketPrice;
        String ticketAvailable;
        String additionalInfo;
        boolean showAdditionalInfo;

        public String getAdditionalInfo() {
            return additionalInfo;
        }

        public void setAdditionalInfo(String additionalInfo) {
            this.additionalInfo = additionalInfo;
        }

        public boolean isShowAdditionalInfo() {
            return showAdditionalInfo;
        }

        public void setShowAdditionalInfo(boolean showAdditionalInfo) {
            this.showAdditionalInfo = showAdditionalInfo;
        }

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
    }

    /**
     * Shows the progress dialog, then queues a POST whose callbacks run later. Both the response
     * and the error path dismiss the dialog.
     */
    private void getEeventTicketList() {
        showProgressDialog();
        try {
            StringRequest ticketListRequest = new StringRequest(Request.Method.POST,
                    ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("res", "" + response);
                            dismissProgressDialog();

                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                // A false status skips parsing and leaves listData unchanged. With
                                // an empty list, the check below then shows the "no data" layout.
                                if (jsonObj.getBoolean("status")) {

                                    JSONArray jsonArray = jsonObj.getJSONArray("info");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject ticketObj = jsonArray.getJSONObject(i);

                                        // Entries whose "active" value is anything other than "1"
                                        // (case-insensitive) are skipped and never reach the
                                        // adapter.
                                        if (ticketObj.getString("active").equalsIgnoreCase("1")) {
                                            TicketData data = new TicketData();
                                            data.setTicketID(ticketObj.getString("id"));
                                            data.setTicketName(ticketObj.getString("name"));
                                            data.setTicketDate(ticketObj.getString("date"));
                                            data.setTicketPrice(ticketObj.getString("price"));
                                            data.setTicketAvailable(ticketObj.getString("availableseats"));
                                            // The additional-info flag is true only for the exact
                                            // string "1"; any other value hides the detail text in
                                            // the row.
                                            data.setShowAdditionalInfo(ticketObj.getString("addinfo_show").equals("1"));
                                            data.setAdditionalInfo(ticketObj.getString("addinfo"));

                                            listData.add(data);
                                        }
                                    }

                                    // Attaching the adapter here, after the loop, means a status
                                    // of false never attaches one.
                                    addRecyclerView();

                                }


                                // Runs for both status values. For example, three active entries
                                // show the list, while a true status whose entries are all
                                // inactive shows the "no data" layout.
                                if (listData.size() > 0) {
                                    ((RecyclerView) findViewById(R.id.recyclerview)).setVisibility(View.VISIBLE);
                                    ((LinearLayout) findViewById(R.id.linear_no_data)).setVisibility(View.GONE);
                                } else {

                                    ((RecyclerView) findViewById(R.id.recyclerview)).setVisibility(View.GONE);
                                    ((LinearLayout) findViewById(R.id.linear_no_data)).setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {
                                // A missing key or bad JSON lands here. Rows parsed before it stay
                                // in listData, but the adapter is not attached, so the "no data"
                                // layout is shown.
                                e.printStackTrace();
                                ((RecyclerView) findViewById(R.id.recyclerview)).setVisibility(View.GONE);
                                ((LinearLayout) findViewById(R.id.linear_no_data)).setVisibility(View.VISIBLE);
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP failure only logs and closes the dialog. Neither the list
                    // nor the "no data" layout has its visibility changed here.
                    Log.e("fail", "" + error);
                    dismissProgressDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    AppPreferences.getAppPreferences(getApplicationContext());

                    Map<String, String> map = new HashMap<>();
                    map.put("ActionToCall", "geteventtickets");
                    map.put("event", "" + getIntent().getExtras().getString("eventId"));

                    // Only "0" (case-insensitive) is sent as unpaid; any other value maps to "1".
                    // For example, "0" sends "0" and "2" sends "1".
                    if (getIntent().getExtras().getString("isPaid").equalsIgnoreCase("0")) {

                        map.put("is_paid", "0");

                    } else {
                        map.put("is_paid", "1");
                    }

                    Log.e("ticket params :", "" + map);
                    return map;
                }
            };

            // Uses a 30-second timeout per attempt. Because retry rethrows the error, the first
            // timeout or failure goes straight to onErrorResponse with no second attempt.
            ticketListRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 30 * 1000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 30 * 1000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });

            // Hands the request to the app-wide queue under the tag "req_geteventtickets".
            BrimeDor.getInstance().addToRequestQueue(ticketListRequest, "req_geteventtickets");

        } catch (Exception e) {
            // Catches only errors raised while building or queueing the request. Failures inside
            // the callbacks are handled in the listeners above.
            e.printStackTrace();
        }
    }
}

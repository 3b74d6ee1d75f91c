/*
 * Shows the user's booked tickets in a vertical list. onCreate sets up the toolbar, binds an
 * adapter to an empty list, and only then fires a Volley POST, so the response handler always
 * finds the list and adapter in place. The handler parses each entry of the info array into a
 * MyEventVo and appends it to the list the adapter holds. It then switches between the list and
 * the no-data view. The up arrow closes the screen.
 */
package com.brimedor;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brimedor.adapter.MyTicketAdapter;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.AppPreferences;
import com.brimedor.vo.MyEventVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyTicketActivity extends BaseActivity {
    private RecyclerView rcye_myticket;
    /**
     * Created in addRecyclerView and handed to the adapter there; the response handler appends to
     * this same list, so the adapter shows new items once notified.
     */
    private ArrayList<MyEventVo> eventList;
    private MyTicketAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ticket);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.text_title)).setText("" + ApiConstant.TITLE);

        // Must run before getMyTickets, because the response handler uses rcye_myticket, eventList
        // and adapter.
        addRecyclerView();

        // The request is only sent when isOnline(true) returns true; otherwise the list stays
        // empty.
        if (isOnline(true)) {
            getMyTickets();
        }
    }

    private void addRecyclerView() {

        eventList = new ArrayList<>();
        rcye_myticket = (RecyclerView) findViewById(R.id.recycler_my_ticket);
        rcye_myticket.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyTicketAdapter(eventList, this);
        rcye_myticket.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
    }

    /**
     * Posts ActionToCall=mybooktickets and the stored user id as form fields, showing a progress
     * dialog that both listeners dismiss. Results are appended to eventList without clearing it,
     * which works because this runs only once, from onCreate.
     */
    private void getMyTickets() {
        showProgressDialog();
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("res", "" + response);
                            dismissProgressDialog();

                            try {
                                JSONObject jObj = new JSONObject(response);

                                // Status is compared case-insensitively, so "True" also counts;
                                // any other value hides the list and shows the no-data view, while
                                // a missing status key throws and lands in the catch below.
                                if (jObj.getString("status").equalsIgnoreCase("true")) {
                                    MyEventVo vo;
                                    // Every entry must carry all nine keys read below; getString
                                    // throws on a missing one, which ends the loop and skips the
                                    // refresh, leaving earlier entries in eventList.
                                    for (int i = 0; i < jObj.getJSONArray("info").length(); i++) {

                                        vo = new MyEventVo();
                                        vo.setId(jObj.getJSONArray("info").getJSONObject(i).getString("id"));
                                        vo.setEvent_title(jObj.getJSONArray("info").getJSONObject(i).getString("event_name"));
                                        vo.setTicket_name(jObj.getJSONArray("info").getJSONObject(i).getString("ticket_name"));
                                        vo.setEvent_date(jObj.getJSONArray("info").getJSONObject(i).getString("purchase_date"));
                                        vo.setNoOfTicket(jObj.getJSONArray("info").getJSONObject(i).getString("no_of_ticket"));
                                        vo.setAmount(jObj.getJSONArray("info").getJSONObject(i).getString("total_price"));
                                        vo.setEvent_image(jObj.getJSONArray("info").getJSONObject(i).getString("cover"));
                                        vo.setTicketDetail_url(jObj.getJSONArray("info").getJSONObject(i).getString("pdf_url"));
                                        vo.setIs_paid(jObj.getJSONArray("info").getJSONObject(i).getString("is_paid"));

                                        eventList.add(vo);
                                    }

                                    // With an empty info array nothing is switched here, so both
                                    // views keep the visibility the layout gave them.
                                    if (eventList.size() > 0) {
                                        rcye_myticket.setVisibility(View.VISIBLE);
                                        ((LinearLayout) findViewById(R.id.linear_no_data)).setVisibility(View.GONE);
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    rcye_myticket.setVisibility(View.GONE);
                                    ((LinearLayout) findViewById(R.id.linear_no_data)).setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("fail", "" + error);
                    dismissProgressDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    params.put("ActionToCall", "mybooktickets");

                    try {
                        // The "" + prefix turns a null preference into the text null rather than
                        // failing; if reading preferences throws, the body carries only
                        // ActionToCall.
                        params.put("userid", "" + AppPreferences.getAppPreferences(MyTicketActivity.this).getStringValue("USERID"));
                        Log.e("prams", "" + params.toString());

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    return params;
                }
            };
            // Each attempt times out after 30 seconds, and retry rethrows the error, so Volley
            // gives up after the first failure and calls the error listener.
            stringRequest.setRetryPolicy(new RetryPolicy() {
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

            // Queued under the tag req_mybooktickets; the listeners above run only when Volley
            // delivers the result.
            BrimeDor.getInstance().addToRequestQueue(stringRequest, "req_mybooktickets");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the up arrow enabled in onCreate; tapping it just closes this
        // screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

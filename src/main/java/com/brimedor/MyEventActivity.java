/*
 * Lists the signed-in user's events in a single-column RecyclerView with swipe-to-refresh,
 * fetching them from the server with the USERID saved in AppPreferences. onCreate sets up the
 * toolbar, the refresh layout and the list, then calls getMyEvents; onRefresh calls it again after
 * a one-second delay. getMyEvents refills the same eventList instance that MyEventAdapter was
 * given, then calls notifyDataSetChanged so the adapter shows the new rows. It also switches
 * between the list and the no-data view.
 */
package com.brimedor;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.brimedor.adapter.MyEventAdapter;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.AppPreferences;
import com.brimedor.vo.MyEventVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyEventActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout refreshLayout;

    GridLayoutManager lLayout;

    private ArrayList<MyEventVo> eventList;
    private MyEventAdapter adapter;
    private RecyclerView rcye_myevent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_event);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
        // The user must pull 250 pixels before a refresh is triggered.
        refreshLayout.setDistanceToTriggerSync(250);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorScheme(android.R.color.holo_orange_light, android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_red_light);
        ((TextView) findViewById(R.id.text_title)).setText(""+ApiConstant.TITLE);
        // The list and adapter must exist before getMyEvents runs, because its response clears and
        // refills eventList.
        addRecyclerView();
        if (isOnline(true)) {
            getMyEvents();
        }
    }

    @Override
    public void onRefresh() {
        // After 1000 ms the swipe spinner is hidden first, and the reload then shows its own
        // progress dialog instead.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                if (isOnline(true)) {
                    getMyEvents();
                }
            }
        }, 1000);
    }

    private void addRecyclerView() {
        eventList = new ArrayList<MyEventVo>();
        rcye_myevent = (RecyclerView) findViewById(R.id.recycler_my_event);
        // The adapter keeps this list instance, so later updates must change its contents and
        // never assign a new list.
        adapter = new MyEventAdapter(eventList, MyEventActivity.this);
        // A span count of 1 makes the grid a single column.
        lLayout = new GridLayoutManager(MyEventActivity.this, 1);
        rcye_myevent.setLayoutManager(lLayout);
        rcye_myevent.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * Posts ActionToCall "getUserEvent" for the stored user. Each success replaces the whole list,
     * so repeated refreshes do not duplicate rows.
     */
    private void getMyEvents() {
        showProgressDialog();
        try {
            StringRequest jsonObjReq = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("res", "" + response);
                            dismissProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                                    eventList.clear();
                                    // Each entry of the info array becomes one MyEventVo; start
                                    // and end are stored as the raw strings the server sends.
                                    for (int i = 0; i < jsonObject.getJSONArray("info").length(); i++) {

                                        MyEventVo eventVo = new MyEventVo();
                                        eventVo.setId(jsonObject.getJSONArray("info").getJSONObject(i).getString("id"));
                                        eventVo.setEvent_title(jsonObject.getJSONArray("info").getJSONObject(i).getString("title"));
                                        eventVo.setEvent_image(jsonObject.getJSONArray("info").getJSONObject(i).getString("cover"));
                                        eventVo.setEvent_status(jsonObject.getJSONArray("info").getJSONObject(i).getString("is_active"));
                                        eventVo.setIs_paid(jsonObject.getJSONArray("info").getJSONObject(i).getString("is_paid"));
                                        String evt_date=jsonObject.getJSONArray("info").getJSONObject(i).getString("start");
                                        String evt_end_date=jsonObject.getJSONArray("info").getJSONObject(i).getString("end");
                                        eventVo.setEvent_date(evt_date);
                                        eventVo.setEvent_end_date(evt_end_date);
                                        Log.e("date",""+evt_date);
                                        eventList.add(eventVo);
                                    }

                                    // An empty info array still counts as success but shows the
                                    // no-data view, not an empty list.
                                    if (eventList.size() > 0) {
                                        rcye_myevent.setVisibility(View.VISIBLE);
                                        ((LinearLayout) findViewById(R.id.linear_no_data)).setVisibility(View.GONE);
                                    } else {
                                        rcye_myevent.setVisibility(View.GONE);
                                        ((LinearLayout) findViewById(R.id.linear_no_data)).setVisibility(View.VISIBLE);
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // On a non-true status the old rows stay in eventList and are
                                    // only hidden.
                                    rcye_myevent.setVisibility(View.GONE);
                                    ((LinearLayout) findViewById(R.id.linear_no_data)).setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {
                                // If a field is missing partway through, rows parsed before it
                                // stay in eventList, but the visibility switch and
                                // notifyDataSetChanged are skipped.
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ActionToCall", "getUserEvent");
                    try {
                        // USERID is the value the login screen saved; it is prefixed with "" so it
                        // is sent as a string.
                        params.put("userid", ""+ AppPreferences.getAppPreferences(MyEventActivity.this).getStringValue("USERID"));
                        Log.e("prams", "" + params.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return params;
                }

            };
            // Timeout is 30000 ms; retry rethrows, so a failed fetch is not repeated and only
            // closes the dialog.
            jsonObjReq.setRetryPolicy(new RetryPolicy() {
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
            BrimeDor.getInstance().addToRequestQueue(jsonObjReq, "req_getUserEvent");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar's up arrow just finishes this activity.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

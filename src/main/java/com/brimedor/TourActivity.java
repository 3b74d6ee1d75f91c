/*
 * Shows upcoming events in a two-column grid using the shared CommonAdapter. onCreate binds the
 * adapter to an empty tourList, then posts one request if isOnline(true) allows it. The response
 * handler appends one ComingVo per JSON entry to that same list and calls notifyDataSetChanged so
 * the grid redraws. A false status shows the server's "msg" text in a toast instead.
 */
package com.brimedor;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brimedor.adapter.CommonAdapter;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.SpacesItemDecoration;
import com.brimedor.vo.ComingVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TourActivity extends BaseActivity {
    private GridLayoutManager lLayout;
    RecyclerView rcye_tour;
    CommonAdapter adapter;
    /**
     * The adapter holds this same list instance, so rows appended in the response handler appear
     * after notifyDataSetChanged without creating a new adapter.
     */
    ArrayList<ComingVo> tourList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.text_title)).setText(ApiConstant.TITLE + "");
        tourList = new ArrayList<>();

        rcye_tour = (RecyclerView) findViewById(R.id.recycler_common);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.margin_4);
        rcye_tour.addItemDecoration(new SpacesItemDecoration(spacingInPixels));

        // The adapter is bound while the list is still empty; rows arrive later from callRequest.
        adapter = new CommonAdapter(TourActivity.this, tourList);
        lLayout = new GridLayoutManager(TourActivity.this, 2);
        rcye_tour.setLayoutManager(lLayout);
        rcye_tour.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // When this check fails, no request is made and the grid stays empty.
        if (isOnline(true)) {
            callRequest();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    private void callRequest() {
        showProgressDialog();
        try {
            StringRequest upcomingEventsRequest = new StringRequest(Request.Method.POST,
                    ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("resfeature", "" + response);
                            dismissProgressDialog();
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                // status is read as a string and compared case-insensitively, so a
                                // JSON boolean true and a string "True" both pass.
                                if (jsonObj.getString("status").equalsIgnoreCase("true")) {
                                    for (int i = 0; i < jsonObj.getJSONArray("info").length(); i++) {
                                        // Every entry must have id, title, start, end, city and
                                        // image. A missing key throws, and the rows added before
                                        // it stay in tourList without the notify call below.
                                        JSONObject jsinfo = jsonObj.getJSONArray("info").getJSONObject(i);
                                        ComingVo comingVo = new ComingVo();
                                        comingVo.setId(jsinfo.getString("id"));
                                        comingVo.setTitle(jsinfo.getString("title"));
                                        comingVo.setEventdate(jsinfo.getString("start"));
                                        comingVo.setEventenddate(jsinfo.getString("end"));
                                        comingVo.setEventLocation(jsinfo.getString("city"));
                                        comingVo.setImg(jsinfo.getString("image"));
                                        tourList.add(comingVo);
                                    }
                                } else {
                                    Toast.makeText(TourActivity.this, jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                                // Reached on both status branches when parsing succeeds. After a
                                // false status the list is unchanged, so the grid stays as it was.
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("fail", "" + error);
                    // On failure the dialog is closed and the grid keeps its current rows, with no
                    // message to the user.
                    dismissProgressDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> map = new HashMap<>();
                    map.put("ActionToCall", "getupcomingevents");
                    // An empty location is sent as part of the form body.
                    map.put("location", "");

                    return map;
                }
            };

            // Same policy as the ticket list: a 30-second timeout, and retry rethrows, so the
            // first failure ends the request.
            upcomingEventsRequest.setRetryPolicy(new RetryPolicy() {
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

            // Queued on the app-wide queue under the tag "req_getupcomingevents".
            BrimeDor.getInstance().addToRequestQueue(upcomingEventsRequest, "req_getupcomingevents");

        } catch (
                Exception e)

        {
            e.printStackTrace();
        }
    }
}

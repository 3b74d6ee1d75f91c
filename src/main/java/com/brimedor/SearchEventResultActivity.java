/*
 * Runs an event search by POST, using the area, keyword and location from the launching intent,
 * and shows the results in a one-column list. onCreate reads the extras first, then builds the
 * toolbar heading and the list, and sends the request only when online. The response handler fills
 * the same eventList the adapter was given, switches between the list and the no-data layout, and
 * refreshes the adapter. addToolbar and getParams both read the intent fields, so those fields
 * must be set before either runs.
 */
package com.brimedor;

import android.os.Bundle;
import com.brimedor.utils.ApiConstant;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brimedor.adapter.CommonAdapter;
import com.brimedor.utils.SpacesItemDecoration;
import com.brimedor.vo.ComingVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SearchEventResultActivity extends BaseActivity {

    Toolbar toolbar;
    CommonAdapter adapter;
    RecyclerView recyclerview;
    /**
     * This is the list object passed to CommonAdapter, so adding items here and calling
     * notifyDataSetChanged updates the screen without building a new adapter.
     */
    ArrayList<ComingVo> eventList;

    /**
     * These are set only from intent extras in onCreate, and getParams reads them when the request
     * body is built.
     */
    String search_area, search_keyword, location, title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_event_result);
        if(getIntent()!=null) {
            search_area = getIntent().getStringExtra("search_area");
            search_keyword = getIntent().getStringExtra("search_keyword");
            location = getIntent().getStringExtra("location");

            // title falls back to an empty string so that title.toUpperCase in addToolbar always
            // has a string to work on.
            if(getIntent().hasExtra("title")){
                title = getIntent().getStringExtra("title");
            }else{
                title ="";
            }
        }
        addToolbar();
        addRecyclerView();
    }

    private void addToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_back));

        // The keyword is used as the heading, and the upper-cased title is used only when the
        // keyword is empty. For example, keyword "" and title "music" gives "MUSIC". The intent
        // must carry search_keyword, because isEmpty is called on it here.
        if(!search_keyword.isEmpty()) {
            TextView text_title = (TextView) findViewById(R.id.text_title);
            text_title.setText("" + search_keyword);
        }else{
            TextView text_title = (TextView) findViewById(R.id.text_title);
            text_title.setText("" + title.toUpperCase());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow closes the activity, the same as pressing back.
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void addRecyclerView() {
        eventList = new ArrayList<>();
        recyclerview = findViewById(R.id.recyclerview);
        // A span count of 1 makes the grid a single vertical column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerview.setLayoutManager(layoutManager);
        int space = this.getResources().getDimensionPixelSize(R.dimen.margin_4);
        recyclerview.addItemDecoration(new SpacesItemDecoration(space));
        adapter = new CommonAdapter(this, eventList);
        recyclerview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // When isOnline returns false, no request is sent and no progress dialog is shown, so the
        // list stays empty.
        if (isOnline(true)) {
            callRequest();
        }
    }

    private void callRequest() {

        // The dialog opens before the request is queued, and both the success and error listeners
        // dismiss it.
        showProgressDialog();
        try {

            StringRequest postrequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("resfeature", "" + response);
                            dismissProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // status is compared as a string without regard to case, so "true"
                                // and "TRUE" both count as success.
                                if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                                    // Each info entry becomes a ComingVo. If any key is missing,
                                    // getString throws into the catch below, which skips the
                                    // visibility switch and the adapter refresh for this response.
                                    for (int i = 0; i < (jsonObject.getJSONArray("info").length()); i++) {
                                        JSONObject eventObject = jsonObject.getJSONArray("info").getJSONObject(i);

                                        ComingVo co = new ComingVo();
                                        co.setId(eventObject.getString("id"));
                                        co.setTitle(eventObject.getString("title"));
                                        co.setEventdate(eventObject.getString("start"));
                                        co.setEventenddate(eventObject.getString("end"));
                                        co.setEventLocation(eventObject.getString("city"));
                                        co.setImg(eventObject.getString("cover"));

                                        eventList.add(co);
                                    }

                                    // An info array with no entries shows the no-data layout
                                    // instead of the list.
                                    if (eventList.size() > 0) {
                                        recyclerview.setVisibility(View.VISIBLE);
                                        LinearLayout linear_no_data = findViewById(R.id.linear_no_data);
                                        linear_no_data.setVisibility(View.GONE);
                                    } else {
                                        recyclerview.setVisibility(View.GONE);
                                        LinearLayout linear_no_data = findViewById(R.id.linear_no_data);
                                        linear_no_data.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    // On a non-true status, the server's msg text is shown as a
                                    // toast and the no-data layout replaces the list.
                                    Toast.makeText(SearchEventResultActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    recyclerview.setVisibility(View.GONE);
                                    LinearLayout linear_no_data = findViewById(R.id.linear_no_data);
                                    linear_no_data.setVisibility(View.VISIBLE);
                                }

                                adapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or server error, only the dialog is dismissed and the
                            // list is left as it is.
                            Log.e("fail", "" + error);
                            dismissProgressDialog();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> map = new HashMap<>();
                    map.put("ActionToCall", "searchresult");
                    map.put("search_area", search_area.toLowerCase());
                    map.put("search_keyword", search_keyword);
                    map.put("location", location);

                    Log.e("filter_params", "" + map);

                    return map;
                }
            };

            // Each attempt gets a 30000 ms timeout. Because retry rethrows the error, Volley gives
            // up after the first failure and passes the error to onErrorResponse, whatever the
            // reported retry count.
            postrequest.setRetryPolicy(new RetryPolicy() {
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
            // The tag "req_searchresult" labels this request in the app-wide queue held by
            // BrimeDor.
            BrimeDor.getInstance().addToRequestQueue(postrequest, "req_searchresult");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

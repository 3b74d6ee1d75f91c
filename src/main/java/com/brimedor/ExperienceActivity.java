/*
 * Shows upcoming events as a two-column grid of cards under a title taken from ApiConstant.TITLE.
 * onCreate builds the spaced grid around an empty expList shared with CommonAdapter, then, when
 * online, callRequest posts getupcomingevents with an empty location. The response appends one
 * ComingVo per event to that same list and notifies the adapter, or shows the server's msg in a
 * toast when status is not true. A network error only closes the progress dialog.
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

public class ExperienceActivity extends BaseActivity {

    private GridLayoutManager lLayout;
    RecyclerView rcye_exp;
    CommonAdapter adapter;
    /**
     * Owned by this activity and passed by reference to CommonAdapter, so appending to it and
     * calling notifyDataSetChanged is enough to refresh the grid.
     */
    ArrayList<ComingVo> expList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((TextView) findViewById(R.id.text_title)).setText("" + ApiConstant.TITLE);

        expList = new ArrayList<ComingVo>();
        rcye_exp = (RecyclerView) findViewById(R.id.recycler_common);
        // The margin_4 dimension becomes the pixel gap that SpacesItemDecoration puts around each
        // card.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.margin_4);
        rcye_exp.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        adapter = new CommonAdapter(ExperienceActivity.this, expList);
        lLayout = new GridLayoutManager(ExperienceActivity.this, 2);
        rcye_exp.setLayoutManager(lLayout);
        rcye_exp.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Events load once per creation; when offline the grid stays empty.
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
            StringRequest myReq = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("resfeature", "" + response);
                            dismissProgressDialog();
                            try {
                                JSONObject mJsonObject = new JSONObject(response);
                                // status is compared as text, accepting a JSON boolean true or the
                                // string "true" in any case.
                                if (mJsonObject.getString("status").equalsIgnoreCase("true")) {

                                    for (int i = 0; i < mJsonObject.getJSONArray("info").length(); i++) {
                                        JSONObject eventObject = mJsonObject.getJSONArray("info").getJSONObject(i);
                                        ComingVo vo = new ComingVo();
                                        // All six keys are required; a missing key throws to the
                                        // catch below, which also skips the adapter notify,
                                        // leaving already added events unannounced.
                                        vo.setId(eventObject.getString("id"));
                                        vo.setTitle(eventObject.getString("title"));
                                        vo.setEventdate(eventObject.getString("start"));
                                        vo.setEventenddate(eventObject.getString("end"));
                                        vo.setEventLocation(eventObject.getString("city"));
                                        vo.setImg(eventObject.getString("image"));
                                        expList.add(vo);
                                    }

                                } else {
                                    Toast.makeText(ExperienceActivity.this, mJsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                }

                                // Runs for both outcomes; after a non-true status the list is
                                // unchanged, so the grid just redraws what it had.
                                adapter.notifyDataSetChanged();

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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ActionToCall", "getupcomingevents");
                    // An empty location asks for upcoming events without a city filter.
                    params.put("location", "" );
                    return params;
                }
            };

            // 30000 ms timeout, and retry rethrows immediately, so a slow or failed call reaches
            // the error listener after one attempt.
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
            BrimeDor.getInstance().addToRequestQueue(myReq, "req_getupcomingevents");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

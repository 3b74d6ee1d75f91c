/*
 * Lists the signed-in user's draft events. Each time the screen resumes while online, it posts
 * getUserDraftEvent with the stored USERID. The list is rebuilt from the response's "info" array
 * and the adapter is notified. An observer on the adapter shows the no-data label whenever the
 * list is empty after a full refresh. The spinner covers each request.
 */
package com.brimedor;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brimedor.adapter.DraftAdapter;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.AppPreferences;
import com.brimedor.vo.DraftVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDraftActivity extends BaseActivity {
    /**
     * The list is final and shared with the adapter, and it is cleared and refilled instead of
     * replaced so the adapter keeps the same reference.
     */
    private final ArrayList<DraftVo> draftList = new ArrayList<>();
    private DraftAdapter draftAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_draft);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler_draft);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        draftAdapter = new DraftAdapter(draftList, this);
        // Only onChanged is handled, which notifyDataSetChanged triggers. Range-style
        // notifications would not update the label.
        draftAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                findViewById(R.id.tv_no_data).setVisibility(draftList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        recycler.setAdapter(draftAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up drafts edited or deleted on other screens.
        if (isOnline(true)) {
            getDrafts();
        }
    }

    private void getDrafts() {
        showProgressDialog();
        StringRequest request = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("drafts", "" + response);
                        dismissProgressDialog();
                        // Cleared before parsing, so a non-"true" status or a parse error leaves
                        // an empty list. Example: status "false" shows the no-data label.
                        draftList.clear();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getString("status").equalsIgnoreCase("true")) {
                                JSONArray info = obj.getJSONArray("info");
                                for (int i = 0; i < info.length(); i++) {
                                    JSONObject data = info.getJSONObject(i);
                                    DraftVo draft = new DraftVo();
                                    // id and title use getString, so a draft missing either throws
                                    // and ends the loop, keeping only the drafts parsed before it.
                                    // A missing cover becomes "" through optString.
                                    draft.setId(data.getString("id"));
                                    draft.setEvent_title(data.getString("title"));
                                    draft.setEvent_image(data.optString("cover"));
                                    draftList.add(draft);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This sits outside the try so the adapter and the no-data label refresh
                        // even after a parse failure.
                        draftAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the list and adapter are left untouched, so the drafts from
                // the last successful load stay on screen.
                Log.e("fail", "" + error);
                dismissProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ActionToCall", "getUserDraftEvent");
                params.put("userid", "" + AppPreferences.getAppPreferences(MyDraftActivity.this).getStringValue("USERID"));
                return params;
            }
        };
        request.setRetryPolicy(ApiConstant.RETRY_POLICY);
        // The request goes through the shared application queue with its own tag and uses the
        // common retry policy.
        BrimeDor.getInstance().addToRequestQueue(request, "req_getUserDraftEvent");
    }
}

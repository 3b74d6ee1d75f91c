/*
 * Shows featured events in a horizontal list, fetched with one POST request when the view is
 * created. onCreateView reads the saved location, gives a FeaturedAdapter an empty list and, if
 * isOnline(true) passes, calls callFeatureRequest. The response listener appends one FeatureVo per
 * entry of the "info" array, refreshes the adapter and shows either the list or the no-data
 * layout. A failed request only dismisses the progress dialog and leaves the views as inflated.
 */
package com.brimedor.fragment;

import android.content.Context;
import com.brimedor.utils.ApiConstant;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brimedor.BaseActivity;
import com.brimedor.BrimeDor;
import com.brimedor.R;
import com.brimedor.adapter.FeaturedAdapter;
import com.brimedor.utils.AppPreferences;
import com.brimedor.vo.FeatureVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeaturedEventFragment extends BaseFragment {

    View featuredView;
    private RecyclerView recyclerFeatured;
    private FeaturedAdapter featuredAdapter;
    private ArrayList<FeatureVo> featureList;
    /**
     * Saved "location" preference, read once in onCreateView and sent lowercased as a request
     * parameter; it is not re-read when the request body is built.
     */
    String location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        featuredView = inflater.inflate(R.layout.fragment_featured_event, container, false);
        // Read before callFeatureRequest runs because getParams uses this value when Volley builds
        // the request body.
        location = AppPreferences.getAppPreferences(getActivity()).getStringValue("location");
        // Starts empty on every view creation; entries are only added by the response listener, so
        // nothing is listed until the request completes.
        featureList = new ArrayList<>();
        recyclerFeatured = (RecyclerView) featuredView.findViewById(R.id.recycler_feature);
        LinearLayoutManager lln = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerFeatured.setLayoutManager(lln);
        featuredAdapter = new FeaturedAdapter(featureList, (BaseActivity) getActivity());
        recyclerFeatured.setAdapter(featuredAdapter);
        featuredAdapter.notifyDataSetChanged();
        // Without a connection no request is made, and the no-data layout keeps whatever
        // visibility the layout file gives it.
        if (isOnline(true)) {
            callFeatureRequest();
        }
        return featuredView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void callFeatureRequest() {
        showProgressDialog();
        try {
            // POST to the shared API endpoint; the server action is chosen by the ActionToCall
            // parameter set in getParams.
            StringRequest postFeatured = new StringRequest(Request.Method.POST,
                    ApiConstant.BASE_URL + "/web/api/index.php/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("resfeature", "" + response);
                    // Dismissed before parsing so that a malformed response still closes the
                    // dialog.
                    dismissProgressDialog();
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Entries are read only when status is "true" in any letter case;
                        // otherwise the list stays empty and the no-data layout is shown below.
                        if (obj.getString("status").equalsIgnoreCase("true")) {
                            for (int i = 0; i <  obj.getJSONArray("info").length(); i++){
                                JSONObject data = obj.getJSONArray("info").getJSONObject(i);
                                FeatureVo newobj = new FeatureVo();
                                newobj.setId(data.getString("id"));
                                newobj.setTitle(data.getString("title"));
                                newobj.setEventdate(data.getString("start"));
                                newobj.setEventenddate(data.getString("end"));
                                newobj.setEventLocation(data.getString("city"));
                                newobj.setImg(data.getString("cover"));
                                // Appended, not replaced: an "info" array of 3 events adds 3
                                // items, the list then has 3 entries, and the branch below shows
                                // the list view.
                                featureList.add(newobj);
                            }
                        }
                        featuredAdapter.notifyDataSetChanged();
                        // Reached only if parsing succeeded; a JSON error partway through the loop
                        // jumps to the catch, skipping both the adapter refresh and this
                        // visibility toggle.
                        if (featureList.size() > 0){
                            recyclerFeatured.setVisibility(View.VISIBLE);
                            LinearLayout linearNoData = (LinearLayout) featuredView.findViewById(R.id.linear_no_data);
                            linearNoData.setVisibility(View.GONE);
                        } else {
                            recyclerFeatured.setVisibility(View.GONE);
                            LinearLayout linearNoData = (LinearLayout) featuredView.findViewById(R.id.linear_no_data);
                            linearNoData.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener()

            {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("fail", "" + error);
                    dismissProgressDialog();
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ActionToCall", "getfeaturedevents");
                    params.put("location", location.toLowerCase());
                    return params;
                }
            };
            // 30-second timeout; retry rethrows the error, so the first timeout or network failure
            // goes straight to the error listener without another attempt.
            postFeatured.setRetryPolicy(new RetryPolicy() {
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
            BrimeDor.getInstance().addToRequestQueue(postFeatured, "req_getfeaturedevents");
        } catch (Exception e){
            e.printStackTrace();
        }

    }


}

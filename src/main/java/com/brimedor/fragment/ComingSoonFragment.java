/*
 * Loads upcoming events from the server into a horizontal RecyclerView. onCreateView reads the
 * saved location, attaches a ComingSoonAdapter to an empty list and, only when the host reports
 * connectivity, posts a Volley form request. The response is parsed into ComingVo items and the
 * adapter is notified. Visibility is then switched: with items, the list shows and the no-data
 * panel hides; with none, the list, the no-data panel and the main container all hide. The
 * progress dialog is shown before sending and dismissed in both listeners.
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
import com.brimedor.adapter.ComingSoonAdapter;
import com.brimedor.utils.AppPreferences;
import com.brimedor.vo.ComingVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ComingSoonFragment extends BaseFragment {

    private RecyclerView recyclerComing;
    private ComingSoonAdapter comingAdapter;
    private ArrayList<ComingVo> comingList;

    View comingView;
    String location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        comingView = inflater.inflate(R.layout.fragment_cooming_soon, container, false);
        AppPreferences sharedPreferences = AppPreferences.getAppPreferences(getActivity());
        // The location is read once here and used later by getParams; it must be non-null then,
        // because getParams lower-cases it.
        location = sharedPreferences.getStringValue("location");

        comingList = new ArrayList<ComingVo>();
        recyclerComing = (RecyclerView) comingView.findViewById(R.id.recycler_coming);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerComing.setLayoutManager(layoutManager);
        comingAdapter = new ComingSoonAdapter(comingList, (BaseActivity) getActivity());
        recyclerComing.setAdapter(comingAdapter);
        comingAdapter.notifyDataSetChanged();
        if (isOnline(true)) {
            callComingSoonRequest();
        }
        return comingView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void callComingSoonRequest() {
        // Shown before the request is queued; both the success and error listeners dismiss it.
        showProgressDialog();
        try {
            // The request is a POST whose form fields come from getParams.
            StringRequest comingSoonRequest = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("coming_soon : ", "" + response);
                            // The dialog is dismissed before parsing, so a parse exception cannot
                            // leave it showing.
                            dismissProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only a status of "true" adds items; each info element maps id,
                                // title, start, end, city and cover into a ComingVo.
                                if ((jsonObject.getString("status")).equalsIgnoreCase("true")) {
                                    for (int i = 0; i < jsonObject.getJSONArray("info").length(); i++) {
                                        JSONObject object = jsonObject.getJSONArray("info").getJSONObject(i);
                                        ComingVo comingVo = new ComingVo();
                                        comingVo.setId(object.getString("id"));
                                        comingVo.setTitle(object.getString("title"));
                                        comingVo.setEventdate(object.getString("start"));
                                        comingVo.setEventenddate(object.getString("end"));
                                        comingVo.setEventLocation(object.getString("city"));
                                        comingVo.setImg(object.getString("cover"));
                                        comingList.add(comingVo);
                                    }
                                }
                                // Entries are appended to comingList, so a second successful
                                // response would add to the items already there.
                                comingAdapter.notifyDataSetChanged();
                                if (comingList.size() > 0) {
                                    recyclerComing.setVisibility(View.VISIBLE);
                                    LinearLayout linearLayout = (LinearLayout) comingView.findViewById(R.id.linear_no_data);
                                    linearLayout.setVisibility(View.GONE);
                                } else {
                                    // With no items the whole section is hidden, including the
                                    // no-data panel, so nothing from this fragment stays visible.
                                    recyclerComing.setVisibility(View.GONE);
                                    LinearLayout linearLayout = (LinearLayout) comingView.findViewById(R.id.linear_no_data);
                                    linearLayout.setVisibility(View.GONE);

                                    LinearLayout linear = (LinearLayout) comingView.findViewById(R.id.ll_coming_soon_main);
                                    linear.setVisibility(View.GONE);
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
                            // On failure only the dialog is dismissed; the list and the views keep
                            // their current state.
                            dismissProgressDialog();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ActionToCall", "getupcomingevents");
                    // The location is lower-cased before sending, e.g. "Mumbai" is sent as
                    // "mumbai".
                    params.put("location", location.toLowerCase());
                    return params;
                }
            };
            // Each attempt waits up to 30000 ms. retry() rethrows the error, so Volley gives up
            // after the first failure without retrying.
            comingSoonRequest.setRetryPolicy(new RetryPolicy() {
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
            // The request is queued under the tag req_getupcomingevents.
            BrimeDor.getInstance().addToRequestQueue(comingSoonRequest, "req_getupcomingevents");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}

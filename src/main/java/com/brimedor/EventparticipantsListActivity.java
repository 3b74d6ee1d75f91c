/*
 * Lists everyone who registered for one event and lets the user download a spreadsheet for that
 * event. onCreate takes the event id from the EVENT_ID extra, attaches an EventParticipantsAdapter
 * to the shared ParticipantsList and posts a getEventParticipant request once; the response
 * appends one EventParticipantsVo per record and notifies the adapter. The same id names the xlsx
 * file that downloadFile enqueues with the system DownloadManager, and a one-shot
 * BroadcastReceiver reports the outcome of that download with a toast. The download runs only
 * after a storage permission check passes, either straight away or from
 * onRequestPermissionsResult.
 */
package com.brimedor;

import android.app.DownloadManager;
import com.brimedor.utils.ApiConstant;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brimedor.adapter.EventParticipantsAdapter;
import com.brimedor.vo.EventParticipantsVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventparticipantsListActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private EventParticipantsAdapter ParticipantsAdapter;
    /**
     * This list instance is replaced in onCreate before the adapter is built; the adapter and the
     * response handler then share that same list, so rows are added in place and announced with
     * notifyDataSetChanged.
     */
    private ArrayList<EventParticipantsVo> ParticipantsList = new ArrayList<EventParticipantsVo>();


    /**
     * Download service fetched in onCreate and queried again by the receiver, so it must be set
     * before any download starts.
     */
    DownloadManager dManager;
    /**
     * Id of the most recently enqueued download; the receiver looks up only this id, so a second
     * download started before the first completes replaces the one reported.
     */
    long did;

    /**
     * Folder on the API host where per-event spreadsheets are fetched from.
     */
    String file_url = ApiConstant.BASE_URL + "/web/Demo/xls/";
    /**
     * Holds the event id from the Intent; it is both the event_id request parameter and the base
     * name of the downloaded spreadsheet.
     */
    String file_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventparticipants_list);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (getIntent() != null) {
            file_name = getIntent().getStringExtra("EVENT_ID");
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.event_participants_recycler_view);
        ParticipantsList = new ArrayList<>();
        ParticipantsAdapter = new EventParticipantsAdapter(ParticipantsList, this);
        // A one-column grid, which lays rows out like a vertical list.
        GridLayoutManager lLayout = new GridLayoutManager(EventparticipantsListActivity.this, 1);
        mRecyclerView.setLayoutManager(lLayout);
        mRecyclerView.setAdapter(ParticipantsAdapter);
        // Participants are loaded only once per activity creation, not again on resume.
        if (isOnline(true)) {
            getPaticipantsList();
        }
        dManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        findViewById(R.id.download_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hasPermission is given 1003; when it returns false, the download only starts
                // later from onRequestPermissionsResult.
                if (hasPermission(1003)) {
                    downloadFile();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and the request code is ignored, so any granted
        // permission request on this screen starts a download.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            downloadFile();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts getEventParticipant for file_name and shows the progress dialog, which both listeners
     * dismiss. On error nothing else changes, so the list keeps whatever it had.
     */
    private void getPaticipantsList() {
        showProgressDialog();
        try {
            StringRequest myReq = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("participants:", "" + response);
                            dismissProgressDialog();
                            try {
                                Log.e("participants", "" + response);
                                JSONObject jObj = new JSONObject(response);
                                // status is compared as text, so both a JSON boolean true and the
                                // string "true" in any case are accepted.
                                if (jObj.getString("status").equalsIgnoreCase("true")) {
                                    // The download icon is made INVISIBLE rather than GONE when
                                    // there are no records, so the toolbar layout keeps its space.
                                    if (jObj.getJSONArray("info") != null && jObj.getJSONArray("info").length() > 0) {
                                        findViewById(R.id.download_icon).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.download_icon).setVisibility(View.INVISIBLE);
                                    }

                                    for (int i = 0; i < jObj.getJSONArray("info").length(); i++) {
                                        EventParticipantsVo vo = new EventParticipantsVo();
                                        // These keys are required; a missing one throws out of the
                                        // loop to the outer catch, so records already added stay
                                        // in the list but the visibility and notify step below is
                                        // skipped.
                                        vo.setId(jObj.getJSONArray("info").getJSONObject(i).getString("id"));
                                        vo.setEvent_name(jObj.getJSONArray("info").getJSONObject(i).getString("event_name"));
                                        vo.setEmail(jObj.getJSONArray("info").getJSONObject(i).getString("email"));
                                        vo.setTicketName(jObj.getJSONArray("info").getJSONObject(i).getString("ticket_name"));
                                        vo.setNumberTicket(jObj.getJSONArray("info").getJSONObject(i).getString("no_of_ticket"));
                                        vo.setStartDate(jObj.getJSONArray("info").getJSONObject(i).getString("show_start"));
                                        vo.setEndDate(jObj.getJSONArray("info").getJSONObject(i).getString("show_end"));
                                        vo.setName(jObj.getJSONArray("info").getJSONObject(i).getString("name"));
                                        vo.setAmount(jObj.getJSONArray("info").getJSONObject(i).getString("paid_price"));
                                        vo.setPhone(jObj.getJSONArray("info").getJSONObject(i).getString("phone"));
                                        vo.setStatus(jObj.getJSONArray("info").getJSONObject(i).getString("is_paid"));
                                        // orderid and payu_status are optional; a missing key is
                                        // caught here, so the record is still added, with
                                        // whichever of the two fields were read before the
                                        // exception.
                                        try {
                                            vo.setTxnid(jObj.getJSONArray("info").getJSONObject(i).getString("orderid"));
                                            vo.setPayu_status(jObj.getJSONArray("info").getJSONObject(i).getString("payu_status"));
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        ParticipantsList.add(vo);
                                    }
                                }
                                // With at least one record the adapter is notified and the list
                                // shown; otherwise the linear_no_data placeholder replaces it.
                                if (ParticipantsList.size() > 0) {
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    findViewById(R.id.linear_no_data).setVisibility(View.GONE);
                                    ParticipantsAdapter.notifyDataSetChanged();
                                } else {
                                    mRecyclerView.setVisibility(View.GONE);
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ActionToCall", "getEventParticipant");
                    params.put("event_id", file_name);
                    Log.e("param", "" + params);
                    return params;
                }
            };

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
            BrimeDor.getInstance().addToRequestQueue(myReq, "req_getEventParticipant");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //-------------------download functinality---------------------------//
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(did);
            Cursor c = dManager.query(query);
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String message = "";
                // A status other than successful or failed leaves the message empty, and the toast
                // is still shown.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    message = "Download successful";
                } else if (status == DownloadManager.STATUS_FAILED) {
                    message = "Download failed";
                }
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
            c.close();
            unregisterReceiver(downloadReceiver);
        }
    };

    /**
     * Registers the completion receiver before enqueuing, so a fast download cannot finish
     * unnoticed. For example, with event id 42 the url is BASE_URL + "/web/Demo/xls/42.xlsx", the
     * saved file name is "42.xlsx", and it goes to the root of external storage.
     */
    public void downloadFile() {
        IntentFilter filter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filter);
        String url = file_url + file_name + ".xlsx";
        if (!url.equals("")) {
            try {
                // The file name is the text after the last slash of the url, which is the event id
                // plus ".xlsx".
                String filename = url.substring(url.lastIndexOf("/") + 1);
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setDescription("Download " + filename + " from " + url);
                request.setTitle("Download File");
                request.setDestinationUri(Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/" + filename));
                // An exception while building or enqueuing the request is swallowed; the receiver
                // registered above then stays registered until some later completion broadcast
                // arrives.
                did = dManager.enqueue(request);
            } catch (Exception e) {
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}

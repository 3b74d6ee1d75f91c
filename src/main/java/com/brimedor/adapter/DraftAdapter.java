/*
 * Lists the user's draft events, each with an edit link and a delete link. Delete asks for
 * confirmation, checks the connection through the activity, and then posts a deleteEvent request.
 * The row is removed only when the server answers with status "true". Edit opens
 * CreateEventActivityOne in "draft_edit" mode with the draft id and also saves that id in
 * AppPreferences. Row positions travel through view tags, which are reset on every bind.
 */
package com.brimedor.adapter;

import android.app.AlertDialog;
import com.brimedor.utils.ApiConstant;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brimedor.BaseActivity;
import com.brimedor.BrimeDor;
import com.brimedor.CreateEventActivityOne;
import com.brimedor.R;
import com.brimedor.utils.AppPreferences;
import com.brimedor.utils.PicassoTrustAll;
import com.brimedor.vo.DraftVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.DraftViewHolder> {
    /**
     * Set to the same activity that is passed in, and used for inflating layouts and starting the
     * edit screen.
     */
    Context context;
    List<DraftVo> list;
    BaseActivity activity;
    AppPreferences prefs;
    public DraftAdapter(List<DraftVo> list, BaseActivity activity) {
        this.activity = activity;
        this.context = activity;
        this.list = list;
        prefs=AppPreferences.getAppPreferences(activity);
    }

    @Override
    public DraftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_event_draft, parent, false);
        return new DraftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DraftViewHolder holder, final int position) {
        final DraftVo itemData = list.get(position);
        holder.text_event_name.setText(itemData.getEvent_title());
        // The tags carry the bound position so the click handlers can look up the current draft
        // after views are recycled.
        holder.itemView.setTag(position);
        holder.tv_edit_event.setTag(position);
        holder.txt_draft_delete.setTag(position);
        holder.txt_draft_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Draft Delete");
                builder.setMessage("Do you really want to delete the draft ");
                // The dialog is not cancelable, so only the Yes or No button closes it.
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When the activity reports no connection, nothing is sent, but the dialog
                        // is still dismissed.
                        if (activity.isOnline(true)) {
                            // The position is read from the delete link's tag when Yes is pressed,
                            // and then used both for the id and for the later row removal.
                            int Position = Integer.parseInt(view.getTag().toString());
                            String eventId = list.get(Position).getId();
                            DraftDelete(Position, eventId);
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        holder.tv_edit_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int Position = Integer.parseInt(v.getTag().toString());
                DraftVo itemData = list.get(Position);
                Intent intent = new Intent(context, CreateEventActivityOne.class);
                // With CLEAR_TOP, any activities above an existing CreateEventActivityOne in the
                // task are cleared before it receives this intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("event_type", "draft_edit");
                intent.putExtra("eventId", itemData.getId());
                context.startActivity(intent);
                Log.e("EVENTID", "" + itemData.getId());
                // The same id sent as an extra is also stored in preferences under the "eventId"
                // key.
                prefs.putStringValue("eventId", itemData.getId());
            }
        });
        // The banner default is set first so a recycled row never shows the previous draft's
        // image. Picasso is only called when the image string is non-empty, and that string must
        // not be null.
        holder.img.setImageResource(R.drawable.banner_default);

        if (!itemData.getEvent_image().isEmpty())
        PicassoTrustAll.getInstance(activity).load(itemData.getEvent_image()).placeholder(R.drawable.banner_default)
                .error(R.drawable.banner_default).into(holder.img);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class DraftViewHolder extends RecyclerView.ViewHolder {
        TextView text_event_name;
        TextView tv_edit_event;
        TextView txt_draft_delete;
        ImageView img;
        public DraftViewHolder(View view) {
            super(view);
            text_event_name=(TextView) view.findViewById(R.id.item_event_name);
            txt_draft_delete=(TextView) view.findViewById(R.id.txt_delete);
            img = (ImageView) view.findViewById(R.id.event_image);
            tv_edit_event=(TextView)view.findViewById(R.id.item_edit_event);

        }
    }
    /**
     * postion is the list index captured at click time; the success callback removes that index.
     */
    private void DraftDelete(final int postion, final String eventId) {
        // The progress dialog opened here is closed by both the success and the error listener.
        activity.showProgressDialog();
        try {
            StringRequest request = new StringRequest(Request.Method.POST, ApiConstant.BASE_URL + "/web/api/index.php/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.e("response", "" + response);
                    activity.dismissProgressDialog();
                    try {
                        JSONObject jobj = new JSONObject(response);
                        // The status is compared as a string. A JSON error or any other status is
                        // logged or ignored, and the row stays.
                        if (jobj.getString("status").equalsIgnoreCase("true")) {
                            list.remove(postion);
                            // A full refresh rebinds every row, so the tags of the rows below the
                            // removed draft get their new positions.
                            notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("fail", "" + error);
                    activity.dismissProgressDialog();

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // These are sent as form fields of the POST: the action name plus the draft's
                    // id.
                    params.put("ActionToCall", "deleteEvent");
                    params.put("event_id", ""+eventId);
                    Log.e("ReqDraft", "" + params);
                    return params;
                }
            };
            // Each attempt waits up to 30000 ms. retry() rethrows the error, so Volley reports the
            // first timeout to the error listener and never tries again, whatever count is
            // reported.
            request.setRetryPolicy(new RetryPolicy() {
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
            // The request is queued on the app-wide BrimeDor queue with the tag "req_deleteEvent".
            BrimeDor.getInstance().addToRequestQueue(request, "req_deleteEvent");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows the signed-in user's notifications in a list. init reads user_id and is_login from the
 * preferences the login screen writes, starts with the no-records text visible, and requests the
 * list only when a connection is present. The Volley POST reply is parsed into
 * notificationsArrayList, which the inner adapter reads directly for its row count and binding;
 * the list is shown only when it holds at least one item. The request queue is created on first
 * use and stopped in onDestroy.
 */
package com.selnoren.making;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.model.Notifications;
import com.selnoren.utils.ClassConnectionDetector;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Notifications extends Fragment {
    View rootview;
    ClassConnectionDetector cd;
    String userId;
    boolean isLogin;
    RecyclerView recyclerView;
    TextView tvNoRecords;
    /**
     * Backing list shared with the adapter, which reads it by position instead of holding a copy;
     * it is cleared at the start of each parse.
     */
    ArrayList<Notifications> notificationsArrayList = new ArrayList<>();
    private RequestQueue requestQueue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_notifications, container, false);

        init();

        return rootview;
    }

    public void init() {
        cd = new ClassConnectionDetector(getActivity());

        SharedPreferences sp = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        // Compared ignoring case, so the lowercase yes written at login counts as logged in; a
        // missing key gives an empty string and therefore false.
        isLogin = sp.getString("is_login", "").equalsIgnoreCase("Yes");

        recyclerView = rootview.findViewById(R.id.recyclerView);
        tvNoRecords = rootview.findViewById(R.id.tvNoRecords);
        // The empty state stays visible until a parse yields at least one notification, so a
        // failed or empty load leaves it as is.
        tvNoRecords.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        if (cd.isConnectingToInternet()) {
            getNotificationList();
        } else {
            Toast.makeText(getActivity(), "No internet connection..!", Toast.LENGTH_SHORT).show();
        }

    }

    private void getNotificationList() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading Notifications");
        dialog.setCancelable(false);
        // The dialog can't be cancelled, so it stays until one of the listeners dismisses it.
        dialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getNotificationList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Returns early if the fragment is detached, when getActivity would be
                        // null.
                        if (!isAdded()) return;
                        dialog.dismiss();
                        parseResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                dialog.dismiss();
                Toast.makeText(getActivity(), "Internal server error..\nPlease try again..", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", userId);
                // Sent as the text true or false.
                params.put("isLogin", String.valueOf(isLogin));
                return params;
            }
        };
        // Adding request to request queue
        postRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Under the retry policy above (25000 ms, Volley's default of one retry and multiplier 1),
        // the retry waits 50000 ms. The queue is made once per fragment and reused.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(postRequest);

    }

    private void parseResponse(String response) {
        try {
            notificationsArrayList.clear();
            // Expects a top-level JSON array; an object, or an item missing one of the five keys,
            // throws, and the catch shows a generic server-error toast.
            JSONArray jsonArray = new JSONArray(response);
            for (int c = 0; c < jsonArray.length(); c++) {
                JSONObject jsonObject = jsonArray.getJSONObject(c);
                Notifications notifications = new Notifications();
                notifications.setFld_notification_id(jsonObject.getString("fld_notification_id"));
                notifications.setFld_title(jsonObject.getString("fld_title"));
                notifications.setFld_message(jsonObject.getString("fld_message"));
                notifications.setNotificationDate(jsonObject.getString("notificationDate"));
                notifications.setNotificationTime(jsonObject.getString("notificationTime"));
                notificationsArrayList.add(notifications);
            }

            // A new adapter and layout manager are attached on each non-empty load; an empty array
            // only shows a toast and leaves the no-records text visible.
            if (notificationsArrayList.size() > 0) {

                tvNoRecords.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                RecyclerViewAdapterGrid adapter = new RecyclerViewAdapterGrid(getActivity());
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } else {
                Toast.makeText(getActivity(), "No notifications found..!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Internal Server Error.!\nPlease Try Later.!", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResume() {
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }

    /**
     * An inner class, so it reads the fragment's notificationsArrayList directly; rows are
     * inflated with the parent view's context.
     */
    public class RecyclerViewAdapterGrid extends RecyclerView.Adapter<RecyclerViewHolder> {


        private Context context;

        public RecyclerViewAdapterGrid(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return notificationsArrayList != null ? notificationsArrayList.size() : 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
            // Serial numbers start at 1: position 0 shows 1.
            holder.tv_sr_no.setText(String.valueOf(position + 1));
            // Date and time are joined with a single space.
            holder.tv_noti_date.setText(notificationsArrayList.get(position).getNotificationDate() + " " + notificationsArrayList.get(position).getNotificationTime());
            holder.tv_noti_title.setText(notificationsArrayList.get(position).getFld_title());
            holder.tv_noti.setText(notificationsArrayList.get(position).getFld_message());

        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_notifications, viewGroup, false);
            return new RecyclerViewHolder(itemView);
        }

        @Override
        public int getItemViewType(final int position) {
            // Returning the position gives each row its own view type, so a holder is reused only
            // for the same position.
            return position;
        }
    }

    /**
     * Looks up the four row TextViews once per inflated row, so binding does not call findViewById
     * again.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        View view;

        TextView tv_sr_no, tv_noti_date, tv_noti_title, tv_noti;

        public RecyclerViewHolder(View view) {
            super(view);
            tv_sr_no = view.findViewById(R.id.tv_sr_no);
            tv_noti_date = view.findViewById(R.id.tv_noti_date);
            tv_noti_title = view.findViewById(R.id.tv_noti_title);
            tv_noti = view.findViewById(R.id.tv_noti);
            this.view = view;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the queue so a pending request is not processed after destruction; the callbacks
        // also check isAdded.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}

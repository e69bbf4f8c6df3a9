/*
 * Fetches the signed-in user's leave requests from the server and shows each one as a row with its
 * dates, remark and a coloured status badge. onCreateView reads the user id from private
 * preferences and, if a connection is available, calls getLeaveDetails. That method shows a
 * blocking progress dialog and queues a Retrofit request keyed by that id. On success the callback
 * builds a fresh LeaveAdapter over the returned list and attaches it. LeaveAdapter binds rows
 * through RecyclerViewHolder, which keeps each row's views.
 */
package com.selnoren.making;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.model.BaseRetroResponse;
import com.selnoren.model.Leave;
import com.selnoren.utils.ClassConnectionDetector;
import com.selnoren.utils.MyRetrofit;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentLeaveList extends Fragment {
    View rootview;
    RecyclerView recyclerView;
    LeaveAdapter leaveAdapter;
    TextView tvHeaderText;
    ImageView ivFragmentHeader;
    /**
     * Replaced as a whole by the server result on success, not filled in place.
     */
    private ArrayList<Leave> leaveList = new ArrayList<>();
    Calendar calendar = Calendar.getInstance();
    private ClassConnectionDetector cd;
    String userId;
    /**
     * status is shared fragment state that onBindViewHolder overwrites on every bind, so it only
     * holds the code of the row bound last.
     */
    Gson gson = new GsonBuilder().setLenient().create();String status;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_leave_list, container, false);
        recyclerView = rootview.findViewById(R.id.recyclerView);
        leaveAdapter = new LeaveAdapter(getActivity(),leaveList);
        cd = new ClassConnectionDetector(getActivity());
        // A missing id gives an empty string, which is still sent as userId.
        userId = (getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE)).getString("user_id", "");

        // Without a connection only a toast is shown: no request is made and no adapter is
        // attached, so the list stays blank.
        if (cd.isConnectingToInternet())
            getLeaveDetails();
        else
            Toast.makeText(getActivity(), "No Internet Connection..!", Toast.LENGTH_SHORT).show();

        return rootview;
    }

    public void getLeaveDetails() {
        try {
            //Wait code start
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle(R.string.app_name);
            dialog.setMessage("Wait while loading..!!");
            // Non-cancelable, so the screen stays blocked until onResponse or onFailure dismisses
            // it.
            dialog.setCancelable(false);
            dialog.show();
            //Wait code ends
            HashMap<String, String> map = new HashMap<>();
            map.put("userId",userId); //userId
            // enqueue runs the call off the main thread and Retrofit delivers both callbacks back
            // on it, so the callbacks can touch views directly.
            MyRetrofit.getRetrofitAPI().getLeaveDetails(map).enqueue(new Callback<BaseRetroResponse<ArrayList<Leave>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<Leave>>> call, Response<BaseRetroResponse<ArrayList<Leave>>> response) {
                    // Dismissed before the isAdded check so the dialog does not stay up when the
                    // fragment has already been detached, at which point getActivity would be
                    // null.
                    dialog.dismiss();
                    if (!isAdded()) return;
                    try {
                        // Success needs a non-null body whose status flag is true.
                        if (response.body()!=null && response.body().getStatus()) {
                            leaveList = response.body().getResult();
                            // Every success attaches a new adapter over the returned list, plus a
                            // layout manager. This is the only place either is set on the
                            // RecyclerView.
                            leaveAdapter = new LeaveAdapter(getActivity(), leaveList);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(leaveAdapter);
                            leaveAdapter.notifyDataSetChanged();
                        }else{
                            // With a null body, reading its message throws and the catch below
                            // shows the generic error. A null or empty message falls back to the
                            // fixed text.
                            String message =response.body().getMessage()!=null && !response.body().getMessage().isEmpty()
                                    ?response.body().getMessage() :"Something Went Wrong..!";
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<Leave>>> call, Throwable t) {
                    dialog.dismiss();
                    ClassGlobal.showResponseError(getActivity(), t,null);
                }
            });
        } catch (Exception e) {
            // Reached if building the dialog or queuing the call throws; no callback will run in
            // that case.
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inner, non-static class so binding can write the fragment's status field. It keeps the list
     * reference it was given rather than a copy.
     */
    public class LeaveAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
        ArrayList<Leave> leaveList;
        private Context context;

        public LeaveAdapter(Context context,ArrayList<Leave> leaveList) {
            this.context = context;
            this.leaveList = leaveList;
        }

        @NonNull
        @Override
        public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_leave_list, parent, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewHolder holder, final int position) {
            // Each row reads its item by position again for every field.
            holder.tvFromDate.setText(leaveList.get(position).getFld_from_date());
            holder.tvToDate.setText(leaveList.get(position).getFld_to_date());
            holder.tvReason.setText(leaveList.get(position).getFld_remark());
            status = leaveList.get(position).getFld_status();
            // Only "0", "1" and "2" are mapped; any other code, or none, leaves the recycled row's
            // previous colour and label in place.
            if ("0".equals(status)) {
                holder.imgStatus.setBackgroundResource(R.drawable.circular_shape_yellow);
                holder.tvStatus.setText("Pending");
            } else if ("1".equals(status)) {
                holder.imgStatus.setBackgroundResource(R.drawable.circular_shape_green);
                holder.tvStatus.setText("Approved");
            } else if ("2".equals(status)) {
                holder.imgStatus.setBackgroundResource(R.drawable.circular_shape_red);
                holder.tvStatus.setText("Rejected");
            }
        }

        @Override
        public int getItemCount() {
            // A null list, which a success with a null result would give, counts as zero rows.
            return leaveList != null ? leaveList.size() : 0;
        }
    }

    /**
     * Looks up the row's views once per inflated row, so rebinding a recycled row does not search
     * its layout again.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tvFromDate;
        TextView tvToDate;
        TextView tvReason;
        TextView tvStatus;
        ImageView imgStatus;

        View view;

        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            tvFromDate = view.findViewById(R.id.tvFromDate);
            tvToDate = itemView.findViewById(R.id.tvToDate);
            tvReason = itemView.findViewById(R.id.tvReason);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            imgStatus = itemView.findViewById(R.id.imgStatus);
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
}

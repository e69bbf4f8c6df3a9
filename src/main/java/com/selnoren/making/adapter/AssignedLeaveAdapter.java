/*
 * Shows one row per LeaveDetails entry, with the leave type, the allocated count and the pending
 * count. The caller supplies the list, and the adapter holds that list rather than a copy. Each
 * bind reads the item at the given position and sets the row's background from a fixed pair of
 * colours, so neighbouring rows alternate.
 */
package com.selnoren.making.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.R;
import com.selnoren.model.LeaveDetails;

import java.util.ArrayList;

public class AssignedLeaveAdapter extends RecyclerView.Adapter<AssignedLeaveAdapter.RecyclerViewHolder> {

    private Context context;
    ArrayList<LeaveDetails> leaveList;
    /**
     * The row colours in order; onBindViewHolder cycles through them by position.
     */
    public String[] mColors = { "#FFB74D", "#AED581"};

    public AssignedLeaveAdapter(Context context, ArrayList<LeaveDetails> leaveList) {
        this.context = context;
        this.leaveList = leaveList;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View v = inflater.inflate(R.layout.list_leave_details, viewGroup, false);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AssignedLeaveAdapter.RecyclerViewHolder holder, final int position) {

        holder.tvLeaveType.setText(leaveList.get(position).getFldLeaveType());
        holder.tvAssignedLeave.setText(leaveList.get(position).getFldAlloLeaves());

        // The colour index is the position modulo the array length: position 0 takes the first
        // colour, 1 the second, and 3 the second again (3 % 2 = 1).
        holder.tblLeaveDetails.setBackgroundColor(Color.parseColor(mColors[position % mColors.length]));
        // The pending count goes through String.valueOf, so the TextView gets text and not a
        // resource id.
        holder.tvRemainingLeaves.setText(String.valueOf(leaveList.get(position).getFldPendingLeaves()));
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never called for it.
        return leaveList != null ? leaveList.size() : 0;
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView tvLeaveType,tvAssignedLeave,tvRemainingLeaves;
        TableRow tblLeaveDetails;
        View view;
        /**
         * Looks up the four row views once, so each bind only writes into the stored references.
         */
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tvLeaveType = itemView.findViewById(R.id.tvLeaveType);
            tvAssignedLeave = itemView.findViewById(R.id.tvAssignedLeave);
            tvRemainingLeaves = itemView.findViewById(R.id.tvRemainingLeaves);
            tblLeaveDetails = itemView.findViewById(R.id.tblLeaveDetails);
        }
    }
}

/*
 * Lists the user's orders fetched from the server and opens a line-item screen for an order when
 * its button is tapped. Each row shows the outlet, date, number, quantity, total and a coloured
 * status. onCreateView keeps the inflater's context; init then reads the user id from private
 * preferences and calls getOrderList only when a connection is available. That method queues a
 * Retrofit request keyed by empId and, on a non-empty result, attaches a new OrderAdapter. Each
 * adapter row hands the tapped order's detail list to FragmentOrderHistoryDetails and adds that
 * fragment over the content frame.
 */
package com.selnoren.making;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.model.BaseRetroResponse;
import com.selnoren.model.OrderList;
import com.selnoren.utils.ClassConnectionDetector;
import com.selnoren.utils.MyRetrofit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentOrderHistory extends Fragment {
    RecyclerView orderRecyclerview;
    TextView tvHeaderText;
    ImageView ivFragmentHeader;
    Context mContext;
    ArrayList<OrderList> orderLists = new ArrayList<>();
    ClassConnectionDetector cd;
    OrderAdapter orderAdapter;
    String strUserId;
    /**
     * When true, getOrderList loads without showing the progress dialog.
     */
    boolean refreshList = false;

    View rootview;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_order_history, container, false);
        mContext = inflater.getContext();
        cd = new ClassConnectionDetector(mContext);

        init();
        return rootview;
    }

    private void init() {
        // A missing id falls back to "0", which is then sent as empId.
        strUserId = mContext.getSharedPreferences("adasca", Context.MODE_PRIVATE).getString("user_id", "0");
        orderRecyclerview = rootview.findViewById(R.id.recyclerView);
        // With no connection nothing is requested and no message is shown, so the list stays
        // without an adapter.
        if (cd.isConnectingToInternet())
            getOrderList();
    }

    public void getOrderList() {
        //Wait code start
        ProgressDialog dialog = new ProgressDialog(getActivity());
        if (!refreshList) {
            dialog.setTitle(R.string.app_name);
            dialog.setMessage("Wait while loading..!!");
            dialog.setCancelable(false);
            dialog.show();
        }
        //Wait code ends
        try {
            Map<String, String> map = new HashMap<>();
            map.put("empId", strUserId);

            MyRetrofit.getRetrofitAPI().getOrderList(map).enqueue(new Callback<BaseRetroResponse<ArrayList<OrderList>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<OrderList>>> call, Response<BaseRetroResponse<ArrayList<OrderList>>> response) {
                    // Retrofit delivers this callback on the main thread, so the dialog and the
                    // views are handled directly.
                    dialog.dismiss();
                    try {
                        if (response.body()!=null && response.body().getStatus()) {
                            // If the result is null, the size check below throws and the catch
                            // shows the generic error.
                            orderLists = response.body().getResult();
                            // An empty list only shows the toast and leaves whatever adapter the
                            // RecyclerView already has in place.
                            if (orderLists.size()>0) {
                                // Every non-empty response attaches a fresh adapter and layout
                                // manager. The adapter inflates rows with mContext, the inflater's
                                // context from onCreateView.
                                orderAdapter = new OrderAdapter(orderLists, mContext);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                orderRecyclerview.setLayoutManager(mLayoutManager);
                                orderRecyclerview.setAdapter(orderAdapter);
                                orderAdapter.notifyDataSetChanged();
                            }else{
                                Toast.makeText(getActivity(), "No Orders found.!", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            // A null body or a false status shows the same text as an empty list,
                            // so on screen the two cases look alike.
                            Toast.makeText(getActivity(), "No Orders found.!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<OrderList>>> call, Throwable t) {
                    dialog.dismiss();
                    ClassGlobal.showResponseError(getActivity(), t, null);
                }
            });
        } catch (Exception e) {
            	dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds one row per order and wires each row's button to open that order's line items.
     */
    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderClass> {
        ArrayList<OrderList> orderList;
        Context context;

        public OrderAdapter(ArrayList<OrderList> orderList, Context context) {
            this.orderList = orderList;
            this.context = context;
        }

        @NonNull
        @Override
        public OrderClass onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_order_list, parent, false);
            return new OrderClass(view);
        }

        @Override
        public void onBindViewHolder(@NonNull OrderClass holder, int position) {
            final OrderList order = orderList.get(position);
            holder.tvOrderBy.setText(order.getFld_outlet_name());
            holder.tvOrderDate.setText(order.getFld_order_date());
            holder.tvOrderNo.setText(order.getFld_order_no());
            holder.tvProductQty.setText(order.getFld_total_qty());
            // Example: a grand total of "1250.00" shows as "₹ 1250.00/-". A null total would
            // appear as the text null.
            holder.tvTotalAmount.setText("₹ " + order.getFld_grand_total() + "/-");

            // A missing status is treated as "0" and shows Pending. Codes "1" and "2" share the
            // green badge and "3" is red. Any other code leaves the recycled row's previous label
            // and colour.
            String status = (orderList.get(position).getFld_status() == null) ? "0" : orderList.get(position).getFld_status();
            if (status.equals("0")) {
                holder.tvOrderStatus.setText("Pending");
                holder.ivStatus.setBackgroundResource(R.drawable.circular_shape_yellow);
            } else if (status.equals("1")) {
                holder.tvOrderStatus.setText("Approved");
                holder.ivStatus.setBackgroundResource(R.drawable.circular_shape_green);
            } else if (status.equals("2")) {
                holder.tvOrderStatus.setText("Dispatch");
                holder.ivStatus.setBackgroundResource(R.drawable.circular_shape_green);
            }else if (status.equals("3")) {
                holder.tvOrderStatus.setText("Cancelled");
                holder.ivStatus.setBackgroundResource(R.drawable.circular_shape_red);
            }
            // Each bind sets a new listener, replacing the one left by the row's previous order,
            // and captures this row's order object.
            holder.viewOrderDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    FragmentOrderHistoryDetails orderDetails = new FragmentOrderHistoryDetails();
                    // The detail list must be set before commit, because the details fragment
                    // reads it when its view is created.
                    orderDetails.setOrderDetails(order.getOrderDetails());
                    // Using add rather than replace keeps this list underneath. The back-stack
                    // entry lets Back remove the details screen and show the list again.
                    fragmentTransaction.add(R.id.content_frame, orderDetails, "NewFragmentTag");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return orderList != null ? orderList.size() : 0;
        }

        public class OrderClass extends RecyclerView.ViewHolder {
            TextView tvOrderDate;
            TextView tvOrderNo;
            TextView tvProductQty;
            TextView tvTotalAmount;
            TextView tvOrderBy;
            TextView tvOrderStatus;
            Button viewOrderDetails;
            ImageView ivStatus;

            public OrderClass(@NonNull View itemView) {
                super(itemView);
                viewOrderDetails = itemView.findViewById(R.id.btnOrderDetails);
                tvOrderDate = itemView.findViewById(R.id.tvOrderDate);
                tvOrderNo = itemView.findViewById(R.id.tvOrderNo);
                tvProductQty = itemView.findViewById(R.id.tvProductQty);
                tvTotalAmount = itemView.findViewById(R.id.tvTotalAmount);
                tvOrderBy = itemView.findViewById(R.id.tvOrderBy);
                tvOrderStatus = itemView.findViewById(R.id.tvOrderStatus);
                ivStatus = itemView.findViewById(R.id.ivStatus);
            }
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
